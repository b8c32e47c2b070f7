/*
 * Turns ResultBeans taken from the queue into VOTable rows. For each bean it may first convert to
 * the old ResultBean form, then turns every item into a string array ordered by the manager's
 * scalar items and passes it to HsaVOTableManager.insertRow, which is synchronized so several
 * consumers can write to one table.
 */
package esac.archive.hsa.cl.ui.controller.producerconsumer;

import esac.archive.absi.modules.common.producerconsumer.AbstractConsumer;
import esac.archive.absi.modules.common.producerconsumer.IBlockingQueue;
import esac.archive.absi.modules.common.querybean.ScalarItem;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;

import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class HsaVOTableConsumer extends AbstractConsumer<ResultBean> {

    /** The Log4j instance for the class */
    private static Logger logger = Logger.getLogger(HsaVOTableConsumer.class);

    /** Manager */
    protected HsaVOTableManager manager;

    public HsaVOTableConsumer(IBlockingQueue<ResultBean> queue,
            HsaVOTableManager manager) {

        super(queue);
        this.manager = manager;
    } // constructor

    @Override
    public void consume(ResultBean bean) {
        logger.info("[EhsaVOTableConsumer]Consuming ResultBean...");

        // One array, sized to the column count, is refilled for every item and passed to insertRow
        // each time.
        String[] row = new String[manager.getScalarItems().size()];

        // Only the first item's keys decide whether the bean is converted; a bean with no items
        // gives no rows.
        if (bean.getResultBeanItems().isEmpty()) {
            return;
        }
        Map<Object, Object> attributes = bean.getResultBeanItems().get(0).getAttributes();
        Set <Object> keys = attributes.keySet();
        if (keys != null){
            for (Object key : keys){
                // Only a key naming the observation entity triggers the conversion to the old
                // form.
                if (key.toString().contains("Entity[OBSERVATION]")){
                    // Convert to the old ResultBean form
                    bean = HsaUtils.getOldResultBean(bean);
                }
            }
        }


        for (ResultBeanItem item : bean.getResultBeanItems()) {
            if (item instanceof ObservationTO) {
                logger.info("[HsaVOTableConsumer] Consuming EventTO");
                try {
                    // Unlike the CSV path, no second flag is passed to the export conversion.
                    item = HsaUtils.convertObservationTOToBeExported((ObservationTO)item);
                } catch (InvalidLiteralItemException e) {
                    logger.error("[HsaVOTableConsumer.consume] Error parsing EventTO", e);
                    // An item that fails conversion is skipped, so no row is written for it.
                    continue;
                }
            }
            // The column index restarts at zero for each item so values fill the array from the
            // first column.
            int i = 0;
            Object value = null;

            // Iterates the same set the manager used to declare the table fields, so each value
            // lands under its column.
            for (ScalarItem scalarItem : manager.getScalarItems()) {
                if ((value = item.getAttribute(scalarItem)) != null) {
                    row[i++] = value.toString();
                } else {
                    // Missing values become "N/A"; with columns [a, b] and an item where a is 5
                    // and b is null, the row is ["5", "N/A"].
                    row[i++] = "N/A";
                }
            }
            this.manager.insertRow(row);
        }

        logger.info("[HsaVOTableConsumer] Rows added to VOTable");
    }
} // class
