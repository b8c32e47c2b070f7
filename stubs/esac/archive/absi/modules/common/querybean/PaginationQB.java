// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean;

import java.io.Serializable;

/**
 * Which page of the results a query asks for.
 */
public class PaginationQB implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Integer page;
    private final Integer pageSize;

    /**
     * @param page requested page, 1-based
     * @param pageSize rows per page
     */
    public PaginationQB(Integer page, Integer pageSize) {
        this.page = page;
        this.pageSize = pageSize;
    }

    /** @return the requested page, 1-based. */
    public Integer getPage() {
        return page;
    }

    /** @return rows per page. */
    public Integer getPageSize() {
        return pageSize;
    }

    /** @return e.g. "page 1 (25 per page)". */
    @Override
    public String toString() {
        return "page " + page + " (" + pageSize + " per page)";
    }
}
