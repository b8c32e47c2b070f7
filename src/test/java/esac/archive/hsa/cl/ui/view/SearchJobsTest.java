package esac.archive.hsa.cl.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import esac.archive.absi.interfaces.cl.uiskeleton.view.components.DateRangeItem;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.PaginationItem;
import esac.archive.hsa.cl.remoting.client.HSAServiceClient;
import esac.archive.hsa.cl.ui.StandInServer;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.cl.ui.model.geometry.CircleModel;
import esac.archive.hsa.cl.ui.model.geometry.CoordinatesModel;
import esac.archive.hsa.cl.ui.model.search.SearchModel;
import esac.archive.hsa.cl.ui.view.panel.AbstractResultContentsView;
import esac.archive.hsa.cl.ui.view.panel.ResultsView;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J15-J22 and the rules of the mended search slips (S3, S10, S54): the Search tab of the real
 * frame against the stand-in server. Also holds the fixture the other tests here share.
 */
public class SearchJobsTest {

    private static UIHsa app;

    @BeforeClass
    public static void setUp() throws Exception {
        app = newApp();
    }

    @AfterClass
    public static void tearDown() {
        dispose(app);
    }

    /** J15, J20: the default query covers all four instruments; one instrument gives only its own. */
    @Test
    public void queryCoversAllInstrumentsOrTheChosenOne() throws Exception {
        ResultsView all = search(app);
        assertEquals(30, count(all));
        assertEquals("[HIFI, PACS, SPIRE]", column(all, false));
        final JList list = find(app.searchView, JList.class, null);
        edt(() -> list.setSelectedValue("PACS", false));
        ResultsView pacs = search(app);
        assertEquals("[PACS]", column(pacs, false));
        assertEquals(9, count(pacs));
        clear();
    }

