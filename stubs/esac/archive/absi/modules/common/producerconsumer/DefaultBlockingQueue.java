// Stand-in for the archive framework's esac.archive.absi.modules.common.producerconsumer: a small working replacement written from its callers.
package esac.archive.absi.modules.common.producerconsumer;

import java.util.LinkedList;

/**
 * Bounded FIFO {@link IBlockingQueue} guarded by its own monitor.
 *
 * @param <T> element type
 */
public class DefaultBlockingQueue<T> implements IBlockingQueue<T> {

    /** Queued elements, oldest first. */
    private final LinkedList<T> elements = new LinkedList<T>();

    /** Maximum number of queued elements. */
    private final int capacity;

    /** Set once the producers have ended. */
    private boolean ended;

    /**
     * @param capacity maximum number of elements waiting in the queue (at least 1)
     */
    public DefaultBlockingQueue(int capacity) {
        this.capacity = Math.max(1, capacity);
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void put(T element) throws InterruptedException {
        while (elements.size() >= capacity) {
            wait();
        }
        elements.addLast(element);
        notifyAll();
    }

    /** {@inheritDoc} */
    @Override
    public synchronized T take() throws InterruptedException {
        while (elements.isEmpty() && !ended) {
            wait();
        }
        if (elements.isEmpty()) {
            return null;
        }
        T element = elements.removeFirst();
        notifyAll();
        return element;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void producersEnded() {
        ended = true;
        notifyAll();
    }
}
