/*
 * Tests start-up, docking, menus and toolbar of one frame built once by the fixture against its
 * local test server and shared by every test. Each test drives the frame through the fixture's
 * helpers: queued clicks, modal dialogs answered from the test thread, and polling for what worker
 * threads change. Tests that rely on the result tabs close them first, so they do not depend on
 * the order JUnit runs them in. Saved settings are written under a temporary user.home, which is
 * put back afterwards.
 */
package esac.archive.hsa.cl.ui.controller;

import static esac.archive.hsa.cl.ui.JobFixture.SHOWN;
import static esac.archive.hsa.cl.ui.JobFixture.answer;
import static esac.archive.hsa.cl.ui.JobFixture.button;
import static esac.archive.hsa.cl.ui.JobFixture.dispose;
import static esac.archive.hsa.cl.ui.JobFixture.edt;
import static esac.archive.hsa.cl.ui.JobFixture.inWindows;
import static esac.archive.hsa.cl.ui.JobFixture.menu;
import static esac.archive.hsa.cl.ui.JobFixture.newApp;
import static esac.archive.hsa.cl.ui.JobFixture.onEdt;
import static esac.archive.hsa.cl.ui.JobFixture.search;
import static esac.archive.hsa.cl.ui.JobFixture.statusText;
import static esac.archive.hsa.cl.ui.JobFixture.views;
import static esac.archive.hsa.cl.ui.JobFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.UIConfig;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.hsa.cl.ui.JobFixture;
import esac.archive.hsa.cl.ui.helper.Constants;
import esac.archive.hsa.cl.ui.view.panel.ConsoleView;
import esac.archive.hsa.cl.ui.view.panel.ResultsView;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import net.infonode.docking.View;
import net.infonode.docking.WindowBar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J1-J7, J9: start-up, docking, menus and toolbar of the frame, against the stand-in server.
 */
public class FrameJobsTest {

    /**
     * Shared by all tests and never rebuilt, so any state a test leaves behind (tabs, console,
     * login) is seen by the next one.
     */
    private static UIHsa app;

    /** Selected tab, console in the bottom window bar, status text: as the frame was built. */
    private static List<Object> startState;

    @BeforeClass
    public static void setUp() throws Exception {
        app = newApp();
        final View console = inWindows(ConsoleView.class, null);
        // Read before any test runs, so the start-up checks hold whatever the tests did before
        // them; the console counts as docked at the bottom only when its parent is a WindowBar
        // with a visible height.
        startState = onEdt(() -> Arrays.asList(app.mainTab.getSelectedWindow().getTitle(),
                console.getWindowParent() instanceof WindowBar && console.getWindowParent().getHeight() > 0,
                statusText(app)));
    }

    @AfterClass
    public static void tearDown() {
        // Queued on the event thread and not awaited, so the JVM may end before the frame is gone.
        dispose(app);
    }

    /** J1: the frame with menus, toolbar, Search tab, console docked at the bottom, guest. */
    @Test
    public void startUpBuildsTheFrame() throws Exception {
        List<String> menus = new ArrayList<String>();
        // The menu bar's sub-elements come in display order, and every one is a JMenu, so the cast
        // holds.
        for (MenuElement m : app.getAssociatedFrame().getJMenuBar().getSubElements()) {
            menus.add(((JMenu) m).getText());
        }
        assertEquals(Arrays.asList("File", "View", "Windows", "Account", "Tools", "Help"), menus);
        assertNotNull(button(app, "Help Desk"));
        assertEquals(Arrays.asList("Search", true, "User: guest"), startState);
    }

