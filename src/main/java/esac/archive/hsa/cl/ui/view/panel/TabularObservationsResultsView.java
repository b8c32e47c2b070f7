/*
 * Shows observation search results as a table with one row per observation, each row carrying a
 * selection check box, action buttons and a hidden detail panel. Ticking rows fills the shared
 * selectedItems set, and that set drives the title-bar basket and save/send buttons and the bulk
 * download and send actions. Per-row and bulk actions go through the same guest or missing-user
 * login check: the action name, row, event and retrieval levels are stored in fields first, and
 * postAuthentication replays them after login. Details and quality reports are fetched on
 * SwingWorker tasks given to the thread pool, and the results are shown in other views of the main
 * object.
 */
package esac.archive.hsa.cl.ui.view.panel;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.thread.SwingWorker;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.GeometryUtils;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.ProxyListener;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observer;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ComponentFactory;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ViewUtils;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.widgets.table.Tabular;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.ActionHandler;
import esac.archive.hsa.cl.ui.helper.Constants;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.cl.ui.view.HsaViewUtils;
import esac.archive.hsa.common.entitymodel.EHSAModel;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;
import esac.archive.hsa.common.model.transferobjects.controls.QControlReportTO;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.UIManager;

/**
 * Adds selection, download, send, details and quality-report behaviour to the generic tabular
 * results view for results whose items are ObservationTO.
 */
public class TabularObservationsResultsView extends TabularResultsView {

	private static final long serialVersionUID = -2184494542539094635L;
	/**
	 * Links each row check box to its result item, so the select-all box can tick rows and update
	 * selectedItems. It is created on first use by getCheckBoxItem.
	 */
	private Map<JCheckBox, ResultBeanItem> checkBoxItem;
	/**
	 * Items currently ticked, in the order they were ticked. Bulk basket, download and send
	 * actions read this set, not the table's row selection.
	 */
	private Set<ResultBeanItem> selectedItems = new LinkedHashSet<ResultBeanItem>();
	/**
	 * Columns 2, 4, 6, 8 and 10 are the 10dlu button columns used by createTitleTable and
	 * fillSchematicData, each followed by a 2dlu gap. The __DATA_COLUMNS__ token marks where the
	 * data column layout goes.
	 */
	protected static final String COLUMNS_LAYOUT = "2dlu, 10dlu, 2dlu, 10dlu, 2dlu, 10dlu, 2dlu, 10dlu, 2dlu,"
							+ "10dlu, 2dlu,__DATA_COLUMNS__, 10dlu, 2dlu";
	/**
	 * Five centred data columns, each followed by a 3dlu gap, one for each entry in createTitleMap
	 * and each value from getSchematicData. A data column's index therefore steps by two.
	 */
	private static final String DATA_COLUMNS_LAYOUT = "center:max(pref;45dlu):grow, 3dlu, "
							+ "center:60dlu:grow, 3dlu, " + "center:70dlu:grow, 3dlu, "
							+ "center:40dlu:grow, 3dlu, " + "center:15dlu:grow, 3dlu";
	/**
	 * The most recent details or quality-report task; it is replaced each time one is started.
	 */
	private SwingWorker workerTask;
	private JCheckBox allCheckBox;
	private JButton shoppingBasketButton;
	private JButton saveSendButton;
	private Popup popup;
	private JPanel multiplePanel;
	/**
	 * Retrieval levels for the pending download or send. The multi-level popup rebuilds this
	 * field, and the entry methods store it so postAuthentication can replay them.
	 */
	private Vector retrievalLevel;
	/**
	 * The row whose action waits for login; set before the login check so postAuthentication can
	 * resume it.
	 */
	private ObservationTO item = null;
	private ActionEvent actionEvent = null;
	/**
	 * Only read by getSelectedItems, so it must be set with setTable before that method runs.
	 */
	private Tabular table;

    public TabularObservationsResultsView(UIHsa mainObject, ResultBean results,
            Observer resultsViewContainer, List orderByList) {
        super(mainObject, results, resultsViewContainer, orderByList);
        // Relies on createTitleTable having already assigned both title buttons. With nothing
        // selected yet, both start disabled.
        updateListButtons();
    }

	@Override
	protected JPanel createTitleTable() {
		JPanel titlePanel = super.createTitleTable();
		setGlobalShowHideButton();
		// The select-all box, basket and save/send buttons take button columns 2, 4 and 6. The
		// show/hide button goes two columns per title past the first data column; with five titles
		// that is ten columns on.
		titlePanel.add(createSelectAllCheckBox(), cc.xy(2, 1));
		shoppingBasketButton = createShoppingButton();
		titlePanel.add(shoppingBasketButton, cc.xy(4, 1));
		saveSendButton = createSaveSendButton();
		titlePanel.add(saveSendButton, cc.xy(6, 1));
		titlePanel.add(getGlobalShowHideButton(), cc.xy(firstColumnData + getTitleMap().size() * 2, 1));
		return titlePanel;
	}

