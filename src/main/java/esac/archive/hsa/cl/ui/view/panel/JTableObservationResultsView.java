/*
 * Shows observation search results as a table. createTable pairs the headers from createTitleMap
 * with the rows from createSchematicData, which must list values in the same order as the headers.
 * createSchematicData adds exactly one row per result item, and getSelectedItems relies on that,
 * mapping selected row numbers back to result items by position. createRetrievalElement turns
 * those selected items into retrieval requests.
 */
package esac.archive.hsa.cl.ui.view.panel;

import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveException;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.GeometryUtils;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.Utils;
import esac.archive.absi.modules.cl.widgets.table.TableHeaderModel;
import esac.archive.absi.modules.cl.widgets.table.Tabular;
import esac.archive.absi.modules.common.querybean.AliasItem;
import esac.archive.absi.modules.common.querybean.AttributeItem;
import esac.archive.absi.modules.common.querybean.OrderBy;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.cl.ui.view.component.jtable.HsaArchiveJTable;
import esac.archive.hsa.common.entitymodel.EHSAModel;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

public class JTableObservationResultsView extends AbstractResultContentsView {

	private static final Logger logger = Utils
			.getLogger(JTableObservationResultsView.class);

	public static final String DATE_FORMAT_NOW = "dd-MM-yyyy";

	/**
	 * Creates a abstract result content view from the provided result bean.
	 * 
	 * @param mainObject
	 *            Main user interface
	 * @param results
	 *            Result bean to build this abstract result content view
	 * @param resultsViewContainer
	 *            Results view parent of this view
	 * @param orderByList
	 *            Ordering applied to the results
	 */
	public JTableObservationResultsView(UIHsa mainObject, ResultBean results, Observer resultsViewContainer, List<OrderBy> orderByList) {
		super(mainObject, results, resultsViewContainer, orderByList);
		
	}

	/**{@inheritDoc}
	 */
	@Override	
	public Tabular createTable() throws UIArchiveException {		
		// The results container must be a ResultsView; it supplies the visible-column list used by
		// the table.
		HsaArchiveJTable table = new HsaArchiveJTable(createTitleMap(), createSchematicData(), getOrderby(), getResultsViewContainer(), true, ((ResultsView) getResultsViewContainer()).getVisibleColumnsInArchiveJTable(), true);	
		table.addHeaderComponent(createHeaderButtonPanel());
		return table;
	}
	
	/**
	 * Builds the column headers of the observation table.
	 * @return list of table header models
	 */
	public List<TableHeaderModel> createTitleMap() {
		// Header order is column order; createSchematicData adds one value per header in the same
		// sequence.
		List<TableHeaderModel> titleMap = new LinkedList<TableHeaderModel>();
		QueryBean query = ((ResultsView) super.getResultsViewContainer()).getQuery();
		
		titleMap.add(new TableHeaderModel("Shopping",createShoppingSelectedButton()));		
		titleMap.add(new TableHeaderModel("Download",createRetrieveSelectedButton()));
		titleMap.add(new TableHeaderModel("Details", false));
		titleMap.add(new TableHeaderModel("Quality Report", false));
		titleMap.add(new TableHeaderModel("Observation ID", new AttributeItem(EHSAModel.getInstance().OBSERVATION.OBSERVATION_ID)));
		titleMap.add(new TableHeaderModel("Postcards"));
		
		titleMap.add(new TableHeaderModel("Target", new AttributeItem(EHSAModel.getInstance().OBSERVATION.TARGET_NAME)));
		// The combined RA/DEC column is tied to the RA attribute only.
		titleMap.add(new TableHeaderModel("RA/DEC", new AttributeItem(EHSAModel.getInstance().OBSERVATION.RA)));
		titleMap.add(new TableHeaderModel("Instrument", new AttributeItem(EHSAModel.getInstance().INSTRUMENT.INSTRUMENT_NAME)));
		titleMap.add(new TableHeaderModel("Observing Mode", new AttributeItem(EHSAModel.getInstance().OBSERVING_MODE.OBSERVING_MODE_NAME)));
		
		titleMap.add(new TableHeaderModel("OD", new AttributeItem(EHSAModel.getInstance().OBSERVATION.OD_NUMBER)));
		titleMap.add(new TableHeaderModel("Proposal ID", new AttributeItem(EHSAModel.getInstance().OBSERVATION.PROPOSAL_ID)));
		titleMap.add(new TableHeaderModel("AOR", new AttributeItem(EHSAModel.getInstance().OBSERVATION.AOR)));
		
		// Proprietary Status and Expiration Date are both tied to the same prop-end attribute.
		titleMap.add(new TableHeaderModel("Proprietary Status", new AttributeItem(EHSAModel.getInstance().OBSERVATION.PROP_END)));
		titleMap.add(new TableHeaderModel("Expiration Date", new AttributeItem(EHSAModel.getInstance().OBSERVATION.PROP_END)));
		titleMap.add(new TableHeaderModel("SPG version", new AttributeItem(EHSAModel.getInstance().OBSERVATION.SPG_ID)));
		titleMap.add(new TableHeaderModel("Processing Level", new AttributeItem(EHSAModel.getInstance().OBSERVATION.OBSSTATE)));
		titleMap.add(new TableHeaderModel("Processing Status", new AttributeItem(EHSAModel.getInstance().OBSERVATION.STATUS)));
		
		titleMap.add(new TableHeaderModel("Start Time", new AttributeItem(EHSAModel.getInstance().OBSERVATION.START_TIME)));
		titleMap.add(new TableHeaderModel("Duration", new AttributeItem(EHSAModel.getInstance().OBSERVATION.DURATION)));
		
		// The distance function is taken from the query's selection items before the Distance
		// column is added.
		setDistanceFunction(HsaUtils.getFunctionFromItems(query.getSelectionItems(), EHSAModel.getInstance().OBSERVATION.DISTANCE));
		AliasItem alias = new AliasItem("Distance");
		titleMap.add(new TableHeaderModel("Distance", alias, 30));
		titleMap.add(new TableHeaderModel("Urn", new AttributeItem(EHSAModel.getInstance().OBSERVATION.URN_VERSION)));
		return titleMap;
	}

