/*
 * Base for geometric search-shape models that keeps an overall validation state and a validation
 * result. Each setter reports the old and new value through firePropertyChange under one of the
 * public name constants. Subclasses must supply reset, and the three state queries compare the
 * current state against fixed ValidationState values.
 */
package esac.archive.hsa.cl.ui.model.geometry;

import com.jgoodies.validation.ValidationResult;

import esac.archive.absi.interfaces.cl.uiskeleton.model.AbstractSearchModel;

public abstract  class AbstractShapeModel extends AbstractSearchModel {

	
	private static final long serialVersionUID = 3861533574917958864L;

	public static final String VALIDATION_RESULT = "validationResult";

	public static final String VALIDATION_STATE = "state";

	private ValidationState state;

	private ValidationResult validationResult;

	abstract public void reset();

	/**
	 * Does nothing at this level; subclasses may override it.
	 */
	public void createFilterMap() {}

	/**
	 * @return the state
	 */
	public ValidationState getState() {
		return state;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(ValidationState state) {
		// The old value is read before the assignment so that the change event carries both
		// values.
		ValidationState oldValue = getState();
		this.state = state;
		firePropertyChange(VALIDATION_STATE, oldValue, state);
	}

	/**
	 * @return the validationResult
	 */
	public ValidationResult getValidationResult() {
		return validationResult;
	}

	/**
	 * @param validationResult
	 *            the validationResult to set
	 */
	public void setValidationResult(ValidationResult validationResult) {
		ValidationResult oldValue = getValidationResult();
		this.validationResult = validationResult;
		firePropertyChange(VALIDATION_RESULT, oldValue, validationResult);
	}

	public boolean stateError() {
		// The constant is the receiver, so a null state is passed in as the argument rather than
		// dereferenced.
		return ValidationState.ERROR.equals(getState());
	}

	public boolean stateEmpty() {
		return ValidationState.EMPTY.equals(getState());
	}

	public boolean stateFilled() {
		return ValidationState.FILLED.equals(getState());
	}
}
