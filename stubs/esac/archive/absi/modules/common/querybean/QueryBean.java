// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A query as the client sends it to the archive server: what to select, the search filter (a tree
 * of {@link Condition}s, null = everything), the sort order and the requested page.
 */
public class QueryBean implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    private List<SelectionItem> selectionItems = new ArrayList<SelectionItem>();
    private Condition searchFilter;
    private List<OrderBy> orderByList = new ArrayList<OrderBy>();
    private PaginationQB paginationQB;

    /** Creates an empty query (nothing selected, no filter, no order, no pagination). */
    public QueryBean() {
    }

    /** @return the selected items ({@link SelectionItem}s), in order; never null. */
    public List getSelectionItems() {
        return selectionItems;
    }

    /** @param items the selected items, in order (null = none) */
    public void setSelectionItems(SelectionItem[] items) {
        this.selectionItems = items == null ? new ArrayList<SelectionItem>() : new ArrayList<SelectionItem>(Arrays.asList(items));
    }

    /** @return the search filter, or null for no filter. */
    public Condition getSearchFilter() {
        return searchFilter;
    }

    /** @param searchFilter the search filter, or null for no filter */
    public void setSearchFilter(Condition searchFilter) {
        this.searchFilter = searchFilter;
    }

    /** @return the {@link OrderBy} terms, most significant first; never null. */
    public List getOrderByList() {
        return orderByList;
    }

    /** @param orderBy the {@link OrderBy} terms (null entries and a null list are dropped) */
    public void setOrderByList(List orderBy) {
        List<OrderBy> list = new ArrayList<OrderBy>();
        if (orderBy != null) {
            for (Object o : orderBy) {
                if (o != null) {
                    list.add((OrderBy) o);
                }
            }
        }
        this.orderByList = list;
    }

    /** @param orderBy the order terms (null entries and a null array are dropped) */
    public void setOrderByList(OrderBy[] orderBy) {
        setOrderByList(orderBy == null ? null : Arrays.asList(orderBy));
    }

    /** @return the requested page, or null for all rows. */
    public PaginationQB getPaginationQB() {
        return paginationQB;
    }

    /** @param paginationQB the requested page */
    public void setPaginationQB(PaginationQB paginationQB) {
        this.paginationQB = paginationQB;
    }

    /**
     * @return a copy with its own selection and order lists holding the same items, the same
     *         filter and pagination objects (so callers may replace any of them on the copy)
     */
    @Override
    public Object clone() {
        try {
            QueryBean copy = (QueryBean) super.clone();
            copy.selectionItems = new ArrayList<SelectionItem>(selectionItems);
            copy.orderByList = new ArrayList<OrderBy>(orderByList);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return e.g. "SELECT Entity[OBSERVATION], HAS_ACCESS('guest') WHERE (...) ORDER BY ... page 1 (25 per page)". */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("SELECT ");
        for (int i = 0; i < selectionItems.size(); i++) {
            sb.append(i > 0 ? ", " : "").append(selectionItems.get(i));
        }
        if (searchFilter != null) {
            sb.append(" WHERE ").append(searchFilter);
        }
        if (!orderByList.isEmpty()) {
            sb.append(" ORDER BY ");
            for (int i = 0; i < orderByList.size(); i++) {
                sb.append(i > 0 ? ", " : "").append(orderByList.get(i));
            }
        }
        if (paginationQB != null) {
            sb.append(' ').append(paginationQB);
        }
        return sb.toString();
    }
}
