// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.helper: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.helper;

import esac.archive.absi.interfaces.cl.uiskeleton.exception.InvalidFormatException;
import esac.archive.absi.interfaces.ifcs.model.querytarget.QueryTargetCoordinatesItem;
import esac.archive.absi.interfaces.ifcs.model.querytarget.QueryTargetItem;
import esac.archive.absi.interfaces.ifcs.model.querytarget.QueryTargetNameItem;
import esac.archive.absi.modules.common.querybean.geometry.Angle;
import esac.archive.absi.modules.common.querybean.geometry.AngleUnit;
import esac.archive.absi.modules.common.querybean.geometry.EquatorialCoordinates;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * Reads and writes sky coordinates as text, and builds angle objects.
 * <p>
 * Accepted input: a decimal number ("12.5", "-30.25") or sexagesimal with 2 or 3 components
 * separated by colons, blanks or unit letters ("12:30:00.5", "12 30 00.5", "12h30m00.5s",
 * "-30d15'00\"", "+05:30"); an optional sign applies to the whole value; minutes and seconds must be
 * below 60 and only the last component may have decimals. RA is read in hours (decimal RA too),
 * Dec / longitude / latitude in degrees. Blank text gives null. Ranges are not checked here.
 */
public class GeometryUtils {

    /** One component of a sexagesimal / decimal angle. */
    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d*)?|\\.\\d+");
    /** An integer component (degrees / hours / minutes before the last one). */
    private static final Pattern INTEGER = Pattern.compile("\\d+");
    /** A token that can only be part of a coordinate (digits, separators, sign). */
    private static final Pattern COORDINATE_TOKEN = Pattern.compile("[+-]?[\\d.:]+");

    /** Not instantiable. */
    private GeometryUtils() {
    }

    /**
     * @param text right ascension, sexagesimal or decimal, in hours
     * @return the RA in hours, or null for blank text
     * @throws InvalidFormatException when the text is not an angle
     */
    public static Double parseRa(String text) throws InvalidFormatException {
        return parseAngle(text);
    }

    /**
     * @param text declination, sexagesimal or decimal, in degrees
     * @return the Dec in degrees, or null for blank text
     * @throws InvalidFormatException when the text is not an angle
     */
    public static Double parseDec(String text) throws InvalidFormatException {
        return parseAngle(text);
    }

    /**
     * @param text galactic / ecliptic longitude, sexagesimal or decimal, in degrees
     * @return the longitude in degrees, or null for blank text
     * @throws InvalidFormatException when the text is not an angle
     */
    public static Double parseLongitude(String text) throws InvalidFormatException {
        return parseAngle(text);
    }

    /**
     * @param text galactic / ecliptic latitude, sexagesimal or decimal, in degrees
     * @return the latitude in degrees, or null for blank text
     * @throws InvalidFormatException when the text is not an angle
     */
    public static Double parseLatitude(String text) throws InvalidFormatException {
        return parseAngle(text);
    }

    /**
     * @param hours right ascension in hours
     * @return "hh:mm:ss.ss", e.g. 12.5 gives "12:30:00.00" (a leading "-" for negative values)
     */
    public static String formatDecimalRa(BigDecimal hours) {
        return formatSexagesimal(hours.doubleValue(), 2, false);
    }

    /**
     * @param degrees an angle in degrees
     * @return "±dd:mm:ss.s", e.g. -30.25 gives "-30:15:00.0"
     */
    public static String formatDecimalDegrees(BigDecimal degrees) {
        return formatSexagesimal(degrees.doubleValue(), 1, true);
    }

    /**
     * @param value the angle value
     * @param unit its unit
     * @return a new Angle
     */
    public static Angle createAngleObject(double value, AngleUnit unit) {
        return new Angle(value, unit);
    }

    /**
     * @param value the angle value
     * @param unitName the unit's display name (see {@link #createRadiusUnits(String)})
     * @return a new Angle
     */
    public static Angle createAngleObject(double value, String unitName) {
        return new Angle(value, createRadiusUnits(unitName));
    }

    /**
     * @param unitName a unit display name as given by {@link AngleUnit#getName()} (case ignored),
     *            e.g. "arcminutes"
     * @return that unit
     * @throws IllegalArgumentException when no unit has that name
     */
    public static AngleUnit createRadiusUnits(String unitName) {
        for (AngleUnit unit : AngleUnit.values()) {
            if (unit.getName().equalsIgnoreCase(unitName)) {
                return unit;
            }
        }
        throw new IllegalArgumentException("Unknown angle unit: " + unitName);
    }

    /**
     * Reads one line of a targets file. A line made only of coordinate tokens is a J2000 position:
     * "ra dec [radius]" (components joined by colons, or ',' / ';' between the fields) or
     * "h m s d m s [radius]" (blank separated); RA in hours, Dec in degrees, radius in the unit of
     * defaultRadius. Any other line is a target name, optionally followed by ", radius".
     *
     * @param line the line (not blank)
     * @param defaultRadius radius used when the line gives none
     * @return a {@link QueryTargetCoordinatesItem} or a {@link QueryTargetNameItem}
     * @throws InvalidFormatException when the coordinates or the radius cannot be read
     */
    public static QueryTargetItem parseTargetLineToEqCoordinates(String line, Angle defaultRadius)
        throws InvalidFormatException {
        String trimmed = line.trim();
        String[] tokens = trimmed.split("\\s*[,;]\\s*|\\s+");
        boolean coordinates = true;
        for (String token : tokens) {
            coordinates &= COORDINATE_TOKEN.matcher(token).matches();
        }
        if (coordinates) {
            String ra;
            String dec;
            String radius = null;
            if (tokens.length == 2 || tokens.length == 3) {
                ra = tokens[0];
                dec = tokens[1];
                radius = (tokens.length == 3) ? tokens[2] : null;
            } else if (tokens.length == 6 || tokens.length == 7) {
                ra = tokens[0] + ":" + tokens[1] + ":" + tokens[2];
                dec = tokens[3] + ":" + tokens[4] + ":" + tokens[5];
                radius = (tokens.length == 7) ? tokens[6] : null;
            } else {
                throw new InvalidFormatException("Invalid coordinates line: " + line);
            }
            EquatorialCoordinates position = new EquatorialCoordinates(new Angle(parseRa(ra).doubleValue(), AngleUnit.HOURS),
                new Angle(parseDec(dec).doubleValue(), AngleUnit.DEGREES), EquatorialCoordinates.EPOCH_J2000);
            return new QueryTargetCoordinatesItem(position, radius(radius, defaultRadius, line));
        }
        int separator = Math.max(trimmed.lastIndexOf(','), trimmed.lastIndexOf(';'));
        if (separator < 0) {
            return new QueryTargetNameItem(trimmed, defaultRadius);
        }
        String name = trimmed.substring(0, separator).trim();
        if (name.length() == 0) {
            throw new InvalidFormatException("Missing target name: " + line);
        }
        return new QueryTargetNameItem(name, radius(trimmed.substring(separator + 1).trim(), defaultRadius, line));
    }

    /** The radius given as text (in the default radius' unit), or the default when text is null. */
    private static Angle radius(String text, Angle defaultRadius, String line) throws InvalidFormatException {
        if (text == null) {
            return defaultRadius;
        }
        if (!NUMBER.matcher(text).matches()) {
            throw new InvalidFormatException("Invalid radius in line: " + line);
        }
        return new Angle(Double.parseDouble(text), defaultRadius.getUnit());
    }

    /** Parses a decimal or sexagesimal angle (see the class comment); blank gives null. */
    private static Double parseAngle(String text) throws InvalidFormatException {
        if (Utils.isEmpty(text)) {
            return null;
        }
        String s = text.trim();
        double sign = 1.0;
        if (s.startsWith("-") || s.startsWith("+")) {
            sign = s.startsWith("-") ? -1.0 : 1.0;
            s = s.substring(1);
        }
        String[] parts = s.replaceAll("[hHdDmMsS:'\"\u00b0]", " ").trim().split("\\s+");
        if (parts.length > 3 || parts[0].length() == 0) {
            throw new InvalidFormatException("Invalid angle: " + text);
        }
        double value = 0;
        double scale = 1;
        for (int i = 0; i < parts.length; i++) {
            boolean last = (i == parts.length - 1);
            if (!(last ? NUMBER : INTEGER).matcher(parts[i]).matches()) {
                throw new InvalidFormatException("Invalid angle: " + text);
            }
            double component = Double.parseDouble(parts[i]);
            if (i > 0 && component >= 60) {
                throw new InvalidFormatException("Minutes and seconds must be below 60: " + text);
            }
            value += component / scale;
            scale *= 60;
        }
        return Double.valueOf(sign * value);
    }

    /** Writes value as [sign]dd:mm:ss with the given number of decimals of seconds. */
    private static String formatSexagesimal(double value, int decimals, boolean alwaysSign) {
        long factor = (long) Math.pow(10, decimals);
        long total = Math.round(Math.abs(value) * 3600 * factor);
        long units = total / (3600 * factor);
        long minutes = (total / (60 * factor)) % 60;
        long fraction = total % (60 * factor);
        String seconds = String.format("%0" + (decimals + 3) + "." + decimals + "f", fraction / (double) factor);
        String sign = (value < 0 && total > 0) ? "-" : (alwaysSign ? "+" : "");
        return sign + String.format("%02d:%02d:", units, minutes) + seconds;
    }
}
