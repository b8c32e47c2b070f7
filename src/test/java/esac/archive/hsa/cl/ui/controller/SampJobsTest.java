/*
 * Checks the SAMP features of the application against a hub that lives only for this class. setUp
 * runs a GUI-less hub whose lockfile sits in a new temporary folder, makes the default client
 * profile read that lockfile, then builds the application with one result tab and registers a
 * second client, TableReceiver, whose handler queues every table.load.votable call in received. It
 * waits until the application's send-all menu lists that client, so every test starts with both
 * clients registered. Each test presses a send button or calls a send method, picks the receiver
 * or Broadcast, then polls received with a timeout and parses the VOTable behind the message's
 * url; forgetMessages empties the queue before each test so polls only see that test's messages.
 */
package esac.archive.hsa.cl.ui.controller;

import static esac.archive.hsa.cl.ui.JobFixture.answer;
import static esac.archive.hsa.cl.ui.JobFixture.count;
import static esac.archive.hsa.cl.ui.JobFixture.dispose;
import static esac.archive.hsa.cl.ui.JobFixture.edt;
import static esac.archive.hsa.cl.ui.JobFixture.find;
import static esac.archive.hsa.cl.ui.JobFixture.login;
import static esac.archive.hsa.cl.ui.JobFixture.newApp;
import static esac.archive.hsa.cl.ui.JobFixture.obs;
import static esac.archive.hsa.cl.ui.JobFixture.onEdt;
import static esac.archive.hsa.cl.ui.JobFixture.parse;
import static esac.archive.hsa.cl.ui.JobFixture.pick;
import static esac.archive.hsa.cl.ui.JobFixture.popupButton;
import static esac.archive.hsa.cl.ui.JobFixture.press;
import static esac.archive.hsa.cl.ui.JobFixture.search;
import static esac.archive.hsa.cl.ui.JobFixture.table;
import static esac.archive.hsa.cl.ui.JobFixture.tick;
import static esac.archive.hsa.cl.ui.JobFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import esac.archive.absi.interfaces.cl.uiskeleton.view.components.AuthenticatedComponent;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.samp.InteropStatusMenu;
import esac.archive.absi.modules.cl.samp.RegistrationMenu;
import esac.archive.hsa.cl.ui.helper.HsaRequestoAIO;
import esac.archive.hsa.cl.ui.view.HsaViewUtils;
import esac.archive.hsa.cl.ui.view.panel.AbstractResultContentsView;
import esac.archive.hsa.cl.ui.view.panel.ResultsView;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;

import java.awt.Component;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenuItem;

import org.astrogrid.samp.Message;
import org.astrogrid.samp.Metadata;
import org.astrogrid.samp.client.AbstractMessageHandler;
import org.astrogrid.samp.client.DefaultClientProfile;
import org.astrogrid.samp.client.HubConnection;
import org.astrogrid.samp.client.HubConnector;
import org.astrogrid.samp.hub.Hub;
import org.astrogrid.samp.hub.HubProfile;
import org.astrogrid.samp.hub.HubServiceMode;
import org.astrogrid.samp.xmlrpc.LockInfo;
import org.astrogrid.samp.xmlrpc.StandardClientProfile;
import org.astrogrid.samp.xmlrpc.StandardHubProfile;
import org.astrogrid.samp.xmlrpc.XmlRpcKit;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J8, J46, J47, J48, J50: the SAMP registration menu, sending result tables to another tool through
 * the result tab's send buttons and menus, and the login of the FITS image sender, with a receiving
 * client registered on a hub private to the test (its lockfile lies in a temporary folder, so the
 * client never meets a hub of the user).
 */
public class SampJobsTest {

    /**
     * The receiver's declared name, which is also the text of the menu item the tests pick to send
     * to it.
     */
    private static final String RECEIVER = "TableReceiver";
    /**
     * Filled by the hub's calls on the receiver and drained by the tests with timed polls; a poll
     * returns null when nothing arrives in time.
     */
    private static final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
    private static UIHsa app;
    /**
     * The result tab opened by search in setUp, shared by all tests; each test ticks the rows it
     * needs.
     */
    private static ResultsView view;

