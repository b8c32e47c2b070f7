// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean;

import java.io.Serializable;

/**
 * One ORDER BY term: an item (AttributeItem, or AliasItem such as "Distance") and a direction.
 */
public class OrderBy implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ScalarItem item;
    private final boolean ascending;

    /**
     * @param item the sort key (AttributeItem or AliasItem)
     * @param ascending true for ascending order
     */
    public OrderBy(ScalarItem item, boolean ascending) {
        this.item = item;
        this.ascending = ascending;
    }

    /** @return the sort key. */
    public ScalarItem getItem() {
        return item;
    }

    /** @return true for ascending order. */
    public boolean isAscending() {
        return ascending;
    }

    /** @return e.g. "OBSERVATION.START_TIME ASC" or "Distance DESC". */
    @Override
    public String toString() {
        return item + (ascending ? " ASC" : " DESC");
    }
}
