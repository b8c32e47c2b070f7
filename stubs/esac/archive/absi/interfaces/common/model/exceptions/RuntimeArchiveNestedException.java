// Stand-in for the archive framework's esac.archive.absi.interfaces.common.model.exceptions: a small working replacement written from its callers.
package esac.archive.absi.interfaces.common.model.exceptions;

/**
 * Unchecked wrapper of an archive failure.
 */
public class RuntimeArchiveNestedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * @param message description of the failure
     * @param cause underlying failure
     */
    public RuntimeArchiveNestedException(String message, Throwable cause) {
        super(message, cause);
    }

    /** @param cause underlying failure */
    public RuntimeArchiveNestedException(Throwable cause) {
        super(cause);
    }
}
