// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import esac.archive.absi.interfaces.common.entitymodel.IFunction;

/**
 * A server function applied to operands, e.g. HAS_ACCESS('guest') or DISTANCE(83.6, 22.0), with an
 * optional alias naming the result column. Prints as "NAME(op1, op2)[ AS alias]"; the text never
 * contains the entity name.
 */
public class FunctionItem implements ScalarItem {

    private static final long serialVersionUID = 1L;

    private final IFunction function;
    private final List<SelectionItem> operands;
    private AliasItem alias;

    /**
     * @param function the function
     * @param operands its operands, in order (null = none)
     */
    public FunctionItem(IFunction function, SelectionItem[] operands) {
        this.function = function;
        this.operands = operands == null ? new ArrayList<SelectionItem>() : new ArrayList<SelectionItem>(Arrays.asList(operands));
    }

    /** @return the function. */
    public IFunction getFunction() {
        return function;
    }

    /** @return the operands ({@link SelectionItem}s), in order. */
    public List getOperands() {
        return operands;
    }

    /** @return the alias of the result column, or null. */
    public AliasItem getAlias() {
        return alias;
    }

    /** @param alias the alias of the result column */
    public void setAlias(AliasItem alias) {
        this.alias = alias;
    }

    /** @return true for the same function with equal operands. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FunctionItem)) {
            return false;
        }
        FunctionItem other = (FunctionItem) o;
        return Objects.equals(function, other.function) && operands.equals(other.operands);
    }

    /** @return hash of function and operands. */
    @Override
    public int hashCode() {
        return Objects.hash(function, operands);
    }

    /** @return e.g. "DISTANCE(83.6, 22.0) AS Distance". */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(function == null ? "null" : function.getFunctionName()).append('(');
        for (int i = 0; i < operands.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            Object op = operands.get(i);
            boolean quote = op instanceof LiteralItem && ((LiteralItem) op).getLiteral() instanceof String;
            sb.append(quote ? "'" + op + "'" : String.valueOf(op));
        }
        sb.append(')');
        if (alias != null) {
            sb.append(" AS ").append(alias);
        }
        return sb.toString();
    }
}
