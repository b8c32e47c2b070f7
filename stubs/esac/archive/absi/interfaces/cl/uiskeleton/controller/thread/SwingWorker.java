// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.controller.thread: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.controller.thread;

import esac.archive.absi.interfaces.cl.uiskeleton.view.components.GlobalComponent;

import java.awt.Component;
import java.awt.Cursor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * A background task of the user interface (not javax.swing.SwingWorker). When
 * {@link ThreadPool#assign(SwingWorker)} runs it:
 * <ol>
 * <li>on the event thread: {@link #init()}, {@link #activateProgressBar(boolean) activateProgressBar(true)}
 * and {@code doStart()} on every global component;</li>
 * <li>on a pool thread: {@link #work()};</li>
 * <li>on the event thread: {@link #update()} when work ended normally, or {@link #showError(Exception)}
 * when it threw (then update is not called); neither when the task was interrupted; then
 * {@code activateProgressBar(false)}, {@code doStop()} on every global component and {@link #finish()}
 * (at once when the work is interrupted).</li>
 * </ol>
 * While it runs the worker is registered in {@link UITaskHandler} under its owner.
 */
public abstract class SwingWorker implements UITask {

    private static final Logger LOGGER = Logger.getLogger(SwingWorker.class);

    /** Components frozen while the task runs; null entries are skipped. */
    private final List<GlobalComponent> globalComponents;

    /** Container the task belongs to, may be null. */
    private final Object owner;

    /** Thread running {@link #work()}, null outside it. */
    private Thread workThread;

    /** Set by {@link #interrupt()}. */
    private volatile boolean interrupted;

    /** Set once the end step has been scheduled. */
    private final AtomicBoolean finished = new AtomicBoolean();

    /**
     * Creates a task without global components and without owner.
     */
    public SwingWorker() {
        this(null, null);
    }

    /**
     * @param globalComponents components to freeze while the task runs, may be null
     * @param owner container the task belongs to (its tasks can be listed and cancelled)
     */
    public SwingWorker(List<GlobalComponent> globalComponents, Component owner) {
        this.globalComponents = globalComponents;
        this.owner = owner;
    }

    /**
     * The background work; runs on a pool thread.
     *
     * @throws Exception any failure, handed to {@link #showError(Exception)}
     */
    public abstract void work() throws Exception;

    /** Shows the result of the work; runs on the event thread after a successful work. */
    public void update() {
    }

    /**
     * Reports a failure of the work; runs on the event thread. Logs it by default.
     *
     * @param e the failure
     */
    public void showError(Exception e) {
        LOGGER.error("Background task failed", e);
    }

    /** Prepares the user interface; runs on the event thread before the work. */
    public void init() {
    }

    /** Restores the user interface; runs on the event thread after everything else. */
    public void finish() {
    }

    /**
     * Shows or hides a progress indicator; does nothing by default.
     *
     * @param activate true when the task starts, false when it ends
     */
    public void activateProgressBar(boolean activate) {
    }

    /**
     * Enables the first components and disables the second ones (either array may be null).
     *
     * @param toEnable components to enable
     * @param toDisable components to disable
     */
    public void defaultInit(Component[] toEnable, Component[] toDisable) {
        setEnabled(toEnable, true);
        setEnabled(toDisable, false);
    }

    /**
     * As {@link #defaultInit(Component[], Component[])}, and shows the wait cursor on a component.
     *
     * @param toEnable components to enable
     * @param toDisable components to disable
     * @param busy component showing the wait cursor, may be null
     */
    public void defaultInit(Component[] toEnable, Component[] toDisable, Component busy) {
        defaultInit(toEnable, toDisable);
        if (busy != null) {
            busy.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    /**
     * Enables the first components and disables the second ones (either array may be null).
     *
     * @param toEnable components to enable
     * @param toDisable components to disable
     */
    public void defaultFinish(Component[] toEnable, Component[] toDisable) {
        setEnabled(toEnable, true);
        setEnabled(toDisable, false);
    }

    /**
     * As {@link #defaultFinish(Component[], Component[])}, and restores the default cursor.
     *
     * @param toEnable components to enable
     * @param toDisable components to disable
     * @param busy component that showed the wait cursor, may be null
     */
    public void defaultFinish(Component[] toEnable, Component[] toDisable, Component busy) {
        defaultFinish(toEnable, toDisable);
        if (busy != null) {
            busy.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Cancels the task: marks it interrupted and interrupts the thread running the work. A running
     * work gets its end step at once; its result is then neither shown nor reported as an error.
     */
    public void interrupt() {
        interrupted = true;
        synchronized (this) {
            if (workThread != null) {
                workThread.interrupt();
                if (finished.compareAndSet(false, true)) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            finishTask();
                        }
                    });
                }
            }
        }
    }

    /** @return true once {@link #interrupt()} was called */
    public boolean workInterrupted() {
        return interrupted;
    }

    /**
     * Start step (event thread): {@link #init()}, progress on, global components frozen.
     */
    public void initTask() {
        init();
        activateProgressBar(true);
        startGlobalComponents(globalComponents);
    }

    /**
     * End step (event thread): progress off, global components unfrozen, {@link #finish()}.
     */
    public void finishTask() {
        try {
            activateProgressBar(false);
            stopGlobalComponents(globalComponents);
        } finally {
            finish();
        }
    }

    /** Same as {@link #interrupt()}. */
    public void stopTask() {
        interrupt();
    }

    /**
     * Runs the whole life cycle; called by the pool on its own thread.
     */
    void run() {
        UITaskHandler.getInstance().addTask(this, owner);
        try {
            Exception error = null;
            try {
                onEventThread(new Runnable() {
                    public void run() {
                        initTask();
                    }
                });
            } catch (Exception e) {
                error = e;
            }
            if (error == null && !interrupted) {
                error = doWork();
            }
            final Exception failure = error;
            onEventThread(new Runnable() {
                public void run() {
                    if (!finished.compareAndSet(false, true)) {
                        return;
                    }
                    try {
                        showOutcome(failure);
                    } finally {
                        finishTask();
                    }
                }
            });
        } catch (Exception e) {
            LOGGER.error("Error ending background task", e);
        } finally {
            UITaskHandler.getInstance().removeTask(this, owner);
        }
    }

    /*
     * Runs work() on the current thread; returns its failure or null.
     */
    private Exception doWork() {
        synchronized (this) {
            workThread = Thread.currentThread();
        }
        try {
            work();
            return null;
        } catch (Exception e) {
            return e;
        } finally {
            synchronized (this) {
                workThread = null;
                // the pool thread is reused: drop a pending interrupt
                Thread.interrupted();
            }
        }
    }

    /*
     * update() or showError(); nothing for an interrupted task. A runtime failure of update()
     * is reported through showError().
     */
    private void showOutcome(Exception failure) {
        if (interrupted) {
            LOGGER.info("Background task interrupted", failure);
            return;
        }
        if (failure != null) {
            showError(failure);
            return;
        }
        try {
            update();
        } catch (RuntimeException e) {
            showError(e);
        }
    }

    /*
     * Runs the code on the event thread and waits for it; a failure inside is rethrown.
     */
    private static void onEventThread(Runnable r) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw e;
        }
    }

    /*
     * Enables or disables the components of the array (null array or entries are skipped).
     */
    private static void setEnabled(Component[] components, boolean enabled) {
        if (components == null) {
            return;
        }
        for (Component c : components) {
            if (c != null) {
                c.setEnabled(enabled);
            }
        }
    }

    /**
     * Freezes the global components: {@code doStart()} on each non-null one.
     *
     * @param components the components, may be null
     */
    static void startGlobalComponents(List<GlobalComponent> components) {
        if (components == null) {
            return;
        }
        for (GlobalComponent c : components) {
            if (c != null) {
                c.doStart();
            }
        }
    }

    /**
     * Unfreezes the global components: {@code doStop()} on each non-null one.
     *
     * @param components the components, may be null
     */
    static void stopGlobalComponents(List<GlobalComponent> components) {
        if (components == null) {
            return;
        }
        for (GlobalComponent c : components) {
            if (c != null) {
                c.doStop();
            }
        }
    }
}
