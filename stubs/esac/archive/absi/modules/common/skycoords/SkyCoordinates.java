// Stand-in for the archive framework's esac.archive.absi.modules.common.skycoords: a small working replacement written from its callers.
package esac.archive.absi.modules.common.skycoords;

import java.io.Serializable;

/**
 * A sky position in some coordinate system, with conversions through J2000 equatorial unit
 * vectors (standard rotation matrices).
 */
public abstract class SkyCoordinates implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Longitude in {@link #getLongitudeUnit()}. */
    protected final double longitude;
    /** Latitude in degrees. */
    protected final double latitude;

    /**
     * @param longitude longitude in the system's native unit
     * @param latitude latitude in degrees
     */
    protected SkyCoordinates(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /** @return the unit of {@link #getLongitude()}: HOURS for equatorial, DEGREES otherwise. */
    protected AngleUnit getLongitudeUnit() {
        return AngleUnit.DEGREES;
    }

    /** @return the longitude in the native unit (RA hours for equatorial, degrees otherwise). */
    public double getLongitude() {
        return longitude;
    }

    /** @return the latitude in degrees. */
    public double getLatitude() {
        return latitude;
    }

    /**
     * @param unit wanted unit
     * @return the longitude in {@code unit}
     */
    public double getLongitude(AngleUnit unit) {
        return longitude * getLongitudeUnit().convert(unit);
    }

    /**
     * @param unit wanted unit
     * @return the latitude in {@code unit}
     */
    public double getLatitude(AngleUnit unit) {
        return latitude * AngleUnit.DEGREES.convert(unit);
    }

    /** @return the same position in J2000 equatorial coordinates. */
    public abstract SkyCoordinates toEquatorial();

    /** @return the position as a unit vector in J2000 equatorial axes. */
    protected abstract double[] toJ2000Vector();

    /** @return the unit vector of (lon, lat), both in degrees. */
    static double[] vector(double lonDeg, double latDeg) {
        double lon = Math.toRadians(lonDeg);
        double lat = Math.toRadians(latDeg);
        return new double[] {Math.cos(lat) * Math.cos(lon), Math.cos(lat) * Math.sin(lon), Math.sin(lat)};
    }

    /** @return {longitude in [0, 360), latitude}, degrees, of a unit vector. */
    static double[] angles(double[] v) {
        double lon = Math.toDegrees(Math.atan2(v[1], v[0]));
        if (lon < 0) {
            lon += 360.0;
        }
        if (lon >= 360.0) {
            lon -= 360.0;
        }
        double lat = Math.toDegrees(Math.asin(Math.max(-1.0, Math.min(1.0, v[2]))));
        return new double[] {lon, lat};
    }

    /** @return m · v. */
    static double[] multiply(double[][] m, double[] v) {
        double[] r = new double[3];
        for (int i = 0; i < 3; i++) {
            r[i] = m[i][0] * v[0] + m[i][1] * v[1] + m[i][2] * v[2];
        }
        return r;
    }

    /** @return transpose(m) · v (the inverse rotation). */
    static double[] multiplyTransposed(double[][] m, double[] v) {
        double[] r = new double[3];
        for (int i = 0; i < 3; i++) {
            r[i] = m[0][i] * v[0] + m[1][i] * v[1] + m[2][i] * v[2];
        }
        return r;
    }

    /** @return e.g. "Galactic[lon=..., lat=...]". */
    @Override
    public String toString() {
        return getClass().getSimpleName().replace("Coordinates", "") + "[lon=" + longitude + " " + getLongitudeUnit().name().toLowerCase()
                + ", lat=" + latitude + " degrees]";
    }
}
