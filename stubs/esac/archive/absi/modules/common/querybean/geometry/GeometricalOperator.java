// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean.geometry: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean.geometry;

import java.io.Serializable;

/**
 * Relation between a shape and the entity's footprint: OVERLAPS or CONTAINS.
 */
public final class GeometricalOperator implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The shape and the observation overlap (position inside the shape). */
    public static final GeometricalOperator OVERLAPS = new GeometricalOperator("Overlaps");

    /** The shape contains the observation (for a position, the same as OVERLAPS). */
    public static final GeometricalOperator CONTAINS = new GeometricalOperator("Contains");

    private final String operatorId;

    private GeometricalOperator(String operatorId) {
        this.operatorId = operatorId;
    }

    /** @return the operator name, "Overlaps" or "Contains". */
    public String getOperatorId() {
        return operatorId;
    }

    /** @return true for an operator with the same id (also after deserialisation). */
    @Override
    public boolean equals(Object o) {
        return o instanceof GeometricalOperator && operatorId.equals(((GeometricalOperator) o).operatorId);
    }

    /** @return hash of the id. */
    @Override
    public int hashCode() {
        return operatorId.hashCode();
    }

    /** @return the id in upper case, e.g. "OVERLAPS". */
    @Override
    public String toString() {
        return operatorId.toUpperCase();
    }
}
