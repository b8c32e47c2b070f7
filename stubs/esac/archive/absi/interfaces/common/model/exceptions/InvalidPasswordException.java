// Stand-in for the archive framework's esac.archive.absi.interfaces.common.model.exceptions: a small working replacement written from its callers.
package esac.archive.absi.interfaces.common.model.exceptions;

/**
 * Login failed: the password does not match the user.
 */
public class InvalidPasswordException extends Exception {

    private static final long serialVersionUID = 1L;

    /** @param message description of the failure */
    public InvalidPasswordException(String message) {
        super(message);
    }
}
