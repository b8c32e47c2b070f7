package esac.archive.hsa.cl.ui.helper;

import esac.archive.absi.interfaces.cl.uiskeleton.helper.AbstractComboDataHandler;
import esac.archive.absi.interfaces.cl.uiskeleton.model.ComboDataItemModel;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ScalarTO;
import esac.archive.hsa.common.entitymodel.EHSAModel;

import java.util.ArrayList;
import java.util.List;

/**
 * ComboDataHandler This class contains the actions needed to fill the
 * combos.
 */
public class ComboDataHandler extends AbstractComboDataHandler {

	/**
	 * Single shared instance; the constructor is private so callers go through getInstance().
	 */
	private static final ComboDataHandler INSTANCE = new ComboDataHandler();

	public static ComboDataHandler getInstance() {
		return INSTANCE;
	}

	private ComboDataHandler() {
	}

	/**
	 * Executes the given combo query. The first entry is always "All"; only
	 * that entry is returned when combo data loading is disabled or the query
	 * fails.
	 * 
	 * @return Array of objects that will be presented in the combo
	 */
	public Object[] requestComboData(QueryBean queryBean) {
		List dataCombo = new ArrayList();

		// "All" is added first so it stays the first entry on every return path, including early
		// returns.
		dataCombo.add("All");
		ResultBean result = null;
		// Any exception in this block, including one from reading the property, ends up returning
		// just "All".
		try {
			if (HsaUtils.getStringProperty("enable.combo.data.loading").equals(
					"false")) {
				return dataCombo.toArray();
			}
			result = ActionHandler.doExecuteQueryWhithNoLog(queryBean,
					null);
		} catch (Exception e) {
			HsaUtils.getLogger().error(
					"Error loading combo data: " + e.getMessage());
			return dataCombo.toArray();
		}
		Object value;
		while (result.hasNextItem()) {
			value = result.nextItem();
			if (value instanceof ScalarTO) {
				ScalarTO scalar = (ScalarTO) value;
				// Null scalar values are dropped so the combo gets no blank entries.
				if (scalar.getValue() == null) {
					continue;
				}
				dataCombo.add(scalar.getValue());
			} else {
				// Non-scalar items are added as returned, without unwrapping.
				dataCombo.add(value);
			}
		}
		return dataCombo.toArray();
	}

	/**
	 * @return the comboDataList
	 */
	public List getComboDataList() {

		EHSAModel EHSAMODEL = EHSAModel.getInstance();

		List comboDataList = new ArrayList();

		// Added outside the try so this entry is kept even when the next step fails.
		comboDataList.add(new ComboDataItemModel(
				EHSAMODEL.INSTRUMENT.INSTRUMENT_NAME));

		try {
			createINSTComboDataList(comboDataList);
		} catch (Exception e) {
			HsaUtils.getLogger().error(
					"Error loading combo data: " + e.getMessage());
		}
		return comboDataList;

	}

	private void createINSTComboDataList(List comboDataList) {
		comboDataList.add(new ComboDataItemModel(
				EHSAModel.getInstance().INSTRUMENT.INSTRUMENT_OID));
	}

}
