// Stand-in for the archive framework's esac.archive.absi.modules.common.skycoords: a small working replacement written from its callers.
package esac.archive.absi.modules.common.skycoords;

/**
 * Ecliptic coordinates (longitude, latitude) in degrees, mean ecliptic and equinox of J2000.
 */
public class EclipticCoordinates extends SkyCoordinates {

    private static final long serialVersionUID = 1L;

    /** Mean obliquity of the ecliptic at J2000 (IAU 1976), radians. */
    private static final double OBLIQUITY = Math.toRadians(23.0 + 26.0 / 60.0 + 21.448 / 3600.0);

    /**
     * @param lonDegrees ecliptic longitude in degrees
     * @param latDegrees ecliptic latitude in degrees
     */
    public EclipticCoordinates(double lonDegrees, double latDegrees) {
        super(lonDegrees, latDegrees);
    }

    /** @return the J2000 equatorial unit vector (rotation by the obliquity about the x axis). */
    @Override
    protected double[] toJ2000Vector() {
        double[] e = vector(longitude, latitude);
        double c = Math.cos(OBLIQUITY);
        double s = Math.sin(OBLIQUITY);
        return new double[] {e[0], c * e[1] - s * e[2], s * e[1] + c * e[2]};
    }

    /** @return the position in J2000 equatorial coordinates (RA hours, Dec degrees). */
    @Override
    public SkyCoordinates toEquatorial() {
        return EquatorialCoordinates.fromJ2000Vector(toJ2000Vector());
    }
}
