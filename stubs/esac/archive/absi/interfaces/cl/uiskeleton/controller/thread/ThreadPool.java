// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.controller.thread: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.controller.thread;

import esac.archive.absi.interfaces.common.model.exceptions.UnavailableThreadsException;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * Pool of background threads running {@link SwingWorker}s. At most {@link #MAX_THREADS} workers
 * run at the same time; a further one is refused.
 */
public class ThreadPool {

    private static final Logger LOGGER = Logger.getLogger(ThreadPool.class);

    /** Number of workers that may run at the same time. */
    public static final int MAX_THREADS = 10;

    private static final ThreadPool INSTANCE = new ThreadPool();

    private final ThreadPoolExecutor executor;

    private ThreadPool() {
        final AtomicInteger count = new AtomicInteger();
        executor = new ThreadPoolExecutor(0, MAX_THREADS, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new ThreadFactory() {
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
     * @throws UnavailableThreadsException when all threads are busy
     */
    public void assign(final SwingWorker worker) throws UnavailableThreadsException {
        try {
            executor.execute(new Runnable() {
                public void run() {
                    worker.run();
                }
            });
        } catch (RejectedExecutionException e) {
            LOGGER.warn("No free thread for " + worker);
            throw new UnavailableThreadsException("All " + MAX_THREADS + " worker threads are busy", e);
        }
    }
}
