// Stand-in for the archive framework's esac.archive.absi.modules.common.producerconsumer.resultbean: a small working replacement written from its callers.
package esac.archive.absi.modules.common.producerconsumer.resultbean;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.producerconsumer.AbstractProducerManager;
import esac.archive.absi.modules.common.producerconsumer.IBlockingQueue;
import esac.archive.absi.modules.common.querybean.PaginationQB;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.resultbean.ResultBean;

/**
 * Producer manager that splits a query into pages: its producers ask {@link #getNextQuery()} for
 * the query of the next page, run it for {@link #getUser()} and queue the ResultBean. Subclasses
 * supply the producer, which knows how to run a query.
 */
public abstract class ResultBeanManager extends AbstractProducerManager<ResultBean> {

    /** Query whose pages are produced. */
    private final QueryBean query;

    /** Number of pages to produce. */
    private final int pages;

    /** Items per page. */
    private final int pageSize;

    /** User the queries run for. */
    private final UserTO user;

    /** Next page to hand out, 1-based. */
    private int nextPage = 1;

    /**
     * @param queue queue the ResultBeans go to
     * @param numProducers number of producers run in parallel
     * @param query query whose pages are produced; it is cloned, never modified
     * @param pages number of pages to produce (pages 1 to pages)
     * @param pageSize items per page
     * @param context not used (callers pass null)
     * @param user user the queries run for
     */
    public ResultBeanManager(IBlockingQueue<ResultBean> queue, int numProducers, QueryBean query,
            int pages, int pageSize, Object context, UserTO user) {
        super(queue, numProducers);
        this.query = query;
        this.pages = pages;
        this.pageSize = pageSize;
        this.user = user;
    }

    /**
     * Hands out the query of the next page. Safe to call from several producers.
     *
     * @return a copy of the query paginated to the next page, or null when every page has been
     *         handed out
     */
    public synchronized QueryBean getNextQuery() {
        if (nextPage > pages) {
            return null;
        }
        QueryBean pageQuery = (QueryBean) query.clone();
        pageQuery.setPaginationQB(new PaginationQB(nextPage, pageSize));
        nextPage++;
        return pageQuery;
    }

    /**
     * @return the user the queries run for
     */
    public UserTO getUser() {
        return user;
    }
}
