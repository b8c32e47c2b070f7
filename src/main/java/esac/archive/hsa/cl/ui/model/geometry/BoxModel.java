/*
 * Models a box search area by its north-east and south-west corners, each a CoordinatesModel, plus
 * a coordinates type and one validation state per corner. Every setter reports its change through
 * firePropertyChange under the matching name constant. synchEpochListeners keeps both corners on
 * one epoch, and reset clears both corners. createBoxCondition hands the whole model to
 * QueryBeanGeometryFactory to build the query shape.
 */
package esac.archive.hsa.cl.ui.model.geometry;

import esac.archive.absi.modules.common.querybean.geometry.IShape;
import esac.archive.hsa.cl.ui.helper.QueryBeanGeometryFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class BoxModel extends AbstractShapeModel {

	private static final long serialVersionUID = 7241373363893433185L;

	public static final String NE_COORDINATES = "neCoordinates";

	public static final String SW_COORDINATES = "swCoordinates";

	public static final String COORDINATES_TYPE = "coordinatesType";

	/**
	 * These names bind the per-corner states, which are kept apart from the overall state
	 * inherited from AbstractShapeModel.
	 */
	public static final String NE_COORD_VALIDATION_STATE = "nECoordState";

	public static final String SW_COORD_VALIDATION_STATE = "sWCoordState";

	public static final String ERROR_PREFIX = "Box";
	
	public static final String PARAMS_PROP = "Params";

	private CoordinatesModel neCoordinates;

	private CoordinatesModel swCoordinates;

	private String coordinatesType;

	private ValidationState nECoordState;

	private ValidationState sWCoordState;

	/**
	 * @return the neCoordinates
	 */
	public CoordinatesModel getNeCoordinates() {
		return neCoordinates;
	}

	/**
	 * @param neCoordinates
	 *            the neCoordinates to set
	 */
	public void setNeCoordinates(CoordinatesModel neCoordinates) {
		CoordinatesModel oldValue = getNeCoordinates();
		this.neCoordinates = neCoordinates;
		firePropertyChange(NE_COORDINATES, oldValue, neCoordinates);
	}

	/**
	 * @return the swCoordinates
	 */
	public CoordinatesModel getSwCoordinates() {
		return swCoordinates;
	}

	/**
	 * @param swCoordinates
	 *            the swCoordinates to set
	 */
	public void setSwCoordinates(CoordinatesModel swCoordinates) {
		CoordinatesModel oldValue = getSwCoordinates();
		this.swCoordinates = swCoordinates;
		firePropertyChange(SW_COORDINATES, oldValue, swCoordinates);
	}

	/**
	 * @return the coordinatesType
	 */
	public String getCoordinatesType() {
		return coordinatesType;
	}

	/**
	 * @param coordinatesType
	 *            the coordinatesType to set
	 */
	public void setCoordinatesType(String coordinatesType) {
		String oldValue = getCoordinatesType();
		this.coordinatesType = coordinatesType;
		firePropertyChange(COORDINATES_TYPE, oldValue, coordinatesType);
	}

	/**
	 * @return the nECoordState
	 */
	public ValidationState getNECoordState() {
		return nECoordState;
	}

	public void setNECoordState(ValidationState coordState) {
		ValidationState oldValue = getNECoordState();
		this.nECoordState = coordState;
		firePropertyChange(NE_COORD_VALIDATION_STATE, oldValue, coordState);
	}

	/**
	 * @return the sWCoordState
	 */
	public ValidationState getSWCoordState() {
		return sWCoordState;
	}

	public void setSWCoordState(ValidationState coordState) {
		ValidationState oldValue = getSWCoordState();
		this.sWCoordState = coordState;
		firePropertyChange(SW_COORD_VALIDATION_STATE, oldValue, coordState);
	}

	/**
	 * Both corner models must already be set, since each one is dereferenced here; each further
	 * call registers another pair of listeners.
	 */
	public void synchEpochListeners() {
		getNeCoordinates().addPropertyChangeListener(
				"epoch", new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						// The opposite corner is looked up when the event arrives, so a later
						// setSwCoordinates sends the copy to the new model, while the listener
						// stays on the north-east model that was present at registration.
						getSwCoordinates().setEpoch((String) evt.getNewValue());
					}
				});
		getSwCoordinates().addPropertyChangeListener(
				"epoch", new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						getNeCoordinates().setEpoch((String) evt.getNewValue());
					}
				});
	}
	
	/**
	 * Only the corner models are reset; coordinatesType and the validation states keep their
	 * values, and a corner that is not set is skipped.
	 */
	public void reset() {
		if (getNeCoordinates() != null) {
			getNeCoordinates().reset();
		}

		if (getSwCoordinates() != null) {
			getSwCoordinates().reset();
		}
	}

	public IShape createBoxCondition() {
		return QueryBeanGeometryFactory.createBoxGeometricalCondition(this);
	}

	
	public static String formatPropertyName(String attrName) {
		// For PARAMS_PROP this gives "Box.Params".
		return ERROR_PREFIX + "." + attrName;
	}
}
