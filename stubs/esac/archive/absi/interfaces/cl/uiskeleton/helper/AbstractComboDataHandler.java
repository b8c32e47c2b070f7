// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.helper: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.helper;

import esac.archive.absi.interfaces.cl.uiskeleton.model.ComboDataItemModel;
import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.modules.common.querybean.AttributeItem;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.SelectionItem;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Loads, once, the entries of the combos whose values are the distinct values of an archive
 * attribute, and keeps them by attribute. Subclasses say which attributes
 * ({@link #getComboDataList()}) and how a query is run ({@link #requestComboData(QueryBean)}).
 */
public abstract class AbstractComboDataHandler {

    private static final Logger LOGGER = Logger.getLogger(AbstractComboDataHandler.class);

    /** Combo entries keyed by AttributeItem (equal to any Attribute with the same names). */
    private final Map<AttributeItem, Object[]> comboData = new ConcurrentHashMap<AttributeItem, Object[]>();

    /** Creates an empty handler; call {@link #loadComboData()} to fill it. */
    public AbstractComboDataHandler() {
    }

    /**
     * Runs the query for one combo.
     *
     * @param queryBean a query selecting one attribute (the server returns its distinct values)
     * @return the combo entries
     */
    public abstract Object[] requestComboData(QueryBean queryBean);

    /** @return the {@link ComboDataItemModel}s of the combos to fill */
    public abstract List getComboDataList();

    /**
     * For each combo of {@link #getComboDataList()}, queries the distinct values of its attribute
     * through {@link #requestComboData(QueryBean)} and keeps the answer for
     * {@link #getComboDataModel(Attribute)}.
     */
    public void loadComboData() {
        for (Object element : getComboDataList()) {
            Attribute attribute = ((ComboDataItemModel) element).getAttribute();
            AttributeItem item = new AttributeItem(attribute);
            QueryBean queryBean = new QueryBean();
            queryBean.setSelectionItems(new SelectionItem[] {item});
            Object[] values = requestComboData(queryBean);
            LOGGER.debug("Combo data for " + item + ": " + (values == null ? 0 : values.length) + " entries");
            if (values != null) {
                comboData.put(item, values);
            }
        }
    }

    /**
     * @param attribute the attribute of a combo
     * @return the entries loaded for it, or null when none were loaded
     */
    public Object[] getComboDataModel(Attribute attribute) {
        return comboData.get(new AttributeItem(attribute));
    }
}
