// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.exception: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.exception;

/**
 * Signals that a text (coordinates, angle, target line) does not have the expected format.
 */
public class InvalidFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    /** @param message description of the failure */
    public InvalidFormatException(String message) {
        super(message);
    }
}
