/*
 * Casts the model to SpireSearchModel, which throws a ClassCastException for any other type. It
 * then returns the result of a fresh support object with no rules applied, so the result never
 * holds an error.
 */
package esac.archive.hsa.cl.ui.validator.search;

import com.jgoodies.binding.beans.Model;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.util.PropertyValidationSupport;

import esac.archive.absi.interfaces.cl.uiskeleton.validator.ViewValidator;
import esac.archive.hsa.cl.ui.model.search.SpireSearchModel;

public final class SpireSearchValidator implements ViewValidator {

	private static final Integer FILE_NAME_MAX_LENGTH;

	static {
		FILE_NAME_MAX_LENGTH = new Integer(80);
	}

	public ValidationResult validate(Model searchModel) {

		SpireSearchModel model = (SpireSearchModel) searchModel;
		PropertyValidationSupport support = new PropertyValidationSupport(searchModel, SpireSearchModel.ERROR_PREFIX);

		return support.getResult();
	}

}
