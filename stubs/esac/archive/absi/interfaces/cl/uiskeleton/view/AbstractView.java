// Stand-in for the archive framework's uiskeleton.view: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.view;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.IUIArchive;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observable;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observer;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JFrame;

import net.infonode.docking.View;

/**
 * Base of every dockable view of the archive client: an InfoNode {@link View} whose content is
 * built by {@link #initViewComponent()} while the view is constructed, and that can be observed.
 */
public abstract class AbstractView extends View implements Observable {

    private static final long serialVersionUID = 1L;

    /** The application controller, null for views built without one. */
    private IUIArchive mainObject;

    /** Observers told by {@link #doNotify()}; created lazily because View's constructor runs first. */
    private List<Observer> observers;

    /**
     * Creates a view of the application and builds its content.
     *
     * @param mainObject the application controller
     * @param title      the view (tab) title
     */
    public AbstractView(IUIArchive mainObject, String title) {
        this(mainObject, title, null, true);
    }

    /**
     * Creates a view without controller and builds its content.
     *
     * @param title the view (tab) title
     * @param icon  the tab icon, may be null
     */
    public AbstractView(String title, Icon icon) {
        this(null, title, icon, true);
    }

    /**
     * Creates the view and, when build is true, builds its content at once. Subclasses that must
     * prepare state first pass false and call {@link #buildView()} themselves.
     *
     * @param mainObject the application controller, may be null
     * @param title      the view (tab) title
     * @param icon       the tab icon, may be null
     * @param build      whether to run {@link #buildView()} now
     */
    protected AbstractView(IUIArchive mainObject, String title, Icon icon, boolean build) {
        super(title, icon, null);
        this.mainObject = mainObject;
        if (build) {
            buildView();
        }
    }

    /**
     * Builds the content: {@link #initViewComponent()} becomes the view's component.
     */
    protected void buildView() {
        setComponent(initViewComponent());
    }

    /**
     * Builds the Swing content of this view; called once while the view is constructed.
     *
     * @return the component shown inside the view
     */
    public abstract Component initViewComponent();

    /**
     * Brings the view back to its initial state. Does nothing by default.
     */
    public void reset() {
    }

    /**
     * @return the application controller given to the constructor (null if none)
     */
    public IUIArchive getMainObject() {
        return mainObject;
    }

    /**
     * @return the main frame of the application, or null when the view has no controller
     */
    public JFrame getParentFrame() {
        return (mainObject == null) ? null : mainObject.getAssociatedFrame();
    }

    /** {@inheritDoc} */
    public void attach(Observer observer) {
        if (observers == null) {
            observers = new ArrayList<Observer>();
        }
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /** {@inheritDoc} */
    public void detach(Observer observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    /** {@inheritDoc} */
    public void doNotify() {
        if (observers == null) {
            return;
        }
        // A copy, so observers may attach or detach while being notified.
        for (Observer observer : new ArrayList<Observer>(observers)) {
            observer.update(this);
        }
    }
}
