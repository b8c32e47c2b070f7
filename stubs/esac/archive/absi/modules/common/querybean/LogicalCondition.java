// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * AND or OR of sub-conditions.
 */
public class LogicalCondition extends Condition {

    private static final long serialVersionUID = 1L;

    private final boolean and;
    private final List<Condition> operands;

    /**
     * @param and true for AND, false for OR
     * @param operands the sub-conditions (copied)
     */
    public LogicalCondition(boolean and, List<Condition> operands) {
        this.and = and;
        this.operands = Collections.unmodifiableList(new ArrayList<Condition>(operands));
    }

    /**
     * @param and true for AND, false for OR
     * @param operands the sub-conditions
     */
    public LogicalCondition(boolean and, Condition... operands) {
        this(and, Arrays.asList(operands));
    }

    /** @return true for AND, false for OR. */
    public boolean isAnd() {
        return and;
    }

    /** @return the sub-conditions, unmodifiable. */
    public List<Condition> getOperands() {
        return operands;
    }

    /** @return e.g. "(A AND B)". */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < operands.size(); i++) {
            if (i > 0) {
                sb.append(and ? " AND " : " OR ");
            }
            sb.append(operands.get(i));
        }
        return sb.append(')').toString();
    }
}