	/**
	 * Builds the table rows from the result bean items.
	 * @return table data, or null when there are no results
	 * @throws UIArchiveException if an item is not a ResultBeanItem
	 */
	@SuppressWarnings("unchecked")
	private List<List<Object>> createSchematicData() throws UIArchiveException {
		// With no results the table receives null data instead of an empty list.
		if (getResults() == null || getResults().size() == 0) {
			return null;
		}
		List<List<Object>> data = new ArrayList<List<Object>>();
		
		
		
		// Create the proper list of SchematicData
		for (Object rbItem : getResults().getResultBeanItems()) {
			// Any non-ResultBeanItem aborts the whole table build with an exception.
			if (!(rbItem instanceof ResultBeanItem)) {
				logger.error("[TableObservationresult] Result contains items other than ResultBeanItem");
				throw new UIArchiveException("result.format.invalid");
			}
			ResultBeanItem item = (ResultBeanItem) rbItem;
			
			
			// Items that are not observations get an empty row
			ObservationTO castedItem;
			// A non-observation item still gets an empty row, so row numbers keep matching result
			// item positions for getSelectedItems.
			if (item instanceof ObservationTO) {
				castedItem = (ObservationTO)item;
			} else {
				logger.info("Item is not a ObservationTO");
				data.add(new ArrayList<Object>());
				continue;
			}
			
			
			// Process each observation
			
			List<Object> values = new ArrayList<Object>();
			
			
			// Shopping button
			values.add(createShoppingButton(item, HsaUtils.isAuthorized(item)));
			// Save/Send button
			values.add(createSaveSendButton(item, HsaUtils.isAuthorized(item)));
			// Details Button
			values.add(createDetailsButton(item));
				
			// Creating Quality Control Button
			values.add(createQualityControlButton(item, HsaUtils.isAuthorized(item)));			
			
			// Observation_ID String
			values.add(castedItem.getObservationId());
			
			// Postcards
			if (castedItem.getIconImage() == null) {
				// Observations without an icon image show N/A; unauthorised users see Restricted
				// instead of thumbnails.
				values.add("N/A");
			}
			else {
				if (HsaUtils.isAuthorized(item)) {
					values.add(createThumbnailsPanel(item)); 
				}
				else {
					values.add("Restricted");
				}
				
			}			
			
			
			// Target Name
			if (castedItem.getTargetName().equals("TARGET NOT PROVIDED")) {
				// The placeholder target name is displayed as N/A.
				values.add("N/A");
			}
			else {
				values.add(castedItem.getTargetName());
			}
						
			// RA and DEC (RA converted from degrees to hours)
			String coordinates = "Unknown coordinates";
			if (castedItem.getRa() != null && castedItem.getDec() != null) {
				// RA is divided by 15 to turn degrees into hours, e.g. 180 degrees becomes 12
				// hours, before formatting.
				String ra = GeometryUtils.formatDecimalRa((new BigDecimal(castedItem.getRa().doubleValue()/15.0)));
				String dec = GeometryUtils.formatDecimalDegrees(new BigDecimal(castedItem.getDec().doubleValue()));
				coordinates = ra + " " + dec;
			}
			values.add(coordinates);
			
			// Instrument Name
			values.add(castedItem.getInstrumentName());
			
			// Observing Mode
			values.add(castedItem.getObservingModeName());
			
			// OD Number
			values.add(castedItem.getOdNumber());
			
			// Proposal Id
			values.add(castedItem.getProposalId());	
			
			// AOR 
			values.add(castedItem.getAor());
			
			// Proprietary status 
			values.add(getProprietaryString(castedItem.getPropEnd()));	
						
			// Expiration date
			String[] date = castedItem.getPropEnd().toString().split(" ");
			// Only the first space-separated token of the prop-end text is shown, dropping
			// anything after the first space.
			values.add(date[0]);
			
			// SPG ID 
			values.add(castedItem.getSpgId());	
			
			// Observation state
			values.add(castedItem.getObsState());
			
			// Status
			values.add(castedItem.getStatus());							
			
			values.add(HsaUtils.formatDate(castedItem.getStartTime()));
			DecimalFormat formatter = new DecimalFormat("#0.0");
			// Duration is divided by 1000 and shown with one decimal, e.g. 4500 becomes "4.5".
			String duration = formatter.format(castedItem.getDuration().doubleValue() / 1000.0);
			values.add(duration);
			
			// Distance
			if (castedItem.getDistance() == null) {
				values.add("N/A");
			} else {
				String distanceStr = "";
				
				// The distance string is read as radians and converted to arcseconds. For example,
				// 0.001 rad is 0.0573 degrees, which is 206.265 arcsec, shown as "206.265arcsec".
				double distanceDegree = Math.toDegrees(Double.parseDouble(castedItem.getDistance()));
				double distance = distanceDegree * 3600;
				if (distance <= 999) {
					DecimalFormat formatterArcsec = new DecimalFormat("#0.000");
					distanceStr = formatterArcsec.format(distance) + "arcsec";
				} else if (distance <= 36000) {
					int distanceInArcMinutes = (int) (distance / 60);
					distanceStr = Integer.toString(distanceInArcMinutes) + "arcmin";
				} else {
					int distanceInDegrees = (int) (distance / 3600);
					distanceStr = Integer.toString(distanceInDegrees) + "deg";
				}
				values.add(distanceStr);
			}
			
			// URN Version
			values.add(castedItem.getUrnVersion().toString());
			// Rows are added in result order, one per item.
			data.add(values);

		}
		return data;
	}


