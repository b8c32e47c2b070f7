// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.controller.thread: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.controller.thread;

import esac.archive.absi.interfaces.common.model.exceptions.UnavailableThreadsException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pool of background threads running {@link SwingWorker}s; each worker gets a thread at once
 * (e.g. every open results tab re-queries together after a login).
 */
public class ThreadPool {

    private static final ThreadPool INSTANCE = new ThreadPool();

    private final ExecutorService executor;

    private ThreadPool() {
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "ui-worker-" + count.incrementAndGet());
                        t.setDaemon(true);
                        return t;
                    }
                });
    }

    /** @return the single pool */
    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the worker's life cycle on a pool thread (see {@link SwingWorker}).
     *
     * @param worker the worker to run
     * @throws UnavailableThreadsException declared for the framework's callers; not thrown here
     */
    public void assign(final SwingWorker worker) throws UnavailableThreadsException {
        executor.execute(new Runnable() {
            public void run() {
                worker.run();
            }
        });
    }
}
