package esac.archive.hsa.cl.ui.controller;

import static esac.archive.hsa.cl.ui.controller.FrameJobsTest.SHOWN;
import static esac.archive.hsa.cl.ui.controller.FrameJobsTest.answer;
import static esac.archive.hsa.cl.ui.controller.FrameJobsTest.button;
import static esac.archive.hsa.cl.ui.controller.FrameJobsTest.edt;
import static esac.archive.hsa.cl.ui.controller.FrameJobsTest.field;
import static esac.archive.hsa.cl.ui.controller.FrameJobsTest.find;
import static esac.archive.hsa.cl.ui.controller.FrameJobsTest.menu;
import static esac.archive.hsa.cl.ui.controller.FrameJobsTest.onEdt;
import static esac.archive.hsa.cl.ui.controller.FrameJobsTest.search;
import static esac.archive.hsa.cl.ui.controller.FrameJobsTest.statusText;
import static esac.archive.hsa.cl.ui.controller.FrameJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.hsa.cl.ui.helper.Constants;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.cl.ui.view.panel.LoginView;
import esac.archive.hsa.cl.ui.view.panel.ResultsView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;

import net.infonode.docking.DockingWindow;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J11-J14: logging in from the menu and from a protected action, logging out and signing up,
 * against the stand-in server.
 */
public class LoginJobsTest {

    private static UIHsa app;
    private static LoginView loginView;

    /** Messages of the program's log. */
    private static final List<String> LOG = new CopyOnWriteArrayList<String>();

    @BeforeClass
    public static void setUp() throws Exception {
        app = FrameJobsTest.app();
        loginView = (LoginView) field("loginView");
        HsaUtils.getLogger().addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                LOG.add(event.getRenderedMessage());
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        });
    }

    @After
    public void backToGuest() throws Exception {
        edt(() -> app.setCurrentUser(new UserTO("guest", "")));
    }

    /** J11: welcome, the user in the status bar, the access log written, result tabs re-queried. */
    @Test
    public void loginFromTheMenu() throws Exception {
        ResultsView tab = search();
        LOG.clear();
        menu("Login");
        signIn("jdoe", "secret1");
        assertEquals("Welcome to HSA!", answer("OK"));
        waitFor(() -> LOG.contains("Access  log  written  Ok") ? true : null);
        assertEquals("jdoe", app.getCurrentUser().getUserName());
        assertEquals("User: jdoe", statusText());
        assertTrue(tab.getQuery().toString().contains("HAS_ACCESS('jdoe')"));
        assertTrue(!loginView.isShowing());
    }

    /** J12: a guest's protected action asks for login, then runs once. */
    @Test
    public void protectedActionRunsOnceAfterLogin() throws Exception {
        edt(() -> app.doCloseAllResults());
        int next = app.getResultsViewId("On Demand Monitor") + 1;
        edt(() -> button("On Demand Monitor").doClick());
        signIn("jdoe", "secret1");
        answer("OK");
        DockingWindow monitor = waitFor(() -> onEdt(() -> app.mainTab.getSelectedWindow().getTitle()
                .startsWith("On Demand Monitor") ? app.mainTab.getSelectedWindow() : null));
        assertEquals(next + 1, app.getResultsViewId("On Demand Monitor").intValue());
        edt(() -> monitor.close());
    }

    /** J13: Account > Logout makes the user guest. */
    @Test
    public void logoutFromTheMenu() throws Exception {
        edt(() -> app.setCurrentUser(new UserTO("jdoe", "secret1")));
        menu("Logout");
        answer("Yes");
        waitFor(() -> "guest".equals(app.getCurrentUser().getUserName()) ? true : null);
        assertEquals("User: guest", statusText());
    }

    /** J14: "Sign up" hands the registration page to BasicService, logs the access and closes. */
    @Test
    public void signUpOpensTheRegistrationPage() throws Exception {
        SHOWN.clear();
        LOG.clear();
        menu("Login");
        waitFor(() -> loginView.isShowing() ? true : null);
        edt(() -> find(loginView, JButton.class, "Sign up").doClick());
        waitFor(() -> LOG.contains("Access  log  written  Ok") && !loginView.isShowing() ? true : null);
        assertEquals(Constants.REGISTER_URL, SHOWN.get(0).toString());
    }

    /** Fills the shown login window and presses "Sign in". */
    private static void signIn(String user, String password) throws Exception {
        waitFor(() -> loginView.isShowing() ? true : null);
        edt(() -> {
            loginView.getModel().setUsername(user);
            loginView.getModel().setPassword(password);
            find(loginView, JButton.class, "Sign in").doClick();
        });
    }
}
