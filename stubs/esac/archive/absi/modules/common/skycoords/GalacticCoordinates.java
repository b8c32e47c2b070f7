// Stand-in for the archive framework's esac.archive.absi.modules.common.skycoords: a small working replacement written from its callers.
package esac.archive.absi.modules.common.skycoords;

/**
 * Galactic coordinates (l, b) in degrees.
 */
public class GalacticCoordinates extends SkyCoordinates {

    private static final long serialVersionUID = 1L;

    /**
     * @param lonDegrees galactic longitude l in degrees
     * @param latDegrees galactic latitude b in degrees
     */
    public GalacticCoordinates(double lonDegrees, double latDegrees) {
        super(lonDegrees, latDegrees);
    }

    /** @return the J2000 equatorial unit vector (inverse galactic rotation). */
    @Override
    protected double[] toJ2000Vector() {
        return multiplyTransposed(EquatorialCoordinates.GALACTIC, vector(longitude, latitude));
    }

    /** @return the position in J2000 equatorial coordinates (RA hours, Dec degrees). */
    @Override
    public SkyCoordinates toEquatorial() {
        return EquatorialCoordinates.fromJ2000Vector(toJ2000Vector());
    }
}
