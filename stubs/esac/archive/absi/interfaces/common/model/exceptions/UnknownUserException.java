// Stand-in for the archive framework's esac.archive.absi.interfaces.common.model.exceptions: a small working replacement written from its callers.
package esac.archive.absi.interfaces.common.model.exceptions;

/**
 * Login failed: the user name is not known to the archive.
 */
public class UnknownUserException extends Exception {

    private static final long serialVersionUID = 1L;

    /** @param message description of the failure */
    public UnknownUserException(String message) {
        super(message);
    }
}
