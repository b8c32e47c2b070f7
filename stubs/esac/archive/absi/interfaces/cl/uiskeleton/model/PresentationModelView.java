// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.model: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.model;

import com.jgoodies.binding.PresentationModel;

/**
 * Presentation model a bound view keeps over its form model: value models per property for the
 * widgets, and the current value of any property ({@code getValue(String)}).
 */
public class PresentationModelView extends PresentationModel<AbstractModel> {

    private static final long serialVersionUID = 1L;

    /**
     * @param model the form model the view edits
     */
    public PresentationModelView(AbstractModel model) {
        super(model);
    }
}
