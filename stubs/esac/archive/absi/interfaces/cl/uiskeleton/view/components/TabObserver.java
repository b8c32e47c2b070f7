// Stand-in for the archive framework's uiskeleton.view.components: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.view.components;

/**
 * Something that follows which tab of a tab window is shown (the toolbar view buttons).
 * A {@link TabObservable} calls it whenever the selected tab changes.
 */
public interface TabObserver {

    /**
     * Called by the {@link TabObservable} each time the selected tab changes.
     *
     * @param selected true when the tab now selected has one of the titles this observer was
     *                 attached under, false otherwise
     */
    void updateTabState(boolean selected);
}
