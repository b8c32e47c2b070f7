package esac.archive.hsa.cl.ui.controller;

import static esac.archive.hsa.cl.ui.helper.ExportJobsTest.closeDialog;
import static esac.archive.hsa.cl.ui.helper.ExportJobsTest.contents;
import static esac.archive.hsa.cl.ui.helper.ExportJobsTest.id;
import static esac.archive.hsa.cl.ui.helper.ExportJobsTest.parse;
import static esac.archive.hsa.cl.ui.helper.ExportJobsTest.searchResults;
import static esac.archive.hsa.cl.ui.helper.ExportJobsTest.tick;
import static esac.archive.hsa.cl.ui.helper.ExportJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.samp.InteropStatusMenu;
import esac.archive.absi.modules.cl.samp.RegistrationMenu;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.hsa.cl.ui.view.HsaViewUtils;
import esac.archive.hsa.cl.ui.view.panel.AbstractResultContentsView;
import esac.archive.hsa.cl.ui.view.panel.ResultsView;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;

import java.awt.Component;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.astrogrid.samp.Message;
import org.astrogrid.samp.Metadata;
import org.astrogrid.samp.client.AbstractMessageHandler;
import org.astrogrid.samp.client.DefaultClientProfile;
import org.astrogrid.samp.client.HubConnection;
import org.astrogrid.samp.client.HubConnector;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J8, J46, J47, J48: the SAMP registration menu and sending result tables to another tool, with
 * a receiving client registered on the test's own hub (ExportJobsTest fixture).
 */
public class SampJobsTest {

    private static final String RECEIVER = "TableReceiver";
    private static final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
    private static UIHsa mainObject;

    @BeforeClass
    public static void setUp() throws Exception {
        ResultsView view = searchResults();
        mainObject = view.getCastedMainObject();
        HubConnector receiver = new HubConnector(DefaultClientProfile.getProfile());
        Metadata meta = new Metadata();
        meta.setName(RECEIVER);
        receiver.declareMetadata(meta);
        receiver.addMessageHandler(new AbstractMessageHandler("table.load.votable") {
            @Override
            public Map processCall(HubConnection connection, String senderId, Message message) {
                received.add(message);
                return null;
            }
        });
        receiver.declareSubscriptions(receiver.computeSubscriptions());
        receiver.setActive(true);
        waitFor(() -> item(HsaViewUtils.createSendAllResultsPopupMenu(view.getQuery(), mainObject), RECEIVER));
    }

    @Before
    public void forgetMessages() {
        received.clear();
    }

    /** J8: Tools > Interoperability: unregister, register, and the status menu tells which. */
    @Test
    public void registersAndUnregisters() throws Exception {
        JMenu interop = (JMenu) menu(mainObject.getAssociatedFrame().getJMenuBar(), "Interoperability");
        final JMenuItem toggle = (JMenuItem) ((RegistrationMenu) menu(interop, "SAMP Registration")).getMenuComponent(0);
        final InteropStatusMenu status = (InteropStatusMenu) menu(interop, "jsamp");
        waitFor(() -> statusText(status).contains("Registered with a SAMP hub") ? "" : null);
        assertEquals("Unregister from Hub", toggle.getText());

        SwingUtilities.invokeAndWait(toggle::doClick);
        waitFor(() -> statusText(status).contains("Not registered with a SAMP hub") ? "" : null);
        assertEquals("Register with Hub", toggle.getText());

        SwingUtilities.invokeAndWait(toggle::doClick);
        waitFor(() -> statusText(status).contains(RECEIVER) ? "" : null);
    }

    /** J46: the ticked rows, to the chosen client. */
    @Test
    public void sendsSelectedRowsToAClient() throws Exception {
        AbstractResultContentsView rows = contents(searchResults());
        tick(rows, 0, 2);
        Method selected = AbstractResultContentsView.class.getDeclaredMethod("getSelectedResultBeanToExport");
        selected.setAccessible(true);
        final ResultBean bean = (ResultBean) selected.invoke(rows);
        JMenuItem client = waitFor(() -> item(
                HsaViewUtils.createSendSelectedResultsPopupMenu(bean, mainObject, false), RECEIVER));
        client.doClick();

        Message message = received.poll(20, TimeUnit.SECONDS);
        String url = (String) message.getParam("url");
        assertTrue(url.endsWith((String) message.getParam("name")));
        assertEquals(message.getParam("name"), message.getParam("table-id"));
        assertEquals(2, parse(new URL(url)).getElementsByTagName("TR").getLength());
    }

    /** J47: all results (every page), broadcast. */
    @Test
    public void broadcastsAllResults() throws Exception {
        ResultsView view = searchResults();
        item(HsaViewUtils.createSendAllResultsPopupMenu(view.getQuery(), mainObject), "Broadcast").doClick();

        Message message = received.poll(20, TimeUnit.SECONDS);
        int count = view.getResults().getPaginationRB().getCountItems().intValue();
        assertEquals(count, parse(new URL((String) message.getParam("url"))).getElementsByTagName("TR").getLength());
    }

    /**
     * J48 as guest (S6): one row sent at a level asks for login first, then sends that row (not the
     * ticked ones) as the server's VOTable URL.
     */
    @Test
    public void guestSendsTheChosenRowAfterLogin() throws Exception {
        final AbstractResultContentsView rows = contents(searchResults());
        tick(rows, 0, 2);
        final ObservationTO chosen = (ObservationTO) rows.getResults().getResultBeanItems().get(1);
        final Vector<String> level = new Vector<String>(Arrays.asList("Level2"));
        mainObject.setCurrentUser(new UserTO("guest", ""));
        SwingUtilities.invokeAndWait(() -> rows.doSendItemsToExternalApp(null, level, chosen));
        assertNull(received.poll(1, TimeUnit.SECONDS));

        mainObject.setCurrentUser(new UserTO("jdoe", "secret1"));
        SwingUtilities.invokeAndWait(rows::postAuthentication);
        assertEquals("VOTable sent succesfully to external application", closeDialog());
        Message message = received.poll(20, TimeUnit.SECONDS);
        String url = (String) message.getParam("url");
        assertTrue(url, url.endsWith("/" + id(rows, 1) + "_Level2.xml"));
        assertNotNull(parse(new URL(url)).getElementsByTagName("TR").item(0));
        assertNull(received.poll(1, TimeUnit.SECONDS));
    }

    /** @return the texts of the status menu's items, as shown when it opens */
    private static String statusText(final InteropStatusMenu status) throws Exception {
        final StringBuilder text = new StringBuilder();
        SwingUtilities.invokeAndWait(() -> {
            status.menuSelected(null);
            for (Component c : status.getMenuComponents()) {
                text.append(c instanceof JMenuItem ? ((JMenuItem) c).getText() : "").append('\n');
            }
        });
        return text.toString();
    }

    /** @return the menu element (menu or item) with that text, searched depth first */
    private static MenuElement menu(MenuElement parent, String text) {
        for (MenuElement e : parent instanceof JMenu ? ((JMenu) parent).getPopupMenu().getSubElements()
                : parent.getSubElements()) {
            if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) {
                return e;
            }
            MenuElement found = menu(e, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static JMenuItem item(MenuElement popup, String text) {
        return (JMenuItem) menu(popup, text);
    }
}