    /** J16: Cancel (confirmed) stops a search waiting for the server: no tab, no error, Query back. */
    @Test
    public void cancelStopsTheRunningSearch() throws Exception {
        String url = System.getProperty(HSAServiceClient.SERVER_URL_KEY);
        int before = views(app).size();
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty(HSAServiceClient.SERVER_URL_KEY, "http://localhost:" + silent.getLocalPort() + "/hsa");
            edt(() -> app.searchView.executeQuery());
            try (Socket call = silent.accept()) {
                SwingUtilities.invokeLater(() -> app.searchView.cancelQuery((ActionEvent) null));
                answer("Yes");
            }
        } finally {
            System.setProperty(HSAServiceClient.SERVER_URL_KEY, url);
        }
        waitFor(() -> find(app.searchView, AbstractButton.class, "Query").isEnabled());
        edt(() -> { });
        assertEquals(before, views(app).size());
        assertNull(dialog());
    }

    /** J17, J19: the form's fields and the proprietary choice filter the query; Clear resets them. */
    @Test
    public void formFieldsFilterAndClearResets() throws Exception {
        final SearchModel model = app.searchView.getCastedModel();
        edt(() -> {
            model.setObserver("mlopez");
            model.setProposalId("KPGT");
            model.setProposalAor("Orion");
            model.setOdNumber("280..300");
            model.setDurationTime("3214.5..3215.5");
            find(app.searchView, DateRangeItem.class, null).setDates(Timestamp.valueOf("2010-01-01 00:00:00"), null);
        });
        assertEquals("[1342191493]", column(search(app), true));
        final JComboBox proprietary = find(app.searchView, JComboBox.class, "Any");
        clear();
        edt(() -> proprietary.setSelectedItem("Private"));
        assertEquals(9, count(search(app)));
        edt(() -> proprietary.setSelectedItem("Public"));
        assertEquals(21, count(search(app)));
        clear();
        assertEquals("Any", proprietary.getSelectedItem());
        assertEquals("", model.getObserver());
        assertEquals(30, count(search(app)));
    }

    /** J18: an observation-list file restricts the search to its ids. */
    @Test
    public void observationListFileRestrictsTheSearch() throws Exception {
        File list = File.createTempFile("obs", ".txt");
        Files.write(list.toPath(), Arrays.asList("1342191493", "", "1342188090"));
        edt(() -> app.searchView.getCastedModel().setObservationFile(list.getPath()));
        assertEquals("[1342188090, 1342191493]", column(search(app), true));
        clear();
        list.delete();
    }

    /** J21: cone searches in equatorial, galactic and ecliptic coordinates; a bad RA blocks Query. */
    @Test
    public void coneSearchesAndABadCoordinate() throws Exception {
        final CoordinatesModel centre = centre(app);
        AbstractButton query = find(app.searchView, AbstractButton.class, "Query");
        click("Equatorial");
        edt(() -> centre.setRa("abc"));
        assertTrue(app.getCastedStatusBar().isAnyError());
        assertFalse(query.isEnabled());
        edt(() -> {
            centre.setRa("05:35:14.5");
            centre.setDec("-05:22:30");
        });
        assertTrue(query.isEnabled());
        assertEquals(3, count(search(app)));
        click("Galactic");
        edt(() -> {
            centre.setLongit("209.01");
            centre.setLat("-19.38");
        });
        assertEquals(3, count(search(app)));
        click("Ecliptic");
        edt(() -> {
            centre.setLongit("82.973");
            centre.setLat("-28.6634");
        });
        ResultsView ecliptic = search(app);
        assertEquals(3, count(ecliptic));
        assertTrue(obs(ecliptic).get(0).getDistance() != null);
        click("Resolve Name");
        clear();
    }

    /** J22: a target name resolved by the resolver, and one "Given By Proposer". */
    @Test
    public void targetNameResolvedOrGivenByProposer() throws Exception {
        final CoordinatesModel centre = centre(app);
        edt(() -> centre.setTarget("M 31"));
        assertEquals("[1342188090, 1342188091]", column(search(app), true));
        assertEquals("0.712314", centre.getRa());
        edt(() -> {
            centre.setTarget("Orion*");
            centre.setResolver("P");
        });
        assertEquals("[1342191493, 1342191578]", column(search(app), true));
        clear();
    }

    /** S3: after a resolved name, an unknown one is reported and no search runs around the old one. */
    @Test
    public void unresolvedNameAbortsTheQuery() throws Exception {
        final CoordinatesModel centre = centre(app);
        edt(() -> centre.setTarget("M 31"));
        assertEquals(2, count(search(app)));
        int before = views(app).size();
        edt(() -> centre.setTarget("Nowhere Galaxy"));
        SwingUtilities.invokeLater(() -> app.searchView.executeQuery());
        assertTrue(answer("Close").contains("Target  Name  not  found"));
        assertTrue(answer("Close").contains("No results were found."));
        waitFor(() -> find(app.searchView, AbstractButton.class, "Query").isEnabled());
        assertEquals(before, views(app).size());
        clear();
    }

    /** S10: an observation list that cannot be read leaves the search unrestricted, without errors. */
    @Test
    public void unreadableObservationListIsSkipped() throws Exception {
        final List<Throwable> failures = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> failures.add(e));
        try {
            edt(() -> app.searchView.getCastedModel().setObservationFile("/nonexistent/obs.txt"));
            assertEquals(30, count(search(app)));
            edt(() -> { });
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
            clear();
        }
        assertEquals("[]", failures.toString());
    }

    /** S54: Default View resets the dates of the model and of the date range on the form alike. */
    @Test
    public void defaultViewClearsTheDateRange() throws Exception {
        final DateRangeItem dates = find(app.searchView, DateRangeItem.class, null);
        edt(() -> dates.setDates(Timestamp.valueOf("2012-01-01 00:00:00"), null));
        edt(() -> app.setDefaultView(Boolean.TRUE));
        assertNull(app.searchView.getCastedModel().getStartTime());
        assertNull(dates.getBeginDate());
    }

    private static void clear() throws Exception {
        edt(() -> app.searchView.clean((ActionEvent) null));
    }

    private static void click(String text) throws Exception {
        final AbstractButton button = find(app.searchView, AbstractButton.class, text);
        edt(() -> button.doClick());
    }

    /** @return the sorted observation ids (or instruments) of the tab's page */
    private static String column(ResultsView view, boolean ids) {
        return obs(view).stream().map(o -> ids ? o.getObservationId() : o.getInstrumentName())
                .collect(Collectors.toCollection(TreeSet::new)).toString();
    }

    /** @return the centre of the cone (the model the coordinate fields are bound to) */
    public static CoordinatesModel centre(UIHsa app) {
        return ((CircleModel) app.searchView.getCastedModel().getGeometryPanelModel().getCoordinatesPanelModel())
                .getCenterCoordinates();
    }

    // ---- fixture shared by the tests of this package ----

    /** Work run on the event thread. */
    public interface Step {
        void run() throws Exception;
    }

    /** Builds the application on the event thread against the stand-in server. */
    public static UIHsa newApp() throws Exception {
        StandInServer.start();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT0"));
        final UIHsa[] built = new UIHsa[1];
        SwingUtilities.invokeAndWait(() -> built[0] = new UIHsa());
        return built[0];
    }

    /** Closes the frame and the windows it owns. */
    public static void dispose(final UIHsa app) {
        if (app != null) {
            SwingUtilities.invokeLater(() -> app.getAssociatedFrame().dispose());
        }
    }

    /** Runs the step on the event thread and waits for it. */
    public static void edt(final Step step) throws Exception {
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                step.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /**
     * Polls until the value is neither null nor false (20 s at most). A runtime failure counts as
     * "not yet": the tabs are changed by the search worker while they are read here.
     */
    public static <T> T waitFor(Callable<T> value) throws Exception {
        RuntimeException last = null;
        for (int i = 0; i < 400; i++, Thread.sleep(50)) {
            try {
                T v = value.call();
                if (v != null && !Boolean.FALSE.equals(v)) {
                    return v;
                }
            } catch (RuntimeException e) {
                last = e;
            }
        }
        throw new AssertionError("timed out", last);
    }

    /** Presses Query and returns the new result tab once its table and paging bar are built. */
    public static ResultsView search(final UIHsa app) throws Exception {
        final List<ResultsView> before = waitFor(() -> views(app));
        edt(() -> app.searchView.executeQuery());
        ResultsView view = waitFor(() -> {
            for (ResultsView v : views(app)) {
                if (!before.contains(v) && v.getResults() != null && table(v) != null
                        && ((PaginationItem) v.getTopPaginationItem().getComponent()).getPagination() != null) {
                    return v;
                }
            }
            return null;
        });
        edt(() -> { });
        return view;
    }

    public static List<ResultsView> views(UIHsa app) {
        return HsaUtils.findResultViewList(app.mainTab, null);
    }

    /** @return the table view of a result tab, null while it is built */
    public static AbstractResultContentsView table(ResultsView view) {
        return find(view, AbstractResultContentsView.class, null);
    }

    /** @return the number of rows the tab's query matches */
    public static int count(ResultsView view) {
        return view.getResults().getPaginationRB().getCountItems().intValue();
    }

    /** @return the observations of the tab's page */
    public static List<ObservationTO> obs(ResultsView view) {
        return new ArrayList<ObservationTO>((List) HsaUtils.getOldResultBean(view.getResults()).getResultBeanItems());
    }

    /** @return the observation with that id on the tab's page */
    public static ObservationTO row(ResultsView view, String observationId) {
        return obs(view).stream().filter(o -> observationId.equals(o.getObservationId())).findFirst().get();
    }

    /** @return the first component of that type in the tree (with that text, if given), or null */
    public static <T> T find(Component root, Class<T> type, String text) {
        for (T c : all(root, type)) {
            if (text == null || text.equals(textOf((Component) c))) {
                return c;
            }
        }
        return null;
    }

    /** @return the components of that type in the tree, in order */
    public static <T> List<T> all(Component root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (Component c : root instanceof Container ? ((Container) root).getComponents() : new Component[0]) {
            found.addAll(all(c, type));
        }
        return found;
    }

    /** @return the first such component of a showing window, or null */
    public static <T> T inWindows(Class<T> type, String text) {
        return Arrays.stream(Window.getWindows()).filter(Window::isShowing).map(w -> find(w, type, text))
                .filter(c -> c != null).findFirst().orElse(null);
    }

    private static String textOf(Component c) {
        return c instanceof AbstractButton ? ((AbstractButton) c).getText()
                : c instanceof JLabel ? ((JLabel) c).getText()
                : c instanceof JTextComponent ? ((JTextComponent) c).getText()
                : c instanceof JComboBox ? String.valueOf(((JComboBox) c).getSelectedItem()) : null;
    }

    /** @return the showing modal dialog, or null */
    public static JDialog dialog() {
        return (JDialog) Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()).findFirst().orElse(null);
    }

    /** Waits for a dialog, presses its button with that text and returns the dialog's texts. */
    public static String answer(String button) throws Exception {
        final JDialog d = waitFor(() -> dialog());
        StringBuilder texts = new StringBuilder();
        for (JComponent c : all(d, JComponent.class)) {
            texts.append(c instanceof JOptionPane ? ((JOptionPane) c).getMessage() : textOf(c)).append(' ');
        }
        final AbstractButton b = find(d, AbstractButton.class, button);
        edt(() -> b.doClick());
        waitFor(() -> !d.isShowing());
        return texts.toString();
    }
}
