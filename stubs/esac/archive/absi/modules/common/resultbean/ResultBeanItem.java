// Stand-in for the archive framework's esac.archive.absi.modules.common.resultbean: a small working replacement written from its callers.
package esac.archive.absi.modules.common.resultbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One result row: a map selection item → value, in selection order (the EntityItem key first),
 * plus optional child values ({@link ScalarTO}). Transfer objects such as ObservationTO extend it.
 */
public class ResultBeanItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<Object, Object> attributes = new LinkedHashMap<Object, Object>();
    private final List<ScalarTO> children = new ArrayList<ScalarTO>();

    /** Creates an empty row. */
    public ResultBeanItem() {
    }

    /**
     * @param key the selection item (looked up by equals)
     * @return its value in this row, or null
     */
    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    /**
     * @param key the selection item
     * @param value its value in this row
     */
    public void setAttribute(Object key, Object value) {
        attributes.put(key, value);
    }

    /** @return the row's values keyed by selection item, in insertion order (live map). */
    public Map getAttributes() {
        return attributes;
    }

    /** @return the row's child values ({@link ScalarTO}s), live list. */
    public List getChildren() {
        return children;
    }

    /** @return true for a row of the same class with equal attributes and children. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        ResultBeanItem other = (ResultBeanItem) o;
        return attributes.equals(other.attributes) && children.equals(other.children);
    }

    /** @return hash of attributes and children. */
    @Override
    public int hashCode() {
        return 31 * attributes.hashCode() + children.hashCode();
    }

    /** @return the attribute map as text. */
    @Override
    public String toString() {
        return getClass().getSimpleName() + attributes + (children.isEmpty() ? "" : children.toString());
    }
}
