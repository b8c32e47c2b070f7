// Stand-in for the archive framework's esac.archive.absi.modules.common.producerconsumer: a small working replacement written from its callers.
package esac.archive.absi.modules.common.producerconsumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a fixed number of producers over one queue and tells the queue when all of them have
 * ended, so that its consumers can finish.
 *
 * @param <T> element type
 */
public abstract class AbstractProducerManager<T> {

    /** Queue the producers fill. */
    private final IBlockingQueue<T> queue;

    /** Number of producers started by {@link #runProducers()}. */
    private final int numProducers;

    /** Producers started by {@link #runProducers()}. */
    private final List<AbstractProducer<T>> producers = new ArrayList<AbstractProducer<T>>();

    /**
     * @param queue queue the producers fill
     * @param numProducers number of producers to run (at least 1)
     */
    public AbstractProducerManager(IBlockingQueue<T> queue, int numProducers) {
        this.queue = queue;
        this.numProducers = Math.max(1, numProducers);
    }

    /**
     * @return the queue the producers fill
     */
    public IBlockingQueue<T> getBlockingQueue() {
        return queue;
    }

    /**
     * Builds one producer; called once per producer by {@link #runProducers()}.
     *
     * @return a new, not yet started producer
     */
    protected abstract AbstractProducer<T> createProducer();

    /**
     * Starts the producers and, in the background, calls {@link IBlockingQueue#producersEnded()}
     * once they have all ended.
     */
    public synchronized void runProducers() {
        final List<AbstractProducer<T>> started = new ArrayList<AbstractProducer<T>>();
        for (int i = 0; i < numProducers; i++) {
            AbstractProducer<T> producer = createProducer();
            started.add(producer);
            producers.add(producer);
            producer.start();
        }
        Thread watcher = new Thread("producers-watcher") {
            @Override
            public void run() {
                for (AbstractProducer<T> producer : started) {
                    AbstractConsumerManager.joinUninterruptibly(producer);
                }
                queue.producersEnded();
            }
        };
        watcher.start();
    }

    /** Interrupts the running producers; the queue is then closed as they end. */
    public synchronized void cancelProducers() {
        for (AbstractProducer<T> producer : producers) {
            producer.interrupt();
        }
    }
}
