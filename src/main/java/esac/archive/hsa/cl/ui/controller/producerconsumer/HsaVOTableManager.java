package esac.archive.hsa.cl.ui.controller.producerconsumer;

import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.modules.common.producerconsumer.AbstractConsumer;
import esac.archive.absi.modules.common.producerconsumer.AbstractConsumerManager;
import esac.archive.absi.modules.common.producerconsumer.IBlockingQueue;
import esac.archive.absi.modules.common.querybean.AttributeItem;
import esac.archive.absi.modules.common.querybean.FunctionItem;
import esac.archive.absi.modules.common.querybean.ScalarItem;
import esac.archive.absi.modules.common.resultbean.ResultBean;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Set;

import org.apache.log4j.Logger;

import voi.vowrite.VOTable;
import voi.vowrite.VOTableField;
import voi.vowrite.VOTableResource;
import voi.vowrite.VOTableStreamWriter;
import voi.vowrite.VOTableTable;

/**
 * Streams a VOTable to a file: the header is written at construction, rows come from consumers,
 * and the table is closed in finalizeConsumer.
 */
public class HsaVOTableManager extends AbstractConsumerManager<ResultBean> {

    /** The Log4j instance for the class */
    private static Logger logger = Logger.getLogger(HsaVOTableManager.class);

    /** The VOWriter for VOTables */
    private VOTableStreamWriter voWrite;

    /** Fields to write in the data rows (in the right order) */
    private Set<ScalarItem> scalarItems;

    /** Name of the VOTable_table */
    private static final String tableName = "Table";


    /**
     * Opens the output file and writes the VOTable header, resource and table fields.
     * 
     * @param queue
     * @param numConsumers
     * @param filePath
     * @param desc
     * @param selectScalars
     * @throws FileNotFoundException 
     */
    public HsaVOTableManager(IBlockingQueue<ResultBean> queue, int numConsumers, String filePath, String desc, Set<ScalarItem> selectScalars) throws FileNotFoundException {
        super(queue, numConsumers);

        // The iteration order of this one set fixes both the field order written below and the
        // value order in every consumer row, so the set must not change after construction.
        this.scalarItems = selectScalars;

        logger.debug("[HsaVOTableManager] Opening the output stream ...");
        // Throws FileNotFoundException if the file cannot be opened, before anything is written.
        FileOutputStream fos = new FileOutputStream(filePath);
        PrintStream ps = new PrintStream(fos);
        this.voWrite = new VOTableStreamWriter(ps);

        logger.debug("[HsaVOTableManager] Writing the VOTable description, fields, ...");
        // Write VOTable XML header 
        VOTable vot = new VOTable();
        vot.setDescription(desc);
        // The document, the resource and the table must be written in this nesting order;
        // finalizeConsumer ends them in reverse.
        voWrite.writeVOTable(vot);

        // Write VOTable resource
        VOTableResource voResource = new VOTableResource();
        voWrite.writeResource(voResource);

        // Write VOTable table (empty)
        VOTableTable voTab = new VOTableTable();
        voTab.setName(tableName);

        // Write table fields
        for (ScalarItem scalarItem : selectScalars) {
            VOTableField voField = new VOTableField();
            voField.setName(getNameField(scalarItem));
            // The ID equals the name, so two items with the same name give duplicate field IDs.
            voField.setId(voField.getName());
            setTypeField(scalarItem, voField);
            voTab.addField(voField);
        }

        voWrite.writeTable(voTab);

        logger.debug("[HsaVOTableManager] Starting the data rows writing...");
    }


    /**
     * Gets the field name for scalar items 
     * (Which can be Attribute Items or Function Items only)
     * 
     * @param scalarItem
     * @return
     */
    private String getNameField(ScalarItem scalarItem) {

        String currentVOTableField = null;

        // If scalarItem has a function
        if (scalarItem instanceof FunctionItem) {
            // The name is the function name followed directly by the string form of its operands,
            // with no separator.
            currentVOTableField = ((FunctionItem) scalarItem).getFunction().getFunctionName() + ((FunctionItem) scalarItem).getOperands();
            // If scalarItem has no function, or its the scalar attribute
        } else if (scalarItem instanceof AttributeItem) {
            currentVOTableField = ((AttributeItem) scalarItem).getAttributeName();
            // Otherwise: its string form
        } else {
            currentVOTableField = scalarItem.toString();
        }

        return currentVOTableField;
    };




    /**
     * Defines the data type of a field
     * 
     * @param scalarItem
     * @param voField
     */
    private void setTypeField(ScalarItem scalarItem, VOTableField voField) {

        // If scalarItem has no function, or its the scalar attribute
        if (scalarItem instanceof AttributeItem) {

            // Gets the type to use in the VOTable
            LiteralType type = ((AttributeItem) scalarItem).getLiteralType();
            // getLiteralType must not be null; DATE and STRING become variable-length char, and
            // any type not listed leaves the data type unset.
            if (type.equals(LiteralType.BIGDECIMAL))
                voField.setDataType("long");
            else if (type.equals(LiteralType.BOOLEAN))
                voField.setDataType("boolean");
            else if (type.equals(LiteralType.DATE)) {
                voField.setDataType("char");
                voField.setArraySize("*");
            } else if (type.equals(LiteralType.DOUBLE))
                voField.setDataType("double");
            else if (type.equals(LiteralType.FLOAT))
                voField.setDataType("float");
            else if (type.equals(LiteralType.INTEGER))
                voField.setDataType("int");
            else if (type.equals(LiteralType.LONG))
                voField.setDataType("long");
            else if (type.equals(LiteralType.STRING)) {
                voField.setDataType("char");
                voField.setArraySize("*");
            }
            // Otherwise: N/A (char)
        } else {
            // Anything that is not an attribute, functions included, is typed as variable-length
            // char.
            voField.setDataType("char");
            voField.setArraySize("*");
        }
    }


    /**
     * Inserts a row in the VOTable (double, integer, float, string)
     * 
     * @param registry - row data to insert
     */
    public synchronized void insertRow (String[] registry) {

        // Synchronized because all consumers share this manager; rows from different consumers
        // land in arrival order.
        this.voWrite.addRow(registry, registry.length);
    }


    public Set<ScalarItem> getScalarItems() {

        return this.scalarItems;
    }


    @Override
    public AbstractConsumer<ResultBean> createConsumer() {

        // Every consumer shares this manager's queue and writer.
        return new HsaVOTableConsumer(this.getBlockingQueue(), this);
    }


    @Override
    public void finalizeConsumer() {

        logger.debug("[HsaVOTableManager] Data rows written");

        logger.debug("[HsaVOTableManager] Finalizing VOTable ...");
        
        // Closes table, resource and document in the reverse of the order they were opened in the
        // constructor; rows must all be written before this.
        this.voWrite.endTable();

        this.voWrite.endResource();
        this.voWrite.endVOTable();

        logger.debug("[HsaVOTableManager] VOTable successfully created");
    }
}
