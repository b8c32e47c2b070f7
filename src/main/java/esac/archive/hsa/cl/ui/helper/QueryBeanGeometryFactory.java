/*
 * Converts the UI geometry models into query-bean coordinates and shapes for positional searches.
 * createCoordinatesObject picks a parser from the coordinate text: equatorial text is parsed
 * directly. Galactic text, and any other text (treated as ecliptic), is parsed as longitude and
 * latitude in degrees and converted to equatorial. The circle and box builders return a shape only
 * when their models report the needed coordinates as FILLED, and null otherwise. Coordinate parse
 * failures are logged and give null rather than an exception.
 */
package esac.archive.hsa.cl.ui.helper;

import esac.archive.absi.interfaces.cl.uiskeleton.exception.InvalidFormatException;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.GeometryUtils;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.Utils;
import esac.archive.absi.modules.common.querybean.geometry.Angle;
import esac.archive.absi.modules.common.querybean.geometry.AngleUnit;
import esac.archive.absi.modules.common.querybean.geometry.Box;
import esac.archive.absi.modules.common.querybean.geometry.Circle;
import esac.archive.absi.modules.common.querybean.geometry.Coordinates2D;
import esac.archive.absi.modules.common.querybean.geometry.EquatorialCoordinates;
import esac.archive.absi.modules.common.querybean.geometry.IShape;
import esac.archive.absi.modules.common.skycoords.EclipticCoordinates;
import esac.archive.absi.modules.common.skycoords.GalacticCoordinates;
import esac.archive.absi.modules.common.skycoords.SkyCoordinates;
import esac.archive.hsa.cl.ui.model.geometry.BoxModel;
import esac.archive.hsa.cl.ui.model.geometry.CircleModel;
import esac.archive.hsa.cl.ui.model.geometry.CoordinatesModel;
import esac.archive.hsa.cl.ui.model.geometry.ValidationState;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A factory that builds query bean coordinates and geometrical shapes (circle, box) from the UI geometry models.
 */
public class QueryBeanGeometryFactory {
	
	/**
	 * Receives the format-error messages of the coordinate parsers; the equatorial trace goes to
	 * the HsaUtils logger instead.
	 */
	private static Logger logger = Logger.getLogger(QueryBeanGeometryFactory.class);
	
	/**
	 * Return proper Object Coordinate depending to an coordinate String in Equatorial, Galactic or Ecliptic system.
	 */
	public static Coordinates2D createCoordinatesObject(CoordinatesModel model)  {
		Coordinates2D coordinates = null;
		
		if (HsaUtils.isEquatorialCoordinates(model.getCoordinates())) {
			HsaUtils.getLogger().info("into QuerybeanGeometryfactory.createCoordinatesObject " + model.getCoordinates());
			coordinates = createEquatorialCoordinatesObject(model); 
		} else if (HsaUtils.isGalacticCoordinates(model.getCoordinates())){
			coordinates = createEquatorialCoordinatesObjectFromGalactic(model);
		}else {
			coordinates = createEclipticCoordinatesObjectFromEcliptic(model);
		}
		
		return coordinates;
		
	}
	
	/**
	 * RA is parsed as hours and Dec as degrees; a missing RA, Dec or epoch, or a format error,
	 * gives null. The epoch stored is the model's integer form of its epoch text.
	 */
	private static Coordinates2D createEquatorialCoordinatesObject(CoordinatesModel modelCoordinates) {

        try{
            Double totalRa = GeometryUtils.parseRa(modelCoordinates.getRa());
            Double totalDec = GeometryUtils.parseDec(modelCoordinates.getDec());
            if ((totalRa == null) || (totalDec == null) || (modelCoordinates.getEpoch() == null)) return null;
            EquatorialCoordinates equatorialCoordinates = new EquatorialCoordinates();
            equatorialCoordinates.setRa(GeometryUtils.createAngleObject(totalRa.doubleValue(), AngleUnit.HOURS));
            equatorialCoordinates.setDec(GeometryUtils.createAngleObject(totalDec.doubleValue(), AngleUnit.DEGREES));
            equatorialCoordinates.setEpoch(modelCoordinates.getInfoEpochInteger(modelCoordinates.getEpoch()));

            return equatorialCoordinates;

	    } catch (InvalidFormatException e) {
	        logger.error("Coordinates have invalid format");
	        return null;
	    }
	}
	
