// Stand-in for the archive framework's esac.archive.absi.interfaces.common.model.exceptions: a small working replacement written from its callers.
package esac.archive.absi.interfaces.common.model.exceptions;

/**
 * No worker thread is free to run a task.
 */
public class UnavailableThreadsException extends Exception {

    private static final long serialVersionUID = 1L;
}
