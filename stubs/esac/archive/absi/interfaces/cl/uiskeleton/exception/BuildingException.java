// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.exception: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.exception;

/**
 * Signals that a view or a file cannot be built. The message is an error-bundle key.
 */
public class BuildingException extends UIArchiveException {

    private static final long serialVersionUID = 1L;

    /**
     * @param associatedProperty key of the message in the error bundle
     */
    public BuildingException(String associatedProperty) {
        super(associatedProperty);
    }
}
