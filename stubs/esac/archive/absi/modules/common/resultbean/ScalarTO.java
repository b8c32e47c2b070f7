// Stand-in for the archive framework's esac.archive.absi.modules.common.resultbean: a small working replacement written from its callers.
package esac.archive.absi.modules.common.resultbean;

import java.util.Objects;

/**
 * A single value with its type: a result row of a one-column query (e.g. the distinct values of a
 * combo pre-load query) or a child value of a row.
 */
public class ScalarTO extends ResultBeanItem {

    private static final long serialVersionUID = 1L;

    private final Object value;
    private final Object type;

    /**
     * @param value the value
     * @param type its type (e.g. a LiteralType or the selection item it belongs to)
     */
    public ScalarTO(Object value, Object type) {
        this.value = value;
        this.type = type;
    }

    /** @return the value. */
    public Object getValue() {
        return value;
    }

    /** @return the value's type. */
    public Object getType() {
        return type;
    }

    /** @return true for equal value and type. */
    @Override
    public boolean equals(Object o) {
        return o instanceof ScalarTO && Objects.equals(value, ((ScalarTO) o).value) && Objects.equals(type, ((ScalarTO) o).type);
    }

    /** @return hash of value and type. */
    @Override
    public int hashCode() {
        return Objects.hash(value, type);
    }

    /** @return the value as text. */
    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
