// Stand-in for the archive framework's uiskeleton.view.components: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.view.components;

/**
 * Subject of the framework's observer pattern: keeps observers and tells them about changes.
 */
public interface Observable {

    /**
     * Adds an observer (attaching the same one twice has no effect).
     *
     * @param observer the observer to add
     */
    void attach(Observer observer);

    /**
     * Removes an observer.
     *
     * @param observer the observer to remove
     */
    void detach(Observer observer);

    /**
     * Calls {@link Observer#update(Observable)} with this subject on every attached observer.
     */
    void doNotify();
}