	@Override
	protected void fillSchematicData(JPanel itemPanel, ResultBeanItem item, int index,
			List schematicData) {
		super.fillSchematicData(itemPanel, item, index, schematicData);

		// Rows whose observation reports no access get disabled check boxes and disabled basket,
		// save/send and quality buttons. The details and show/hide buttons are added without this
		// flag.
		boolean enable = true;
		if (!(item instanceof ObservationTO))
			HsaViewUtils.showError(new Exception("Unknown Result Bean"), "Unknown Result Bean",
										this);
		ObservationTO observation = (ObservationTO) item;
		// The access flag is a string compared without regard to case, so "false" and "FALSE" both
		// disable the row. Any other value leaves it enabled.
		if (observation.getHasAccess().toUpperCase().equals("FALSE")) {
			enable = new Boolean("false");
		}
		// The check box registers itself in checkBoxItem, which lets the select-all box reach it.
		// Disabled boxes are skipped there.
		JCheckBox box = createSelectCheckBox(item, enable);
		itemPanel.add(box, cc.xy(2, 2, CellConstraints.CENTER, CellConstraints.DEFAULT));
		itemPanel.add(createShoppingButton(item,Boolean.valueOf(enable)), this.cc.xy(4, 2));
		itemPanel.add(createSaveSendButton(item,Boolean.valueOf(enable)), this.cc.xy(6, 2));
		itemPanel.add(createDetailsButton(item), cc.xy(8, 2));
		itemPanel.add(createQualityControlButton(item,Boolean.valueOf(enable)), cc.xy(10, 2));
		// The show/hide button lands two columns per data value past the first data column,
		// matching where createTitleTable puts the global one.
		itemPanel.add(createShowSubPanelButton(createShowHideListener(index)), cc.xy(
								(firstColumnData + schematicData.size() * 2), 2));

	}
	
	/**
	 * Returns the five row values in the same order as the titles in createTitleMap. Any other
	 * item type gives an empty list and no data cells.
	 */
	public List getSchematicData(ResultBeanItem item) {
		if (!(item instanceof ObservationTO))
			return new ArrayList();
		ObservationTO observation = (ObservationTO) item;
		List values = new ArrayList();
		values.add((observation.getObservationId()).toString());
		values.add((observation.getTargetName()).toString());
		values.add((observation.getStartTime()).toString());
		values.add((observation.getDuration()).toString());
		values.add((observation.getOdNumber()).toString());

		return values;
	}

	@Override
	public void createOverviewDataPanel(JPanel itemPanel, ResultBeanItem item, int index) {
		if (!(item instanceof ObservationTO))
			return;
		ObservationTO observation = (ObservationTO) item;
		// Missing RA and DEC are filled in as 0.0 and a missing AOR as an empty string, so the
		// formatting below never gets null. The item itself is changed, not a copy.
		if (observation.getRa() == null)
			observation.setRa(new Double(0.0));
		if (observation.getAor() == null)
			observation.setAor("");
		if (observation.getDec() == null)
			observation.setDec(new Double(0.0));
		Color backgroundColor = ViewUtils.getRevertColorBackgroundItemPanel(index);
		FormLayout layout = new FormLayout(
								"2dlu, right:pref:grow, 3dlu, pref:grow, 3dlu, right:pref:grow,"
														+ " 3dlu, max(min;10dlu):grow, 2dlu ",
								"4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu,"
														+ " pref, 4dlu");
		JPanel overviewPanel = new JPanel(layout);
		overviewPanel.add(HsaViewUtils.createBoldItalicLabelWithHelpIcon("RA:", "results.ra",
								backgroundColor), cc.xy(2, 2));
		// RA is divided by 15 to go from degrees to hours before formatDecimalRa, so 180.0 is
		// passed as 12.0. DEC is formatted in degrees as stored.
		overviewPanel.add(ComponentFactory.createLabel(GeometryUtils.formatDecimalRa(new BigDecimal(
								observation.getRa().doubleValue() / 15.0))), cc.xy(4, 2));
		overviewPanel.add(HsaViewUtils.createBoldItalicLabelWithHelpIcon("DEC:", "results.dec",
								backgroundColor), cc.xy(6, 2));
		overviewPanel.add(ComponentFactory.createLabel(GeometryUtils
								.formatDecimalDegrees(new BigDecimal(
										observation.getDec().doubleValue()))), cc.xy(8, 2));

		overviewPanel.add(HsaViewUtils.createBoldItalicLabelWithHelpIcon("STOP TIME:",
								"results.stoptime", backgroundColor), cc.xy(2, 4));
		overviewPanel.add(ComponentFactory
								.createLabel(HsaUtils.formatDate(observation.getEndTime())), cc
								.xy(4, 4));

		overviewPanel.add(HsaViewUtils.createBoldItalicLabelWithHelpIcon("INSTRUMENT:",
								"search.instrument", backgroundColor), cc.xy(2, 6));
		overviewPanel.add(ComponentFactory.createLabel(HsaUtils
										.formatString(observation.getInstrumentName())), cc.xy(4, 6));

		overviewPanel.add(HsaViewUtils.createBoldItalicLabelWithHelpIcon("OBS. MODE:",
								"results.obsmode", backgroundColor), cc.xy(6, 6));
		overviewPanel.add(ComponentFactory.createLabel(HsaUtils.formatString(observation
								.getObservingModeName())), cc.xy(8, 6));
		overviewPanel.add(HsaViewUtils.createBoldItalicLabelWithHelpIcon("AOR:",
								"search.aor", backgroundColor), cc.xy(2, 8));
		overviewPanel.add(HsaViewUtils.createBoldItalicLabelWithHelpIcon("URN VERSION:",
								"results.urnversion", backgroundColor), cc.xy(2, 10));
		overviewPanel.add(HsaViewUtils.createBoldItalicLabelWithHelpIcon(
										"PROPRIETARY STATUS:", "search.proprietarystatus",
										backgroundColor), cc.xy(6, 10));
		// The proprietary end date gives both the status text, through getProprietaryString, and
		// the expiration-date label in the next row.
		overviewPanel.add(ComponentFactory.createLabel(getProprietaryString(observation.getPropEnd())), cc.xywh(8, 10, 1, 1));
										
		overviewPanel.add(HsaViewUtils.createBoldItalicLabelWithHelpIcon(
										"EXPIRATION DATE:", "search.proprietarystatus",
										backgroundColor), cc.xy(2, 12));
		overviewPanel.add(HsaViewUtils.createScrollableLabel(HsaUtils.formatString(observation.getPropEnd()),50), cc.xywh(4, 12, 1, 1));										

		// The panel starts hidden and is named "subPanel"; the show/hide listeners from the base
		// class toggle it.
		overviewPanel.setVisible(false);
		overviewPanel.setName("subPanel");
		overviewPanel.setBackground(backgroundColor);
		overviewPanel.setBorder(ViewUtils.createDefaultBorder());
		// Spans from eight columns before the first data column across all the data columns; with
		// five titles the width is 8 + 10 = 18 columns in the item's third row.
		itemPanel.add(overviewPanel, cc.xywh(firstColumnData - 8, 3, 8
								+ getTitleMap().size() * 2, 1));

	}