    /** J1: credentials from the jnlp.* properties or from a file URL log in; a failure gives guest. */
    @Test
    public void startUpCredentials() throws Exception {
        try {
            System.setProperty("jnlp.esa.ldap.username", "jdoe");
            System.setProperty("jnlp.esa.ldap.password", "secret1");
            // Only the username and password properties are set here, so they alone decide the
            // login.
            assertEquals("jdoe", app.readCredentials().getUserName());
            File file = File.createTempFile("credentials", ".properties");
            file.deleteOnExit();
            Files.write(file.toPath(), "jnlp.esa.ldap.username=asmith\njnlp.esa.ldap.password=pacs2010\n".getBytes());
            // The file names a different user ("asmith") from the properties ("jdoe"), so the
            // assertion shows that the file wins when both are set.
            System.setProperty("jnlp.esa.ldap.credentials.file", file.toURI().toString());
            assertEquals("asmith", app.readCredentials().getUserName());
            System.clearProperty("jnlp.esa.ldap.credentials.file");
            // With the file cleared, the direct properties are used again, now with a wrong
            // password, so sign-in fails.
            System.setProperty("jnlp.esa.ldap.password", "wrong");
            final UserTO[] user = new UserTO[1];
            // Runs on its own thread because the failed login shows a modal error that blocks
            // readCredentials until this thread presses OK.
            Thread start = new Thread(() -> user[0] = app.readCredentials());
            start.start();
            assertTrue(answer("OK").contains("Login Error - User logged as guest"));
            start.join(5000);
            assertEquals("guest", user[0].getUserName());
        } finally {
            // Cleared even on failure; otherwise later reads of the credentials would sign in as
            // one of these users.
            System.clearProperty("jnlp.esa.ldap.username");
            System.clearProperty("jnlp.esa.ldap.password");
            System.clearProperty("jnlp.esa.ldap.credentials.file");
        }
    }

    /** J2: a result tab enables "Close All Results"; undocked it still counts; closing the last disables it. */
    @Test
    public void dockingFollowsTheResultTabs() throws Exception {
        // Starts from no result tabs, so the button's state depends only on the tab opened below.
        edt(() -> app.doCloseAllResults());
        final ResultsView view = search(app);
        assertTrue(button(app, "Close All Results").isEnabled());
        // Undocking moves the tab out of mainTab, yet the button stays enabled, so undocked tabs
        // are still counted.
        edt(() -> view.undock(new Point(50, 50)));
        assertTrue(button(app, "Close All Results").isEnabled());
        edt(() -> view.close());
        assertFalse(button(app, "Close All Results").isEnabled());
        // With the last result tab closed, the Search view becomes the selected tab again.
        assertSame(app.searchView, onEdt(() -> app.mainTab.getSelectedWindow()));
    }

    /** J3: File > Exit asks and closes the frame. */
    @Test
    public void exitClosesTheFrame() throws Exception {
        // The fixture's frame only counts exits instead of closing, so the shared frame survives
        // for the other tests.
        int before = JobFixture.exits;
        // The item is clicked later on the event thread, leaving the test thread free to answer
        // the confirmation.
        menu(app, "Exit");
        answer("Yes");
        waitFor(() -> JobFixture.exits > before);
    }

