/*
 * Checks a circle made of a centre coordinate model and a radius string. An error already on the
 * centre is passed on; otherwise the radius format is checked, and a filled centre without a
 * radius is rejected. The result sets the model's ERROR, FILLED or EMPTY state and is stored on
 * the model.
 */
package esac.archive.hsa.cl.ui.validator.geometry;

import com.jgoodies.binding.beans.Model;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.util.PropertyValidationSupport;
import com.jgoodies.validation.util.ValidationUtils;

import esac.archive.absi.interfaces.cl.uiskeleton.helper.Utils;
import esac.archive.absi.interfaces.cl.uiskeleton.validator.ViewValidator;
import esac.archive.hsa.cl.ui.model.geometry.CircleModel;
import esac.archive.hsa.cl.ui.model.geometry.CoordinatesModel;
import esac.archive.hsa.cl.ui.model.geometry.ValidationState;

/**
 * Validates circle fields.
 */
public final class CircleValidator implements ViewValidator {

	
	/**
	 * Accepts up to five digits, an optional dot and up to five more digits: "12.5", ".25" and
	 * "123456" (read as 12345 then 6) match, while "-1", "1.2.3" and eleven plain digits fail.
	 */
	private static final String RADIUS_PATTERN = "^(\\d{0,5})\\.?(\\d{0,5})$";

	public ValidationResult validate(Model coordinates) {

		PropertyValidationSupport support = new PropertyValidationSupport(coordinates, "Circle");
		CircleModel model = (CircleModel) coordinates;
		ValidationResult valResult = support.getResult();
		CoordinatesModel centreCoordinates = model.getCenterCoordinates();

		if ( centreCoordinates != null ) {
			
			if ( centreCoordinates.stateError() ) {
				valResult = centreCoordinates.getValidationResult();
				
			} else {
				String radius = model.getRadius();
				
				
				// A blank radius skips the format check, so only a non-blank value can raise the
				// Radius error.
				if (  !ValidationUtils.isBlank( radius ) ) {
				
					if ( !Utils.fitsPattern(RADIUS_PATTERN, radius))
						support.addError( "Radius", "is an invalid number" );
				}
				
				// This runs even after a Radius error, so both errors can be added in the same
				// call.
				if ( centreCoordinates.stateFilled() && Utils.isEmpty(radius) ) {
					support.addError( "Params", "must be all filled or none" );
				}
				valResult =  support.getResult();
			}
		}

		
		updateValidationState(valResult, model);
		
		model.setValidationResult(valResult);
		return valResult;
	}	
	
	/**
	 * FILLED needs a centre with its required values and a non-empty radius; any other result
	 * without errors is EMPTY.
	 */
	private void updateValidationState(ValidationResult supportResult, CircleModel model) {
		
		if ( supportResult.hasErrors() ) { 
			model.setState(ValidationState.ERROR);
		} else if ( model.getCenterCoordinates() != null &&
				     model.getCenterCoordinates().requiredCoordinatesAreNotNull() &&
				     !Utils.isEmpty(model.getRadius())) {
		    model.setState(ValidationState.FILLED);
			
		} else {
			model.setState(ValidationState.EMPTY);
		}

	}	
}
