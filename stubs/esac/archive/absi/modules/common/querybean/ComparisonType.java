// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean;

import java.io.Serializable;

/**
 * A comparison operator: "=", "!=", "<", ">", "<=", ">=". Equal when the tokens are equal.
 */
public class ComparisonType implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Equal to. */
    public static final ComparisonType EQ = new ComparisonType("=");
    /** Less than or equal to. */
    public static final ComparisonType LE = new ComparisonType("<=");
    /** Greater than or equal to. */
    public static final ComparisonType GE = new ComparisonType(">=");

    private final String operator;

    /**
     * @param operator one of "=", "!=" (or "<>"), "<", ">", "<=", ">="
     * @throws IllegalArgumentException for any other token
     */
    public ComparisonType(String operator) {
        String op = operator == null ? "" : operator.trim();
        if ("<>".equals(op)) {
            op = "!=";
        }
        if (!op.equals("=") && !op.equals("!=") && !op.equals("<") && !op.equals(">") && !op.equals("<=")
                && !op.equals(">=")) {
            throw new IllegalArgumentException("Unknown comparison operator: " + operator);
        }
        this.operator = op;
    }

    /**
     * @param comparison result of left.compareTo(right)
     * @return whether "left operator right" holds
     */
    public boolean matches(int comparison) {
        switch (operator) {
            case "=":
                return comparison == 0;
            case "!=":
                return comparison != 0;
            case "<":
                return comparison < 0;
            case ">":
                return comparison > 0;
            case "<=":
                return comparison <= 0;
            default:
                return comparison >= 0;
        }
    }

    /** @return true for the same operator token. */
    @Override
    public boolean equals(Object o) {
        return o instanceof ComparisonType && operator.equals(((ComparisonType) o).operator);
    }

    /** @return hash of the token. */
    @Override
    public int hashCode() {
        return operator.hashCode();
    }

    /** @return the token. */
    @Override
    public String toString() {
        return operator;
    }
}
