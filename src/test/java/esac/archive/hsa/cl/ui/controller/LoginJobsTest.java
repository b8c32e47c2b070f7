/*
 * Drives one shared application through its Account menu and login window to check login, logout
 * and sign-up, judging the outcome by the current user, the status bar, a result tab's query and
 * the program's own log. setUp builds the application once and hooks a log4j appender onto the
 * program's logger that stores every rendered message in LOG, which each test clears before
 * acting. backToGuest runs after every test to close all result tabs and reset the user to guest,
 * so no test depends on the login state another left behind. The sign-up test empties
 * ServiceManager's private stub and lookup cache by reflection to reach the branch without the
 * service, and puts the stub back in a finally block.
 */
package esac.archive.hsa.cl.ui.controller;

import static esac.archive.hsa.cl.ui.JobFixture.SHOWN;
import static esac.archive.hsa.cl.ui.JobFixture.answer;
import static esac.archive.hsa.cl.ui.JobFixture.dispose;
import static esac.archive.hsa.cl.ui.JobFixture.edt;
import static esac.archive.hsa.cl.ui.JobFixture.find;
import static esac.archive.hsa.cl.ui.JobFixture.inWindows;
import static esac.archive.hsa.cl.ui.JobFixture.login;
import static esac.archive.hsa.cl.ui.JobFixture.menu;
import static esac.archive.hsa.cl.ui.JobFixture.newApp;
import static esac.archive.hsa.cl.ui.JobFixture.search;
import static esac.archive.hsa.cl.ui.JobFixture.statusText;
import static esac.archive.hsa.cl.ui.JobFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.hsa.cl.ui.helper.Constants;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.cl.ui.view.panel.LoginView;
import esac.archive.hsa.cl.ui.view.panel.ResultsView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jnlp.ServiceManager;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J11, J13, J14: logging in from the menu, logging out and signing up, against the stand-in
 * server (a protected action's login, J12, is taken in OnDemandJobsTest).
 */
public class LoginJobsTest {

    /**
     * Created once in setUp and disposed in tearDown, so every test acts on the same windows and
     * user.
     */
    private static UIHsa app;

    /** Messages of the program's log. */
    private static final List<String> LOG = new CopyOnWriteArrayList<String>();

    /**
     * The appender is added after newApp, so only messages logged from then on reach LOG.
     */
    @BeforeClass
    public static void setUp() throws Exception {
        app = newApp();
        // Records each message as rendered, without a layout, so assertions must match the exact
        // text, including its double spaces.
        HsaUtils.getLogger().addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                // A CopyOnWriteArrayList is used because the program may log from other threads
                // while the test thread reads LOG with contains.
                LOG.add(event.getRenderedMessage());
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        });
    }

    @AfterClass
    public static void tearDown() {
        // Closes the shared application once all tests of the class have run.
        dispose(app);
    }

    /** Each test starts as guest with no result tab. */
    @After
    public void backToGuest() throws Exception {
        edt(() -> {
            app.doCloseAllResults();
            // Guest with an empty password is the state every test assumes at its start.
            app.setCurrentUser(new UserTO("guest", ""));
        });
    }

    /** J11: welcome, the user in the status bar, the access log written, result tabs re-queried. */
    @Test
    public void loginFromTheMenu() throws Exception {
        // A result tab opened as guest, kept so the test can check that login re-queries it with
        // the new user's access clause.
        ResultsView tab = search(app);
        // Cleared after the search so only messages written by this login are seen.
        LOG.clear();
        menu(app, "Login");
        // Keeps the login window that the menu opens, to check afterwards that the login closed
        // it.
        LoginView loginView = waitFor(() -> inWindows(LoginView.class, null));
        login(app, "jdoe", "secret1");
        assertTrue(LOG.contains("Access  log  written  Ok"));
        assertEquals("jdoe", app.getCurrentUser().getUserName());
        assertEquals("User: jdoe", statusText(app));
        // The re-queried tab's query must now carry HAS_ACCESS('jdoe'), showing the tab was
        // rebuilt for the logged-in user.
        assertTrue(tab.getQuery().toString().contains("HAS_ACCESS('jdoe')"));
        assertFalse(loginView.isShowing());
    }

    /** J13: Account > Logout makes the user guest. */
    @Test
    public void logoutFromTheMenu() throws Exception {
        // Logs in directly on the event thread, without the login window, so only the logout path
        // is exercised.
        edt(() -> app.setCurrentUser(new UserTO("jdoe", "secret1")));
        menu(app, "Logout");
        // Confirms the logout question; the change of user may come later, hence the wait below.
        answer("Yes");
        waitFor(() -> "guest".equals(app.getCurrentUser().getUserName()));
        assertEquals("User: guest", statusText(app));
    }

    /**
     * J14: "Sign up" hands the registration page to BasicService, logs the access and closes;
     * without the service it says so and the application goes on.
     */
    @Test
    public void signUpOpensTheRegistrationPage() throws Exception {
        // SHOWN gathers the URLs handed to the page-showing service; it is cleared so index 0
        // holds this click's URL.
        SHOWN.clear();
        LOG.clear();
        menu(app, "Login");
        final LoginView loginView = waitFor(() -> inWindows(LoginView.class, null));
        edt(() -> find(loginView, JButton.class, "Sign up").doClick());
        // Waits for both the access log line and the window closing, as they may happen in either
        // order.
        waitFor(() -> LOG.contains("Access  log  written  Ok") && !loginView.isShowing());
        assertEquals(Constants.REGISTER_URL, SHOWN.get(0).toString());
        // ServiceManager keeps its service in private static fields, so reflection is the only way
        // to remove it for the second half.
        Field stub = ServiceManager.class.getDeclaredField("stub");
        Field cache = ServiceManager.class.getDeclaredField("lookupTable");
        stub.setAccessible(true);
        cache.setAccessible(true);
        // The installed stub is kept so the finally block can restore it for later tests.
        Object basic = stub.get(null);
        // With the stub null and the lookup cache emptied, the next service lookup cannot return a
        // cached service.
        stub.set(null, null);
        ((Map<?, ?>) cache.get(null)).clear();
        try {
            menu(app, "Login");
            final LoginView again = waitFor(() -> inWindows(LoginView.class, null));
            // Queued rather than run through edt because the click raises an error dialog; the
            // test thread must stay free to answer it.
            SwingUtilities.invokeLater(() -> find(again, JButton.class, "Sign up").doClick());
            // The dialog text reports the missing stub, and the application carries on after
            // Close.
            assertTrue(answer("Close").contains("service stub not set"));
            edt(() -> again.close());
        } finally {
            // Restored even when an assertion fails, so later tests still find the service.
            stub.set(null, basic);
        }
    }
}
