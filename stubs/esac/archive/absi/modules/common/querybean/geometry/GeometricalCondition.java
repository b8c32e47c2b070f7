// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean.geometry: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean.geometry;

import esac.archive.absi.modules.common.querybean.Condition;
import esac.archive.absi.modules.common.querybean.EntityItem;

/**
 * "shape OPERATOR entity", e.g. a cone OVERLAPS the observations.
 */
public class GeometricalCondition extends Condition {

    private static final long serialVersionUID = 1L;

    private IShape leftOperand;
    private GeometricalOperator operator;
    private EntityItem rightOperand;

    /** Creates an empty condition (set operands and operator afterwards). */
    public GeometricalCondition() {
    }

    /** @return the shape (Circle or Box). */
    public IShape getLeftOperand() {
        return leftOperand;
    }

    /** @param leftOperand the shape (Circle or Box) */
    public void setLeftOperand(IShape leftOperand) {
        this.leftOperand = leftOperand;
    }

    /** @return the operator. */
    public GeometricalOperator getOperator() {
        return operator;
    }

    /** @param operator the operator */
    public void setOperator(GeometricalOperator operator) {
        this.operator = operator;
    }

    /** @return the entity whose rows are tested. */
    public EntityItem getRightOperand() {
        return rightOperand;
    }

    /** @param rightOperand the entity whose rows are tested */
    public void setRightOperand(EntityItem rightOperand) {
        this.rightOperand = rightOperand;
    }

    /** @return e.g. "Circle[...] OVERLAPS Entity[OBSERVATION]". */
    @Override
    public String toString() {
        return leftOperand + " " + operator + " " + rightOperand;
    }
}
