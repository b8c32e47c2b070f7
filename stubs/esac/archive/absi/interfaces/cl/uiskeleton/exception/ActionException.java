// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.exception: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.exception;

/**
 * Signals that an action cannot be carried out (e.g. a view has no query to re-run). The message is an error-bundle key.
 */
public class ActionException extends UIArchiveException {

    private static final long serialVersionUID = 1L;

    /**
     * @param associatedProperty key of the message in the error bundle
     */
    public ActionException(String associatedProperty) {
        super(associatedProperty);
    }
}