    @BeforeClass
    public static void setUp() throws Exception {
        // A fresh temporary folder gives the hub a lockfile that no other SAMP client on the
        // machine reads.
        final File lockfile = new File(Files.createTempDirectory("samp").toFile(), ".samp");
        XmlRpcKit kit = XmlRpcKit.getInstance();
        // One standard profile serves the hub from that lockfile with a freshly created secret;
        // the second array passed is empty.
        Hub.runHub(HubServiceMode.NO_GUI, new HubProfile[] { new StandardHubProfile(kit.getClientFactory(),
                kit.getServerFactory(), lockfile, StandardHubProfile.createSecret()) }, new HubProfile[0]);
        // Overriding getLockInfo makes every client built from the default profile read the
        // temporary lockfile; it is installed before newApp and before the receiver is created.
        DefaultClientProfile.setProfile(new StandardClientProfile(kit) {
            @Override
            public LockInfo getLockInfo() throws java.io.IOException {
                return LockInfo.readLockFile(lockfile.toURI().toURL());
            }
        });
        app = newApp();
        view = search(app);
        HubConnector receiver = new HubConnector(DefaultClientProfile.getProfile());
        Metadata meta = new Metadata();
        meta.setName(RECEIVER);
        receiver.declareMetadata(meta);
        // processCall queues the message and returns null, so the test decides what to check from
        // the message's parameters.
        receiver.addMessageHandler(new AbstractMessageHandler("table.load.votable") {
            @Override
            public Map processCall(HubConnection connection, String senderId, Message message) {
                received.add(message);
                return null;
            }
        });
        // Subscriptions are computed from the handlers added above, so the receiver subscribes
        // only to table.load.votable.
        receiver.declareSubscriptions(receiver.computeSubscriptions());
        receiver.setActive(true);
        // Registration is asynchronous; the receiver appearing in a freshly built send-all menu
        // shows that both clients are on the hub.
        waitFor(() -> find(HsaViewUtils.createSendAllResultsPopupMenu(view.getQuery(), app), JMenuItem.class, RECEIVER));
    }

    @AfterClass
    public static void tearDown() {
        dispose(app);
    }

    @Before
    public void forgetMessages() {
        received.clear();
    }

    /** J8: Tools > Interoperability: unregister, register, and the status menu tells which. */
    @Test
    public void registersAndUnregisters() throws Exception {
        // The first item of the registration menu is the toggle whose text switches between
        // register and unregister.
        final JMenuItem toggle = (JMenuItem) find(app.getAssociatedFrame().getJMenuBar(), RegistrationMenu.class, null)
                .getMenuComponent(0);
        final InteropStatusMenu status = find(app.getAssociatedFrame().getJMenuBar(), InteropStatusMenu.class, null);
        // Registration may complete after setUp returns, so the status is polled until it reports
        // it.
        waitFor(() -> statusText(status).contains("Registered with a SAMP hub"));
        assertEquals("Unregister from Hub", toggle.getText());

        // Unregisters; the status and the toggle's text must follow.
        edt(toggle::doClick);
        waitFor(() -> statusText(status).contains("Not registered with a SAMP hub"));
        assertEquals("Register with Hub", toggle.getText());

        edt(toggle::doClick);
        // Registering again lists the receiver client in the status menu.
        waitFor(() -> statusText(status).contains(RECEIVER));
    }

    /** J46: the ticked rows, to the chosen client. */
    @Test
    public void sendsSelectedRowsToAClient() throws Exception {
        // Rows 0 and 2 are ticked, so the sent table must hold exactly two rows.
        tick(view, 0, 2);
        press(popupButton("Send Selected Results to External Application"));
        pick(RECEIVER);

        // Waits up to 20 seconds; a null message then fails the test at getParam.
        Message message = received.poll(20, TimeUnit.SECONDS);
        String url = (String) message.getParam("url");
        // The url ends with the table name, and the name doubles as the table-id.
        assertTrue(url, url.endsWith("/" + message.getParam("name")));
        assertEquals(message.getParam("name"), message.getParam("table-id"));
        // Two TR elements: one per ticked row.
        assertEquals(2, parse(new URL(url)).getElementsByTagName("TR").getLength());
    }

    /** J46 with no row ticked: the message, and nothing sent. */
    @Test
    public void nothingSelectedSendsNothing() throws Exception {
        // With no row indexes, every row is left unticked.
        tick(view);
        press(popupButton("Send Selected Results to External Application"));
        pick(RECEIVER);
        assertTrue(answer("OK").contains("Please select one/more observations."));
        // Waits two seconds to show that no message is sent after the warning.
        assertNull(received.poll(2, TimeUnit.SECONDS));
    }

