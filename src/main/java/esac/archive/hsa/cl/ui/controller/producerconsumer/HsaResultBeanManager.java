/*
 * Runs a query page by page for a user through a producer/consumer queue. The base
 * ResultBeanManager keeps the query, page number, page size and user; this subclass only chooses
 * which producer fills the queue.
 */
package esac.archive.hsa.cl.ui.controller.producerconsumer;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.producerconsumer.AbstractProducer;
import esac.archive.absi.modules.common.producerconsumer.IBlockingQueue;
import esac.archive.absi.modules.common.producerconsumer.resultbean.ResultBeanManager;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.resultbean.ResultBean;

public class HsaResultBeanManager extends ResultBeanManager {

    public HsaResultBeanManager(IBlockingQueue<ResultBean> queue,
            int numProducers, 
            QueryBean qb,
            int pageNo,
            int pageSize, 
            UserTO user) {
        // The argument before the user is passed as null.
        super(queue, numProducers, qb, pageNo, pageSize, null, user);
    } // constructor


    @Override
    protected AbstractProducer<ResultBean> createProducer() {
        // The producer shares this manager's queue and gets the manager itself, from which it
        // pulls queries and the user.
        return new HsaResultBeanProducer(this.getBlockingQueue(), this);
    }
} // class
