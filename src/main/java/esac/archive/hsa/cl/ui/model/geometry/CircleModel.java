/*
 * Models a circular search area as a radius text, a radius unit, a centre CoordinatesModel, an
 * optional centre name and a coordinates type, with a validation state for the centre. Each setter
 * reports the old and new value through firePropertyChange under its name constant. reset restores
 * the default radius and unit. getResolver and updateTargetNameToResolveCoordinates forward to the
 * centre model, and createCircleCondition passes the model to QueryBeanGeometryFactory to build
 * the query shape.
 */
package esac.archive.hsa.cl.ui.model.geometry;

import esac.archive.absi.modules.common.querybean.geometry.EquatorialCoordinates;
import esac.archive.absi.modules.common.querybean.geometry.IShape;
import esac.archive.hsa.cl.ui.helper.Constants;
import esac.archive.hsa.cl.ui.helper.QueryBeanGeometryFactory;

public class CircleModel extends AbstractShapeModel {

	public static final String RADIUS = "radius";

	public static final String RADIUS_UNIT = "radiusUnit";

	public static final String CENTER_COORDINATES = "centerCoordinates";

	public static final String CENTER_NAME = "centerName";

	public static final String COORDINATES_TYPE = "coordinatesType";

	public static final String CENTER_COORD_VALIDATION_STATE = "centerCoordState";

	public static final String ERROR_PREFIX = "Circle";

	public static final String RADIUS_PROP = "Radius";
	
	public static final String PARAMS_PROP = "Params";


	private static final long serialVersionUID = -4793670354699595189L;

	/**
	 * Kept as the entered text; it is neither parsed nor checked in this class.
	 */
	private String radius;

	private String radiusUnit;

	private CoordinatesModel centerCoordinates;

	private ValidationState centerCoordState;

	private String centerName;

	private String coordinatesType;

	/**
	 * @return the radius
	 */
	public String getRadius() {
		return radius;
	}

	/**
	 * @param radius
	 *            the radius to set
	 */
	public void setRadius(String radius) {
		String oldValue = getRadius();
		this.radius = radius;
		firePropertyChange(RADIUS, oldValue, radius);
	}

	/**
	 * @return the radiusUnit
	 */
	public String getRadiusUnit() {
		return radiusUnit;
	}

	/**
	 * @param radiusUnit
	 *            the radiusUnit to set
	 */
	public void setRadiusUnit(String radiusUnit) {
		String oldValue = getRadiusUnit();
		this.radiusUnit = radiusUnit;
		firePropertyChange(RADIUS_UNIT, oldValue, radiusUnit);
	}

	/**
	 * @return the centerCoordinates
	 */
	public CoordinatesModel getCenterCoordinates() {
		return centerCoordinates;
	}

	/**
	 * @param centerCoordinates
	 *            the centerCoordinates to set
	 */
	public void setCenterCoordinates(CoordinatesModel centerCoordinates) {
		CoordinatesModel oldValue = getCenterCoordinates();
		this.centerCoordinates = centerCoordinates;
		firePropertyChange(CENTER_COORDINATES, oldValue, centerCoordinates);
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

	public String getCenterName() {
		return centerName;
	}

	public void setCenterName(String centerName) {
		String oldValue = getCenterName();
		this.centerName = centerName;
		firePropertyChange(CENTER_NAME, oldValue, centerName);
	}

	public String getResolver() {
		// The check compares against the type's string form, so a null or different coordinates
		// type returns null without touching the centre model.
		if (CoordinatesType.TARGET_NAME_TO_RESOLVE.getType().equals(getCoordinatesType())) {
			// When the type is the target name to resolve, the centre model must be set, because
			// it is dereferenced here.
			return getCenterCoordinates().getResolver();
		}
		return null;
	}

	/**
	 * @return the centerCoordState
	 */
	public ValidationState getCenterCoordState() {
		return centerCoordState;
	}

	public void setCenterCoordState(ValidationState centerCoordState) {
		ValidationState oldValue = getCenterCoordState();
		this.centerCoordState = centerCoordState;
		firePropertyChange(CENTER_COORD_VALIDATION_STATE, oldValue,
				centerCoordState);
	}

	public void reset() {
		// Resets to a radius of "5" in Constants.DEFAULT_RADIUS_UNIT; the centre name and
		// coordinates type keep their values, and a centre that is not set is skipped.
		setRadius("5");

		setRadiusUnit(Constants.DEFAULT_RADIUS_UNIT);

		if (getCenterCoordinates() != null) {
			getCenterCoordinates().reset();
		}
	}

	public IShape createCircleCondition() {

		return QueryBeanGeometryFactory.createCircleGeometricalCondition(this);

	}

	/**
	 * 
	 * @param coordinates
	 */
	public void updateTargetNameToResolveCoordinates(
			EquatorialCoordinates coordinates) {
		// This local shadows the field and holds the getter's result, so when no centre model is
		// set the resolved coordinates are dropped.
		CoordinatesModel centerCoordinates = null;
		if ((centerCoordinates = getCenterCoordinates()) != null) {
			centerCoordinates.updateTargetNameToResolveCoordinates(coordinates);
		}
	}

	public static String formatPropertyName(String attrName) {
		// For RADIUS_PROP this gives "Circle.Radius".
		return ERROR_PREFIX + "." + attrName;
	}

}
