/*
 * Builds a results table of observations. createTable passes three lists to an ArchiveTable:
 * column headers from createTitleMap, one list of cell values per result item from
 * createSchematicData, and one hidden detail panel per item from createOverviewDataPanels. For
 * each item, HsaUtils.isAuthorized decides how the action buttons are built and whether the
 * postcard thumbnails are shown. The archiveTable field is set only by createTable, and
 * addHeaderComponent depends on it.
 */
package esac.archive.hsa.cl.ui.view.panel;

import com.jgoodies.forms.layout.FormLayout;

import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveException;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.GeometryUtils;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.Utils;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ComponentFactory;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ViewUtils;
import esac.archive.absi.modules.cl.widgets.table.ArchiveTable;
import esac.archive.absi.modules.cl.widgets.table.TableHeaderModel;
import esac.archive.absi.modules.cl.widgets.table.Tabular;
import esac.archive.absi.modules.common.querybean.AliasItem;
import esac.archive.absi.modules.common.querybean.AttributeItem;
import esac.archive.absi.modules.common.querybean.OrderBy;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.cl.ui.view.HsaViewUtils;
import esac.archive.hsa.common.entitymodel.EHSAModel;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class TableObservationResultsView extends AbstractResultContentsView {

    private static final long serialVersionUID = 6119106758297637471L;

    private static final Logger logger = Utils
	    .getLogger(TableObservationResultsView.class);

    private static final String MORE_INFO_PANEL_NAME = "moreInfoPanel";

    private static final String MORE_INFO_BUTTON_NAME = "moreInfoButton";

    /**
     * Stays null until createTable runs, so addHeaderComponent must only be called after
     * createTable.
     */
    private ArchiveTable archiveTable = null;

    public TableObservationResultsView(final UIHsa mainObject,
	    final ResultBean results, final Observer resultsViewContainer,
	    final List<OrderBy> orderByList) {
	super(mainObject, results, resultsViewContainer, orderByList);
    }

    /**
     * Create the main component for the table of results
     * 
     * @return the component for the table of results
     */
    public Tabular createTable() throws UIArchiveException {
	// Java evaluates the arguments left to right. createSchematicData therefore throws its
	// UIArchiveException for a bad item before createOverviewDataPanels casts the same items. Row
	// i and overview panel i both come from result item i.
	archiveTable = new ArchiveTable(createTitleMap(),
		createSchematicData(), getResultsViewContainer(),
		getOrderby(), createOverviewDataPanels());
	archiveTable.doShowAllOverviewPanels();
	return archiveTable;
    }

    /**
     * Adds a component to the header of the table.
     * 
     * @param component
     */
    public void addHeaderComponent(final JComponent component) {
	((JPanel) archiveTable.getComponent()).add(component, cc.xy(1, 1,
		"left, center"));
    }

    /**
     * Returns a List containing the headers of the table columns and
     * the data they represent.
     * 
     * @return List
     */
    private List<TableHeaderModel> createTitleMap() {
	// List order sets column order, and there are ten headers to match the ten values added per
	// row. The first four headers carry bulk-action buttons. Obs Id, Target Name and OD are tied
	// to model attributes, Distance to an alias, and Coordinates and Postcards carry only a title
	// and a number.
	List<TableHeaderModel> titleMap = new LinkedList<TableHeaderModel>();
	((ResultsView) getResultsViewContainer()).getQuery();
	titleMap.add(new TableHeaderModel("Shopping", createShoppingSelectedButton(), 10));
	
	titleMap.add(new TableHeaderModel("Retrieve/Send Selected Observations", createRetrieveSelectedButton(), 9));
	
	titleMap.add(new TableHeaderModel("Save selected as VOTable/CSV",
		createSaveButton(), 9));
	
	titleMap.add(new TableHeaderModel("Send selected as VOTable", 
		createSendButton(), 30));

	titleMap.add(
			new TableHeaderModel("Obs Id",
				new AttributeItem(EHSAModel.getInstance().OBSERVATION.OBSERVATION_ID), 
				40));

	titleMap.add(
			new TableHeaderModel("Target Name",
				new AttributeItem(EHSAModel.getInstance().OBSERVATION.TARGET_NAME), 
				50));

	titleMap.add(new TableHeaderModel(
		"Coordinates",
		120));

	// Distance is not a model attribute, so its column is bound to an alias named "Distance".
	AliasItem alias = new AliasItem("Distance");
	titleMap.add(new TableHeaderModel("Distance",
		alias,	30));

	titleMap.add(new TableHeaderModel("OD",
		new AttributeItem(EHSAModel.getInstance().OBSERVATION.OD_NUMBER), 
			20));
	
	titleMap.add(new TableHeaderModel("Postcards", 
			35));

	return titleMap;
    }

    /**
     * Returns a List with List as values, each list is a row of the schematic
     * data.
     * 
     * @return
     */
    private List<List<Object>> createSchematicData()
	    throws UIArchiveException {
	// A null result or one with zero items gives null rather than an empty row list.
	if (getResults() == null || getResults().size() == 0) {
	    return null;
	}
	final List<List<Object>> data = new ArrayList<List<Object>>();
	for (Object rbItem : getResults().getResultBeanItems()) {

	    // A single item that is not a ResultBeanItem aborts the whole table with the
	    // "result.format.invalid" key, and rows already built are discarded.
	    if (!(rbItem instanceof ResultBeanItem)) {
		logger
			.error("[TableObservationresult] Result contains items other than ResultBeanItem");
		throw new UIArchiveException("result.format.invalid");
	    }
	    ResultBeanItem item = (ResultBeanItem)rbItem;
	    // A ResultBeanItem that is not an ObservationTO throws ClassCastException here.
	    ObservationTO castedItem = (ObservationTO)item;

            final List<Object> values = new ArrayList<Object>();
            // The item's authorization is checked again for each button that takes it: shopping,
            // save/send and quality control. The details button takes no flag.
            values.add(createShoppingButton(item,HsaUtils.isAuthorized(item)));
            values.add(createSaveSendButton(item,HsaUtils.isAuthorized(item)));
            values.add(createDetailsButton(item));
            values.add(createQualityControlButton(item,HsaUtils.isAuthorized(item)));
            values.add(castedItem.getObservationId());
            
            // If target name is not provided then we set this to N/A in order to avoid
            // "TARGET NOT PROVIDED" text viewed by user
            if (castedItem.getTargetName().equals("TARGET NOT PROVIDED")) {
               	values.add("N/A");
           	}
           	else {
           		values.add(castedItem.getTargetName());
           	}

           	String coordinates = "Unknown coordinates";
            // If either coordinate is missing, the cell keeps "Unknown coordinates". RA is divided
            // by 15 to turn degrees into hours, so 180 becomes 12.0 before formatting.
            if (castedItem.getRa() != null && castedItem.getDec() != null) {
                final String ra = GeometryUtils
                		.formatDecimalRa(new BigDecimal(castedItem.getRa().doubleValue() / 15.0));
                final String dec = GeometryUtils
                		.formatDecimalDegrees(new BigDecimal(castedItem.getDec().doubleValue()));
                coordinates = ra + " " + dec;
            }
            values.add(coordinates);
            
            if(castedItem.getDistance() == null) {
                values.add("N/A");
            } else {            
                String distanceStr = "";
                // The distance string is read as radians, then converted to degrees and
                // arcseconds. For example, "0.0001" gives about 0.0057296 deg and 20.6265 arcsec.
                // A string that is not numeric throws NumberFormatException.
                double distanceDegree = Math.toDegrees(Double.parseDouble(castedItem.getDistance()));
                double distance = distanceDegree * 3600;

                // up to 999 arcsec
                if (distance <= 999.0) {
                	// Round to 2 decimals
                	distance = (double)((Math.round(distance * 100))) / 100;
                	distanceStr = Double.toString(distance) + "arcsec";
                } else

                // up to 10 degrees
                if (distance <= 36000) {
                	// Whole arcminutes are truncated, not rounded: 5000 arcsec gives 83.33 and
                	// shows as "83arcmin".
                	int distanceInArcMinutes = (int)(distance/60);
                    distanceStr = Integer.toString(distanceInArcMinutes) + "arcmin";
                } else {
                	// Beyond 36000 arcsec (10 deg), whole degrees are truncated: 50000 arcsec
                	// gives 13.89 and shows as "13deg".
                	int distanceInDegrees = (int)(distance/3600);
                    distanceStr = Integer.toString(distanceInDegrees) + "deg";
                }
                
                values.add(distanceStr);
            }
			
			values.add(castedItem.getOdNumber());
			
			// The postcard cell shows "N/A" when there is no icon image. Otherwise it shows a
			// thumbnail panel for authorized items and the text "Restricted" for the rest.
			if(castedItem.getIconImage() == null) {
				values.add("N/A");
			} else {
				if (HsaUtils.isAuthorized(item)) {
			        values.add(createThumbnailsPanel(item));
				}
				else
					values.add("Restricted");
			}

		data.add(values);
	}
	return data;
    }

    /**
     * Iterates over the result of the query and creates one DataPanel component
     * per result item
     * 
     * @return List
     */
    private List<Component> createOverviewDataPanels() {
	final List<Component> dataPanels = new ArrayList<Component>();
	int count = 0;
	// Builds one panel per item in result order. The running index alternates the background
	// colour and is the same index the row uses.
	for (Object item : getResults().getResultBeanItems()) {
	    dataPanels.add(createOverviewDataPanel(
		    (ResultBeanItem) item, count++));
	}
	return dataPanels;
    }

    public Component createOverviewDataPanel(ResultBeanItem item,
	    int index) {
	// For an item that is not an ObservationTO, this returns null, and that null goes into the
	// panel list.
	if (!(item instanceof ObservationTO)) {
	    return null;
	}
	ObservationTO observation = (ObservationTO) item;
	// A null AOR is replaced by "" on the transfer object itself, so the AOR label below can call
	// toString on it.
	if (observation.getAor() == null) {
	    observation.setAor("");
	}

	final Color backgroundColor = ViewUtils
		.getRevertColorBackgroundItemPanel(index);
	// Column 2, 6 and 10 hold labels and columns 4, 8 and 12 hold values. Content sits on the even
	// rows, with 4dlu gaps between them.
	final FormLayout layout = new FormLayout(
		"2dlu, right:pref:grow, 3dlu, pref:grow, 1dlu, right:pref:grow, 3dlu, max(min;10dlu):grow, 2dlu, right:pref:grow, 3dlu, max(min;10dlu):grow, 2dlu ",
		"4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu, pref ");
	final JPanel overviewPanel = new JPanel(layout);
	overviewPanel.add(HsaViewUtils.createBoldItalicLabelWithHelpIcon(
			"START TIME:", "results.starttime", backgroundColor), cc.xy(2, 2));
	overviewPanel.add(ComponentFactory.createLabel(HsaUtils
		.formatDate(observation.getStartTime())), cc.xy(4, 2));
	overviewPanel.add(HsaViewUtils.createBoldItalicLabelWithHelpIcon("Duration:", 
                "search.duration", backgroundColor), cc.xy(6, 2));
	// Duration is divided by 1000 and shown with one decimal; 12345 becomes "12.3".
	final DecimalFormat formatter = new DecimalFormat("#0.0");
	final String duration = formatter.format(observation.getDuration()
		.doubleValue() / 1000);
	overviewPanel.add(ComponentFactory.createLabel(duration), cc.xy(8, 2));
	overviewPanel.add(HsaViewUtils.createBoldItalicLabelWithHelpIcon("URN:",
        "results.urnversion", backgroundColor), cc.xy(10, 2));
	overviewPanel.add(
		ComponentFactory.createLabel(observation.getUrnVersion()
			.toString()), cc.xy(12, 2));

	overviewPanel.add(HsaViewUtils.createBoldItalicLabelWithHelpIcon("INSTRUMENT:",
                "search.instrument", backgroundColor), cc.xy(2, 4));
	overviewPanel.add(ComponentFactory.createLabel(HsaUtils.formatString(
		observation.getInstrumentName())), cc.xy(4, 4));
	overviewPanel.add(HsaViewUtils.createBoldItalicLabelWithHelpIcon("OBS. MODE:", "results.obsmode",
		backgroundColor), cc.xy(6, 4));
	overviewPanel.add(ComponentFactory.createLabel(HsaUtils
		.formatString(observation.getObservingModeName())), cc.xy(8, 4));

	overviewPanel.add(HsaViewUtils.createBoldItalicLabelWithHelpIcon("PROPOSAL:",
        "search.proposalId", backgroundColor), cc.xy(2, 6));
	// The proposal value spans columns 4 to 8, so a long id is not squeezed into one cell. The AOR
	// value below does the same.
	overviewPanel.add(ComponentFactory.createLabel(HsaUtils
		.formatString(observation.getProposalId())),
		cc.xywh(4, 6, 5, 1));

	overviewPanel.add(HsaViewUtils.createBoldItalicLabelWithHelpIcon("AOR:","search.aor", backgroundColor),
		cc.xy(2, 8));
	overviewPanel.add(ComponentFactory.createLabel(observation.getAor()
		.toString()), cc.xywh(4, 8, 5, 1));

	overviewPanel.add(HsaViewUtils.createBoldItalicLabelWithHelpIcon("PROP STATUS:",
            "search.proprietarystatus", backgroundColor), cc.xy(2, 10));
	overviewPanel.add(ComponentFactory.createLabel(getProprietaryString(observation.getPropEnd())),
		cc.xywh(4, 10, 1, 1));
	overviewPanel.add(HsaViewUtils.createBoldItalicLabelWithHelpIcon("EXPIRATION DATE:", "results.expirationdate",
		backgroundColor), cc.xy(6, 10));
        // Keeps only the text before the first space in propEnd's string form. A null propEnd
        // fails here and in getProprietaryString above.
        final String[] date =  observation.getPropEnd().toString().split(" ");
	overviewPanel.add(HsaViewUtils.createScrollableLabel(date[0], 50), cc.xywh(8,10,1,1));
	
	overviewPanel.add(HsaViewUtils.createBoldItalicLabelWithHelpIcon("SPG:","results.spg", 
			backgroundColor), cc.xy(2, 12));
	overviewPanel.add(ComponentFactory.createLabel(HsaUtils.formatString(observation
		.getSpgId())), cc.xy(4, 12));
	overviewPanel.add(HsaViewUtils.createBoldItalicLabelWithHelpIcon("Level:","results.processinglevel", backgroundColor),
		cc.xy(6, 12));
	overviewPanel.add(ComponentFactory.createLabel(HsaUtils.formatString(observation
		.getObsState())), cc.xy(8, 12));
	overviewPanel.add(HsaViewUtils.createBoldItalicLabelWithHelpIcon("Status:","results.processingstatus", 
		backgroundColor), cc.xy(10, 12));
	overviewPanel.add(ComponentFactory.createLabel(HsaUtils.formatString(observation
		.getStatus())), cc.xy(12, 12));

	
	// The panel is created hidden with the alternating row colour, ready for the table to reveal
	// it.
	overviewPanel.setVisible(false);
	overviewPanel.setBackground(backgroundColor);
	overviewPanel.setBorder(ViewUtils.createDefaultBorder());

	return overviewPanel;
    }
  
    protected RetrievalElement createRetrievalElement(String obsOid) {
        Hashtable observationHashtable = new Hashtable();
        // obsOid must parse as an integer; any other text throws NumberFormatException.
        observationHashtable.put("OBSERVATION.OBSERVATION_OID", new Integer(obsOid));
				
        return new RetrievalElement(observationHashtable);
	}
    
    public void addToShoppingList(final ActionEvent e, final ObservationTO resultbeanItem) {
    	// The event is ignored; only the item is passed to the parent.
    	super.addToShoppingList(resultbeanItem);
    }


}
