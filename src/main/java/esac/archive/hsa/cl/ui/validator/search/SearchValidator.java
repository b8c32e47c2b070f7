/*
 * Provides one shared validator for the common search fields. Its only check is that the proposal
 * id, reported as Reference, is at most 200 characters long. The result comes from a fresh support
 * object on each call and is returned without being stored on the model.
 */
package esac.archive.hsa.cl.ui.validator.search;

import com.jgoodies.binding.beans.Model;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.util.PropertyValidationSupport;
import com.jgoodies.validation.util.ValidationUtils;

import esac.archive.absi.interfaces.cl.uiskeleton.validator.ViewValidator;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.cl.ui.model.search.SearchModel;

import java.text.MessageFormat;

/**
 * Validates the common search fields.
 */
public final class SearchValidator implements ViewValidator {

	/**
	 * Created once when the class loads; getInstance always returns this object.
	 */
	private final static SearchValidator INSTANCE = new SearchValidator();

	// Maximum length allowed to set in Reference text field
	private static final Integer REFERENCE_MAX_LENGTH;

	static {
		REFERENCE_MAX_LENGTH = new Integer(200);
	}

	/**
	 * Returns the current instance of this class.
	 * 
	 * @return Singleton object
	 */
	public static SearchValidator getInstance() {

		try {
			// Logging runs on every call; any failure is printed and swallowed, so the instance is
			// still returned.
			HsaUtils.getLogger().info("SearchValidator");

		} catch (Exception e) {
			e.printStackTrace();

		}
		return INSTANCE;
	}


	public ValidationResult validate(Model searchModel) {

		PropertyValidationSupport support = new PropertyValidationSupport(searchModel, SearchModel.ERROR_PREFIX);
		SearchModel model = (SearchModel) searchModel;

		if (!ValidationUtils.hasBoundedLength(model.getProposalId(), 0, REFERENCE_MAX_LENGTH)) {
			// For example, a 201-character id gives the message "string of length [0, 200]".
			support.addError("Reference", MessageFormat.format("string of length [0, {0}]", REFERENCE_MAX_LENGTH));
		}

		return support.getResult();
	}

}
