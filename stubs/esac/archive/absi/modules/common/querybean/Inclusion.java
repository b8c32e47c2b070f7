// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * "item IN (v1, v2, ...)"; with no values nothing matches.
 */
public class Inclusion extends Condition {

    private static final long serialVersionUID = 1L;

    private final ScalarItem item;
    private final List<LiteralItem> values;

    /**
     * @param item the tested item (usually an AttributeItem)
     * @param values the accepted values
     */
    public Inclusion(ScalarItem item, LiteralItem[] values) {
        this.item = item;
        this.values = Collections.unmodifiableList(new ArrayList<LiteralItem>(Arrays.asList(values)));
    }

    /** @return the tested item. */
    public ScalarItem getItem() {
        return item;
    }

    /** @return the accepted values, unmodifiable. */
    public List<LiteralItem> getValues() {
        return values;
    }

    /** @return e.g. "OBSERVATION.OBSERVATION_ID IN ('1', '2')". */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder().append(item).append(" IN (");
        for (int i = 0; i < values.size(); i++) {
            sb.append(i > 0 ? ", " : "").append(Like.quote(values.get(i)));
        }
        return sb.append(')').toString();
    }
}
