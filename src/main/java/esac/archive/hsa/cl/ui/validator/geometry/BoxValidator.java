/*
 * Checks a box given by two corner coordinate models, NE and SW. An error already found on either
 * corner is passed on; otherwise the code checks that the two corners are filled together or left
 * empty together. The result then sets the box's ERROR, FILLED or EMPTY state and is stored on the
 * box model.
 */
package esac.archive.hsa.cl.ui.validator.geometry;

import com.jgoodies.binding.beans.Model;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.util.PropertyValidationSupport;

import esac.archive.absi.interfaces.cl.uiskeleton.validator.ViewValidator;
import esac.archive.hsa.cl.ui.model.geometry.BoxModel;
import esac.archive.hsa.cl.ui.model.geometry.CoordinatesModel;
import esac.archive.hsa.cl.ui.model.geometry.ValidationState;

/**
 * Validates a Box object
 */
public final class BoxValidator implements ViewValidator {

	public ValidationResult validate(Model coordinates) {

		PropertyValidationSupport support = new PropertyValidationSupport(coordinates, "Box");
		// Any Model that is not a BoxModel fails here with a ClassCastException.
		BoxModel model = (BoxModel) coordinates;
		ValidationResult valResult = support.getResult();

		CoordinatesModel neCoordenates = model.getNeCoordinates();
		CoordinatesModel swCoordenates = model.getSwCoordinates();

		// If either corner is null, no check runs, so the result stays empty and the state becomes
		// EMPTY.
		if ( neCoordenates != null && swCoordenates != null ) {

			// NE is tested first, so when both corners are in error only the NE result is passed
			// on.
			if ( neCoordenates.stateError() ) {
				valResult = neCoordenates.getValidationResult();

			} else if ( swCoordenates.stateError() ) {
				valResult = swCoordenates.getValidationResult();

			} else {

				// One corner blank while the other has its required values is rejected, e.g. NE
				// all null with SW filled.
				if ( ( neCoordenates.allCoordinatesAreNull() && swCoordenates.requiredCoordinatesAreNotNull() )
						|| ( neCoordenates.requiredCoordinatesAreNotNull() && swCoordenates.allCoordinatesAreNull() ) ) {
					support.addError( "Params", "must be all filled or none" );
					valResult = support.getResult();

				}
			}
		}

		
		updateValidationState(valResult, model);

		model.setValidationResult( valResult );
		return valResult;
	}


	/**
	 * FILLED needs both corners non-null with their required values; a result without errors but
	 * with a corner missing gives EMPTY.
	 */
	private void updateValidationState(ValidationResult supportResult, BoxModel model) {

		if ( supportResult.hasErrors() ) {
			model.setState(ValidationState.ERROR);

		} else if ( model.getNeCoordinates() != null && model.getNeCoordinates().requiredCoordinatesAreNotNull()
				&& model.getSwCoordinates() != null && model.getSwCoordinates().requiredCoordinatesAreNotNull() ) {
			model.setState(ValidationState.FILLED);

		} else {
			model.setState(ValidationState.EMPTY);

		}

	}


}
