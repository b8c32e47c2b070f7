// Stand-in for the archive framework's esac.archive.absi.interfaces.common.model.exceptions: a small working replacement written from its callers.
package esac.archive.absi.interfaces.common.model.exceptions;

/**
 * A failure inside a remote archive service (not a connection failure).
 */
public class RemoteServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    /** @param message description of the failure */
    public RemoteServiceException(String message) {
        super(message);
    }

    /**
     * @param message description of the failure
     * @param cause underlying failure
     */
    public RemoteServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    /** @param cause underlying failure */
    public RemoteServiceException(Throwable cause) {
        super(cause);
    }
}
