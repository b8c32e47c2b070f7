package esac.archive.hsa.cl.ui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.thread.UITaskHandler;
import esac.archive.absi.modules.common.querybean.PaginationQB;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.hsa.cl.ui.StandInServer;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.view.panel.AbstractResultContentsView;
import esac.archive.hsa.cl.ui.view.panel.ResultsView;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.astrogrid.samp.client.DefaultClientProfile;
import org.astrogrid.samp.hub.Hub;
import org.astrogrid.samp.hub.HubProfile;
import org.astrogrid.samp.hub.HubServiceMode;
import org.astrogrid.samp.xmlrpc.LockInfo;
import org.astrogrid.samp.xmlrpc.StandardClientProfile;
import org.astrogrid.samp.xmlrpc.StandardHubProfile;
import org.astrogrid.samp.xmlrpc.XmlRpcKit;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * J44, J45: saving the selected rows and all results of a results tab as VOTable and CSV
 * (HsaUtils.exportResultToFile, as the save menus call it), against the stand-in server.
 * Also holds the fixture shared with SampJobsTest: one application with a results tab of the
 * default search, its SAMP client on a hub private to the test.
 */
public class ExportJobsTest {

    private static UIHsa mainObject;
    private static ResultsView resultsView;

    @BeforeClass
    public static void setUp() throws Exception {
        searchResults();
    }

    /** J44: the ticked rows, as VOTable and as CSV. */
    @Test
    public void savesSelectedRows() throws Exception {
        AbstractResultContentsView rows = contents(searchResults());
        tick(rows, 0, 2);
        Method selected = AbstractResultContentsView.class.getDeclaredMethod("getSelectedResultBeanToExport");
        selected.setAccessible(true);
        ResultBean bean = (ResultBean) selected.invoke(rows);
        File xml = tempFile(".xml");
        File csv = tempFile(".csv");
        HsaUtils.exportResultToFile(bean, null, mainObject, xml, false);
        HsaUtils.exportResultToFile(bean, null, mainObject, csv, true);

        Document votable = parse(xml.toURI().toURL());
        assertEquals(2, votable.getElementsByTagName("TR").getLength());
        assertEquals(id(rows, 0), votable.getElementsByTagName("TD").item(0).getTextContent());
        List<String> lines = Files.readAllLines(csv.toPath());
        assertEquals(3, lines.size());
        assertTrue(lines.get(0).startsWith("OBSERVATION_ID,"));
        assertTrue(lines.get(2).startsWith(id(rows, 2) + ","));
    }

    /** J44 with no row ticked: the message, and no file. */
    @Test
    public void nothingSelectedGivesItsMessage() throws Exception {
        final File file = tempFile(".xml");
        file.delete();
        Thread save = new Thread(() -> HsaUtils.exportResultToFile(new ResultBean(), null, mainObject, file, false));
        save.start();
        assertEquals("Please select one/more observations.", closeDialog());
        save.join(5000);
        assertFalse(file.exists());
    }

    /** J45: all results (every page) as VOTable and CSV; the tab keeps its own pages. */
    @Test
    public void savesAllResults() throws Exception {
        ResultsView view = searchResults();
        int count = view.getResults().getPaginationRB().getCountItems().intValue();
        PaginationQB pages = view.getQuery().getPaginationQB();
        File xml = tempFile(".xml");
        File csv = tempFile(".csv");
        HsaUtils.exportResultToFile(null, view.getQuery(), mainObject, xml, false);
        HsaUtils.exportResultToFile(null, view.getQuery(), mainObject, csv, true);

        assertTrue(count > view.getResults().size());
        Document votable = parse(xml.toURI().toURL());
        assertTrue(votable.getElementsByTagName("FIELD").getLength() > 0);
        assertEquals(count, votable.getElementsByTagName("TR").getLength());
        assertEquals(count + 1, Files.readAllLines(csv.toPath()).size());
        assertEquals(pages, view.getQuery().getPaginationQB());
    }

