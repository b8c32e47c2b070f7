// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.controller.thread: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.controller.thread;

/**
 * A background task the user interface keeps track of (see {@link UITaskHandler}): it freezes
 * some components while it runs and can be cancelled.
 */
public interface UITask {

    /** Marks the start of the task: freezes its components. */
    void initTask();

    /** Marks the end of the task: unfreezes its components. */
    void finishTask();

    /** Asks the task to stop (interrupts its thread). */
    void stopTask();
}
