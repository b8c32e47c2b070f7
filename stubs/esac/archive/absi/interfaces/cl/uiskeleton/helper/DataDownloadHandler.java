// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.helper: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.helper;

import esac.archive.absi.interfaces.cl.uiskeleton.exception.UnauthorizedAccessException;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observable;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observer;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Downloads data files and postcards from the archive. Each download runs through its own
 * {@link HttpWrapper}; attached observers receive that wrapper as subject on every progress step.
 * {@link #stopDownloading()} aborts the download in progress.
 */
public class DataDownloadHandler implements Observable {

    private static final Logger LOGGER = Logger.getLogger(DataDownloadHandler.class);

    private static final DataDownloadHandler INSTANCE = new DataDownloadHandler();

    private final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<Observer>();

    /** Forwards the wrapper's progress to this handler's observers, with the wrapper as subject. */
    private final Observer forwarder = new Observer() {
        public void update(Observable subject) {
            for (Observer observer : observers) {
                observer.update(subject);
            }
        }
    };

    private volatile HttpWrapper current;

    /** Creates a handler with no observers (one per progress dialog). */
    public DataDownloadHandler() {
    }

    /** @return the shared handler used by downloads that show no progress */
    public static DataDownloadHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Downloads url into the file destPath (created or overwritten), blocking until done. A failed
     * or stopped download deletes the partial file.
     *
     * @param url the address of the data (http, https, ftp or file)
     * @param destPath the destination file
     * @param user user name, or null / "anonymous" for an anonymous download
     * @param password the user's password
     * @throws UnauthorizedAccessException when the server refuses the credentials
     * @throws java.io.InterruptedIOException when the download was stopped
     * @throws Exception on any other failure
     */
    public void downloadData(String url, String destPath, String user, String password) throws Exception {
        LOGGER.info("Downloading " + url + " into " + destPath);
        File destination = new File(destPath);
        boolean done = false;
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(destination))) {
            download(url, user, password, out);
            done = true;
        } finally {
            if (!done && destination.exists() && !destination.delete()) {
                LOGGER.warn("Could not delete the partial file " + destPath);
            }
        }
    }

    /**
     * Downloads the whole body of url into memory (e.g. a postcard image).
     *
     * @param url the address of the data
     * @param user user name, or null / "anonymous" for an anonymous download
     * @param password the user's password
     * @return the bytes read
     * @throws UnauthorizedAccessException when the server refuses the credentials
     * @throws Exception on any other failure
     */
    public byte[] downloadDataIntoBytes(String url, String user, String password)
        throws UnauthorizedAccessException, Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        download(url, user, password, out);
        return out.toByteArray();
    }

    /** Aborts the download in progress, if any; its downloadData call then throws. */
    public void stopDownloading() {
        HttpWrapper wrapper = current;
        if (wrapper != null) {
            LOGGER.info("Stopping the download in progress");
            wrapper.stop();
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

    private void download(String url, String user, String password, OutputStream out) throws Exception {
        HttpWrapper wrapper = new HttpWrapper(url, user, password);
        wrapper.attach(forwarder);
        current = wrapper;
        try {
            wrapper.download(out);
        } finally {
            wrapper.detach(forwarder);
            if (current == wrapper) {
                current = null;
            }
        }
    }
}
