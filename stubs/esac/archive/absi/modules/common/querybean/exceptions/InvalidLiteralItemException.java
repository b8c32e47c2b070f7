// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean.exceptions: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean.exceptions;

/**
 * A literal's value does not match its declared LiteralType (or text cannot be parsed into it).
 */
public class InvalidLiteralItemException extends Exception {

    private static final long serialVersionUID = 1L;

    /** @param message description of the mismatch */
    public InvalidLiteralItemException(String message) {
        super(message);
    }

    /**
     * @param message description of the mismatch
     * @param cause underlying parse failure
     */
    public InvalidLiteralItemException(String message, Throwable cause) {
        super(message, cause);
    }
}
