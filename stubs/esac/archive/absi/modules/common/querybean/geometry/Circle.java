// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean.geometry: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean.geometry;

/**
 * A cone: centre and radius.
 */
public class Circle implements IShape {

    private static final long serialVersionUID = 1L;

    private Coordinates2D centre;
    private Angle radii;

    /** Creates a circle without centre and radius. */
    public Circle() {
    }

    /**
     * @param centre the centre
     * @param radii the radius
     */
    public Circle(Coordinates2D centre, Angle radii) {
        this.centre = centre;
        this.radii = radii;
    }

    /** @return the centre (null when not set). */
    public Coordinates2D getCentre() {
        return centre;
    }

    /** @param centre the centre */
    public void setCentre(Coordinates2D centre) {
        this.centre = centre;
    }

    /** @return the radius. */
    public Angle getRadii() {
        return radii;
    }

    /** @param radii the radius */
    public void setRadii(Angle radii) {
        this.radii = radii;
    }

    /** @return e.g. "Circle[centre=..., radius=5.0 arcminutes]". */
    @Override
    public String toString() {
        return "Circle[centre=" + centre + ", radius=" + radii + "]";
    }
}
