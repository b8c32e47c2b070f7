// Stand-in for the archive framework's uiskeleton.view.components: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.view.components;

import javax.swing.JPanel;

/**
 * Base panel of the result-content components. It builds nothing itself: subclasses set their
 * state first and then build their own contents.
 */
public abstract class AbstractObservableComponent extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Creates an empty panel.
     */
    public AbstractObservableComponent() {
        super();
    }
}
