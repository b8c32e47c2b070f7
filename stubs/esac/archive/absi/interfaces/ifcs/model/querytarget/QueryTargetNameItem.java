// Stand-in for the archive framework's esac.archive.absi.interfaces.ifcs.model.querytarget: a small working replacement written from its callers.
package esac.archive.absi.interfaces.ifcs.model.querytarget;

import esac.archive.absi.modules.common.querybean.geometry.Angle;

/**
 * A target given by a name, resolved to coordinates by a name resolver before searching.
 */
public class QueryTargetNameItem extends QueryTargetItem {

    private static final long serialVersionUID = 1L;

    private final String targetName;

    /**
     * @param targetName the target name, e.g. "M31"
     * @param radii radius of the cone searched around it
     */
    public QueryTargetNameItem(String targetName, Angle radii) {
        super(radii);
        this.targetName = targetName;
    }

    /** @return the target name. */
    public String getTargetName() {
        return targetName;
    }

    /** @return name and radius as text. */
    @Override
    public String toString() {
        return "Target[" + targetName + ", radius=" + getRadii() + "]";
    }
}
