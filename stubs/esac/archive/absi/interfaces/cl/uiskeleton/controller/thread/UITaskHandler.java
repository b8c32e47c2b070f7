// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.controller.thread: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.controller.thread;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Registry of the running tasks, grouped by the container (view) that owns them; the owner may be
 * null. Lets a view count and cancel its own tasks.
 */
public class UITaskHandler {

    private static final Logger LOGGER = Logger.getLogger(UITaskHandler.class);

    private static final UITaskHandler INSTANCE = new UITaskHandler();

    /** Owner (may be null) to its running tasks. */
    private final Map<Object, List<UITask>> tasks = new HashMap<Object, List<UITask>>();

    private UITaskHandler() {
    }

    /** @return the single handler */
    public static UITaskHandler getInstance() {
        return INSTANCE;
    }

    /**
     * @param task the task that starts
     * @param container the owner of the task, may be null
     */
    public synchronized void addTask(UITask task, Object container) {
        List<UITask> list = tasks.get(container);
        if (list == null) {
            list = new ArrayList<UITask>();
            tasks.put(container, list);
        }
        if (!list.contains(task)) {
            list.add(task);
        }
    }

    /**
     * @param task the task that ended
     * @param container the owner it was added under
     */
    public synchronized void removeTask(UITask task, Object container) {
        List<UITask> list = tasks.get(container);
        if (list != null) {
            list.remove(task);
            if (list.isEmpty()) {
                tasks.remove(container);
            }
        }
    }

    /**
     * @param container the owner, may be null
     * @return a copy of the tasks running for that owner (empty when none)
     */
    public synchronized Collection getTasks(Object container) {
        List<UITask> list = tasks.get(container);
        return list == null ? new ArrayList<UITask>() : new ArrayList<UITask>(list);
    }

    /**
     * Asks every task of the owner to stop.
     *
     * @param container the owner, may be null
     */
    public void stopCurrentTasks(Object container) {
        for (Object task : getTasks(container)) {
            LOGGER.info("Stopping task " + task);
            ((UITask) task).stopTask();
        }
    }

    /**
     * Runs the start step of the task (freezes its components).
     *
     * @param task the task that starts
     */
    public void doInitTasks(UITask task) {
        task.initTask();
    }

    /**
     * Runs the end step of the task (unfreezes its components).
     *
     * @param task the task that ended
     */
    public void doFinishTasks(UITask task) {
        task.finishTask();
    }
}
