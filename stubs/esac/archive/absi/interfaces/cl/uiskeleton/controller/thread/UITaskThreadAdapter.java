// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.controller.thread: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.controller.thread;

import esac.archive.absi.interfaces.cl.uiskeleton.view.components.GlobalComponent;

import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Presents a plain thread as a {@link UITask}: the given global components are frozen while it
 * runs, and cancelling interrupts the thread.
 */
public class UITaskThreadAdapter implements UITask {

    /** Components frozen while the thread works; null entries are skipped. */
    private final List<GlobalComponent> globalComponents;

    /** The thread doing the work. */
    private final Thread thread;

    /**
     * @param globalComponents components to freeze while the thread works, may be null
     * @param thread the thread doing the work
     */
    public UITaskThreadAdapter(List<GlobalComponent> globalComponents, Thread thread) {
        this.globalComponents = globalComponents;
        this.thread = thread;
    }

    /** Freezes the global components (on the event thread). */
    public void initTask() {
        onEventThread(new Runnable() {
            public void run() {
                SwingWorker.startGlobalComponents(globalComponents);
            }
        });
    }

    /** Unfreezes the global components (on the event thread). */
    public void finishTask() {
        onEventThread(new Runnable() {
            public void run() {
                SwingWorker.stopGlobalComponents(globalComponents);
            }
        });
    }

    /** Interrupts the thread. */
    public void stopTask() {
        thread.interrupt();
    }

    /*
     * Runs now when already on the event thread, otherwise queues it there.
     */
    private static void onEventThread(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }
}
