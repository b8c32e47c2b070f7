package esac.archive.hsa.cl.ui.model.geometry;

/**
 * Validation state of a coordinates / shape form: nothing typed, complete and valid, or invalid.
 */
public enum ValidationState {
    /** Nothing entered. */
    EMPTY,
    /** Complete and valid. */
    FILLED,
    /** Invalid input. */
    ERROR
}
