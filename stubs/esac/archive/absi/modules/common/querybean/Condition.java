// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean;

import java.io.Serializable;

/**
 * A search filter node. Concrete conditions (all Serializable, immutable after construction, with
 * plain getters so a server can walk and evaluate the tree):
 * <ul>
 * <li>{@link LogicalCondition}{@code (boolean and, List<Condition> operands)} /
 * {@code (boolean and, Condition... operands)}: AND (and=true) or OR of the operands —
 * {@code isAnd()}, {@code getOperands()} (List&lt;Condition&gt;).</li>
 * <li>{@link Comparison}{@code (ScalarItem left, ComparisonType type, LiteralItem right)}: left op
 * right, equality is {@code ComparisonType.EQ} — {@code getLeftOperand()},
 * {@code getComparisonType()}, {@code getRightOperand()}; {@code ComparisonType.matches(int)} turns
 * a compareTo result into the outcome.</li>
 * <li>{@link Between}{@code (ScalarItem item, LiteralItem lower, LiteralItem upper)}: lower &lt;=
 * item &lt;= upper — {@code getItem()}, {@code getLowerBound()}, {@code getUpperBound()}.</li>
 * <li>{@link Like}{@code (AttributeItem item, LiteralItem pattern)}: SQL LIKE with % and _ —
 * {@code getItem()}, {@code matches(Object value)}.</li>
 * <li>{@link Inclusion}{@code (ScalarItem item, LiteralItem[] values)}: SQL IN —
 * {@code getItem()}, {@code getValues()} (List&lt;LiteralItem&gt;).</li>
 * <li>{@code geometry.GeometricalCondition()} + setters: shape OVERLAPS entity —
 * {@code getLeftOperand()} (Circle / Box), {@code getOperator()}, {@code getRightOperand()}
 * (EntityItem).</li>
 * </ul>
 * Operands that are attributes are {@link AttributeItem}s ({@code getCompleteName()} =
 * "ENTITY.ATTRIBUTE"); literal values are {@link LiteralItem#getLiteral()} typed by their
 * LiteralType. Every condition prints readably via toString.
 */
public abstract class Condition implements Serializable {

    private static final long serialVersionUID = 1L;
}
