/*
 * Shows observations in the tabular results layout with two data columns, observation id and
 * target name, leaving all rendering to the parent view. createTitleMap gives the headings, each
 * mapped to a model attribute, and getSchematicData gives the cell strings for one item in the
 * same order. COLUMNS_LAYOUT holds a __DATA_COLUMNS__ placeholder, and DATA_COLUMNS_LAYOUT holds
 * one width-and-gap pair for each heading.
 */
package esac.archive.hsa.cl.ui.view.panel;

import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observer;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.common.entitymodel.EHSAModel;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

public class ShoppingOverviewObservationsView extends TabularResultsView
{

	private static final long serialVersionUID = -6595055813300793580L;
	
	protected static final String COLUMNS_LAYOUT = "4dlu,__DATA_COLUMNS__, 4dlu";
	private static final String DATA_COLUMNS_LAYOUT = "left:43dlu, 4dlu, left:75dlu, 4dlu";
	
	public ShoppingOverviewObservationsView(final UIHsa mainObject, final ResultBean results,
			final Observer resultsViewContainer) {
		super(mainObject, results, resultsViewContainer, null);
	}
	
    protected JPanel createTitleTable() {
        return super.createTitleTable();
    }
	
	/**
	 * Any item that is not an ObservationTO yields an empty list, so that row gets no data cells.
	 * Values are added in the same order as the keys of the title map.
	 */
	public List getSchematicData(final ResultBeanItem item) {
		if(! (item instanceof ObservationTO)) {
			return new ArrayList();
		}
		final ObservationTO observation = (ObservationTO) item;
		final List values = new ArrayList();

        values.add(observation.getObservationId().toString());
        values.add(observation.getTargetName().toString());

		
		return values;
	}
	
	public void createTitleMap() {
		// A LinkedHashMap keeps insertion order, so "Observation" comes before "Target Name",
		// matching the value order in getSchematicData.
		final Map titleMap = new LinkedHashMap();
		titleMap.put("Observation", EHSAModel.getInstance().OBSERVATION.OBSERVATION_OID);
		titleMap.put("Target Name", EHSAModel.getInstance().OBSERVATION.TARGET_NAME);
		setTitleMap(titleMap);
	}

	public String getColumnsLayout() {
		return COLUMNS_LAYOUT;
	}
	public String getDataColumnsLayout() {
		return DATA_COLUMNS_LAYOUT;
	}

}
