// Stand-in for the archive framework's esac.archive.absi.modules.common.producerconsumer: a small working replacement written from its callers.
package esac.archive.absi.modules.common.producerconsumer;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Runs a fixed number of consumers over one queue and calls {@link #finalizeConsumer()} once all
 * of them have finished.
 *
 * @param <T> element type
 */
public abstract class AbstractConsumerManager<T> {

    private static final Logger logger = Logger.getLogger(AbstractConsumerManager.class);

    /** Queue shared by the consumers. */
    private final IBlockingQueue<T> queue;

    /** Number of consumers started by {@link #runConsumers()}. */
    private final int numConsumers;

    /** Thread waiting for the consumers and finalizing; null until {@link #runConsumers()}. */
    private Thread finisher;

    /**
     * @param queue queue shared by the consumers
     * @param numConsumers number of consumers to run (at least 1)
     */
    public AbstractConsumerManager(IBlockingQueue<T> queue, int numConsumers) {
        this.queue = queue;
        this.numConsumers = Math.max(1, numConsumers);
    }

    /**
     * @return the queue shared by the consumers
     */
    public IBlockingQueue<T> getBlockingQueue() {
        return queue;
    }

    /**
     * Builds one consumer; called once per consumer by {@link #runConsumers()}.
     *
     * @return a new, not yet started consumer
     */
    public abstract AbstractConsumer<T> createConsumer();

    /** Called once after every consumer has finished. Does nothing here. */
    public void finalizeConsumer() {
    }

    /** Starts the consumers and, in the background, finalizes once they have all finished. */
    public synchronized void runConsumers() {
        final List<AbstractConsumer<T>> consumers = new ArrayList<AbstractConsumer<T>>();
        for (int i = 0; i < numConsumers; i++) {
            AbstractConsumer<T> consumer = createConsumer();
            consumers.add(consumer);
            consumer.start();
        }
        finisher = new Thread("consumers-finisher") {
            @Override
            public void run() {
                for (AbstractConsumer<T> consumer : consumers) {
                    joinUninterruptibly(consumer);
                }
                try {
                    finalizeConsumer();
                } catch (RuntimeException e) {
                    logger.error("Error finalizing the consumers", e);
                }
            }
        };
        finisher.start();
    }

    /**
     * Waits until the consumers have finished and {@link #finalizeConsumer()} has run. Returns at
     * once if {@link #runConsumers()} was never called.
     *
     * @throws InterruptedException if the waiting thread is interrupted
     */
    public void join() throws InterruptedException {
        Thread waitFor;
        synchronized (this) {
            waitFor = finisher;
        }
        if (waitFor != null) {
            waitFor.join();
        }
    }

    /**
     * Waits for a thread to end, ignoring interruptions.
     *
     * @param thread the thread to wait for
     */
    static void joinUninterruptibly(Thread thread) {
        boolean interrupted = false;
        while (thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
