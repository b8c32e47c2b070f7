// Stand-in for the archive framework's uiskeleton.view.components: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.view.components;

/**
 * Receives the notifications of an {@link Observable} it is attached to.
 */
public interface Observer {

    /**
     * Called by the subject on every {@link Observable#doNotify()}.
     *
     * @param subject the observable that changed
     */
    void update(Observable subject);
}