    /**
     * J4: View > Default View removes the saved colours and restores layout, colours and size; an
     * undocked result tab goes back beside Search and can be undocked again.
     */
    @Test
    public void defaultViewRestoresTheLayout() throws Exception {
        String home = System.getProperty("user.home");
        // Points the saved UI settings file at an empty temporary home so the real one is never
        // touched.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        try {
            final View console = inWindows(ConsoleView.class, null);
            UIConfig.INSTANCE.getColorsArchive().setDark(Color.RED);
            // Saves a non-default colour so the reset has something visible to undo.
            UIConfig.INSTANCE.saveUIConfigFile();
            edt(() -> app.doCloseAllResults());
            final ResultsView view = search(app);
            edt(() -> {
                console.close();
                view.undock(new Point(50, 50));
            });
            // Default View re-queries the result tabs; a new results object marks the end of that
            // re-query.
            final Object results = view.getResults();
            menu(app, "Default View");
            answer("OK");
            waitFor(() -> view.getResults() != results);
            // An empty step waits for events still queued behind the re-query.
            edt(() -> { });
            assertTrue(console.getWindowParent() instanceof WindowBar);
            assertSame(app.mainTab, view.getWindowParent());
            edt(() -> view.undock(new Point(50, 50)));
            assertTrue(button(app, "Close All Results").isEnabled());
            edt(() -> app.doCloseAllResults());
            assertFalse(UIConfig.INSTANCE.getUIConfigFile().exists());
            // A freshly built colours model holds the default dark colour.
            assertEquals(new UIConfig.ColorsArchiveModel().getDark(), UIConfig.INSTANCE.getColorsArchive().getDark());
            assertEquals(UIConfig.INSTANCE.getScreenSize(), app.getAssociatedFrame().getSize());
            assertSame(app.searchView, onEdt(() -> app.mainTab.getSelectedWindow()));
        } finally {
            System.setProperty("user.home", home);
        }
    }

    /** J4: closing the question unanswered keeps the saved colours. */
    @Test
    public void defaultViewClosedUnansweredKeepsTheColours() throws Exception {
        String home = System.getProperty("user.home");
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        try {
            UIConfig.INSTANCE.saveUIConfigFile();
            menu(app, "Default View");
            final JDialog question = waitFor(() -> JobFixture.dialog());
            // Sends a window-closing event, as the title bar's close button would, so neither Yes
            // nor No is chosen.
            edt(() -> question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING)));
            edt(() -> { });
            assertTrue(UIConfig.INSTANCE.getUIConfigFile().exists());
        } finally {
            // Removes the file saved above, which this test expects to be kept, so it does not
            // outlive the test.
            UIConfig.INSTANCE.deleteUIConfigFile();
            System.setProperty("user.home", home);
        }
    }

    /** J5: Windows menu and toolbar view buttons. */
    @Test
    public void windowsMenuAndViewButtonsShowViews() throws Exception {
        edt(() -> app.doCloseAllResults());
        // With no result tabs left, choosing Results shows a warning instead of a view.
        menu(app, "Results");
        assertTrue(answer("OK").contains("No results to show!"));
        // Queued rather than run with edt, because the modal message would block the event thread
        // until answered and edt would wait for it forever.
        SwingUtilities.invokeLater(() -> button(app, "Shopping Basket").doClick());
        assertTrue(answer("OK").contains("Shopping Basket is empty!"));
        final View console = inWindows(ConsoleView.class, null);
        edt(() -> console.close());
        // The closed console is reopened by its menu item; polling covers the delay before it
        // shows.
        menu(app, "Log Console");
        waitFor(() -> console.isShowing());
    }

    /** J6: "Close All Results" closes every result tab and disables itself. */
    @Test
    public void closeAllResultsClosesEveryResultTab() throws Exception {
        // Two searches give two result tabs, so the button must close more than one.
        search(app);
        search(app);
        edt(() -> button(app, "Close All Results").doClick());
        assertTrue(onEdt(() -> views(app)).isEmpty());
        assertFalse(button(app, "Close All Results").isEnabled());
    }

    /** J7: the web pages and tools of the menus go to the Java Web Start BasicService. */
    @Test
    public void menuUrlsGoToBasicService() throws Exception {
        // SHOWN is static and filled by every test, so it is emptied first so that it holds only
        // these six URLs.
        SHOWN.clear();
        for (String item : new String[] { "Register As New User", Constants.MENU_LOST_PASSWORD, "Contact HelpDesk",
                "Launch Aladin", "Launch Topcat", "Launch VOSpec" }) {
            menu(app, item);
        }
        // The clicks run later on the event thread, so the test polls until all six URLs have been
        // recorded; the assertion expects them in the order the items were chosen.
        waitFor(() -> SHOWN.size() == 6);
        assertEquals(Arrays.asList("http://herschel.esac.esa.int/registration.shtml", Constants.MENU_LOST_PASSWORD_URL,
                Constants.HELPDESK_URL, "http://aladin.u-strasbg.fr/java/nph-aladin.pl?frame=get&id=aladin.jnlp",
                "http://www.star.bris.ac.uk/~mbt/topcat/topcat-lite.jnlp", "http://esavo.esac.esa.int/webstart/VOSpec.jnlp"),
                Arrays.asList(SHOWN.stream().map(URL::toString).toArray()));
    }

    /** J9: the help-desk button's message. */
    @Test
    public void helpDeskButtonGivesItsMessage() throws Exception {
        SwingUtilities.invokeLater(() -> button(app, "Help Desk").doClick());
        // The doubled spaces are part of the expected message text.
        assertTrue(answer("OK").contains("Sorry.  This  feature  is  still  not  available"));
    }
}