	private static EquatorialCoordinates createEquatorialCoordinatesObjectFromGalactic(CoordinatesModel modelCoordinates){
		List<Angle> coordinates = createNotEquatorialCoordinatesObject(modelCoordinates);
		if (coordinates == null) {
			return null;
		}else{
			// coordinates 0 -> longitude
			// coordinates 1 -> latitude
			double lonDeg = coordinates.get(0).getValue();
            double latDeg = coordinates.get(1).getValue();
            // The converted longitude is wrapped as an angle in HOURS and the latitude in DEGREES,
            // the units used for RA and Dec in the equatorial path.
            SkyCoordinates eqCoords =
            (new GalacticCoordinates(lonDeg, latDeg)).toEquatorial();
            return new EquatorialCoordinates(
            		new Angle(eqCoords.getLongitude(), AngleUnit.HOURS),
            		new Angle(eqCoords.getLatitude(), AngleUnit.DEGREES));
			}
	}
	/**
	 * Same steps as the galactic path, with the conversion done by EclipticCoordinates.
	 */
	private static EquatorialCoordinates createEclipticCoordinatesObjectFromEcliptic(CoordinatesModel modelCoordinates){
		List<Angle> coordinates = createNotEquatorialCoordinatesObject(modelCoordinates);
		if (coordinates == null) {
			return null;
		}else{
			// coordinates 0 -> longitude
			// coordinates 1 -> latitude
			double lonDeg = coordinates.get(0).getValue();
            double latDeg = coordinates.get(1).getValue();
            SkyCoordinates eqCoords =
            (new EclipticCoordinates(lonDeg, latDeg)).toEquatorial();
            return new EquatorialCoordinates(
            		new Angle(eqCoords.getLongitude(), AngleUnit.HOURS),
            		new Angle(eqCoords.getLatitude(), AngleUnit.DEGREES));
			}
	}	
	/**
	 * Returns longitude then latitude, both as degree angles; the callers read index 0 as
	 * longitude and 1 as latitude, so the order must hold. Missing parts or a format error give
	 * null.
	 */
	private static List<Angle> createNotEquatorialCoordinatesObject(CoordinatesModel modelCoordinates){
		try {
			Double totalLatitud = GeometryUtils.parseLatitude(modelCoordinates.getLat());
			Double totalLongitud = GeometryUtils.parseLongitude(modelCoordinates.getLongit());
			if ((totalLatitud == null) || (totalLongitud == null)) return null;
			List<Angle> coordinates = new ArrayList<Angle>();
			coordinates.add(GeometryUtils.createAngleObject(totalLongitud.doubleValue(),AngleUnit.DEGREES));
			coordinates.add(GeometryUtils.createAngleObject(totalLatitud.doubleValue(),AngleUnit.DEGREES));
			return coordinates;
		} catch (InvalidFormatException e) {
	        logger.error("Coordinates have invalid format");
	        return null;
	    }
	}
	
	public static IShape createCircleGeometricalCondition(CircleModel model)  {
		// Needs FILLED centre coordinates and non-blank radius text. The radius goes through
		// Double.parseDouble, so non-numeric text throws NumberFormatException. Its unit comes
		// from the model's radius unit.
		if ( (ValidationState.FILLED.equals(model.getCenterCoordState())) && (!Utils.isEmpty(model.getRadius())) ) {
			
			Circle circle = new Circle();
			circle.setRadii( GeometryUtils.createAngleObject(
            		Double.parseDouble(model.getRadius()),  GeometryUtils.createRadiusUnits(model.getRadiusUnit())) );

			CoordinatesModel centerCoordinates = model.getCenterCoordinates();
			// A centre given as a target name leaves the circle without a centre.
			if (!centerCoordinates.isTargetName()) {
				circle.setCentre(centerCoordinates.createQueryBeanCoordinatesItem());
			}
        return circle;
		}		
		return null;
	}
	
	public static IShape createBoxGeometricalCondition(BoxModel model)  {
		if ( (ValidationState.FILLED.equals(model.getNECoordState())) && (ValidationState.FILLED.equals(model.getSWCoordState()))) {
			// Needs both corners FILLED; the Box receives the south-west corner first and the
			// north-east second.
			return new Box(model.getSwCoordinates().createQueryBeanCoordinatesItem(), model.getNeCoordinates().createQueryBeanCoordinatesItem());
		}
		return null;
	}

	
}
