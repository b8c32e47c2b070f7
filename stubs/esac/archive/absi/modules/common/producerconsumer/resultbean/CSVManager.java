// Stand-in for the archive framework's esac.archive.absi.modules.common.producerconsumer.resultbean: a small working replacement written from its callers.
package esac.archive.absi.modules.common.producerconsumer.resultbean;

import esac.archive.absi.modules.common.producerconsumer.AbstractConsumer;
import esac.archive.absi.modules.common.producerconsumer.AbstractConsumerManager;
import esac.archive.absi.modules.common.producerconsumer.IBlockingQueue;
import esac.archive.absi.modules.common.querybean.AttributeItem;
import esac.archive.absi.modules.common.querybean.ScalarItem;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Consumer manager that writes the items of the queued ResultBeans to a CSV file: a header line
 * with the column names, then one line per item with the item's value for each column ("N/A"
 * when it has none). The file is closed when the consumers have finished.
 */
public class CSVManager extends AbstractConsumerManager<ResultBean> {

    private static final Logger logger = Logger.getLogger(CSVManager.class);

    /** Delimiter used when none is given. */
    public static final String DEFAULT_DELIMITER = ",";

    /** Text written for a missing value. */
    private static final String NOT_AVAILABLE = "N/A";

    /** Output file writer. */
    private final PrintWriter writer;

    /** Columns, in output order. */
    private final List<ScalarItem> columns;

    /** Field delimiter. */
    private final String delimiter;

    /**
     * Opens the file and writes the header line.
     *
     * @param queue queue the ResultBeans come from
     * @param numConsumers number of consumers run in parallel
     * @param file output file, overwritten
     * @param columns columns to write, in order
     * @param delimiter field delimiter; null for {@link #DEFAULT_DELIMITER}
     * @throws FileNotFoundException if the file cannot be opened for writing
     */
    public CSVManager(IBlockingQueue<ResultBean> queue, int numConsumers, File file,
            Collection<ScalarItem> columns, String delimiter) throws FileNotFoundException {
        super(queue, numConsumers);
        this.columns = new ArrayList<ScalarItem>(columns);
        this.delimiter = delimiter == null ? DEFAULT_DELIMITER : delimiter;
        this.writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file),
                StandardCharsets.UTF_8));
        List<Object> names = new ArrayList<Object>();
        for (ScalarItem column : this.columns) {
            names.add(column instanceof AttributeItem
                    ? ((AttributeItem) column).getAttributeName() : column.toString());
        }
        writeLine(names);
    }

    /**
     * Writes one line for an item: its value for every column.
     *
     * @param item the item to write
     */
    public void writeData(ResultBeanItem item) {
        List<Object> values = new ArrayList<Object>();
        for (ScalarItem column : columns) {
            values.add(item.getAttribute(column));
        }
        writeLine(values);
    }

    /**
     * Builds a consumer that writes every item of each ResultBean with {@link #writeData}.
     *
     * @return a new consumer
     */
    @Override
    public AbstractConsumer<ResultBean> createConsumer() {
        return new AbstractConsumer<ResultBean>(getBlockingQueue()) {
            @Override
            public void consume(ResultBean bean) {
                for (ResultBeanItem item : bean.getResultBeanItems()) {
                    writeData(item);
                }
            }
        };
    }

    /** Closes the file. */
    @Override
    public void finalizeConsumer() {
        synchronized (writer) {
            writer.close();
        }
        logger.debug("CSV file written");
    }

    /**
     * Writes one delimited line; values are quoted when they hold the delimiter, a quote or a
     * line break.
     *
     * @param values the values of the line; null is written as "N/A"
     */
    private void writeLine(List<Object> values) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                line.append(delimiter);
            }
            Object value = values.get(i);
            String text = value == null ? NOT_AVAILABLE : value.toString();
            if (text.contains(delimiter) || text.contains("\"") || text.contains("\n")
                    || text.contains("\r")) {
                text = "\"" + text.replace("\"", "\"\"") + "\"";
            }
            line.append(text);
        }
        synchronized (writer) {
            writer.println(line);
        }
    }
}
