// Stand-in for the archive framework's esac.archive.absi.interfaces.common.model.exceptions: a small working replacement written from its callers.
package esac.archive.absi.interfaces.common.model.exceptions;

/**
 * The user's retrieval quota would be exceeded by the request.
 */
public class QuotaExceededException extends Exception {

    private static final long serialVersionUID = 1L;

    /** Creates the exception without message. */
    public QuotaExceededException() {
        super();
    }

    /** @param message description of the failure */
    public QuotaExceededException(String message) {
        super(message);
    }

    /**
     * @param message description of the failure
     * @param cause underlying failure
     */
    public QuotaExceededException(String message, Throwable cause) {
        super(message, cause);
    }

    /** @param cause underlying failure */
    public QuotaExceededException(Throwable cause) {
        super(cause);
    }
}
