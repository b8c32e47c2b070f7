// Stand-in for the archive framework's esac.archive.absi.modules.common.producerconsumer: a small working replacement written from its callers.
package esac.archive.absi.modules.common.producerconsumer;

import org.apache.log4j.Logger;

/**
 * Thread that puts the elements built by {@link #produceElement()} into a queue until that
 * method returns null, throws, or the thread is interrupted.
 *
 * @param <T> element type
 */
public abstract class AbstractProducer<T> extends Thread {

    private static final Logger logger = Logger.getLogger(AbstractProducer.class);

    /** Queue the elements go to. */
    private final IBlockingQueue<T> queue;

    /**
     * @param queue queue the elements go to
     */
    public AbstractProducer(IBlockingQueue<T> queue) {
        this.queue = queue;
    }

    /**
     * Builds the next element.
     *
     * @return the element, or null when there is nothing more to produce
     * @throws Exception on failure, which ends this producer
     */
    protected abstract T produceElement() throws Exception;

    /** Produces and queues elements until there are no more. */
    @Override
    public void run() {
        try {
            T element;
            while (!isInterrupted() && (element = produceElement()) != null) {
                queue.put(element);
            }
        } catch (InterruptedException e) {
            logger.info("Producer " + getName() + " cancelled");
        } catch (Exception e) {
            logger.error("Producer " + getName() + " failed", e);
        }
    }
}
