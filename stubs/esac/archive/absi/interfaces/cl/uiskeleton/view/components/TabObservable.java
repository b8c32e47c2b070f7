// Stand-in for the archive framework's uiskeleton.view.components: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.view.components;

/**
 * Source of tab-selection changes: notifies the {@link TabObserver}s attached under a view title
 * (through {@link TabObserver#updateTabState(boolean)}) when the selected tab changes.
 */
public interface TabObservable {

    /**
     * Attaches an observer to the tab whose window title is viewTitle. Attaching the same pair
     * again has no effect; one observer may be attached under several titles.
     *
     * @param viewTitle the title of the view (tab)
     * @param observer  the observer to tell
     */
    void attach(String viewTitle, TabObserver observer);
}
