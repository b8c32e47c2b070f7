// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.validator: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.validator;

import com.jgoodies.binding.beans.Model;
import com.jgoodies.validation.ValidationResult;

/**
 * Checks a form model; a validated view calls it after every change of its model.
 */
public interface ViewValidator {

    /**
     * @param model the form model to check
     * @return the errors and warnings found (empty when the model is valid)
     */
    ValidationResult validate(Model model);
}
