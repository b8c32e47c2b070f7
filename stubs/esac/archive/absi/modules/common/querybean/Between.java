// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean;

/**
 * "item BETWEEN lower AND upper" (both bounds included).
 */
public class Between extends Condition {

    private static final long serialVersionUID = 1L;

    private final ScalarItem item;
    private final LiteralItem lowerBound;
    private final LiteralItem upperBound;

    /**
     * @param item the tested item (usually an AttributeItem)
     * @param lowerBound smallest accepted value
     * @param upperBound largest accepted value
     */
    public Between(ScalarItem item, LiteralItem lowerBound, LiteralItem upperBound) {
        this.item = item;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    /** @return the tested item. */
    public ScalarItem getItem() {
        return item;
    }

    /** @return the smallest accepted value. */
    public LiteralItem getLowerBound() {
        return lowerBound;
    }

    /** @return the largest accepted value. */
    public LiteralItem getUpperBound() {
        return upperBound;
    }

    /** @return e.g. "OBSERVATION.OD_NUMBER BETWEEN 100 AND 200". */
    @Override
    public String toString() {
        return item + " BETWEEN " + Like.quote(lowerBound) + " AND " + Like.quote(upperBound);
    }
}
