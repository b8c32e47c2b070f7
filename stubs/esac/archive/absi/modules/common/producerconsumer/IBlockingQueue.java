// Stand-in for the archive framework's esac.archive.absi.modules.common.producerconsumer: a small working replacement written from its callers.
package esac.archive.absi.modules.common.producerconsumer;

/**
 * Bounded queue between producers and consumers. Producers {@link #put} elements and, once all of
 * them are done, someone calls {@link #producersEnded()}; consumers {@link #take} until it returns
 * null.
 *
 * @param <T> element type
 */
public interface IBlockingQueue<T> {

    /**
     * Adds an element, waiting while the queue is full.
     *
     * @param element the element to add
     * @throws InterruptedException if the waiting thread is interrupted
     */
    void put(T element) throws InterruptedException;

    /**
     * Takes the oldest element, waiting while the queue is empty and producers are still running.
     *
     * @return the element, or null once the producers have ended and the queue is empty
     * @throws InterruptedException if the waiting thread is interrupted
     */
    T take() throws InterruptedException;

    /** Tells the consumers that no more elements will be put. */
    void producersEnded();
}
