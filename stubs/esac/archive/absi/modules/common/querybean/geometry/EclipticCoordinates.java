// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean.geometry: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean.geometry;

/**
 * Ecliptic coordinates (longitude, latitude), J2000.
 */
public class EclipticCoordinates extends Coordinates2D {

    private static final long serialVersionUID = 1L;

    private final Angle lon;
    private final Angle lat;

    /**
     * @param lon ecliptic longitude
     * @param lat ecliptic latitude
     */
    public EclipticCoordinates(Angle lon, Angle lat) {
        this.lon = lon;
        this.lat = lat;
    }

    /** @return the ecliptic longitude. */
    public Angle getLon() {
        return lon;
    }

    /** @return the ecliptic latitude. */
    public Angle getLat() {
        return lat;
    }

    /** @return the longitude in degrees. */
    @Override
    public double getLongitude() {
        return degrees(lon);
    }

    /** @return the latitude in degrees. */
    @Override
    public double getLatitude() {
        return degrees(lat);
    }

    /** @return e.g. "Ecliptic[lon=..., lat=...]". */
    @Override
    public String toString() {
        return "Ecliptic[lon=" + lon + ", lat=" + lat + "]";
    }
}
