// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean;

/**
 * A name given to a selected column (e.g. "Distance" for the DISTANCE function), usable as an
 * order key. Equal when the names are equal; prints as the name.
 */
public class AliasItem implements ScalarItem {

    private static final long serialVersionUID = 1L;

    private final String alias;

    /** @param alias the column name */
    public AliasItem(String alias) {
        this.alias = alias;
    }

    /** @return true for an alias with the same name. */
    @Override
    public boolean equals(Object o) {
        return o instanceof AliasItem && String.valueOf(alias).equals(String.valueOf(((AliasItem) o).alias));
    }

    /** @return hash of the name. */
    @Override
    public int hashCode() {
        return String.valueOf(alias).hashCode();
    }

    /** @return the name. */
    @Override
    public String toString() {
        return alias;
    }
}
