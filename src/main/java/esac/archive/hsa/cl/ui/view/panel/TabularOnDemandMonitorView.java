/*
 * Lists on-demand processing requests in the tabular results layout, with three data columns:
 * request id, observation id and start time. createTitleMap and getSchematicData supply these
 * columns in matching order. fillSchematicData adds, to each row, an interop button, a status
 * label for "Working", "Error" or "Finished", and a show/hide button. createOverviewDataPanel adds
 * a hidden sub-panel with end time, profile, ftp path and instrument. Every extra column is placed
 * relative to firstColumnData, two layout columns per data column. The retrieval element is built
 * from the current result bean item, which must be an OnDemandResultTO.
 */
package esac.archive.hsa.cl.ui.view.panel;

import com.jgoodies.forms.layout.FormLayout;

import esac.archive.absi.interfaces.cl.uiskeleton.helper.RetrievalBeanFactory;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observer;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ComponentFactory;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ViewUtils;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.Constants;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.common.entitymodel.EHSAModel;
import esac.archive.hsa.common.model.transferobjects.controls.OnDemandResultTO;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class TabularOnDemandMonitorView extends TabularResultsView
{
	private static final long serialVersionUID = -2184494542539094635L;

	/**
	 * The 10dlu column at position 2 holds the save/send button in the header and the interop
	 * button in each row. The trailing 10dlu columns hold the status label and the show/hide
	 * buttons.
	 */
	protected static final String COLUMNS_LAYOUT = "4dlu, 10dlu, 4dlu,__DATA_COLUMNS__, 10dlu, 4dlu, 10dlu, 4dlu";
	
	/**
	 * Holds three width-and-gap pairs, one per title-map entry.
	 */
	private static final String DATA_COLUMNS_LAYOUT = "left:60dlu, 4dlu, left:65dlu, 4dlu, left:120dlu, 4dlu";
	
	public TabularOnDemandMonitorView(final UIHsa mainObject, final ResultBean results,
			final Observer resultsViewContainer) {
		super(mainObject, results, resultsViewContainer, null);
	}

    protected JPanel createTitleTable() {
        final JPanel titlePanel = super.createTitleTable();
        setGlobalShowHideButton();
        titlePanel.add(createSaveSendButton(), cc.xy(2, 1));
        // With three titles the column is firstColumnData + 8. That is the same column each row
        // uses for its own show/hide button, so the global button lines up above them.
        titlePanel.add(getGlobalShowHideButton(), cc.xy(2 + firstColumnData + (getTitleMap().size() * 2),
                1));
        return titlePanel;
    }
	
    protected void fillSchematicData(final JPanel itemPanel, final ResultBeanItem item,
            final int index, final List schematicData) {
        super.fillSchematicData(itemPanel, item, index, schematicData);
        itemPanel.add(createInteropButton(item), cc.xy(2, 2));

        // A non-OnDemandResultTO item throws ClassCastException here.
        final OnDemandResultTO onDemandResult = (OnDemandResultTO) item;
        // Status is compared exactly. Any other value adds no label, and a null status throws
        // NullPointerException.
        String status = onDemandResult.getStatusValues();
        if(status.compareTo("Working")==0)
        {
        	// With three schematic values, the label goes in column firstColumnData + 6, the gap
        	// column before the show/hide button.
        	itemPanel.add(createOnDemandWorkingLabel(), cc.xy(firstColumnData + schematicData.size()
	                * 2, 2));
        }
        else if(status.compareTo("Error")==0)
        {
        	itemPanel.add(createOnDemandErrorLabel(), cc.xy(firstColumnData + schematicData.size()
	                * 2, 2));
        }
        else if(status.compareTo("Finished")==0)
        {
        	itemPanel.add(createOnDemandFinishedLabel(), cc.xy(firstColumnData + schematicData.size()
	                * 2, 2));
        }
        // The listener is bound to this row's index, so it toggles only this row's sub-panel.
        itemPanel.add(createShowSubPanelButton(createShowHideListener(index)),
                cc.xy(firstColumnData
                        + (2 + (schematicData.size() * (2))), 2));
    }
    
	public List getSchematicData(final ResultBeanItem item) {
		// Returns an empty list for other item types. Values follow the title-map key order.
		if(! (item instanceof OnDemandResultTO)) {
			return new ArrayList();
		}
		final OnDemandResultTO onDemandResult = (OnDemandResultTO) item;
		final List values = new ArrayList();

        values.add(onDemandResult.getRequestId().toString());
        values.add(onDemandResult.getObservationId().toString());
        values.add(onDemandResult.getStartTime().toString());
		
		return values;
	}
	public void createOverviewDataPanel(final JPanel itemPanel, final ResultBeanItem item, final int index) {
		// Other item types get no sub-panel.
		if(! (item instanceof OnDemandResultTO)) {
			return;
		}
		final OnDemandResultTO onDemandResult = (OnDemandResultTO) item;

		final FormLayout layout = new FormLayout(
				"2dlu, right:pref, 4dlu, max(30dlu;pref), max(pref;5dlu):grow," +
				"right:pref, 4dlu, pref, 4dlu ",
                "4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu");
		final JPanel overviewPanel = new JPanel(layout);
        overviewPanel.add(ComponentFactory.createBoldItalicLabel("End Time:"), cc.xy(2, 2));
        overviewPanel.add(ComponentFactory.createLabel(HsaUtils.formatDate(
        					onDemandResult.getEndTime())), cc.xy(4, 2));
        overviewPanel.add(ComponentFactory.createBoldItalicLabel("Profile:"), cc.xy(2, 4));
        overviewPanel.add(ComponentFactory.createLabel(
					HsaUtils.formatString(onDemandResult.getProfile())), cc.xy(4, 4));
        overviewPanel.add(ComponentFactory.createBoldItalicLabel("ftp Path:"), cc.xy(2, 6));
        overviewPanel.add(ComponentFactory.createLabel(HsaUtils.formatString(
				onDemandResult.getFtpPath())), cc.xywh(4, 6, 4, 1));
        overviewPanel.add(ComponentFactory.createBoldItalicLabel("Instrument:"), cc.xy(6, 4));
        overviewPanel.add(ComponentFactory.createLabel(
        		HsaUtils.formatString(onDemandResult.getInstument())), cc.xy(8, 4));
		
        overviewPanel.setVisible(false);
        overviewPanel.setName("subPanel");
        overviewPanel.setBackground(ViewUtils.getRevertColorBackgroundItemPanel(index));
        overviewPanel.setBorder(ViewUtils.createDefaultBorder());
        
        // The sub-panel sits in row 3 of the item panel and spans two layout columns per title.
        // With three titles that is six columns starting at firstColumnData.
        itemPanel.add(overviewPanel, cc.xywh(firstColumnData, 3, 
                (getTitleMap().size()) * 2, 1));
	}

	protected RetrievalElement createRetrievalElement() {
	    // A current item that is not an OnDemandResultTO throws ClassCastException. Otherwise this
	    // builds an "observation" element from the formatted observation id.
	    return RetrievalBeanFactory.createRetrievalElement("observation",
	    		HsaUtils.formatInteger(((OnDemandResultTO) getCurrentResultBeanItem()).getObservationId()));
	}
	
	public void createTitleMap() {
		final Map titleMap = new LinkedHashMap();
		titleMap.put("Request Id", EHSAModel.getInstance().ON_DEMAND_RESULT.REQUEST_ID);
		titleMap.put("Observation", EHSAModel.getInstance().ON_DEMAND_RESULT.OBSERVATION_ID);
		titleMap.put("Start Time",EHSAModel.getInstance().ON_DEMAND_RESULT.START_TIME);
		setTitleMap(titleMap);
	}

	public String getColumnsLayout() {
		return COLUMNS_LAYOUT;
	}

	public String getDataColumnsLayout() {
		return DATA_COLUMNS_LAYOUT;
	}
    
    public void sendToExternalApp(final ActionEvent e, final OnDemandResultTO resultbeanItem) {
    }

    public void sendAllToExternalApp(final ActionEvent e, final ResultBean result) {
    	// The result bean is stored as current before the retrieval-level dialog opens. The dialog
    	// offers Constants.RETRIEVAL_ELEMENTS_COMBO_VALUES with "All" preselected and returns null
    	// on cancel.
    	setCurrentResultBean(result);
        final String s = (String) JOptionPane.showInputDialog(getCastedMainObject()
                .getAssociatedFrame(), "Select Retrieval Level:\n", "Retrieval Level",
                JOptionPane.PLAIN_MESSAGE, null, Constants.RETRIEVAL_ELEMENTS_COMBO_VALUES, "All");
        if ((s != null) && (s.length() > 0)) {
            return;
        }
    }
}
