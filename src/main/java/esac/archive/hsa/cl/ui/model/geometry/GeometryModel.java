/*
 * Holds the state of a geometry search form and turns it into query input: a GeometricalCondition
 * for one shape, or a list of target items read from a file. The form state is the selected shape
 * (circle or box), how coordinates are entered, the Contains/Overlaps operator, a targets file
 * with its radius, and validation results. Each setter fires a property change under its matching
 * name constant so that bound views update. The constructor builds a map holding one CircleModel
 * and one BoxModel keyed by shape type, and the selected shape string picks which of them
 * getCoordinatesPanelModel returns. Because of this, every cast to CircleModel requires the circle
 * shape to be selected. createGeometricalCondition stores the shape it builds in the shared
 * leftOperand field, either directly or through resolveName, which looks up a target name and
 * writes the resolved position back into the circle's centre fields.
 */
package esac.archive.hsa.cl.ui.model.geometry;

import com.jgoodies.validation.ValidationResult;

import esac.archive.absi.interfaces.cl.uiskeleton.exception.InvalidFormatException;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveException;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.GeometryUtils;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.Utils;
import esac.archive.absi.interfaces.cl.uiskeleton.model.AbstractSearchModel;
import esac.archive.absi.interfaces.ifcs.model.querytarget.QueryTargetItem;
import esac.archive.absi.modules.common.querybean.geometry.Angle;
import esac.archive.absi.modules.common.querybean.geometry.Circle;
import esac.archive.absi.modules.common.querybean.geometry.EquatorialCoordinates;
import esac.archive.absi.modules.common.querybean.geometry.GeometricalCondition;
import esac.archive.absi.modules.common.querybean.geometry.GeometricalOperator;
import esac.archive.absi.modules.common.querybean.geometry.IShape;
import esac.archive.hsa.cl.ui.helper.ActionHandler;
import esac.archive.hsa.cl.ui.helper.Constants;
import esac.archive.hsa.cl.ui.helper.HsaUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GeometryModel extends AbstractSearchModel {

	private static final long serialVersionUID = 3040035363678377319L;
	
	public static final String GEOM_SEARCHING_SHAPE = "geomSearchingShape";
	public static final String COORDINATES = "coordinates";
	public static final String TARGETS_FILE = "targetsFile";
	public static final String RADIUS_TARGETS_FILE = "radiusTargetsFile";
	public static final String RADIUS_UNIT_TARGETS_FILE = "radiusUnitTargetsFile";
	public static final String COORDINATES_VALIDATION_STATE = "coordinatesState";
	
	public static final String GEOMETRY_OPERATOR_OVERLAPS="Overlaps";
	public static final String GEOMETRY_OPERATOR_CONTAINS="Contains";
	/**
	 * The combo lists Contains first and Overlaps second; reset selects Overlaps.
	 */
	public static final String[] GEOMETRY_OPERATOR_COMBO = {GEOMETRY_OPERATOR_CONTAINS,GEOMETRY_OPERATOR_OVERLAPS};
	public static final String GEOMETRY_OPERATOR = "geometryOperator";
	public static final String VALIDATION_RESULT = "validationResult";	
	public static final String VALIDATION_STATE = "state";	
	/**
	 * formatPropertyName joins this prefix with a property name, for example "Geometry.Radius".
	 */
	public static final String ERROR_PREFIX = "Geometry";
	public static final String COORDINATES_PROP = "Coordinates";
	public static final String RADIUS_PROP = "Radius";
	
	

	private String geomSearchingShape;
	private String coordinates;
	private ValidationState coordinatesState;
	private String geometryOperator; // Contains or Overlaps operator
	private String targetsFile;
	private String radiusTargetsFile;
	private String radiusUnitTargetsFile;
	private ValidationState state;
	private ValidationResult validationResult;
	private Map shapeModelMap;
	/**
	 * When true, createGeometricalCondition skips the name lookup and builds the circle from the
	 * panel fields.
	 */
	private Boolean targetNameAlreadyResolved= false;
	/**
	 * Holds the shape last built by createGeometricalCondition or resolveName;
	 * createGeometricalCondition wraps whatever it holds once building finishes.
	 */
	private IShape leftOperand = null;
	
	public static final String RADIUS = "radius";
	public static final String RADIUS_UNIT = "radiusUnit";
	
	private String radius;
	private String radiusUnit;
	
		
	/**
	 * The map exists from construction, but geomSearchingShape stays null until a reset or setter
	 * runs, so getCoordinatesPanelModel returns null before then.
	 */
	public GeometryModel() {
		createShapeModelMap();
	}
	

	public String getGeomSearchingShape() {
		return geomSearchingShape;
	}

	public String getRadius() {
		return radius;
	}

	public void setRadius(String radius) {
		String old = getRadius();
		this.radius = radius;
		firePropertyChange(RADIUS, old, radius);
	}

	public String getRadiusUnit() {
		return radiusUnit;
	}

	public void setRadiusUnit(String radiusUnit) {
		String old = getRadiusUnit();
		this.radiusUnit = radiusUnit;
		firePropertyChange(RADIUS_UNIT, old, radiusUnit);
	}

	public void setGeomSearchingShape(String geomSearchingShape) {
		String old = getGeomSearchingShape();
		this.geomSearchingShape = geomSearchingShape;
		firePropertyChange(GEOM_SEARCHING_SHAPE, old, geomSearchingShape);
	}

	public String getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(String coordinates) {
		String old = getCoordinates();
		this.coordinates = coordinates;
		firePropertyChange(COORDINATES, old, coordinates);
	}

	public String getGeometryOperator() {
		return geometryOperator;
	}

	public void setGeometryOperator(String geometryOperator) {
		String old = getGeometryOperator();
		this.geometryOperator = geometryOperator;
		firePropertyChange(GEOMETRY_OPERATOR, old, geometryOperator);
	}
	
	
	

	public String getTargetsFile() {
		return targetsFile;
	}


	public void setTargetsFile(String targetsFile) {
		String old = getTargetsFile();
		this.targetsFile = targetsFile;
		firePropertyChange(TARGETS_FILE, old, targetsFile);
	}


	public String getRadiusTargetsFile() {
		return radiusTargetsFile;
	}


	public void setRadiusTargetsFile(String radiusTargetsFile) {
		String old = getRadiusTargetsFile();
		this.radiusTargetsFile = radiusTargetsFile;
		firePropertyChange(RADIUS_TARGETS_FILE, old, radiusTargetsFile);
	}


	public String getRadiusUnitTargetsFile() {
		return radiusUnitTargetsFile;
	}


	public void setRadiusUnitTargetsFile(String radiusUnitTargetsFile) {
		String old = getRadiusUnitTargetsFile();
		this.radiusUnitTargetsFile = radiusUnitTargetsFile;
		firePropertyChange(RADIUS_UNIT_TARGETS_FILE, old, radiusUnitTargetsFile);
	}

	/**
	 * Returns null when the map is absent or no shape is selected; otherwise returns the map entry
	 * for the shape string, which is null for a key other than the two the map holds.
	 */
	public AbstractShapeModel getCoordinatesPanelModel() {
        AbstractShapeModel shapeModel = null;
        if (shapeModelMap != null && !Utils.isEmpty(getGeomSearchingShape())) {
            shapeModel = (AbstractShapeModel) shapeModelMap.get(getGeomSearchingShape());
        }
        return shapeModel;
    }

	
	public ValidationState getCoordinatesState() {
		return coordinatesState;
	}

	public void setCoordinatesState(ValidationState coordinatesState) {
		ValidationState old = getCoordinatesState();
		this.coordinatesState = coordinatesState;
		firePropertyChange(COORDINATES_VALIDATION_STATE, old, coordinatesState);
	}
	
	public ValidationState getState() {
		return state;
	}

	public void setState(ValidationState state) {
		ValidationState old = getState();
		this.state = state;
		firePropertyChange(VALIDATION_STATE, old, state);
	}

	public ValidationResult getValidationResult() {
		return validationResult;
	}

	public void setValidationResult(ValidationResult validationResult) {
		ValidationResult old = getValidationResult();
		this.validationResult = validationResult;
		firePropertyChange(VALIDATION_RESULT, old, validationResult);
	}


	/**
	 * resetCoordinatesSubPanel runs first and selects the circle shape, which the CircleModel cast
	 * below depends on.
	 */
	@Override
	public void reset() {
		resetCoordinatesSubPanel();
		reseTargetsFileSubComponent();
		((CircleModel)getCoordinatesPanelModel()).setCenterName("");
		
	}

	/**
	 * Selects the circle shape and target-name coordinate mode, resets every shape model in the
	 * map (skipping values that are not AbstractShapeModel), and sets the operator to Overlaps.
	 */
	public void resetCoordinatesSubPanel() {
		
		resetGeomSearchingShape();
		setCoordinates(CoordinatesType.TARGET_NAME_TO_RESOLVE.getType());
		Iterator it = shapeModelMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			if (!(entry.getValue() instanceof AbstractShapeModel))  { continue; }
			((AbstractShapeModel) entry.getValue()).reset();
		}
		setGeometryOperator(GEOMETRY_OPERATOR_OVERLAPS);
	}

	public void reseTargetsFileSubComponent() {
		
		setTargetsFile(null);
		// Stored as text; getDefaultRadiusTargetsFile parses it, so "5" becomes 5.0 in the default
		// unit.
		setRadiusTargetsFile("5");
		setRadiusUnitTargetsFile(Constants.DEFAULT_RADIUS_UNIT);
		// This reselects the circle shape, so the CircleModel cast that follows succeeds.
		resetCoordinatesSubPanel();
		((CircleModel)getCoordinatesPanelModel()).setCenterName("");
	}		
	
	/** 
	 * Sets CIRCLE as the default searching shape.
	 */
	public void resetGeomSearchingShape() {
		setGeomSearchingShape(SearchingShapeType.CIRCLE.getType());
	}

	public void setTargetNameAlreadyResolved(Boolean targetAlreadyResolved) {
		this.targetNameAlreadyResolved = targetAlreadyResolved;
	}

	public boolean getTargetNameAlreadyResolved() {
		return targetNameAlreadyResolved;	
	}


	/**
	 * Builds the condition from the selected shape, or returns null when no shape could be built.
	 * A target name that cannot be resolved throws UIArchiveException.
	 */
	public GeometricalCondition createGeometricalCondition() throws UIArchiveException {
		if (isCircle()) {
			String targetName = ((CircleModel)getCoordinatesPanelModel()).getCenterName();
			CoordinatesModel centerCoordinates = ((CircleModel)getCoordinatesPanelModel()).getCenterCoordinates();
        	// The name is looked up only if it has not been resolved already and the centre is in
        	// target-name mode; otherwise the circle is built from the typed fields.
        	if (!getTargetNameAlreadyResolved() && centerCoordinates.isTargetName()) {
				resolveName(targetName);
			}
        	else {    
        		leftOperand = ((CircleModel)getCoordinatesPanelModel()).createCircleCondition();
			}
		}
		else  //Box is selected 
		{
			// Any shape other than the circle is treated as a box, so the cast needs the box model
			// to be selected.
			leftOperand = ((BoxModel)getCoordinatesPanelModel()).createBoxCondition();
		}
		// A shape model that could not build its shape leaves leftOperand null, and no condition
		// is made.
		if (leftOperand == null) {
			return null;
		}
		GeometricalCondition condition = new GeometricalCondition();
		condition.setLeftOperand(leftOperand);
		// The operator string is compared case-insensitively with CONTAINS's id; any other value,
		// null included, gives OVERLAPS.
		GeometricalOperator operator =
			(GeometricalOperator.CONTAINS.getOperatorId()).equalsIgnoreCase(getGeometryOperator()) ? 
					GeometricalOperator.CONTAINS : GeometricalOperator.OVERLAPS;
		condition.setOperator(operator);		        
		return condition;
	}
	
	/**
	 * Looks up the selected shape in the children map inherited from AbstractSearchModel, not in
	 * shapeModelMap. It returns null when there are no children or no shape is selected.
	 */
	public AbstractShapeModel getShapePanelModel() {
		if (getChildren() == null || Utils.isEmpty(getGeomSearchingShape())) {
			return null;
		}
		return (AbstractShapeModel) getChildren().get(getGeomSearchingShape());
	}

	/**
	 * An empty name builds the circle from the panel fields. Otherwise the resolved position
	 * becomes the centre, and the radius and unit are taken from the circle model; a name that
	 * cannot be resolved aborts the query.
	 */
	public void resolveName(String targetName) throws UIArchiveException {
		// targetName must be non-null, since equals is called on it.
		if (! targetName.equals("")){
			EquatorialCoordinates coords = null;
			try {
				// Exceptions are only printed and leave coords null, which then ends in the
				// "target.not.found" exception.
				coords = doResolveTarget(targetName);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if ( coords != null ) {
				((CircleModel)getCoordinatesPanelModel()).updateTargetNameToResolveCoordinates(coords);
			
				Circle circle = new Circle();
				circle.setCentre(coords);
				// The circle model's radius text is parsed as a double, so a non-numeric radius
				// throws NumberFormatException from this method.
				circle.setRadii(GeometryUtils.createAngleObject(Double.parseDouble(((CircleModel)getCoordinatesPanelModel()).getRadius()),
		    			GeometryUtils.createRadiusUnits(((CircleModel)getCoordinatesPanelModel()).getRadiusUnit())));
				leftOperand = circle;
			} else {
				throw new UIArchiveException("target.not.found");
			}
        }
        else
        {
        	leftOperand = ((CircleModel)getCoordinatesPanelModel()).createCircleCondition();
        }
	}	
	
	
	/**************************************************************************************
	 * Resolves the target name and fills the centre coordinates fields with the result.
	 *************************************************************************************/

	public EquatorialCoordinates doResolveTarget(String targetName) {		 
		// Uses the resolver from getResolver, which is null unless the coordinates are in
		// target-name mode. On success the centre fields get epoch J2000 and the RA/Dec values as
		// text. Any failure, including a null result from the lookup, is logged at info level and
		// gives null.
		try
        {  			
			EquatorialCoordinates coords = ActionHandler.doResolveTargetName(targetName, getResolver());
			//fill up coordinates fields
    		CoordinatesModel centerCoordinates = ((CircleModel)getCoordinatesPanelModel()).getCenterCoordinates();
    		centerCoordinates.setEpoch("J2000");
    		Double raInfo = coords.getRa().getValue();
            // Double.toString writes the value in Java's form, for example 83.82 becomes "83.82".
            centerCoordinates.setRa(Double.toString(raInfo));
            Double decInfo = coords.getDec().getValue();
            centerCoordinates.setDec(Double.toString(decInfo));
            HsaUtils.getLogger().debug("EquatorialCoordinates  coords  "+coords);
            return coords;
        } 
        catch(Exception ex)
        {
        	HsaUtils.getLogger().info("Target  Name  not  found: " + targetName);
        }
		return null;
	}

	public boolean isNameToResolve() {
		return CoordinatesType.TARGET_NAME_TO_RESOLVE.getType().equals(getCoordinates());
	}

	

    /**
     * Returns an empty list when no file is set. Otherwise it parses each non-blank line into a
     * QueryTargetItem, in file order.
     */
    public List getTargetsList() throws UIArchiveException
    {
        List result = new ArrayList();

		if (Utils.isEmpty(getTargetsFile())) {
			return result;
		}
        BufferedReader filein;
		String currentLine = null;
		try {
			filein = new BufferedReader
			        ( new FileReader
			                (getTargetsFile()));

			while ((currentLine = filein.readLine()) != null) {
				if (Utils.isEmpty(currentLine))continue;
			    try {
			    	// Targets take the radius and unit from the radius fields, not from the
			    	// targets-file radius fields.
			    	QueryTargetItem targetItem = GeometryUtils.parseTargetLineToEqCoordinates(currentLine, getDefaultRadius());
			    	HsaUtils.getLogger().debug("Target "+currentLine+" parsed: "+targetItem);
			    	result.add(targetItem);
				} catch (InvalidFormatException e) {
					// The first malformed line closes the reader and aborts the whole read; the
					// error carries that line's text.
					filein.close();
					throw new UIArchiveException("targetsfile.format.invalid",new Object[] {currentLine});
				}
			}
			filein.close();
			
		} catch (IOException e) {
			HsaUtils.getLogger().error("Error processing the targets file: "+currentLine);
			HsaUtils.getLogger().debug(HsaUtils.getPathMethod("getTargetsList", GeometryModel.class), e);
			// Read errors use the same message key; currentLine is null if the failure happened
			// before the first line was read.
			throw new UIArchiveException("targetsfile.format.invalid",new Object[] {currentLine});
		}
		return result;
    
    }

	/**
	 * Returns null unless the coordinates are in target-name mode.
	 */
	public String getTargetToResolve() {
		if (CoordinatesType.TARGET_NAME_TO_RESOLVE.getType().equals(getCoordinates()))
		{
			return ((CircleModel)getCoordinatesPanelModel()).getCenterName();
		}
		return null;
	}
	
	/**
	 * Same condition as getTargetToResolve; a null result is passed straight to the name lookup in
	 * doResolveTarget.
	 */
	public String getResolver() {
		if (CoordinatesType.TARGET_NAME_TO_RESOLVE.getType().equals(getCoordinates()))
		{
			return ((CircleModel)getCoordinatesPanelModel()).getResolver();
		}
		return null;
	}

	public void updateTargetNameToResolveCoordinates(EquatorialCoordinates coordinates) {
		((CircleModel)getCoordinatesPanelModel()).updateTargetNameToResolveCoordinates(coordinates);
		
	}
	
	
	
	/**
	 * Parses radiusTargetsFile with its unit, for example "5" plus the default unit gives an Angle
	 * of 5 in that unit.
	 */
	private Angle getDefaultRadiusTargetsFile() {
		return GeometryUtils.createAngleObject(new Double(getRadiusTargetsFile()).doubleValue(),getRadiusUnitTargetsFile());
	}
	
	/**
	 * Builds the radius used for each targets-file line; the radius must hold numeric text.
	 */
	private Angle getDefaultRadius() {
		return GeometryUtils.createAngleObject(new Double(getRadius()).doubleValue(),getRadiusUnit());
	}
	
	public static String formatPropertyName(String name) {
		return ERROR_PREFIX + "." + name;
	}
	
	
	/**
	 * This model contributes no filter entries.
	 */
	@Override
	public void createFilterMap() {
	}


	/**
	 * Returns null when the map is absent or Utils.isEmpty reports the shape as empty; otherwise
	 * it looks up the model by the shape's type string.
	 */
	public AbstractSearchModel getShapeModelAssociated(SearchingShapeType shape) {
		if (shapeModelMap != null && !Utils.isEmpty(shape)) {
            return (AbstractSearchModel) shapeModelMap.get(shape.getType());
        }
		return null;
	}

	/**
	 * Each call replaces both shape models with new ones, so any state they held is lost.
	 */
	public void createShapeModelMap() {
		shapeModelMap = new HashMap();
        shapeModelMap.put(SearchingShapeType.CIRCLE.getType(),
            new CircleModel());
        shapeModelMap.put(SearchingShapeType.BOX.getType(),
                new BoxModel());
    }


	public boolean isCircle() {
		return SearchingShapeType.CIRCLE.getType().equals(getGeomSearchingShape());
	}


	/**
	 * Same test as isNameToResolve.
	 */
	public boolean isTargetNameToResolve() {
		return CoordinatesType.TARGET_NAME_TO_RESOLVE.getType().equals(getCoordinates());
	}
	
	
}
