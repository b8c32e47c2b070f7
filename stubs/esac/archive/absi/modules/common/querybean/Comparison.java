// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean;

/**
 * "left operator right", e.g. OBSERVATION.START_TIME >= 2010-01-01; equality uses
 * {@link ComparisonType#EQ}.
 */
public class Comparison extends Condition {

    private static final long serialVersionUID = 1L;

    private final ScalarItem leftOperand;
    private final ComparisonType comparisonType;
    private final LiteralItem rightOperand;

    /**
     * @param leftOperand the compared item (usually an AttributeItem)
     * @param comparisonType the operator
     * @param rightOperand the value compared with
     */
    public Comparison(ScalarItem leftOperand, ComparisonType comparisonType, LiteralItem rightOperand) {
        this.leftOperand = leftOperand;
        this.comparisonType = comparisonType;
        this.rightOperand = rightOperand;
    }

    /** @return the compared item. */
    public ScalarItem getLeftOperand() {
        return leftOperand;
    }

    /** @return the operator. */
    public ComparisonType getComparisonType() {
        return comparisonType;
    }

    /** @return the value compared with. */
    public LiteralItem getRightOperand() {
        return rightOperand;
    }

    /** @return e.g. "OBSERVATION.OBSERVATION_ID = '1342'". */
    @Override
    public String toString() {
        return leftOperand + " " + comparisonType + " " + Like.quote(rightOperand);
    }
}