	/**{@inheritDoc}
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected HashSet<RetrievalElement> createRetrievalElement(
			Vector retrievalLevel) {
		HashSet<RetrievalElement> retrievalElementSet = new HashSet<RetrievalElement>();

		for (Iterator<ResultBeanItem> it = getSelectedItems().iterator(); it
		.hasNext();) {
			ResultBeanItem rbItem = it.next();
			Hashtable<String, Object> observationHashtable = new Hashtable<String, Object>();
			// Each selected item is cast to ObservationTO, and its OID, narrowed to an int, is
			// stored under the qualified column key.
			observationHashtable.put(
					"OBSERVATION"+"." + "OBSERVATION_OID",
					new Integer(((ObservationTO) rbItem)
							.getObservationOid().intValue()));

			
			observationHashtable.put("RetrievalType", "OBSERVATION");
			// The requested product levels are passed through unchanged in every element.
			observationHashtable.put("PRODUCT_LEVEL", retrievalLevel);
			RetrievalElement elementRetrieval = new RetrievalElement(
					observationHashtable);
			// Elements collect into a HashSet, so equal elements are kept once.
			retrievalElementSet.add(elementRetrieval);
		}
		return retrievalElementSet;
	}

	/**
	 * Returns the result items whose rows are selected in the table.
	 * @return selected result items
	 */
	@SuppressWarnings("unchecked")
	private Set<ResultBeanItem> getSelectedItems() {
		Set<ResultBeanItem> items = new HashSet<ResultBeanItem>();
		List<Integer> selectedRows = getTable().getSelectedRows();
		int cont = 0;
		// The counter advances for every result item, including non-observation ones, matching the
		// one-row-per-item layout from createSchematicData.
		for (Object rbItem : getResults().getResultBeanItems()) {
			if (selectedRows.contains(cont++)) {
				items.add((ResultBeanItem) rbItem);
			}
		}
		return items;
	}

	/**{@inheritDoc}
	 */
	@Override
	public void addItemsToShoppingList(ActionEvent e) {
		// current action
		super.addItemsToShoppingList(e);
	}

	/**
	 * Adds a single observation to the shopping list.
	 * @param e action event
	 * @param resultbeanItem observation to add
	 */
	public void addToShoppingList(ActionEvent e, ObservationTO resultbeanItem) {
		// current action
		super.addToShoppingList(resultbeanItem);
	}

}
