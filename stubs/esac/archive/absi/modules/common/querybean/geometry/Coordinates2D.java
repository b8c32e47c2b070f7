// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean.geometry: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean.geometry;

import java.io.Serializable;

/**
 * A position on the sky in some coordinate system.
 */
public abstract class Coordinates2D implements Serializable {

    private static final long serialVersionUID = 1L;

    /** @return the longitude (RA, l or ecliptic longitude) in degrees. */
    public abstract double getLongitude();

    /** @return the latitude (Dec, b or ecliptic latitude) in degrees. */
    public abstract double getLatitude();

    /** @return degrees of an angle, NaN for a missing one. */
    static double degrees(Angle angle) {
        return angle == null ? Double.NaN : angle.getValue(AngleUnit.DEGREES);
    }
}
