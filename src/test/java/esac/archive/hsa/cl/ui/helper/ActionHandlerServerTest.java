package esac.archive.hsa.cl.ui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveException;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.helper.ExceptionHandler;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.hsa.cl.ui.StandInServer;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J11: a failed login through ActionHandler, as the login window calls it, against the stand-in
 * server: the fault it names and the text the user is shown.
 */
public class ActionHandlerServerTest {

    private static final ExceptionHandler ERRORS = ExceptionHandler.getInstance("esac.archive.hsa.cl.ui.resource.ErrorMap");

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /** J11: a wrong password or an unknown user. */
    @Test
    public void loginNamesTheFault() throws Exception {
        assertLoginFails("jdoe", "wrong", "invalid.pwd", "password is not valid");
        assertLoginFails("nobody", "secret1", "unknown.user", "user name is not known");
    }

    /** J11: no server to answer. */
    @Test
    public void loginWithoutServerSaysServerDown() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        StandInServer.route(closedPort);
        try {
            assertLoginFails("jdoe", "secret1", "server.down", "cannot be reached");
        } finally {
            StandInServer.route(null);
        }
    }

    private static void assertLoginFails(String name, String password, String key, String text) {
        try {
            ActionHandler.doLoginUser(new UserTO(name, password));
            fail("login of " + name + " succeeded");
        } catch (Exception e) {
            assertEquals(key, ((UIArchiveException) e).getAssociatedProperty());
            String shown = ERRORS.getMessageUser(e);
            assertTrue(shown, shown.contains(text));
        }
    }
}
