// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean.geometry: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean.geometry;

/**
 * Galactic coordinates (l, b).
 */
public class GalacticCoordinates extends Coordinates2D {

    private static final long serialVersionUID = 1L;

    private final Angle l;
    private final Angle b;

    /**
     * @param l galactic longitude
     * @param b galactic latitude
     */
    public GalacticCoordinates(Angle l, Angle b) {
        this.l = l;
        this.b = b;
    }

    /** @return the galactic longitude. */
    public Angle getL() {
        return l;
    }

    /** @return the galactic latitude. */
    public Angle getB() {
        return b;
    }

    /** @return l in degrees. */
    @Override
    public double getLongitude() {
        return degrees(l);
    }

    /** @return b in degrees. */
    @Override
    public double getLatitude() {
        return degrees(b);
    }

    /** @return e.g. "Galactic[l=..., b=...]". */
    @Override
    public String toString() {
        return "Galactic[l=" + l + ", b=" + b + "]";
    }
}
