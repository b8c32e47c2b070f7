// Stand-in for the archive framework's esac.archive.absi.interfaces.common.entitymodel: a small working replacement written from its callers.
package esac.archive.absi.interfaces.common.entitymodel;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Type of a literal value or of an attribute's values, with the Java class that holds it.
 */
public enum LiteralType {
    /** java.math.BigDecimal values. */
    BIGDECIMAL(BigDecimal.class),
    /** Boolean values. */
    BOOLEAN(Boolean.class),
    /** java.util.Date values. */
    DATE(Date.class),
    /** Double values. */
    DOUBLE(Double.class),
    /** Float values. */
    FLOAT(Float.class),
    /** Integer values. */
    INTEGER(Integer.class),
    /** Long values. */
    LONG(Long.class),
    /** String values. */
    STRING(String.class);

    /** Date patterns tried, in order, by {@link #parse(String)}. */
    private static final String[] DATE_PATTERNS = {
        "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy"
    };

    private final Class<?> valueClass;

    LiteralType(Class<?> valueClass) {
        this.valueClass = valueClass;
    }

    /** @return true when value is a non-null instance of this type's value class. */
    public boolean accepts(Object value) {
        return valueClass.isInstance(value);
    }

    /**
     * Parses text into a value of this type (trimmed; dates as yyyy-MM-dd[ HH:mm:ss] or dd/MM/yyyy).
     *
     * @throws IllegalArgumentException when the text does not hold a value of this type
     */
    public Object parse(String text) {
        String s = text.trim();
        switch (this) {
            case STRING:
                return text;
            case BIGDECIMAL:
                return new BigDecimal(s);
            case BOOLEAN:
                if (!"true".equalsIgnoreCase(s) && !"false".equalsIgnoreCase(s)) {
                    throw new IllegalArgumentException("Not a boolean: " + text);
                }
                return Boolean.valueOf(s);
            case DOUBLE:
                return Double.valueOf(s);
            case FLOAT:
                return Float.valueOf(s);
            case INTEGER:
                return Integer.valueOf(s);
            case LONG:
                return Long.valueOf(s);
            case DATE:
                for (String pattern : DATE_PATTERNS) {
                    SimpleDateFormat format = new SimpleDateFormat(pattern);
                    format.setLenient(false);
                    try {
                        return format.parse(s);
                    } catch (ParseException e) {
                        // try the next pattern
                    }
                }
                throw new IllegalArgumentException("Not a date: " + text);
            default:
                throw new IllegalArgumentException("Unknown type " + this);
        }
    }
}
