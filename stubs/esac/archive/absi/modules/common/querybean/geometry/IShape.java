// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean.geometry: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean.geometry;

import java.io.Serializable;

/**
 * A sky region used as left operand of a {@link GeometricalCondition}: {@link Circle} or {@link Box}.
 */
public interface IShape extends Serializable {
}
