// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.exception: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.exception;

/**
 * Unchecked twin of {@link UIArchiveException}: carries an error-bundle key through methods that
 * cannot declare checked exceptions.
 */
public class UIArchiveRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /** Key of the message in the error bundle. */
    private final String associatedProperty;

    /**
     * @param cause underlying failure, may be null
     * @param associatedProperty key of the message in the error bundle
     */
    public UIArchiveRuntimeException(Throwable cause, String associatedProperty) {
        super(associatedProperty, cause);
        this.associatedProperty = associatedProperty;
    }

    /** @return the key of the message in the error bundle */
    public String getAssociatedProperty() {
        return associatedProperty;
    }
}