	/**
	 * Stores the event and row before the guest check, so postAuthentication can call this method
	 * again with the same arguments once the user logs in.
	 */
	public void doShowQualityControlReport(final ActionEvent e, final ObservationTO item) {
		setItem(item);
		setActionEvent(e);
		if ("guest".equals(getCastedMainObject().getCurrentUser().getUserName())) {
			getCastedMainObject().performLogin(this);
			// The stored status string must equal the one tested in postAuthentication exactly, or
			// the action is not resumed.
			POST_AUTH_STATUS = "Quality Control Report";
			return;
		}
		// The worker first checks access and then fetches the report, off the event thread.
		workerTask = createSwingWorkerAssociatedToSummaryQualityReport(item);
		HsaUtils.assignTaskToThreadPool(workerTask, getMainObject().getAssociatedFrame(),
								"QualityControlReport");

	}

	// Method to get the info about the date of valid proprietary
	// If is not possible to get any information just returns "Unknown"
	public static String getProprietaryString(Date endOfProp) {

		String str = "Unknown";
		try {
			if (endOfProp != null) {
				Date today = new Date(System.currentTimeMillis());
				// Date.after is strict, so an end date equal to the current instant still gives
				// "Proprietary data". Only a null date leaves "Unknown".
				if (today.after(endOfProp))
					str = "Public data";
				else
					str = "Proprietary data";
			}
		} catch (Exception e) {
			// Keep going with default value of str.
		}
		return str;
	}

    /**
     * A LinkedHashMap keeps the titles in insertion order, which must match the value order in
     * getSchematicData. Each title maps to the model field used for ordering.
     */
    public void createTitleMap() {
		Map titleMap = new LinkedHashMap();		
		titleMap.put("Observation", EHSAModel.getInstance().OBSERVATION.OBSERVATION_OID);
		titleMap.put("Target Name",EHSAModel.getInstance().OBSERVATION.TARGET_NAME);
		titleMap.put("Start Time", EHSAModel.getInstance().OBSERVATION.START_TIME);
		titleMap.put("Duration", EHSAModel.getInstance().OBSERVATION.DURATION);
		titleMap.put("OD", EHSAModel.getInstance().OBSERVATION.OD_NUMBER);
		setTitleMap(titleMap);

	}

	public String getColumnsLayout() {
		return (COLUMNS_LAYOUT);
	}

	public String getDataColumnsLayout() {
		return (DATA_COLUMNS_LAYOUT);
	}

	public void doClosePopup(ActionEvent e) {
		popup.hide(); // When the user close the pop-up he won't be able to
		// download data, we need to wait for the user select
		// another option for it
	}

	/**
	 * Downloads with whatever levels are ticked in the popup, then clears every row tick, the
	 * selection and the select-all box. Both title buttons end up disabled.
	 */
	public void doAcceptPopElements(ActionEvent e) {
		popup.hide();
		doDirectDownloadData(retrievalLevel);
		// selectedItems is given a new empty set for each check box; once the loop ends, the
		// selection is empty whatever the number of rows.
		for (JCheckBox checkBox : getCheckBoxItem().keySet()) {
			checkBox.setSelected(false);
			selectedItems = new LinkedHashSet<ResultBeanItem>();
		}
		allCheckBox.setSelected(false);
		updateListButtons();
	}

	public void addToShoppingList(ActionEvent e, ObservationTO resultbeanitem) {
		super.doAddToShoppingList(resultbeanitem);
	}

