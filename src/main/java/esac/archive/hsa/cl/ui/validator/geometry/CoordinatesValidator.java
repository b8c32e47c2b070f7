/*
 * Validates one coordinate model within its own coordinate system. Equatorial values go through RA
 * and DEC parsing and range checks; ecliptic or galactic values go through longitude and latitude
 * checks. When no format or range error was found, a partly filled model is rejected. The result
 * then decides the ERROR, FILLED or EMPTY state and is stored on the model. Every message is
 * grouped under the role passed to the constructor.
 */
package esac.archive.hsa.cl.ui.validator.geometry;

import com.jgoodies.binding.beans.Model;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.util.PropertyValidationSupport;
import com.jgoodies.validation.util.ValidationUtils;

import esac.archive.absi.interfaces.cl.uiskeleton.helper.GeometryUtils;
import esac.archive.absi.interfaces.cl.uiskeleton.validator.ViewValidator;
import esac.archive.hsa.cl.ui.helper.Constants;
import esac.archive.hsa.cl.ui.model.geometry.CoordinatesModel;
import esac.archive.hsa.cl.ui.model.geometry.ValidationState;

/**
 * Validates all fields in a CoordinatesModel instance.
 */
public final class CoordinatesValidator implements ViewValidator {

	/**
	 * Passed to PropertyValidationSupport as the key under which every message of this instance is
	 * reported.
	 */
	private String role;


	/**
	 * 
	 * @param role prefix used for the validation messages
	 */
	public CoordinatesValidator(String role) {
		this.role = role;
	}


	public ValidationResult validate(Model coordinates) {
		
		PropertyValidationSupport support = new PropertyValidationSupport(coordinates, role);
		CoordinatesModel coordinatesModel = (CoordinatesModel) coordinates;

		// A model in none of the three systems gets no parse or range check, only the fill check
		// below.
		if (coordinatesModel.isEquatorial()) {
			this.validateEquatorialPanel(support, coordinatesModel);
		} else if (coordinatesModel.isEcliptic() || coordinatesModel.isGalactic()) {
			this.validateNotEquatorialPanel(support, coordinatesModel);
		}

		// This runs only when there are no earlier errors, so an invalid or out-of-range value is
		// not also reported as partly filled.
		if (!support.getResult().hasErrors() && !coordinatesModel.requiredCoordinatesAreNotNull()
				&& !coordinatesModel.allCoordinatesAreNull()) {
			
			if (coordinatesModel.isEquatorial()) {
				support.addError("RA and DEC", "must be all filled or none");
			} else {
				// Ecliptic, galactic and unrecognised systems all use this label.
				support.addError("Lii and Bii", "must be all filled or none");
			}
		}
		
		updateValidationState(support, coordinatesModel);
		
		coordinatesModel.setValidationResult(support.getResult());
		return support.getResult();
	}
	
	
	
	/**
	 * 
	 * @param support
	 * @param coordinatesModel
	 */
	private void updateValidationState(PropertyValidationSupport support, 
			CoordinatesModel coordinatesModel) {
		
		// FILLED only needs the required coordinates set and no errors; anything else is EMPTY.
		if ( support.getResult().hasErrors() ) {
			coordinatesModel.setState(ValidationState.ERROR);
		
		} else if ( coordinatesModel.requiredCoordinatesAreNotNull() ) {
			coordinatesModel.setState(ValidationState.FILLED);
		
		} else {
			coordinatesModel.setState(ValidationState.EMPTY);
		}
		
	}


	/**
	 * Check if coordinates object is valid regarding to Equatorial coordinate
	 * system.
	 */
	private void validateEquatorialPanel(PropertyValidationSupport support, CoordinatesModel coordinatesModel) {

		// RA
		if (!ValidationUtils.isBlank(coordinatesModel.getRa())) {
			// Any exception from parsing, not only a format one, becomes an "invalid" error
			// instead of leaving validate.
			try {
				Double ra = GeometryUtils.parseRa(coordinatesModel.getRa());

				// The bounds are inclusive: a value equal to MIN_RA_HOURS or MAX_RA_HOURS passes.
				if (ra > Constants.MAX_RA_HOURS || ra < Constants.MIN_RA_HOURS) {
					support.addError("RA", "out of range");
				}

			} catch (Exception e) {
				support.addError("RA", "invalid");
			}
		}

		// Stops after an RA error, so at most one of RA and DEC is reported per call.
		if (support.getResult().hasErrors()) {
			return;
		}

		// DEC
		if (!ValidationUtils.isBlank(coordinatesModel.getDec())) {
			try {
				Double dec = GeometryUtils.parseDec(coordinatesModel.getDec());
				if (dec > Constants.MAX_DEC_DEGREES || dec < Constants.MIN_DEC_DEGREES) {
					support.addError("DEC", "out of range");
				}

			} catch (Exception e) {
				support.addError("DEC", "invalid");
			}
		}

	}


	/**
	 * Check if coordinates object is valid regarding to Not Equatorial concrete
	 * coordinate system (Ecliptic, Galactic).
	 * 
	 * @param support
	 * @param coordinatesModel
	 */
	private void validateNotEquatorialPanel(PropertyValidationSupport support, CoordinatesModel coordinatesModel) {

		// Longitude
		if (!ValidationUtils.isBlank(coordinatesModel.getLongit())) {
			try {
				Double longitude = GeometryUtils.parseLongitude(coordinatesModel.getLongit());
				if (longitude > Constants.MAX_LONGITUD_DEGREES || longitude < Constants.MIN_LONGITUD_DEGREES) {
					// Longitude problems are reported under the Bii key, and latitude problems
					// under Lii below.
					support.addError("Bii", "out of range");
				}

			} catch (Exception e) {
				support.addError("Bii", "invalid");
			}
		}

		// As in the RA step, a longitude error ends the check before latitude is parsed.
		if (support.getResult().hasErrors()) {
			return;
		}

		// Latitude
		if (!ValidationUtils.isBlank(coordinatesModel.getLat())) {
			try {
				Double latitude = GeometryUtils.parseLatitude(coordinatesModel.getLat());
				// Latitude is checked against the DEC degree bounds rather than constants of its
				// own.
				if (latitude > Constants.MAX_DEC_DEGREES || latitude < Constants.MIN_DEC_DEGREES) {
					support.addError("Lii", "out of range");
				}

			} catch (Exception e) {
				support.addError("Lii", "invalid");
			}
		}
	}

}
