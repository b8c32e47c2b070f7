// Stand-in for the archive framework's esac.archive.absi.modules.common.retrievalbean: a small working replacement written from its callers.
package esac.archive.absi.modules.common.retrievalbean;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * One thing to retrieve, described by key → value pairs (e.g. "OBSERVATION.OBSERVATION_OID" →
 * Integer, "RetrievalType" → "OBSERVATION", "PRODUCT_LEVEL" → Vector of levels). Equal when the
 * tables are equal.
 */
public class RetrievalElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Hashtable hashtable;

    /** @param hashtable the key → value pairs (kept, not copied) */
    public RetrievalElement(Hashtable hashtable) {
        this.hashtable = hashtable;
    }

    /** @return the key → value pairs (live). */
    public Hashtable getHashtable() {
        return hashtable;
    }

    /**
     * @param key the key
     * @param value its value (non-null)
     */
    public void setValue(String key, Object value) {
        hashtable.put(key, value);
    }

    /** @return true for an element with equal pairs. */
    @Override
    public boolean equals(Object o) {
        return o instanceof RetrievalElement && hashtable.equals(((RetrievalElement) o).hashtable);
    }

    /** @return hash of the pairs. */
    @Override
    public int hashCode() {
        return hashtable.hashCode();
    }

    /** @return the pairs as text. */
    @Override
    public String toString() {
        return "RetrievalElement" + hashtable;
    }
}