    /** J47: all results (every page), broadcast. */
    @Test
    public void broadcastsAllResults() throws Exception {
        // Broadcast reaches the receiver because it subscribed to the table MType.
        press(popupButton("Send all results"));
        pick("Broadcast");

        Message message = received.poll(20, TimeUnit.SECONDS);
        // The table holds count(view) rows, the total over all pages rather than the page shown.
        assertEquals(count(view), parse(new URL((String) message.getParam("url"))).getElementsByTagName("TR").getLength());
    }

    /**
     * J48 as guest (J12, S6): one row sent at a level asks for login first, then sends that row
     * (not the ticked ones) as the server's VOTable URL.
     */
    @Test
    public void guestSendsTheChosenRowAfterLogin() throws Exception {
        // Rows 0 and 2 are ticked while row 1 is sent, to show the ticked rows are ignored for a
        // single-row send.
        tick(view, 0, 2);
        final AbstractResultContentsView rows = table(view);
        final ObservationTO chosen = obs(view).get(1);
        // Sends the chosen row at level Level2 while the user is guest; the call must ask for
        // login before sending.
        edt(() -> rows.doSendItemsToExternalApp(null, new Vector<String>(List.of("Level2")), chosen));
        login(app, "jdoe", "secret1");
        // The message text is matched as the program spells it.
        assertTrue(answer("OK").contains("VOTable sent succesfully to external application"));
        Message message = received.poll(20, TimeUnit.SECONDS);
        String url = (String) message.getParam("url");
        // For row 1 the url names that observation's id followed by _Level2.xml, the server's
        // VOTable for that level.
        assertTrue(url, url.endsWith("/" + chosen.getObservationId() + "_Level2.xml"));
        assertNotNull(parse(new URL(url)).getElementsByTagName("TR").item(0));
        // A one-second poll shows that only one message was sent.
        assertNull(received.poll(1, TimeUnit.SECONDS));
    }

    /**
     * J50 with no user: a login that ends before the sender waits for it (here on the event thread,
     * before performLogin returns) lets the sender go on to build the message.
     */
    @Test
    public void fitsSenderGoesOnAfterALoginEndedEarly() throws Exception {
        // This application's performLogin sets the user and calls postAuthentication on the event
        // thread before returning, so the login has ended before the sender starts waiting for it.
        final UIHsa quick = onEdt(() -> new UIHsa() {
            @Override
            public void performLogin(final AuthenticatedComponent caller) {
                try {
                    edt(() -> {
                        setCurrentUser(new UserTO("jdoe", "secret1"));
                        caller.postAuthentication();
                    });
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // A null user makes the sender ask for login.
        edt(() -> quick.setCurrentUser(null));
        // A one-element array lets the sending thread's lambda hand its result back.
        final Message[] built = new Message[1];
        // fillMessage is overridden to return a bare message of the MType, so the test only checks
        // that buildMessage gets past the login.
        final HsaImageLoadFitsListener sender = new HsaImageLoadFitsListener("image.load.fits", quick.getInterop(),
                obs(view).get(0), quick) {
            @Override
            protected Message fillMessage() {
                return new Message(getMType());
            }
        };
        // buildMessage runs on its own thread because it may wait; join gives it 10 seconds, then
        // interrupt frees it if it is still blocked and built[0] stays null.
        Thread send = new Thread(() -> built[0] = sender.buildMessage());
        send.start();
        send.join(10000);
        send.interrupt();
        // The extra application is disposed before the assertion, so its windows close even when
        // the test fails.
        dispose(quick);
        assertNotNull(built[0]);
    }

    /** A login ended for the table sender while no send of it waits for one. */
    @Test
    public void senderTakesALoginNoSendWaitsFor() {
        // Passes when postAuthentication returns without an exception while no send is pending.
        new HsaRequestoAIO("table.load.votable", app.getInterop(), app, "").postAuthentication();
    }

    /** @return the texts of the status menu's items, as shown when it opens */
    private static String statusText(final InteropStatusMenu status) throws Exception {
        // Built on the event thread inside edt and read only after edt returns.
        final StringBuilder text = new StringBuilder();
        edt(() -> {
            // Calling menuSelected rebuilds the items as opening the menu would, since the status
            // text is only filled then.
            status.menuSelected(null);
            for (Component c : status.getMenuComponents()) {
                // Components other than menu items add an empty line, so separators keep their
                // place.
                text.append(c instanceof JMenuItem ? ((JMenuItem) c).getText() : "").append('\n');
            }
        });
        return text.toString();
    }
}