	/**
	 * Adds every ticked row through the base class method, one call per item, in tick order.
	 */
	public void doAddToShoppingList(ActionEvent e) {
		Iterator it = selectedItems.iterator();
		while (it.hasNext()) {
			super.doAddToShoppingList((ResultBeanItem) it.next());
		}
	}

	public void displayPopupWithMultipleLevels(ActionEvent e, Integer x, Integer y) {

		PopupFactory factory = PopupFactory.getSharedInstance();
		// A fresh vector and fresh, unticked check boxes each time the popup opens, so the ticked
		// boxes and the vector the check-box listeners fill always agree.
		retrievalLevel = new Vector();
		// The panel is rebuilt on every call, so check boxes ticked in an earlier popup do not
		// carry over.
		multiplePanel = null;
		if (multiplePanel == null) {
			multiplePanel = new JPanel();
			FormLayout layout = new FormLayout("2dlu, left:pref", "14dlu, 14dlu, 14dlu, 14dlu, 14dlu, 14dlu, 12dlu");
			multiplePanel.setLayout(layout);
			Color backgroundColor = UIManager.getColor("MenuBar.background");
			// One check-box line for each retrieval value except "All" and "Multiple"; lineCount
			// steps down the rows starting at row 1, and the buttons take row 7.
			Iterator itMultiple = Arrays.asList(Constants.RETRIEVAL_ELEMENTS_COMBO_VALUES)
									.iterator();
			int lineCount = 1;
			while (itMultiple.hasNext()) {
				// This local name hides the retrievalLevel field; the listener still updates the
				// field through addRetrievalLevel and removeRetrievalLevel.
				final String retrievalLevel = itMultiple.next().toString();
				if ((retrievalLevel.compareTo("All") == 0)
										|| (retrievalLevel.compareTo("Multiple") == 0))
					continue;
				JPanel multiplePanelLine = new JPanel();
				FormLayout mpllayout = new FormLayout("2dlu, right:pref, 4dlu", "2dlu, 15dlu, 2dlu");
				multiplePanelLine.setLayout(mpllayout);
				Color foregroundColor = Color.WHITE;
				multiplePanelLine.setBackground(backgroundColor);
				multiplePanelLine.setForeground(foregroundColor);
				final JCheckBox checkBox = new JCheckBox(retrievalLevel);
				checkBox.setBackground(backgroundColor);
				checkBox.setForeground(foregroundColor);
				// Ticking adds the box's label to the field vector and unticking removes it, so
				// the vector holds the ticked labels in the order they were ticked.
				checkBox.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						if (checkBox.isSelected()) {
							addRetrievalLevel(checkBox.getText());
						} else {
							removeRetrievalLevel(checkBox.getText());
						}
					}
				});
				multiplePanelLine.add(checkBox, cc.xy(2, 2));
				multiplePanel.add(multiplePanelLine, cc.xy(2, lineCount));
				lineCount++;
			}

			multiplePanel.setBorder(ViewUtils.createDefaultBorder());
			multiplePanel.setBackground(backgroundColor);

			JPanel buttonPanel = new JPanel();
			FormLayout buttonPanelLayout = new FormLayout("20dlu, left:pref, left:pref", "11dlu");
			buttonPanel.setLayout(buttonPanelLayout);
			buttonPanel.setBackground(backgroundColor);
			buttonPanel.add(ComponentFactory.createIconButton(HsaUtils.getPathImage("stop.png"), HsaUtils.getPathImage("stop.png"),
									"", "Close Window", this, "doClosePopup", new Object[] {}), cc.xy(2, 1));
			buttonPanel.add(ComponentFactory.createIconButton(HsaUtils.getPathImage("accept.png"), HsaUtils.getPathImage("accept.png"),
									"", "Select Element(s) and Continue", this, "doAcceptPopElements", new Object[] {}), cc.xy(3, 1));

			multiplePanel.add(buttonPanel, cc.xy(2, 7));
		}

		// Both coordinates start from the centre of this view on screen, or from its corner when
		// the size is zero. For an 800-wide view at x=100 the centre is 500, and the popup x
		// becomes 245.
		Point topLeft = this.getLocationOnScreen();
		Dimension parentSize = this.getSize();
		int popupX;
		if (parentSize.width > 0)
			popupX = (parentSize.width - 0) / 2 + topLeft.x;
		else
			popupX = topLeft.x;

		int popupY;
		if (parentSize.height > 0)
			popupY = (parentSize.height - 0) / 2 + topLeft.y;
		else
			popupY = topLeft.y;

		popup = factory.getPopup(this, multiplePanel, popupX - 255, popupY - 520);
		popup.show();
	}

	private void addRetrievalLevel(String retLevel) {
		retrievalLevel.add(retLevel);
	}

	private void removeRetrievalLevel(String retLevel) {
		retrievalLevel.remove(retLevel);
	}

	/**
	 * Same store, guest check and replay pattern as doShowQualityControlReport, but it runs the
	 * details worker.
	 */
	public void getDetails(ActionEvent e, ObservationTO item) {
		setItem(item);
		setActionEvent(e);
		if ("guest".equals(getCastedMainObject().getCurrentUser().getUserName())) {
			getCastedMainObject().performLogin(this);
			POST_AUTH_STATUS = "Details";
			return;
		}
		workerTask = createSwingWorkerAssociatedToGetDetails(item);
		HsaUtils.assignTaskToThreadPool(workerTask, getMainObject().getAssociatedFrame(),
								"Get Details");

	}

	public void setActionEvent(ActionEvent actionEvent) {
		this.actionEvent = actionEvent;
	}

	public ActionEvent getActionEvent() {
		return actionEvent;
	}

	public ObservationTO getItem() {
		return item;
	}

	public void setItem(ObservationTO item) {
		this.item = item;
	}

	public void doSendItemsToExternalApp(ActionEvent e, Vector retrievalLevel) {
		try {
			HsaUtils.getLogger().info(
									"Into TabularObservation.doSendItemsToExternalApp ");
			// The levels are saved before the login check, so postAuthentication can send the
			// current selection with them.
			setRetrievalLevel(retrievalLevel);
			if ("guest".equals(getCastedMainObject().getCurrentUser().getUserName())) {
				getCastedMainObject().performLogin(this);
				POST_AUTH_STATUS = "sendToExternalAppSt";
				return;
			}
			// Any failure, including an empty level vector, is caught below and reported as a
			// "Send To error".
			doSendItemsToExternalApp(retrievalLevel);
		}

		catch (Exception ex) {
			ex.printStackTrace();
			HsaViewUtils.showError(ex, "Send To error", getParentFrame());
		}
	}

	// Sends one observation; a guest logs in first, and the row and levels are replayed after.
	public void doSendItemsToExternalApp(ActionEvent e, Vector retrievalLevel, ObservationTO item) {
		// Only the first level in the vector is used for the send.
		setItem(item);
		setRetrievalLevel(retrievalLevel);
		if ("guest".equals(getCastedMainObject().getCurrentUser().getUserName())) {
			getCastedMainObject().performLogin(this);
			POST_AUTH_STATUS = "sendItemToExternalAppSt";
			return;
		}
		super.sendToExternalApp(item.getObservationOid().toString(), retrievalLevel.get(0).toString());
	}

	public void setRetrievalLevel(Vector retrievalLevel) {
		this.retrievalLevel = retrievalLevel;
	}

	public Vector getRetrievalLevel() {
		return retrievalLevel;
	}

	/**
	 * Picks result items by the table's selected row indices in result order; for selected rows
	 * [0, 2] it returns the first and third items. This is separate from the check-box selection
	 * in selectedItems.
	 */
	private Set<ResultBeanItem> getSelectedItems() {
		Set<ResultBeanItem> items = new HashSet<ResultBeanItem>();
		List<Integer> selectedRows = getTable().getSelectedRows();
		int cont = 0;
		for (Object resultItem : getResults().getResultBeanItems()) {
			ResultBeanItem rbItem = (ResultBeanItem) resultItem;
			if (selectedRows.contains(cont++))
				items.add(rbItem);
		}
		return items;
	}

	public Tabular getTable() {
		return table;
	}

	public void setTable(Tabular table) {
		this.table = table;
	}

	/**
	 * Sends each ticked item's observation OID with only the first retrieval level. Every selected
	 * item is cast to ObservationTO.
	 */
	private void doSendItemsToExternalApp(Vector retrievalLevel) {
		
		HsaUtils.getLogger().info(
								"doSendItemsToExternalApp(Vector retrievalLevel) ");
		Iterator it = selectedItems.iterator();
		while (it.hasNext()) {
			
			ResultBeanItem rbItem = (ResultBeanItem) it.next();

			String obsOid = ((ObservationTO) rbItem).getObservationOid().toString();
			super.sendToExternalApp(obsOid, retrievalLevel.get(0).toString());
		}
	}

	/**
	 * Toggling applies only to enabled row boxes, so rows without access are never added to
	 * selectedItems by select-all.
	 */
	protected JCheckBox createSelectAllCheckBox() {
		allCheckBox = new JCheckBox();
		allCheckBox.setOpaque(false);
		allCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (JCheckBox checkBox : getCheckBoxItem().keySet()) {
					if (checkBox.isEnabled()) {
						checkBox.setSelected(allCheckBox.isSelected());
						if (allCheckBox.isSelected())
							selectedItems.add(getCheckBoxItem().get(checkBox));
						else
							selectedItems.remove(getCheckBoxItem().get(checkBox));
					}
				}
				updateListButtons();
			}
		});
		return allCheckBox;
	}

	protected JCheckBox createSelectCheckBox(final ResultBeanItem item,Boolean enable) {
		JCheckBox checkBox = new JCheckBox();

		checkBox.setOpaque(false);
		checkBox.setEnabled(enable.booleanValue());
		checkBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBox selectCheckBox = (JCheckBox) e.getSource();
				if (selectCheckBox.isSelected()) {
					selectedItems.add(item);
				} else {
					selectedItems.remove(item);

					// Unticking any row also unticks select-all, so select-all being ticked means
					// every enabled row was ticked.
					if (allCheckBox.isSelected()) {
						allCheckBox.setSelected(false);
					}
				}
				updateListButtons();
			}
		});
		// Registering the box here is what lets createSelectAllCheckBox and doAcceptPopElements
		// reach every row box.
		getCheckBoxItem().put(checkBox, item);
		return checkBox;
	}

	private Map<JCheckBox, ResultBeanItem> getCheckBoxItem() {
		if (checkBoxItem == null)
			checkBoxItem = new HashMap<JCheckBox, ResultBeanItem>();
		return checkBoxItem;
	}

	/**
	 * Both title buttons are enabled exactly when at least one row is ticked.
	 */
	protected void updateListButtons() {
		shoppingBasketButton.setEnabled(selectedItems.size() > 0);
		saveSendButton.setEnabled(selectedItems.size() > 0);
	}

	/**
	 * Acts only on a button-1 press. The menu lists each retrieval value under both Save and Send;
	 * the proxied methods take the ActionEvent followed by the listed arguments.
	 */
	public void doSaveSendSelectedResults(MouseEvent e) {
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK
								&& (e.getID() & MouseEvent.MOUSE_PRESSED) == MouseEvent.MOUSE_PRESSED) {
			JPopupMenu popupMenu = new JPopupMenu();
			JMenu saveMenuItem = new JMenu("Save Selected Results ...");
			JMenu sendMenuItem = new JMenu("Send Selected Results ...");
			popupMenu.add(saveMenuItem);
			popupMenu.add(sendMenuItem);
			Iterator it = Arrays.asList(Constants.RETRIEVAL_ELEMENTS_COMBO_VALUES).iterator();
			while (it.hasNext()) {
				final String retrievalLevel = it.next().toString();
				final Vector retrievalLevelV = new Vector();
				retrievalLevelV.add(retrievalLevel);
				// "Multiple" opens the level popup under both menus, passing the click position.
				// Other values call the bulk download or send with a one-element level vector.
				if (retrievalLevel.compareTo("Multiple") == 0) {
					JMenuItem menuItemSave = new JMenuItem(retrievalLevel);
					menuItemSave.addActionListener((ActionListener) ProxyListener.makeProxy(
															this, "displayPopupWithMultipleLevels",
															ActionListener.class, new Object[] {
																								new Integer(
																														e.getX()),
																								new Integer(
																														e.getY()) }));
					saveMenuItem.add(menuItemSave);
					JMenuItem menuItemSend = new JMenuItem(retrievalLevel);
					menuItemSend.addActionListener((ActionListener) ProxyListener.makeProxy(
															this, "displayPopupWithMultipleLevels",
															ActionListener.class, new Object[] {
																								new Integer(
																														e.getX()),
																								new Integer(
																														e.getY()) }));
					sendMenuItem.add(menuItemSend);
				} else {
					JMenuItem menuItemSave = new JMenuItem(retrievalLevel);
					menuItemSave.addActionListener((ActionListener) ProxyListener.makeProxy(
															this, "doDirectDownloadData",
															ActionListener.class,
															new Object[] { retrievalLevelV }));
					saveMenuItem.add(menuItemSave);
					JMenuItem menuItemSend = new JMenuItem(retrievalLevel);
					menuItemSend.addActionListener((ActionListener) ProxyListener.makeProxy(
															this, "doSendItemsToExternalApp",
															ActionListener.class,
															new Object[] { retrievalLevelV }));
					sendMenuItem.add(menuItemSend);
				}
			}
			// The menu is built every time but shown only when some row is ticked.
			if (saveSendButton.isEnabled()) {
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Builds the same two menus for one row, but every entry passes that row, so the single-item
	 * download and send paths are used. "Multiple" is left out.
	 */
	public void doSaveSendItem(MouseEvent e, final ObservationTO inputItem) {

		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK
								&& (e.getID() & MouseEvent.MOUSE_PRESSED) == MouseEvent.MOUSE_PRESSED) {
			JPopupMenu popupMenu = new JPopupMenu();
			JMenu saveMenuItem = new JMenu("Save Selected Results ...");
			JMenu sendMenuItem = new JMenu("Send Selected Results ...");
			popupMenu.add(saveMenuItem);
			popupMenu.add(sendMenuItem);
			Iterator it = Arrays.asList(Constants.RETRIEVAL_ELEMENTS_COMBO_VALUES).iterator();
			while (it.hasNext()) {
				final String retrievalLevel = it.next().toString();
				final Vector retrievalLevelV = new Vector();
				retrievalLevelV.add(retrievalLevel);
				if (retrievalLevel.compareTo("Multiple") == 0) {
					// multiple levels are not offered for a single item
				} else {
					JMenuItem menuItemSave = new JMenuItem(retrievalLevel);
					menuItemSave.addActionListener((ActionListener) ProxyListener.makeProxy(
															this, "doDirectDownloadData",
															ActionListener.class, new Object[] {
																								retrievalLevelV,
																								inputItem }));
					saveMenuItem.add(menuItemSave);
					JMenuItem menuItemSend = new JMenuItem(retrievalLevel);
					// The send entries pass inputItem too, so they send only this row.
					menuItemSend.addActionListener((ActionListener) ProxyListener.makeProxy(
															this, "doSendItemsToExternalApp",
															ActionListener.class,
															new Object[] { retrievalLevelV, inputItem }));
					sendMenuItem.add(menuItemSend);
				}
			}
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	/**
	 * Fetches the observation details and URL list for one row on the worker, then updates the
	 * details view in update.
	 */
	private SwingWorker createSwingWorkerAssociatedToGetDetails(
							final ObservationTO resultbeanitem) {
		return new SwingWorker() {
			private Object[] results;

			public void activateProgressBar(boolean activate) {
				getCastedMainObject().getCastedStatusBar().showProgressBar(activate);
			}

			// Any failure is wrapped and rethrown, so the worker's error path handles it.
			public void work() throws Exception {
				try {
					UserTO currentUser = getCastedMainObject().getCurrentUser();
					results = ActionHandler.doGetObservationsDetails(resultbeanitem,
											currentUser);
				} catch (Exception e) {
					throw new Exception(e);
				}
			}

			// results[0] is a ResultBean whose first item is the refreshed observation; results[1]
			// is the list of data locations.
			public void update() {
				String userName = "";
				String password = "";
				try {
					ObservationTO observation = (ObservationTO) (((ResultBean) results[0])
											.getResultBeanItems().get(0));
					UserTO user = getCastedMainObject().getCurrentUser();
					List urlLocation = (List) results[1];
					// The last location alone decides the credentials: a path containing
					// "_public/" or "/pub/" gives anonymous with an empty password; any other
					// gives the current user's. For ["a/_public/x", "b/y"], the user's credentials
					// win.
					for (Iterator it = urlLocation.iterator(); it.hasNext();) {
						String s = (String) it.next();
						if ((s.contains("_public/")) || (s.contains("/pub/"))) {
							userName = "anonymous";
							password = "";
						} else {
							userName = user.getUserName();
							password = user.getPassword();
						}
					}
					getCastedMainObject().getResultDetailsView().updatePanel(observation,
											(List) results[1], userName, password);
					getCastedMainObject().showResultsDetailsView();
				} catch (Exception e) {
					e.printStackTrace();
					showError(e);
				}
			}

			public void showError(Exception e) {
				e.printStackTrace();
				HsaViewUtils.showError(e, "Getting Observation Details",
										getCastedMainObject().getAssociatedFrame());
			}
		};
	}

	/**
	 * Checks the user's access to the observation first and fetches the quality report only when
	 * that check allows it.
	 */
	private SwingWorker createSwingWorkerAssociatedToSummaryQualityReport(
							final ObservationTO resultbeanitem) {
		return new SwingWorker() {
			private Object results;

			public void activateProgressBar(boolean activate) {
				getCastedMainObject().getCastedStatusBar().showProgressBar(activate);
			}

			// init and finish use the base worker defaults with this view as the component.
			public void init() {
				super.defaultInit(null, null, TabularObservationsResultsView.this);
			}

			public void finish() {
				super.defaultFinish(null, null, TabularObservationsResultsView.this);

			}

			public void work() throws Exception {
				String hasAccess = "";
				try {
					hasAccess = ActionHandler.getHasAccessForObservation(
											createRetrievalElement(resultbeanitem),
											getCastedMainObject().getCurrentUser());
				} catch (Exception e) {
					e.printStackTrace();
					throw new Exception(e);
				}
				try {
					// An access value of "2" shows the "User not authorized" error and skips the
					// fetch, so results stays null.
					if (!hasAccess.equals("2"))
						results = ActionHandler.doGetObservationsQualityReport(
												resultbeanitem,
												getCastedMainObject().getCurrentUser());
					else
						HsaViewUtils.showError(new Exception("User not authorized"),
												"User not authorized",
												getCastedMainObject()
																		.getAssociatedFrame());
				} catch (Exception e) {
					throw new Exception(e);
				}
			}

			// Any failure while showing the report, including a result that is not a
			// QControlReportTO, is reported with the same generic quality-report error.
			public void update() {
				try {
					QControlReportTO qcreport = (QControlReportTO) results;
					getCastedMainObject().getQualityControlReportView().updatePanel(qcreport);
					getCastedMainObject().showQualityResportSummmaryView();
				} catch (Exception e) {
					HsaViewUtils.showError(new Exception(
											"Quality report cannot be retrieved for this observation"),
											"Quality Report Error",
											getCastedMainObject()
																	.getAssociatedFrame());

				}
			}

			public void showError(Exception e) {
				HsaViewUtils.showError(new Exception(
										"Quality report cannot be retrieved for this observation"),
										"Quality Report Error",
										getCastedMainObject().getAssociatedFrame());
			}
		};
	}

	// Do direct download of the selected observations
	public void doDirectDownloadData(ActionEvent e, Vector retrievalLevel) {
		HsaUtils.getLogger().info("Into tabularObservationsresultsView.doDirectdownloadData");
		setRetrievalLevel(retrievalLevel);
		// Unlike the details, report and send paths, downloads require login only when there is no
		// current user, not when the user is a guest.
		if (getCastedMainObject().getCurrentUser() == null) {
			getCastedMainObject().performLogin(this);
			POST_AUTH_STATUS = "directDownloadSt";
			return;
		}

		doDirectDownloadData(retrievalLevel);
	}

	// Do direct download of a single observation item
	public void doDirectDownloadData(ActionEvent e, Vector retrievalLevel,
							ObservationTO item) {

		setItem(item);
		setRetrievalLevel(retrievalLevel);
		if (getCastedMainObject().getCurrentUser() == null) {
			getCastedMainObject().performLogin(this);
			POST_AUTH_STATUS = "directDownloadItemSt";
			return;
		}
		// Both download paths wrap the retrieval elements in a RetrievalBean named by the current
		// user with the type "TAR" and hand it to the base class.
		doDirectDownloadData(retrievalLevel, item);
	}

	private void doDirectDownloadData(Vector retrievalLevel) {
		HsaUtils.getLogger().info("into TabularObservationsResultsView. doDirectDownloadData(Vector retrievalLevel)");
        super.doDirectDownloadData(getPopulatedRetrievalBean(retrievalLevel));
    }

	private void doDirectDownloadData(Vector retrievalLevel, ObservationTO item) {
		HsaUtils.getLogger().info("into TabularObservationsResultsView.doDirectDownloadData(Vector retrievalLevel, ObservationTO item) Do direct download");
        super.doDirectDownloadData(getPopulatedRetrievalBean(retrievalLevel, item));
    }

	protected RetrievalBean getPopulatedRetrievalBean(Vector retrievalLevel) {
		
		HsaUtils.getLogger().info("into TabularObservationsResultsView.getPopulatedRetrievalBean(Vector retrievalLevel)");

		UserTO user = getCastedMainObject().getCurrentUser();

		return new RetrievalBean(user.getUserName(), "TAR",
										createRetrievalElement(retrievalLevel));
	}

	protected RetrievalBean getPopulatedRetrievalBean(Vector retrievalLevel, ObservationTO item) {
		HsaUtils.getLogger().info(
				"into TabularObservationsResultsView.getPopulatedRetrievalBean(Vector retrievalLevel, ObservationTO item))");
		UserTO user = getCastedMainObject().getCurrentUser();

		return new RetrievalBean(user.getUserName(), "TAR",
										createRetrievalElement(retrievalLevel, item));
	}

	/**
	 * Builds one retrieval element per ticked row, each holding the OID, the type "OBSERVATION"
	 * and the whole level vector. An empty selection gives an empty set.
	 */
	protected HashSet createRetrievalElement(Vector retrievalLevel) {
		HashSet retrievalElementSet = new HashSet();

		Iterator it = selectedItems.iterator();
		while (it.hasNext()) {
			Hashtable observationHashtable = new Hashtable();
			ResultBeanItem rbItem = (ResultBeanItem) it.next();
			observationHashtable.put("OBSERVATION.OBSERVATION_OID", new Integer(((ObservationTO) rbItem).getObservationOid().intValue()));
			observationHashtable.put("RetrievalType", "OBSERVATION");
			observationHashtable.put("PRODUCT_LEVEL", retrievalLevel);

			RetrievalElement elementRetrieval = new RetrievalElement(observationHashtable);
			retrievalElementSet.add(elementRetrieval);
		}
		return retrievalElementSet;
	}

	@SuppressWarnings("unchecked")
	protected HashSet createRetrievalElement(Vector retrievalLevel, ObservationTO item) {
		HashSet retrievalElementSet = new HashSet();

		Hashtable observationHashtable = new Hashtable();
		observationHashtable.put("OBSERVATION.OBSERVATION_OID", new Integer(item.getObservationOid().intValue()));
		observationHashtable.put("RetrievalType", "OBSERVATION");
		observationHashtable.put("PRODUCT_LEVEL", retrievalLevel);

		RetrievalElement elementRetrieval = new RetrievalElement(observationHashtable);
		retrievalElementSet.add(elementRetrieval);

		return retrievalElementSet;
	}

	@SuppressWarnings("unchecked")
	protected RetrievalElement createRetrievalElement(ObservationTO obs) {
		Hashtable observationHashtable = new Hashtable();
        observationHashtable.put("OBSERVATION.OBSERVATION_OID", new Integer(obs.getObservationOid().intValue()));
        observationHashtable.put("OBSERVATION.OBSERVATION_ID", new String(obs.getObservationId()));
		observationHashtable.put("INSTRUMENT.INSTRUMENT_NAME", new String(obs.getInstrumentName()));
		return new RetrievalElement(observationHashtable);
	}

	@Override
	public void postAuthentication() {

		// The states set by getDetails, doShowQualityControlReport and the two
		// doSendItemsToExternalApp and doDirectDownloadData are replayed here. Each string must
		// equal the one stored before performLogin.
		if (POST_AUTH_STATUS.equals("Details")) {
			getDetails(getActionEvent(), getItem());
		}
		else if (POST_AUTH_STATUS.equals("Quality Control Report")) {
			doShowQualityControlReport(getActionEvent(), getItem());
		}
		else if (POST_AUTH_STATUS.equals("sendToExternalAppSt")) {
			
			// The bulk send and download replays read the current selectedItems, not a snapshot
			// taken when login began.
			doSendItemsToExternalApp(getRetrievalLevel());
		}
		else if (POST_AUTH_STATUS.equals("sendItemToExternalAppSt")) {
			doSendItemsToExternalApp(getActionEvent(), getRetrievalLevel(), getItem());
		}
		else if (POST_AUTH_STATUS.equals("directDownloadSt")) {
			doDirectDownloadData(getRetrievalLevel());
		}
		else if (POST_AUTH_STATUS.equals("directDownloadItemSt")) {
			doDirectDownloadData(getRetrievalLevel(), getItem());
		}

	}
}
