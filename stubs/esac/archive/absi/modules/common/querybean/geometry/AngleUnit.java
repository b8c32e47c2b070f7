// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean.geometry: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean.geometry;

/**
 * Angle units. HOURS, MINUTES and SECONDS are time units of right ascension (1 h = 15 degrees).
 */
public enum AngleUnit {
    /** Radians. */
    RADIANS("radians", 180.0 / Math.PI),
    /** Degrees. */
    DEGREES("degrees", 1.0),
    /** Minutes of arc (1/60 degree). */
    ARCMINUTES("arcminutes", 1.0 / 60.0),
    /** Seconds of arc (1/3600 degree). */
    ARCSECONDS("arcseconds", 1.0 / 3600.0),
    /** Hours of right ascension (15 degrees). */
    HOURS("hours", 15.0),
    /** Minutes of right ascension (1/4 degree). */
    MINUTES("minutes", 15.0 / 60.0),
    /** Seconds of right ascension (1/240 degree). */
    SECONDS("seconds", 15.0 / 3600.0);

    private final String name;
    /** Size of one unit in degrees. */
    private final double degrees;

    AngleUnit(String name, double degrees) {
        this.name = name;
        this.degrees = degrees;
    }

    /** @return the display name, e.g. "arcminutes". */
    public String getName() {
        return name;
    }

    /**
     * @param from unit of a value
     * @param to wanted unit
     * @return the factor turning a value in {@code from} into {@code to}, e.g. convert(HOURS, DEGREES) = 15
     */
    public static double convert(AngleUnit from, AngleUnit to) {
        return from == to ? 1.0 : from.degrees / to.degrees;
    }
}
