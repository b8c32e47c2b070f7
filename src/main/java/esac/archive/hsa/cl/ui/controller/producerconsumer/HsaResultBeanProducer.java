/*
 * Fills the shared queue with ResultBeans. Each call to produceElement takes the next query from
 * HsaResultBeanManager, runs it through ActionHandler.doExecuteQuery with the manager's user and
 * returns the result; once the manager has no query left it returns null.
 */
package esac.archive.hsa.cl.ui.controller.producerconsumer;

import esac.archive.absi.modules.common.producerconsumer.AbstractProducer;
import esac.archive.absi.modules.common.producerconsumer.IBlockingQueue;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.hsa.cl.ui.helper.ActionHandler;

import org.apache.log4j.Logger;

public class HsaResultBeanProducer extends AbstractProducer<ResultBean> {

    /** The Log4j instance for the class */
    private static Logger logger = Logger.getLogger(HsaResultBeanProducer.class);

    /** Manager */
    protected HsaResultBeanManager manager;

    public HsaResultBeanProducer(IBlockingQueue<ResultBean> queue, HsaResultBeanManager manager) {
        super(queue);
        this.manager = manager;
    } // constructor


    @Override
    protected ResultBean produceElement() throws Exception {
        //Query to execute
        QueryBean query = manager.getNextQuery();
        //No more ResultBeans to produce
        if (query == null) {
        	logger.info("No more ResultBean to produce");
            // A null query means the manager has handed out every query, so null is returned in
            // place of a ResultBean.
            return null;
        }
        
        //ResultBean to produce
        logger.info("Producing next ResultBean...");
        
        // The query runs with the user held by the manager; the size logged next assumes a
        // non-null result.
        ResultBean resultBean = ActionHandler.doExecuteQuery(query, manager.getUser());
        
        logger.info("ResultBean returned with " + resultBean.size() + " entries.");

        return resultBean;
    }
} // class
