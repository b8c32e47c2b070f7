// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.model: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.model;

import java.util.Map;

/**
 * Model of a search form. It keeps the filter map (form property name to {@link FormField}) that
 * turns form values into query conditions, and the presentation model through which the bound
 * view exposes the current form values.
 */
public abstract class AbstractSearchModel extends AbstractModel {

    private static final long serialVersionUID = 1L;

    /** Form property name to FormField. */
    private Map filterMap;

    /** Sub-models by name; nothing registers any here, so it stays null. */
    private Map children;

    /** Presentation model of the view bound to this model (set by the view). */
    private transient PresentationModelView pmView;

    /**
     * Builds the filter map through {@link #createFilterMap()}. Subclasses reset themselves.
     */
    public AbstractSearchModel() {
        createFilterMap();
    }

    /** Puts the form fields back to their initial values. */
    public abstract void reset();

    /** Builds the filter map and stores it with {@link #setFilterMap(Map)}. */
    public abstract void createFilterMap();

    /** @return form property name to FormField */
    public Map getFilterMap() {
        return filterMap;
    }

    /** @param filterMap form property name to FormField */
    public void setFilterMap(Map filterMap) {
        this.filterMap = filterMap;
    }

    /** @return the sub-models by name, or null when there are none */
    public Map getChildren() {
        return children;
    }

    /** @return the presentation model of the bound view, or null before a view is bound */
    public PresentationModelView getPmView() {
        return pmView;
    }

    /** @param pmView the presentation model of the view bound to this model */
    public void setPmView(PresentationModelView pmView) {
        this.pmView = pmView;
    }
}
