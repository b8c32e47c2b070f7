// Stand-in for the archive framework's esac.archive.absi.interfaces.ifcs.model.querytarget: a small working replacement written from its callers.
package esac.archive.absi.interfaces.ifcs.model.querytarget;

import java.io.Serializable;

import esac.archive.absi.modules.common.querybean.geometry.Angle;

/**
 * One target of a targets file: searched with a cone of the given radius. Subclasses give the
 * target as coordinates or as a name to resolve.
 */
public class QueryTargetItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Angle radii;

    /** @param radii radius of the cone searched around the target */
    public QueryTargetItem(Angle radii) {
        this.radii = radii;
    }

    /** @return radius of the cone searched around the target. */
    public Angle getRadii() {
        return radii;
    }
}
