// Stand-in for the archive framework's esac.archive.absi.interfaces.ifcs.model.querytarget: a small working replacement written from its callers.
package esac.archive.absi.interfaces.ifcs.model.querytarget;

import esac.archive.absi.modules.common.querybean.geometry.Angle;
import esac.archive.absi.modules.common.querybean.geometry.Coordinates2D;

/**
 * A target given by its coordinates.
 */
public class QueryTargetCoordinatesItem extends QueryTargetItem {

    private static final long serialVersionUID = 1L;

    private final Coordinates2D targetCoordinates;

    /**
     * @param targetCoordinates the target position
     * @param radii radius of the cone searched around it
     */
    public QueryTargetCoordinatesItem(Coordinates2D targetCoordinates, Angle radii) {
        super(radii);
        this.targetCoordinates = targetCoordinates;
    }

    /** @return the target position. */
    public Coordinates2D getTargetCoordinates() {
        return targetCoordinates;
    }

    /** @return position and radius as text. */
    @Override
    public String toString() {
        return "Target[" + targetCoordinates + ", radius=" + getRadii() + "]";
    }
}
