// Stand-in for the archive framework's uiskeleton.view: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.view;

import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.validation.ValidationResult;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.IUIArchive;
import esac.archive.absi.interfaces.cl.uiskeleton.model.AbstractModel;
import esac.archive.absi.interfaces.cl.uiskeleton.model.AbstractSearchModel;
import esac.archive.absi.interfaces.cl.uiskeleton.model.PresentationModelView;
import esac.archive.absi.interfaces.cl.uiskeleton.validator.ViewValidator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * A view bound to a form model through a JGoodies presentation model and checked by a
 * {@link ViewValidator} after every change of that model; the result goes to
 * {@link #updateValidationDisplay(ValidationResult)}.
 */
public abstract class AbstractValidatedView extends AbstractView {

    private static final long serialVersionUID = 1L;

    /** The form model edited by this view. */
    private AbstractModel model;

    /** Checks the model after each change. */
    private ViewValidator validator;

    /** Presentation model whose value models the widgets are bound to. */
    private PresentationModelView presentationModel;

    /** True while a validation runs: validators write back into the model. */
    private boolean validating;

    /**
     * Stores model and validator, binds a presentation model to the model, builds the view
     * ({@link #initViewComponent()}), sets the component annotations and starts validating on
     * every model change.
     *
     * @param mainObject the application controller
     * @param title      the view title
     * @param model      the form model
     * @param validator  the validator of the model
     */
    public AbstractValidatedView(IUIArchive mainObject, String title, AbstractModel model,
            ViewValidator validator) {
        super(mainObject, title, null, false);
        this.model = model;
        this.validator = validator;
        this.presentationModel = new PresentationModelView(model);
        if (model instanceof AbstractSearchModel) {
            ((AbstractSearchModel) model).setPmView(presentationModel);
        }
        buildView();
        initComponentAnnotations();
        model.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                validateModel();
            }
        });
    }

    /**
     * Runs the validator on the model and shows the result; nested changes made by the
     * validator itself are ignored.
     */
    private void validateModel() {
        if (validating) {
            return;
        }
        validating = true;
        try {
            updateValidationDisplay(validator.validate(model));
        } finally {
            validating = false;
        }
    }

    /**
     * @return the form model edited by this view
     */
    public AbstractModel getModel() {
        return model;
    }

    /**
     * @param property a bean property of the model
     * @return the value model of that property; writes go straight to the model
     */
    public ValueModel getAttributeValue(String property) {
        return presentationModel.getModel(property);
    }

    /**
     * Sets the validation message keys of the widgets; called once after the view is built.
     * Does nothing by default.
     */
    public void initComponentAnnotations() {
    }

    /**
     * Shows a validation result (status bar text, field backgrounds...).
     *
     * @param result the latest validation result
     */
    public abstract void updateValidationDisplay(ValidationResult result);
}