    /** S20: cancelling a save-all (the task handler stops its thread) removes the partial file. */
    @Test
    public void cancellingSaveAllRemovesThePartialFile() throws Exception {
        final File file = tempFile(".xml");
        final ResultsView view = searchResults();
        Thread save = new Thread(() -> HsaUtils.exportResultToFile(null, view.getQuery(), mainObject, file, false));
        save.start();
        while (UITaskHandler.getInstance().getTasks(null).isEmpty() && save.isAlive()) {
            Thread.sleep(1);
        }
        UITaskHandler.getInstance().stopCurrentTasks(null);
        save.join(10000);
        assertFalse(save.isAlive());
        assertFalse(file.exists());
    }

    // ---- fixture shared with SampJobsTest ----

    /**
     * Starts (once) the stand-in server, a SAMP hub whose lockfile lies in a temporary folder (so
     * the application's SAMP client never meets a hub of the user), the application, and runs the
     * default search.
     *
     * @return the results tab of the default search
     */
    public static synchronized ResultsView searchResults() throws Exception {
        if (resultsView == null) {
            StandInServer.start();
            final File lockfile = new File(Files.createTempDirectory("samp").toFile(), ".samp");
            XmlRpcKit kit = XmlRpcKit.getInstance();
            Hub.runHub(HubServiceMode.NO_GUI, new HubProfile[] { new StandardHubProfile(kit.getClientFactory(),
                    kit.getServerFactory(), lockfile, StandardHubProfile.createSecret()) }, new HubProfile[0]);
            DefaultClientProfile.setProfile(new StandardClientProfile(kit) {
                @Override
                public LockInfo getLockInfo() throws java.io.IOException {
                    return LockInfo.readLockFile(lockfile.toURI().toURL());
                }
            });
            SwingUtilities.invokeAndWait(() -> mainObject = new UIHsa());
            SwingUtilities.invokeAndWait(() -> mainObject.searchView.executeQuery());
            resultsView = waitFor(() -> {
                List<ResultsView> views = HsaUtils.findResultViewList(mainObject.mainTab, null);
                return views.isEmpty() || contents(views.get(0)) == null ? null : views.get(0);
            });
        }
        return resultsView;
    }

    /** @return the table of rows inside a results tab, or null while it has none */
    public static AbstractResultContentsView contents(Container container) {
        for (Component c : container.getComponents()) {
            AbstractResultContentsView found = c instanceof AbstractResultContentsView
                    ? (AbstractResultContentsView) c : c instanceof Container ? contents((Container) c) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Ticks exactly the given rows, as the row check boxes do. */
    public static void tick(final AbstractResultContentsView rows, final int... indices) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTable table = find((Container) rows.getTable().getComponent(), JTable.class);
            for (int r = 0; r < table.getRowCount(); r++) {
                table.setValueAt(Boolean.FALSE, r, 0);
            }
            for (int r : indices) {
                table.setValueAt(Boolean.TRUE, r, 0);
            }
        });
    }

    /** @return the observation id of a row */
    public static String id(AbstractResultContentsView rows, int index) {
        return ((ObservationTO) rows.getResults().getResultBeanItems().get(index)).getObservationId();
    }

    /** Waits for a message dialog, closes it and returns its message. */
    public static String closeDialog() throws Exception {
        final JOptionPane pane = waitFor(() -> {
            for (Window w : Window.getWindows()) {
                JOptionPane found = w instanceof JDialog && w.isShowing() ? find((Container) w, JOptionPane.class) : null;
                if (found != null) {
                    return found;
                }
            }
            return null;
        });
        SwingUtilities.invokeLater(() -> SwingUtilities.getWindowAncestor(pane).dispose());
        return String.valueOf(pane.getMessage());
    }

    /** @return the VOTable (or other XML) at the URL, parsed */
    public static Document parse(URL url) throws Exception {
        try (InputStream in = url.openStream()) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
    }

    /** Polls (up to 20 s) until the call returns non-null; a runtime failure counts as "not yet". */
    public static <T> T waitFor(Callable<T> call) throws Exception {
        return esac.archive.hsa.cl.ui.view.SearchJobsTest.waitFor(call);
    }

    private static <T> T find(Container container, Class<T> type) {
        for (Component c : container.getComponents()) {
            T found = type.isInstance(c) ? type.cast(c) : c instanceof Container ? find((Container) c, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static File tempFile(String suffix) throws Exception {
        File file = File.createTempFile("export", suffix);
        file.deleteOnExit();
        return file;
    }
}
