package esac.archive.hsa.cl.ui;

import esac.archive.hsa.cl.remoting.client.HSAServiceClient;
import esac.archive.hsa.server.HSAServer;

/**
 * Test helper: starts the stand-in archive server on a free port of this machine and points the
 * client's server setting at it.
 */
public final class StandInServer {

    private StandInServer() {
    }

    /** Starts the server (once per JVM) and sets hsa.server.url to it. */
    public static synchronized void start() throws Exception {
        if (System.getProperty(HSAServiceClient.SERVER_URL_KEY) == null) {
            int port = HSAServer.start(0);
            System.setProperty(HSAServiceClient.SERVER_URL_KEY, "http://localhost:" + port + HSAServer.SERVICE_CONTEXT);
        }
    }
}
