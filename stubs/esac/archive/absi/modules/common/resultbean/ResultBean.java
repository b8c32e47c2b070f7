// Stand-in for the archive framework's esac.archive.absi.modules.common.resultbean: a small working replacement written from its callers.
package esac.archive.absi.modules.common.resultbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of query results: rows ({@link ResultBeanItem}s) and where the page sits. Also iterable
 * with {@link #hasNextItem()} / {@link #nextItem()}.
 */
public class ResultBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<ResultBeanItem> resultBeanItems = new ArrayList<ResultBeanItem>();
    private PaginationRB paginationRB;
    /** Index of the next row returned by {@link #nextItem()}. */
    private int cursor;

    /** Creates an empty result. */
    public ResultBean() {
    }

    /** @param item a row to append */
    public void addItem(ResultBeanItem item) {
        resultBeanItems.add(item);
    }

    /** @return the rows, live list. */
    public List<ResultBeanItem> getResultBeanItems() {
        return resultBeanItems;
    }

    /** @return the number of rows. */
    public int size() {
        return resultBeanItems.size();
    }

    /** @return whether {@link #nextItem()} has a row left. */
    public boolean hasNextItem() {
        return cursor < resultBeanItems.size();
    }

    /** @return the next row (first call: the first row). */
    public Object nextItem() {
        return resultBeanItems.get(cursor++);
    }

    /** @return where this page sits, or null when unknown. */
    public PaginationRB getPaginationRB() {
        return paginationRB;
    }

    /** @param paginationRB where this page sits */
    public void setPaginationRB(PaginationRB paginationRB) {
        this.paginationRB = paginationRB;
    }

    /** @return row count and pagination. */
    @Override
    public String toString() {
        return "ResultBean[" + size() + " items" + (paginationRB == null ? "" : ", " + paginationRB) + "]";
    }
}
