/*
 * Checks a geometry made of a shape model and an optional targets file with its radius. An error
 * on the shape is passed on; otherwise the code rejects a filled shape combined with a targets
 * file, a badly formed radius, or a targets file with no radius. The result sets the model's
 * ERROR, FILLED or EMPTY state and is stored on the model.
 */
package esac.archive.hsa.cl.ui.validator.geometry;

import com.jgoodies.binding.beans.Model;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.util.PropertyValidationSupport;
import com.jgoodies.validation.util.ValidationUtils;

import esac.archive.absi.interfaces.cl.uiskeleton.helper.Utils;
import esac.archive.absi.interfaces.cl.uiskeleton.validator.ViewValidator;
import esac.archive.hsa.cl.ui.model.geometry.AbstractShapeModel;
import esac.archive.hsa.cl.ui.model.geometry.GeometryModel;
import esac.archive.hsa.cl.ui.model.geometry.ValidationState;

/**
 * Validates a Geometry observation
 */
public final class GeometryValidator implements ViewValidator {

	
	/**
	 * Same form as the circle radius: up to five digits, an optional dot, then up to five digits.
	 */
	private static final String RADIUS_PATTERN = "^(\\d{0,5})\\.?(\\d{0,5})$";

	public ValidationResult validate(Model geometry) {

		PropertyValidationSupport support = new PropertyValidationSupport(geometry, "Geometry");
		GeometryModel model = (GeometryModel) geometry;
		ValidationResult valResult = support.getResult();
		AbstractShapeModel shapeModel = null;
		
		// With no shape model, no check runs and the result stays empty.
		if ( (shapeModel = model.getCoordinatesPanelModel() ) != null ) {

			if ( shapeModel.stateError() ) {
				valResult = shapeModel.getValidationResult();

			} else {
				
				// The branches are exclusive, so a duplicate report skips the radius checks and at
				// most one error is added.
				if ( shapeModel.stateFilled() &&  !Utils.isEmpty(model.getTargetsFile())) {
					support.addError( "Coordinates", "are duplicated" );
					
				} else if ( !ValidationUtils.isBlank( model.getRadiusTargetsFile() ) ) {
				
					if ( !Utils.fitsPattern(RADIUS_PATTERN, model.getRadiusTargetsFile()) ) {
						support.addError( "Radius", "is an invalid number" );
						
					} 
					
				} else if ( !Utils.isEmpty(model.getTargetsFile()) 
						&& Utils.isEmpty(model.getRadiusTargetsFile()) ) {
					// Reached only when the radius is blank, so a targets file set with an empty
					// radius is rejected here.
					support.addError( "Radius", "is null" );
						
				}
		
				valResult =  support.getResult();
				
			}
		}

		updateValidationState(valResult, model);

		model.setValidationResult(valResult);
		
		return valResult;
	}

	
	/**
	 * && binds tighter than ||, so a non-empty targets file alone makes the state FILLED, even
	 * when there is no shape model.
	 */
	private void updateValidationState(ValidationResult supportResult, GeometryModel model) {
		
		if ( supportResult.hasErrors() ) { 
			model.setState(ValidationState.ERROR);
		
		} else if ( model.getCoordinatesPanelModel() != null &&
			        model.getCoordinatesPanelModel().stateFilled() ||
			        !Utils.isEmpty(model.getTargetsFile())) {
		    model.setState(ValidationState.FILLED);
			
		} else {
			model.setState(ValidationState.EMPTY);
		}

	}	
	
}
