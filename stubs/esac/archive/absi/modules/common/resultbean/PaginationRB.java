// Stand-in for the archive framework's esac.archive.absi.modules.common.resultbean: a small working replacement written from its callers.
package esac.archive.absi.modules.common.resultbean;

import java.io.Serializable;

/**
 * Where a result page sits: page size, page number (1-based) and the total number of matching rows
 * over all pages.
 */
public class PaginationRB implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Integer pageSize;
    private final Integer page;
    private final Integer countItems;

    /**
     * @param pageSize rows per page
     * @param page this page, 1-based
     * @param countItems total rows matching the query, over all pages
     */
    public PaginationRB(Integer pageSize, Integer page, Integer countItems) {
        this.pageSize = pageSize;
        this.page = page;
        this.countItems = countItems;
    }

    /** @return rows per page. */
    public Integer getPageSize() {
        return pageSize;
    }

    /** @return this page, 1-based. */
    public Integer getPage() {
        return page;
    }

    /** @return total rows matching the query. */
    public Integer getCountItems() {
        return countItems;
    }

    /** @return e.g. "page 1 (25 per page) of 145 items". */
    @Override
    public String toString() {
        return "page " + page + " (" + pageSize + " per page) of " + countItems + " items";
    }
}
