// Stand-in for the archive framework's esac.archive.absi.interfaces.common.model.exceptions: a small working replacement written from its callers.
package esac.archive.absi.interfaces.common.model.exceptions;

/**
 * No worker thread is free to run a task.
 */
public class UnavailableThreadsException extends Exception {

    private static final long serialVersionUID = 1L;

    /** Creates the exception without message. */
    public UnavailableThreadsException() {
        super();
    }

    /** @param message description of the failure */
    public UnavailableThreadsException(String message) {
        super(message);
    }

    /**
     * @param message description of the failure
     * @param cause underlying failure
     */
    public UnavailableThreadsException(String message, Throwable cause) {
        super(message, cause);
    }

    /** @param cause underlying failure */
    public UnavailableThreadsException(Throwable cause) {
        super(cause);
    }
}
