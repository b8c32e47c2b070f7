// Stand-in for the archive framework's esac.archive.absi.interfaces.common.model.exceptions: a small working replacement written from its callers.
package esac.archive.absi.interfaces.common.model.exceptions;

/**
 * The user's retrieval quota would be exceeded by the request.
 */
public class QuotaExceededException extends Exception {

    private static final long serialVersionUID = 1L;
}
