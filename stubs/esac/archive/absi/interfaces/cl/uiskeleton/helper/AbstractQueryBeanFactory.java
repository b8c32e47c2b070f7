// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.helper: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.helper;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.modules.common.querybean.AttributeItem;
import esac.archive.absi.modules.common.querybean.Between;
import esac.archive.absi.modules.common.querybean.Comparison;
import esac.archive.absi.modules.common.querybean.ComparisonType;
import esac.archive.absi.modules.common.querybean.Condition;
import esac.archive.absi.modules.common.querybean.LiteralItem;
import esac.archive.absi.modules.common.querybean.LogicalCondition;
import esac.archive.absi.modules.common.querybean.OrderBy;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;

import java.text.Format;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers to build query-bean pieces (literals, conditions, order terms); the archive's own
 * query bean factory extends this class and adds its specific queries.
 */
public abstract class AbstractQueryBeanFactory {

    /** Creates the factory (only subclasses exist; all helpers are static). */
    public AbstractQueryBeanFactory() {
    }

    /**
     * Joins two conditions into a new AND / OR node; the inputs are not modified.
     *
     * @param first a condition, or null
     * @param second a condition, or null
     * @param and true for AND, false for OR
     * @return the other one when one is null, null when both are, else a new node
     */
    public static Condition convertConditionListToCondition(Condition first, Condition second, boolean and) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        return new LogicalCondition(and, first, second);
    }

    /**
     * Joins a list of conditions into one AND / OR node; null entries are skipped.
     *
     * @param conditions the conditions (the list itself may be null)
     * @param and true for AND, false for OR
     * @return null when nothing is left, the condition itself when only one is, else a new node
     */
    public static Condition convertConditionListToCondition(List<Condition> conditions, boolean and) {
        List<Condition> operands = new ArrayList<Condition>();
        if (conditions != null) {
            for (Condition condition : conditions) {
                if (condition != null) {
                    operands.add(condition);
                }
            }
        }
        if (operands.isEmpty()) {
            return null;
        }
        if (operands.size() == 1) {
            return operands.get(0);
        }
        return new LogicalCondition(and, operands);
    }

    /**
     * @param attribute the attribute compared
     * @param lower lower bound (inclusive)
     * @param upper upper bound (inclusive)
     * @return the condition lower &lt;= attribute &lt;= upper
     */
    public static Condition createBetweenCondition(Attribute attribute, LiteralItem lower, LiteralItem upper) {
        return new Between(new AttributeItem(attribute), lower, upper);
    }

    /**
     * @param attribute the attribute compared (left operand)
     * @param type the comparison operator
     * @param literal the right operand
     * @return the condition "attribute type literal"
     */
    public static Condition createComparisonCondition(Attribute attribute, ComparisonType type, LiteralItem literal) {
        return new Comparison(new AttributeItem(attribute), type, literal);
    }

    /**
     * @param attribute the attribute compared
     * @param literal the value it must equal
     * @return the condition attribute = literal
     */
    public static Condition createEqCondition(Attribute attribute, LiteralItem literal) {
        return createComparisonCondition(attribute, ComparisonType.EQ, literal);
    }

    /**
     * @param attribute the attribute compared (an AttributeItem is accepted too)
     * @param value the value as text, parsed into the attribute's literal type
     * @return the condition attribute = value
     * @throws InvalidLiteralItemException when value cannot be read as the attribute's type
     */
    public static Condition createEqCondition(Attribute attribute, String value) throws InvalidLiteralItemException {
        return createEqCondition(attribute, createLiteralItem(attribute.getLiteralType(), value, null));
    }

    /**
     * @param type the literal type
     * @param value the value; used as it is when it already has the type's class, otherwise its
     *            text is parsed into the type (e.g. an Integer for a DOUBLE field)
     * @return the literal
     * @throws InvalidLiteralItemException when the value cannot be turned into the type
     */
    public static LiteralItem createLiteralItem(LiteralType type, Object value) throws InvalidLiteralItemException {
        if (value == null || type == null || type.accepts(value)) {
            return new LiteralItem(value, type);
        }
        return createLiteralItem(type, value.toString(), null);
    }

    /**
     * @param type the literal type
     * @param text the value as text
     * @param converter a {@link java.text.Format} that parses the text, or null to parse it
     *            according to the type (numbers, booleans, dates as yyyy-MM-dd[ HH:mm:ss] or
     *            dd/MM/yyyy)
     * @return the literal
     * @throws InvalidLiteralItemException when the text does not hold a value of the type
     */
    public static LiteralItem createLiteralItem(LiteralType type, String text, Object converter)
        throws InvalidLiteralItemException {
        Object value;
        try {
            if (converter instanceof Format) {
                value = ((Format) converter).parseObject(text.trim());
            } else {
                value = type.parse(text);
            }
        } catch (ParseException e) {
            throw new InvalidLiteralItemException("[" + text + "] is not a valid " + type, e);
        } catch (IllegalArgumentException e) {
            throw new InvalidLiteralItemException("[" + text + "] is not a valid " + type, e);
        }
        return new LiteralItem(value, type);
    }

    /**
     * @param text the value
     * @return a STRING literal holding text
     * @throws InvalidLiteralItemException when text is null
     */
    public static LiteralItem createLiteralItem(String text) throws InvalidLiteralItemException {
        return new LiteralItem(text, LiteralType.STRING);
    }

    /**
     * @param item the sort key
     * @param ascending TRUE for ascending order, anything else for descending
     * @return the order term
     */
    public static OrderBy createOrderByItem(AttributeItem item, Boolean ascending) {
        return new OrderBy(item, Boolean.TRUE.equals(ascending));
    }
}
