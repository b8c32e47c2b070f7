// Stand-in for the archive framework's esac.archive.absi.interfaces.common.model.exceptions: a small working replacement written from its callers.
package esac.archive.absi.interfaces.common.model.exceptions;

/**
 * The user is not authorised for the requested archive operation.
 */
public class AuthorizationException extends Exception {

    private static final long serialVersionUID = 1L;

    /** @param message description of the failure */
    public AuthorizationException(String message) {
        super(message);
    }
}
