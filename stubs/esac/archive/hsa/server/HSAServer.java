// Stand-in for the archive server (HSA): a small working replacement written from its client's calls.
package esac.archive.hsa.server;

import com.sun.net.httpserver.HttpServer;

import esac.archive.hsa.cl.remoting.client.IHSAService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.springframework.remoting.httpinvoker.SimpleHttpInvokerServiceExporter;

/**
 * Stand-in HSA archive server: serves {@link IHSAService} over Spring's HTTP invoker at
 * {@code http://localhost:<port>/hsa} and the files it hands out under
 * {@code http://localhost:<port>/hsa/data/} (public ones under {@code /hsa/data/pub/}), on the
 * JDK's HttpServer bound to the loopback address. Archives and logs go to a temporary directory.
 * <p>
 * Start: {@code java -cp <classpath> esac.archive.hsa.server.HSAServer [port]} (port also from the
 * system property {@code hsa.server.port}; default 8090; 0 = any free port).
 */
public final class HSAServer {

    /** HTTP context of the service. */
    public static final String SERVICE_CONTEXT = "/hsa";

    /** Port used when none is given. */
    public static final int DEFAULT_PORT = 8090;

    private static final Logger logger = Logger.getLogger(HSAServer.class);

    private static HttpServer server;

    private HSAServer() {
    }

    /**
     * Starts the server unless it is running.
     *
     * @param port port to listen on, 0 for any free port
     * @return the port listened on
     */
    public static synchronized int start(int port) throws IOException {
        if (server != null) {
            return server.getAddress().getPort();
        }
        Catalogue catalogue = new Catalogue();
        Path directory = Files.createTempDirectory("hsa-server");
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        int actualPort = http.getAddress().getPort();
        ServerFiles files = new ServerFiles(catalogue, directory, "http://localhost:" + actualPort);

        SimpleHttpInvokerServiceExporter exporter = new SimpleHttpInvokerServiceExporter();
        exporter.setService(new HSAServiceImpl(catalogue, files, directory));
        exporter.setServiceInterface(IHSAService.class);
        // Service exceptions are answers (e.g. a wrong password), not server faults: no stack traces.
        exporter.setRegisterTraceInterceptor(false);
        exporter.afterPropertiesSet();

        http.createContext(SERVICE_CONTEXT, exporter);
        http.createContext(ServerFiles.CONTEXT, files);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        server = http;
        logger.info("HSA stand-in server at http://localhost:" + actualPort + SERVICE_CONTEXT + " (files and logs in "
                + directory + ")");
        return actualPort;
    }

    /**
     * Runs the server until the JVM ends.
     *
     * @param args optional port (else system property hsa.server.port, else 8090)
     */
    public static void main(String[] args) throws IOException {
        if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
            BasicConfigurator.configure();
        }
        String port = args.length > 0 ? args[0] : System.getProperty("hsa.server.port", String.valueOf(DEFAULT_PORT));
        int actual = start(Integer.parseInt(port.trim()));
        System.out.println("HSA stand-in server listening on http://localhost:" + actual + SERVICE_CONTEXT);
    }
}
