// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.exception: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.exception;

/**
 * Signals that the user may not access a protected resource (e.g. a proprietary file on the server).
 */
public class UnauthorizedAccessException extends Exception {

    private static final long serialVersionUID = 1L;

    /** @param message description of the failure */
    public UnauthorizedAccessException(String message) {
        super(message);
    }
}
