// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;

/**
 * A constant value of a given {@link LiteralType}. Equal when value and type are equal; prints as
 * its value.
 */
public class LiteralItem implements ScalarItem {

    private static final long serialVersionUID = 1L;

    private final Object literal;
    private final LiteralType literalType;

    /**
     * @param literal the value; must be an instance of the type's value class (String for STRING,
     *            Double for DOUBLE, java.util.Date for DATE, ...)
     * @param literalType its type
     * @throws InvalidLiteralItemException when value and type disagree (or either is null)
     */
    public LiteralItem(Object literal, LiteralType literalType) throws InvalidLiteralItemException {
        if (literalType == null || !literalType.accepts(literal)) {
            throw new InvalidLiteralItemException("Value [" + literal + "]"
                    + (literal == null ? "" : " of class " + literal.getClass().getName())
                    + " is not of literal type " + literalType);
        }
        this.literal = literal;
        this.literalType = literalType;
    }

    /** @return the value. */
    public Object getLiteral() {
        return literal;
    }

    /** @return true for a literal with an equal value and the same type. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LiteralItem)) {
            return false;
        }
        LiteralItem other = (LiteralItem) o;
        return literalType == other.literalType && literal.equals(other.literal);
    }

    /** @return hash of value and type. */
    @Override
    public int hashCode() {
        return Objects.hash(literal, literalType);
    }

    /** @return the value as text (dates as yyyy-MM-dd HH:mm:ss). */
    @Override
    public String toString() {
        if (literal instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) literal);
        }
        return String.valueOf(literal);
    }
}
