/*
 * Holds one coordinate search entry as string bean properties, and most setters fire a property
 * change under their constant name so that listeners can follow edits. The coordinates property
 * picks the mode and with it the fields that count: ra/dec for equatorial, lat/longit for ecliptic
 * and galactic, and target plus the resolved raValue/decValue for a name to resolve. getHandler
 * turns the fields of the active mode into a CoordinateHandler, converting ecliptic and galactic
 * input to equatorial first, and returns null when required input is absent.
 * updateTargetNameToResolveCoordinates stores a resolved position that getHandler later reads in
 * target-name mode, and createQueryBeanCoordinatesItem builds a query object only once state is
 * FILLED.
 */
package esac.archive.hsa.cl.ui.model.geometry;

import com.jgoodies.validation.ValidationResult;

import esac.archive.absi.interfaces.cl.uiskeleton.exception.InvalidFormatException;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.GeometryUtils;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.Utils;
import esac.archive.absi.interfaces.cl.uiskeleton.model.AbstractSearchModel;
import esac.archive.absi.modules.common.querybean.geometry.Angle;
import esac.archive.absi.modules.common.querybean.geometry.AngleUnit;
import esac.archive.absi.modules.common.querybean.geometry.Coordinates2D;
import esac.archive.absi.modules.common.querybean.geometry.EquatorialCoordinates;
import esac.archive.absi.modules.common.skycoords.EclipticCoordinates;
import esac.archive.absi.modules.common.skycoords.GalacticCoordinates;
import esac.archive.absi.modules.common.skycoords.SkyCoordinates;
import esac.archive.hsa.cl.ui.helper.QueryBeanGeometryFactory;
import esac.archive.hsa.cl.ui.view.HsaViewUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class CoordinatesModel extends AbstractSearchModel {

    private static final long serialVersionUID = -7979085276514572964L;


    /**
     * The properties of the coordinates model
     */
    public static final String COORDINATES = "coordinates";

    /**
     * These names equal the field and getter names, so a bean-property binding on "lat" and the
     * events fired by setLat use the same key.
     */
    public static final String LATITUDE = "lat";
    public static final String LONGITUDE = "longit";

    public static final String EPOCH = "epoch";

    public static final String TARGET = "target";

    public static final String RESOLVER = "resolver";

    public static final String VALIDATION_STATE = "state";

    public static final String VALIDATION_RESULT = "validationResult";

    /**
     * The properties of the model of the panel with the hour angles
     */
    public static final String RA = "ra";

    public static final String DEC = "dec";

    public static final String RA_VALUE = "raValue";
    
    public static final String DEC_VALUE = "decValue";

    public static final String INFO_RA = "infoRa";

    public static final String INFO_DEC = "infoDec";

    public static final String INFO_EPOCH = "infoEpoch";

    public static final String ERROR_PREFIX = "errorPrefix";

    /**
     * A combo of resolvers
     */
    public static final String[] COMBO_RESOLVER = {
            "S",
            "N",
            "SN",
            "P"
    };
    /**
     * Display labels in the same order as the COMBO_RESOLVER codes, so index i of one names index
     * i of the other; reset selects "S", the first code.
     */
    public static final String[] COMBO_TO_SHOW_RESOLVER = {
            "SIMBAD",
            "NED",
            "SIMBAD and NED",
            "Given By Proposer"
    };

    public static final String RA_PROP = "RA";
    public static final String DEC_PROP = "DEC";
    public static final String LII_PROP = "Lii";
    public static final String BII_PROP = "Bii";
    public static final String RA_AND_DEC_PROP = "RA and DEC";
    public static final String LII_AND_BII_PROP = "Lii and Bii";

    /**
     * Maps display labels to resolver codes and is filled once by createResolversMap from the
     * constructor.
     */
    private Map resolversMap;

    /**
     * Holds the type string of one CoordinatesType; the is* checks compare against it, and any
     * other value, null included, makes all four checks false.
     */
    private String coordinates;

    private String lat;

    private String longit;

    private String epoch;

    private String ra;

    private String dec;

    private String infoRa;

    private String infoDec;

    private String infoEpoch;

    private String target;

    private String resolver;

    private String errorPrefix;

    /**
     * Not a bound property, since setUserName fires no event; it is passed into each handler that
     * getHandler builds.
     */
    private String userName;

    /**
     * Reset sets it to EMPTY, and only FILLED lets createQueryBeanCoordinatesItem return an
     * object.
     */
    private ValidationState state;
    private ValidationResult validationResult;
    
    /**
     * Resolved target position as decimal strings, written by updateTargetNameToResolveCoordinates
     * in the angle's own unit and parsed back by getHandler.
     */
    private String decValue;
    private String raValue;

    /**
     * All properties start null, so every is* check is false and getHandler returns null until
     * setCoordinates is called.
     */
    public CoordinatesModel() {
        createResolversMap();
    }

    public String getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(final String coordinates) {
        final String old = getCoordinates();
        this.coordinates = coordinates;
        firePropertyChange(COORDINATES, old, coordinates);
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Unlike the other setters it fires no property change.
     */
    public void setUserName(final String userName) {
        this.userName = userName;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(final String lat) {
        final String old = getLat();
        this.lat = lat;
        firePropertyChange(LATITUDE, old, lat);
    }

    public String getLongit() {
        return longit;
    }

    public void setLongit(final String longit) {
        final String old = getLongit();
        this.longit = longit;
        firePropertyChange(LONGITUDE, old, longit);
    }

    public String getEpoch() {
        return epoch;
    }

    public void setEpoch(final String epoch) {
        final String old = getEpoch();
        this.epoch = epoch;
        firePropertyChange(EPOCH, old, epoch);
    }

    public String getInfoEpoch() {
        return infoEpoch;
    }

    /**
     * Reads only its argument, not the infoEpoch field: "B1950" gives 0, while "J2000" or any
     * other text gives 1, and a null argument throws NullPointerException from equals.
     */
    public Integer getInfoEpochInteger(final String epoch) {
        if (epoch.equals("J2000")) {
            return 1;
        }

        if (epoch.equals("B1950")) {
            return 0;
        }

        return 1;
    }

    public void setInfoEpoch(final String infoEpoch) {
        final String old = getInfoEpoch();
        this.infoEpoch = infoEpoch;
        firePropertyChange(INFO_EPOCH, old, infoEpoch);
    }

    public String getRa() {
        return ra;
    }

    public void setRa(final String ra) {
        final String old = getRa();
        this.ra = ra;
        firePropertyChange(RA, old, ra);
    }

    public String getDec() {
        return dec;
    }

    public void setDec(final String dec) {
        final String old = getDec();
        this.dec = dec;
        firePropertyChange(DEC, old, dec);
    }

    public String getRaValue() {
        return raValue;
    }

    public void setRaValue(final String raValue) {
        final String old = getRaValue();
        this.raValue = raValue;
        firePropertyChange(RA_VALUE, old, raValue);
    }
    
    public String getDecValue() {
        return decValue;
    }

    public void setDecValue(final String decValue) {
        final String old = getDecValue();
        this.decValue = decValue;
        firePropertyChange(DEC_VALUE, old, decValue);
    }

    public String getInfoDec() {
        return infoDec;
    }

    public void setInfoDec(final String infoDec) {
        final String old = getInfoDec();
        this.infoDec = infoDec;
        firePropertyChange(INFO_DEC, old, infoDec);
    }

    public String getInfoRa() {
        return infoRa;
    }

    public void setInfoRa(final String infoRa) {
        final String old = getInfoRa();
        this.infoRa = infoRa;
        firePropertyChange(INFO_RA, old, infoRa);
    }

    public ValidationState getState() {
        return state;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(final String target) {
        final String old = getTarget();
        this.target = target;
        firePropertyChange(TARGET, old, target);
    }

    public String getResolver() {
        return resolver;
    }

    public void setResolver(final String resolver) {
        final String old = getResolver();
        this.resolver = resolver;
        firePropertyChange(RESOLVER, old, resolver);
    }

    public String getErrorPrefix() {
        return errorPrefix;
    }

    public void setErrorPrefix(final String errorPrefix) {
        final String old = getErrorPrefix();
        this.errorPrefix = errorPrefix;
        firePropertyChange(ERROR_PREFIX, old, errorPrefix);
    }

    public void setState(final ValidationState state) {
        final ValidationState old = getState();
        this.state = state;
        firePropertyChange(VALIDATION_STATE, old, state);
    }

    public ValidationResult getValidationResult() {
        return validationResult;
    }

    public void setValidationResult(ValidationResult result) {
        final ValidationResult old = getValidationResult();
        this.validationResult = result;
        firePropertyChange(VALIDATION_RESULT, old, result);
    }

    /**
     * equals is called on the constant's string, so a null coordinates property gives false rather
     * than an exception.
     */
    public boolean isEquatorial() {
        return CoordinatesType.EQUATORIAL.getType().equals(getCoordinates());
    }

    public boolean isEcliptic() {
        return CoordinatesType.ECLIPTIC.getType().equals(getCoordinates());
    }

    public boolean isGalactic() {
        return CoordinatesType.GALACTIC.getType().equals(getCoordinates());
    }

    public boolean isTargetName() {
        return CoordinatesType.TARGET_NAME_TO_RESOLVE.getType().equals(getCoordinates());
    }

    /**
     * Checks only the fields of the active mode, and every mode other than equatorial or target
     * name, including an unset one, falls to lat/longit; true means each checked field is empty by
     * Utils.isEmpty.
     */
    public boolean allCoordinatesAreNull() {
        if (isEquatorial()) {
            return Utils.isEmpty(getRa()) && Utils.isEmpty(getDec());
        }
        if (isTargetName()) {
            return Utils.isEmpty(getTarget());
        }
        return Utils.isEmpty(getLat()) && Utils.isEmpty(getLongit());
    }

    /**
     * True only when every field of the mode is filled, so with ra set and dec empty both this and
     * allCoordinatesAreNull return false, which is a partial entry.
     */
    public boolean requiredCoordinatesAreNotNull() {
        if (isEquatorial()) {
            return !Utils.isEmpty(getRa()) && !Utils.isEmpty(getDec());
        }
        if (isTargetName()) {
            return !Utils.isEmpty(getTarget());
        }
        return !Utils.isEmpty(getLat()) && !Utils.isEmpty(getLongit());
    }

    public boolean stateError() {
        return ValidationState.ERROR.equals(getState());
    }

    public boolean stateFilled() {
        return ValidationState.FILLED.equals(getState());
    }

    /**
     * Epoch goes back to J2000, resolver to "S" and state to EMPTY. Ra, raValue, dec and target
     * become empty strings, while lat, longit and decValue become null. getHandler treats empty
     * coordinates as missing, and of raValue/decValue only null ones.
     */
    public void reset() {
        // Each setter fires its own event, so listeners see the fields clear one at a time.
        setLat(null);
        setEpoch("J2000");
        setInfoEpoch(null);
        setLongit(null);
        setRa("");
        setRaValue("");
        setInfoRa(null);
        setDec("");
        setInfoDec(null);
        setDecValue(null);
        setTarget("");
        setResolver("S");
        // State is set last, so a listener reacting to EMPTY already sees every field cleared.
        setState(ValidationState.EMPTY);
    }

    /**
     * The ecliptic and galactic branches convert degrees to equatorial and pass its longitude and
     * latitude as RA and Dec; null comes back for an unset mode, missing input, an empty target or
     * an unresolved position.
     */
    public CoordinateHandler getHandler() {
        if (isEcliptic()) {
            // Null is returned when either value is missing. Text that is not numeric makes
            // Double.valueOf throw NumberFormatException.
            if (Utils.isEmpty(getLongit()) || Utils.isEmpty(getLat())) {
                return null;
            }
            final double lonDeg = Double.valueOf(getLongit());
            final double latDeg = Double.valueOf(getLat());
            final SkyCoordinates eqCoords =
                    new EclipticCoordinates(lonDeg, latDeg).toEquatorial();
            final double raHours = eqCoords.getLongitude();
            final double decDeg = eqCoords.getLatitude();
            return new EquatorialCoordinateHandler(raHours, decDeg, this.userName);
        } else if (isGalactic()) {
            if (Utils.isEmpty(getLongit()) || Utils.isEmpty(getLat())) {
                return null;
            }
            final double lonDeg = Double.valueOf(getLongit());
            final double latDeg = Double.valueOf(getLat());
            final SkyCoordinates eqCoords =
                    new GalacticCoordinates(lonDeg, latDeg).toEquatorial();
            final double raHours = eqCoords.getLongitude();
            final double decDeg = eqCoords.getLatitude();
            return new EquatorialCoordinateHandler(raHours, decDeg, this.userName);
        } else if (isEquatorial()) {
            // parseRa and parseDec read the text forms that GeometryUtils accepts; a bad format is
            // reported through HsaViewUtils.showError and gives null, while the ecliptic and
            // galactic branches let NumberFormatException propagate.
            Double raHours = null;
            Double decDeg = null;
            if (Utils.isEmpty(getRa()) || Utils.isEmpty(getDec())) {
                return null;
            }
            try {
                raHours = new Double(GeometryUtils.parseRa(getRa()).doubleValue());
                decDeg = new Double(GeometryUtils.parseDec(getDec()).doubleValue());
            } catch (InvalidFormatException e) {
                HsaViewUtils.showError(new Exception("Invalid format Ra/Dec"),
                    "Invalid format Ra/Dec",
                    null);
                return null;
            }
            return new EquatorialCoordinateHandler(raHours, decDeg, this.userName);
        } else if (isTargetName() && !getTarget().equals("")) {
            String targetName = "";
            try {
                targetName = getTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }

            final String raString = getRaValue();
            final String decString = getDecValue();
            double ra = 0;
            double dec = 0;

            // After reset decValue is null, so a target that has not been resolved yet returns
            // null here.
            if (raString == null || decString == null) {
                return null;
            } else {
                ra = Double.valueOf(getRaValue());
                dec = Double.valueOf(getDecValue());
            }

            // RA and Dec go in as stored, with no unit conversion, so they carry whatever unit the
            // resolved Angle had.
            return new TargetNameHandler(ra, dec, targetName, this.userName);
        }
        return null;
    }

    public Coordinates2D createQueryBeanCoordinatesItem() {
        // A target name never becomes a query bean here even when FILLED; every other mode hands
        // the whole model to QueryBeanGeometryFactory.
        if (ValidationState.FILLED.equals(getState()) && !isTargetName()) {
            return QueryBeanGeometryFactory.createCoordinatesObject(this);
        }
        return null;
    }

    public void createFilterMap() {
    }

    /**
     * A null argument changes nothing. For each angle present, the raw value is stored
     * unconverted, while the info string is made from the value multiplied by AngleUnit.convert's
     * factor to hours for RA or degrees for Dec; for example, 180 degrees of RA is stored as
     * "180.0" and shown from 12 hours.
     */
    public void updateTargetNameToResolveCoordinates(final EquatorialCoordinates newCoordinates) {

        try {
            if (newCoordinates == null) {
                return;
            }
            final Angle ra = newCoordinates.getRa();
            if (ra != null) {
                // Both the raw value and the formatted one are kept
                setRaValue(Double.toString(newCoordinates.getRa().getValue()));
                setInfoRa(GeometryUtils.formatDecimalRa(new BigDecimal(ra
                        .getValue()
                        * AngleUnit.convert(ra.getUnit(), AngleUnit.HOURS))));
            }

            final Angle dec = newCoordinates.getDec();
            if (dec != null) {
                setDecValue(Double.toString(newCoordinates.getDec().getValue()));
                setInfoDec(GeometryUtils.formatDecimalDegrees(new BigDecimal(dec
                        .getValue()
                        * AngleUnit.convert(dec.getUnit(), AngleUnit.DEGREES))));
            }

            // The epoch is set even when both angles were null, and any exception is printed after
            // the setters already called have taken effect.
            setInfoEpoch(Integer.toString(newCoordinates.getEpoch()));
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A prefix "coords" and property "ra" give "coords.ra"; a null prefix gives "null.ra", since
     * string concatenation prints null.
     */
    public String formatPropertyName(final String property) {
        return getErrorPrefix() + "." + property;
    }

    /**
     * Keys are display labels and values are the codes that the resolver property holds.
     */
    private void createResolversMap() {
        this.resolversMap = new HashMap();
        this.resolversMap.put("SIMBAD", "S");
        this.resolversMap.put("NED", "N");
        this.resolversMap.put("SIMBAD and NED", "SN");
        this.resolversMap.put("Given by Proposer", "P");
    }

}
