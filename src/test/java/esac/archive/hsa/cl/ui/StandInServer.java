package esac.archive.hsa.cl.ui;

import esac.archive.hsa.cl.remoting.client.HSAServiceClient;
import esac.archive.hsa.server.HSAServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * Test helper: starts the stand-in archive server on a free port of this machine and points the
 * client's server setting at it. Every HTTP call of the test JVM can be routed to another local
 * port instead (a server that never answers, or none), as an HTTP proxy there.
 */
public final class StandInServer {

    private static int port;

    private static volatile Proxy route = Proxy.NO_PROXY;

    private StandInServer() {
    }

    /** Starts the server (once per JVM) and sets hsa.server.url to it. */
    public static synchronized int start() throws Exception {
        if (port == 0) {
            port = HSAServer.start(0);
            System.setProperty(HSAServiceClient.SERVER_URL_KEY, "http://localhost:" + port + HSAServer.SERVICE_CONTEXT);
            ProxySelector.setDefault(new ProxySelector() {
                public List<Proxy> select(URI uri) {
                    return Collections.singletonList(route);
                }

                public void connectFailed(URI uri, SocketAddress address, IOException failure) {
                }
            });
        }
        return port;
    }

    /** Sends every HTTP call of the test JVM to that local port, or straight to its server again (null). */
    public static void route(Integer localPort) {
        route = localPort == null ? Proxy.NO_PROXY : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", localPort));
    }
}
