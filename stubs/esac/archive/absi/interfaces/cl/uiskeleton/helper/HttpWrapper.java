// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.helper: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.helper;

import esac.archive.absi.interfaces.cl.uiskeleton.exception.UnauthorizedAccessException;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observable;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * One download of a URL into a stream. HTTP(S) uses basic authentication, FTP puts the
 * credentials into the URL; a null, empty or "anonymous" user downloads anonymously. Observers are
 * notified with this wrapper as subject while bytes are copied, so they can read
 * {@link #getSize()} and {@link #getBytesWritten()}.
 */
public class HttpWrapper implements Observable {

    private static final Logger LOGGER = Logger.getLogger(HttpWrapper.class);

    private static final int BUFFER_SIZE = 8192;

    private final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<Observer>();
    private final String url;
    private final String user;
    private final String password;

    private volatile long size = -1;
    private volatile long bytesWritten;
    private volatile boolean stopped;
    private volatile InputStream input;

    /**
     * @param url the address to download (http, https, ftp or file)
     * @param user user name, or null / "" / "anonymous" for an anonymous download
     * @param password the user's password (may be null)
     */
    public HttpWrapper(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    /** @return total number of bytes to download, or a value &lt;= 0 when the server did not say */
    public long getSize() {
        return size;
    }

    /** @return number of bytes copied so far */
    public long getBytesWritten() {
        return bytesWritten;
    }

    /**
     * Copies the whole body of the URL into out, notifying observers after every chunk. Does not
     * close out.
     *
     * @param out where the bytes go
     * @throws UnauthorizedAccessException when the server answers 401 or 403
     * @throws InterruptedIOException when {@link #stop()} was called or the thread was interrupted
     * @throws IOException on any other failure (including other HTTP error codes)
     */
    public void download(OutputStream out) throws UnauthorizedAccessException, IOException {
        URLConnection connection = open();
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection http = (HttpURLConnection) connection;
            int code = http.getResponseCode();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
                http.disconnect();
                throw new UnauthorizedAccessException("Access to " + url + " refused (HTTP " + code + ")");
            }
            if (code >= 400) {
                http.disconnect();
                throw new IOException("Download of " + url + " failed: HTTP " + code + " " + http.getResponseMessage());
            }
        }
        size = connection.getContentLengthLong();
        bytesWritten = 0;
        doNotify();
        try (InputStream in = connection.getInputStream()) {
            input = in;
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while (!isStopRequested() && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                bytesWritten += read;
                doNotify();
            }
        } catch (IOException e) {
            if (isStopRequested()) {
                throw stoppedException();
            }
            throw e;
        } finally {
            input = null;
        }
        if (isStopRequested()) {
            throw stoppedException();
        }
        out.flush();
        LOGGER.debug("Downloaded " + bytesWritten + " bytes from " + url);
    }

    /** Aborts a running {@link #download(OutputStream)}, which then throws InterruptedIOException. */
    public void stop() {
        stopped = true;
        InputStream in = input;
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                LOGGER.debug("Closing the download stream: " + e.getMessage());
            }
        }
    }

    /** {@inheritDoc} */
    public void attach(Observer observer) {
        observers.addIfAbsent(observer);
    }

    /** {@inheritDoc} */
    public void detach(Observer observer) {
        observers.remove(observer);
    }

    /** Calls {@code update(this)} on every attached observer. */
    public void doNotify() {
        for (Observer observer : observers) {
            observer.update(this);
        }
    }

    private boolean isStopRequested() {
        return stopped || Thread.currentThread().isInterrupted();
    }

    private InterruptedIOException stoppedException() {
        return new InterruptedIOException("Download of " + url + " stopped");
    }

    /** Opens the connection with the credentials set the way the protocol needs them. */
    private URLConnection open() throws IOException {
        boolean anonymous = user == null || user.length() == 0 || "anonymous".equals(user);
        URL address = new URL(url);
        String pwd = (password == null) ? "" : password;
        if (!anonymous && "ftp".equalsIgnoreCase(address.getProtocol()) && address.getUserInfo() == null) {
            address = new URL("ftp://" + encode(user) + ":" + encode(pwd) + "@" + address.getAuthority() + address.getFile());
        }
        URLConnection connection = address.openConnection();
        if (!anonymous && connection instanceof HttpURLConnection) {
            String token = Base64.getEncoder().encodeToString((user + ":" + pwd).getBytes(StandardCharsets.UTF_8));
            connection.setRequestProperty("Authorization", "Basic " + token);
        }
        return connection;
    }

    private static String encode(String text) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, "UTF-8");
    }
}
