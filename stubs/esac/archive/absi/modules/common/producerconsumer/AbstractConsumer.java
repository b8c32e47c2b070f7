// Stand-in for the archive framework's esac.archive.absi.modules.common.producerconsumer: a small working replacement written from its callers.
package esac.archive.absi.modules.common.producerconsumer;

import org.apache.log4j.Logger;

/**
 * Thread that hands every element of a queue to {@link #consume} until the producers have ended
 * and the queue is empty.
 *
 * @param <T> element type
 */
public abstract class AbstractConsumer<T> extends Thread {

    private static final Logger logger = Logger.getLogger(AbstractConsumer.class);

    /** Queue the elements come from. */
    private final IBlockingQueue<T> queue;

    /**
     * @param queue queue the elements come from
     */
    public AbstractConsumer(IBlockingQueue<T> queue) {
        this.queue = queue;
    }

    /**
     * Processes one element.
     *
     * @param element the element taken from the queue
     */
    public abstract void consume(T element);

    /**
     * Takes and consumes elements until the queue is exhausted. An element whose consumption
     * fails is logged and skipped, so the producers are never left blocked on a full queue.
     */
    @Override
    public void run() {
        try {
            T element;
            while ((element = queue.take()) != null) {
                try {
                    consume(element);
                } catch (RuntimeException e) {
                    logger.error("Consumer " + getName() + " failed on an element", e);
                }
            }
        } catch (InterruptedException e) {
            logger.info("Consumer " + getName() + " interrupted");
        }
    }
}
