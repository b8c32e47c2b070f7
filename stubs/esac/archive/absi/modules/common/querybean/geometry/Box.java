// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean.geometry: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean.geometry;

/**
 * A coordinate box given by its south-west and north-east corners.
 */
public class Box implements IShape {

    private static final long serialVersionUID = 1L;

    private final Coordinates2D southWest;
    private final Coordinates2D northEast;

    /**
     * @param southWest corner with the smallest longitude and latitude
     * @param northEast corner with the largest longitude and latitude
     */
    public Box(Coordinates2D southWest, Coordinates2D northEast) {
        this.southWest = southWest;
        this.northEast = northEast;
    }

    /** @return the south-west corner. */
    public Coordinates2D getSouthWest() {
        return southWest;
    }

    /** @return the north-east corner. */
    public Coordinates2D getNorthEast() {
        return northEast;
    }

    /** @return e.g. "Box[sw=..., ne=...]". */
    @Override
    public String toString() {
        return "Box[sw=" + southWest + ", ne=" + northEast + "]";
    }
}
