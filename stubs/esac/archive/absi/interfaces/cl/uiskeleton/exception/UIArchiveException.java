// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.exception: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.exception;

/**
 * Checked failure of the user interface. It carries a key of the client's error bundle (ErrorMap)
 * and optional arguments for the message pattern; ExceptionHandler turns both into the text shown
 * to the user.
 */
public class UIArchiveException extends Exception {

    private static final long serialVersionUID = 1L;

    /** Key of the message in the error bundle. */
    private final String associatedProperty;

    /** Arguments of the message pattern, may be null. */
    private final Object[] arguments;

    /**
     * @param associatedProperty key of the message in the error bundle
     */
    public UIArchiveException(String associatedProperty) {
        this(null, associatedProperty, null);
    }

    /**
     * @param associatedProperty key of the message in the error bundle
     * @param arguments values for the placeholders of the message
     */
    public UIArchiveException(String associatedProperty, Object[] arguments) {
        this(null, associatedProperty, arguments);
    }

    /**
     * @param cause underlying failure, may be null
     * @param associatedProperty key of the message in the error bundle
     */
    public UIArchiveException(Throwable cause, String associatedProperty) {
        this(cause, associatedProperty, null);
    }

    /**
     * @param cause underlying failure, may be null
     * @param associatedProperty key of the message in the error bundle
     * @param arguments values for the placeholders of the message
     */
    public UIArchiveException(Throwable cause, String associatedProperty, Object[] arguments) {
        super(associatedProperty, cause);
        this.associatedProperty = associatedProperty;
        this.arguments = arguments;
    }

    /** @return the key of the message in the error bundle */
    public String getAssociatedProperty() {
        return associatedProperty;
    }

    /** @return the arguments of the message pattern, or null */
    public Object[] getArguments() {
        return arguments;
    }
}
