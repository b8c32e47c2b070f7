package esac.archive.hsa.cl.ui.view.panel;

import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.forms.layout.CellConstraints;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.thread.SwingWorker;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.GeometryUtils;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observer;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ComponentFactory;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ViewUtils;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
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

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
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
import javax.swing.JComboBox;
import javax.swing.JPanel;

import lombok.SneakyThrows;

/**
 * It gets the results from the search and shows them to the user.
 * 
 */
public class ReprocessingObservationsView extends TabularResultsView {

	/** Version Id for serialization. */
	private static final long serialVersionUID = -1994579269738526621L;

	/** The layout for the columns in schematic data. */
	protected static final String COLUMNS_LAYOUT = "3dlu, 7dlu, 3dlu, "
			+ "11dlu, 3dlu, 40dlu, 3dlu,__DATA_COLUMNS__, 10dlu, 3dlu";

	/** The layout for the data part of the columns in schematic data. */
	private static final String DATA_COLUMNS_LAYOUT = "left:45dlu, 3dlu, "
			+ "left:80dlu, 3dlu, left:45dlu, 3dlu, left:40dlu, "
			+ "3dlu, left:15dlu, 3dlu";

	/** The ResultBeanItems more the CheckBoxes. */
	private Map<JCheckBox, ResultBeanItem> checkBoxItem;

	/** The ResultBeanItems more the ComboBoxes. */
	private Map<JComboBox, ResultBeanItem> comboBoxItem;

	/**
	 * Items ticked in the list, kept in tick order. They drive whether the remove button is
	 * enabled, which items are removed from the basket, and which items go into a reprocessing
	 * request.
	 */
	public Set<ResultBeanItem> selectedItems = new LinkedHashSet<ResultBeanItem>();

	/** The select all items check box. */
	private JCheckBox allCheckBox;

	/** The button for removing selected items from the shopping basket. */
	private JButton shoppingBasketRemoveButton;

	/**
	 * Levels used for every item whose row combo shows "Multiple". Changed only through
	 * addRetrievalLevel and removeRetrievalLevel.
	 */
	private Vector retrievalLevel = new Vector();

	/** The combo box with all level. */
	private JComboBox allOnDemandLevelCombo;

	/** The task to retrieve the data. */
	private SwingWorker workerTask;

	/**
	 * Must be set through setShoppingBasketView before a reprocessing request finishes, because
	 * clearShoppingBasket calls it directly.
	 */
	public ShoppingBasketView shoppingBasketView = null;

	/**
	 * Create a result view for the retrieved ResultBeanItem items.
	 * 
	 * @param mainObject
	 *            the main gui object
	 * @param results
	 *            the results, contains de items and its fields, the data
	 * @param resultsViewContainer
	 *            the container view of this view
	 */
	public ReprocessingObservationsView(final UIHsa mainObject,
			final ResultBean results, final Observer resultsViewContainer) {
		super(mainObject, results, resultsViewContainer,null);
		// updateListButtons reads shoppingBasketRemoveButton, which only createTitleTable assigns,
		// so the title table must already be built during the super call.
		updateListButtons();
	}

	public void setShoppingBasketView( ShoppingBasketView shoppingBasketView ){
		this.shoppingBasketView = shoppingBasketView;
	}

	/**
	 * Gets the title line/panel.
	 * 
	 * @return the title panel
	 */
	@Override
	protected JPanel createTitleTable() {

		JPanel titlePanel = super.createTitleTable();

		// Must come before the add below, which places allOnDemandLevelCombo and would otherwise
		// get null.
		createCombos();

		// Title cells follow COLUMNS_LAYOUT: column 2 is the 7dlu select-all box, column 4 the
		// 11dlu remove button, and column 6 the 40dlu level combo.
		titlePanel.add(createSelectAllCheckBox(), cc.xy(2, 1));

		// Kept in a field so updateListButtons can enable or disable it later.
		shoppingBasketRemoveButton = createRemoveFromShoppingButton();
		titlePanel.add(shoppingBasketRemoveButton, cc.xy(4, 1));
		titlePanel.add(allOnDemandLevelCombo, cc.xy(6, 1));
		return titlePanel;
	}

	/**
	 * Method to fill the swing table with needed fields of the ResultBeanItem.
	 * 
	 * @param itemPanel
	 *            the panel to fill
	 * @param item
	 *            the ResultBeanItem to fill the items with
	 * @param index
	 *            the index of the item
	 * @param schematicData
	 *            the schematicData
	 */
	@Override
	protected void fillSchematicData(final JPanel itemPanel,
			final ResultBeanItem item, final int index,
			final List schematicData) {
		super.fillSchematicData(itemPanel, item, index, schematicData);
		// Row check box and row combo use columns 2 and 6, the same columns as the select-all box
		// and level combo in the title row.
		JCheckBox box = createSelectCheckBox(item);
		itemPanel.add(box, cc.xy(2, 2, CellConstraints.CENTER,
				CellConstraints.DEFAULT));

		JComboBox comboBox = createSelectComboBox(item);
		itemPanel.add(comboBox, cc.xy(6, 2, CellConstraints.CENTER,
				CellConstraints.DEFAULT));
	}

	/**
	 * Gets the schematic fields data of the given ResultBeanItem.
	 * 
	 * @param item
	 *            the item to get the data
	 * 
	 * @return the schematic fields data
	 */
	public List getSchematicData(final ResultBeanItem item) {

		// Items that are not observations get no schematic values.
		if (!(item instanceof ObservationTO)) {
			return new ArrayList();
		}
		ObservationTO observation = (ObservationTO) item;
		List values = new ArrayList();
		// Values are added in the order observation id, target name, RA, DEC, OD.
		values.add(observation.getObservationId().toString());
		values.add(observation.getTargetName().toString());
		// RA is divided by 15 to turn degrees into hours before formatting, e.g. 187.5 degrees
		// becomes 12.5 hours.
		String ra = GeometryUtils.formatDecimalRa(new BigDecimal(
				((ObservationTO) item).getRa().doubleValue() / 15));
		String dec = GeometryUtils.formatDecimalDegrees(new BigDecimal(
				((ObservationTO) item).getDec().doubleValue()));
		values.add(ra);

		values.add(dec);
		values.add(observation.getOdNumber());

		return values;
	}

	/**
	 * Creates the title map, this map is composed by the data in the title line
	 * and data in schematic data, and its relation with the models.
	 */
	public void createTitleMap() {
		// Insertion order is kept so the titles appear in the order they are put here.
		Map titleMap = new LinkedHashMap();
		titleMap.put("Observation", EHSAModel.getInstance().OBSERVATION.OBSERVATION_OID);
		titleMap.put("Target Name", EHSAModel.getInstance().OBSERVATION.TARGET_NAME);
		titleMap.put("RA", EHSAModel.getInstance().OBSERVATION.RA);
		titleMap.put("DEC", EHSAModel.getInstance().OBSERVATION.DEC);
		titleMap.put("OD", EHSAModel.getInstance().OBSERVATION.OD_NUMBER);
		setTitleMap(titleMap);
	}

	/**
	 * Creates a check box for selecting the given item.
	 * 
	 * @param item
	 *            the item the check box selects
	 * 
	 * @return a check box
	 */
	protected JCheckBox createSelectCheckBox(final ResultBeanItem item) {

		JCheckBox checkBox = new JCheckBox();
		checkBox.setOpaque(false);
		checkBox.addActionListener(new ActionListener() {

			/**
			 * Selects the corresponding object for the event.
			 * 
			 * @param e
			 *            the action event
			 */
			public void actionPerformed(final ActionEvent e) {
				JCheckBox selectCheckBox = (JCheckBox) e.getSource();
				if (selectCheckBox.isSelected()) {
					selectedItems.add(item);
				} else {
					// Unticking any single item also unticks select-all, so select-all never shows
					// as ticked while an item is left out.
					selectedItems.remove(item);
					if (allCheckBox.isSelected()) {
						allCheckBox.setSelected(false);
					}
				}
				updateListButtons();

			}
		});

		// report the selected value to the model
		getCheckBoxItem().put(checkBox, item);
		return checkBox;
	}

	/**
	 * Creates a combo box for choosing the level of the given item.
	 * 
	 * @param item
	 *            the item the combo box belongs to
	 * 
	 * @return a combo box
	 */
	protected JComboBox createSelectComboBox(final ResultBeanItem item) {

		// Uses the same value list as allOnDemandLevelCombo, so an index in one combo names the
		// same level in the other.
		JComboBox comboBox = ComponentFactory
				.createComboBox(new SelectionInList(
						Constants.ON_DEMAND_LEVEL_COMBO_VALUES));
		comboBox.addActionListener(new ActionListener() {

			/**
			 * Selects the corresponding object for the event.
			 * 
			 * @param e
			 *            the action event
			 */
			public void actionPerformed(final ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				for (JComboBox comboBox : getComboBoxItem().keySet()) {
					ResultBeanItem selectedResulBeantItem = getComboBoxItem()
							.get(comboBox);

					JComboBox selectComboBox = (JComboBox) e.getSource();
					cb.setSelectedIndex(selectComboBox.getSelectedIndex());

				}

			}
		});

		// report the selected value to the model
		getComboBoxItem().put(comboBox, item);
		return comboBox;
	}

	/**
	 * Creates a check box for selecting/deselecting all the items.
	 * 
	 * @return a check box
	 */
	protected JCheckBox createSelectAllCheckBox() {

		allCheckBox = new JCheckBox();
		allCheckBox.setOpaque(false);
		allCheckBox.addActionListener(new ActionListener() {

			/**
			 * Selects all the items (calls methods in the view).
			 * 
			 * @param e
			 *            the action event
			 */
			public void actionPerformed(final ActionEvent e) {
				// setSelected does not fire the row boxes' action listeners, so selectedItems is
				// updated here directly.
				for (JCheckBox checkBox : getCheckBoxItem().keySet()) {
					checkBox.setSelected(allCheckBox.isSelected());
					if (allCheckBox.isSelected()) {
						selectedItems.add(getCheckBoxItem().get(checkBox));
					} else {
						selectedItems.remove(getCheckBoxItem().get(checkBox));
					}

				}
				updateListButtons();
			}
		});
		return allCheckBox;
	}

	/**
	 * Builds one retrieval element per selected item, each with profile "systematic" and type
	 * OBSERVATION. Every selected item must be an ObservationTO, or the casts fail.
	 */
	public RetrievalBean getPopulatedRetrievalBean() {
		HashSet retrievalElementSet = new HashSet();
		List<Integer> rbItemsList = new ArrayList<Integer>();
		int ct = 0;
		for (Iterator it = selectedItems.iterator(); it.hasNext(); ct++) {

			Hashtable observationHashtable = new Hashtable();
			ResultBeanItem rbItem = (ResultBeanItem) it.next();

			observationHashtable.put("OBSERVATION.OBSERVATION_OID",new Integer(((ObservationTO) rbItem).getObservationOid().intValue()));
			observationHashtable.put("INSTRUMENT.INSTRUMENT_NAME", new String(((ObservationTO) rbItem).getInstrumentName()));
			observationHashtable.put("OBSERVATION.OBSERVATION_ID",new String(((ObservationTO) rbItem).getObservationId()));
			observationHashtable.put("ON_DEMAND_RESULT.PROFILE", "systematic");
			observationHashtable.put("RetrievalType", "OBSERVATION");
			
			Vector retrievalLevel = new Vector();
			// rbItemsList records the OIDs already handled. A later item with an OID already in it
			// gets an empty PRODUCT_LEVEL.
			if (selectedItems.contains(rbItem)
					&& !rbItemsList.contains(((ObservationTO) rbItem)
							.getObservationOid())) {
				for (JComboBox comboBox : getComboBoxItem().keySet()) {
					ResultBeanItem selectedResulBeantItem = getComboBoxItem()
							.get(comboBox);

					if (selectedResulBeantItem.equals(rbItem)) {
						// A "Multiple" choice expands into every level from getRetrievalLevel();
						// any other choice is sent as its own text.
						if (comboBox.getSelectedItem().toString()
								.compareTo("Multiple") == 0) {
							Vector selectedLevels = getRetrievalLevel();
							for (int i = 0; i < selectedLevels.size(); i++) {
								retrievalLevel.add((String) selectedLevels.elementAt(i));
							}
						} else {
							retrievalLevel.add(comboBox.getSelectedItem().toString());
						}

					}

				}
				rbItemsList.add(((ObservationTO) rbItem).getObservationOid());
			} else if (!rbItemsList.contains(((ObservationTO) rbItem)
					.getObservationOid())) {
				retrievalLevel.add("All");
				rbItemsList.add(((ObservationTO) rbItem).getObservationOid());
			}

			observationHashtable.put("PRODUCT_LEVEL", retrievalLevel);

			RetrievalElement elementRetrieval = new RetrievalElement(observationHashtable);
			retrievalElementSet.add(elementRetrieval);
		}
		// A current user must exist; its user name goes into the bean.
		UserTO user = getCastedMainObject().getCurrentUser();
		return new RetrievalBean(user.getUserName(), "TAR", retrievalElementSet);
	}

	/**
	 * Every element created here shares the same retrievalLevel vector instance.
	 */
	protected HashSet createRetrievalElement(Vector retrievalLevel) {
		HashSet retrievalElementSet = new HashSet();
		Set<ResultBeanItem> rbItems = selectedItems;

		for (Iterator it = rbItems.iterator(); it.hasNext();) {
            
			Hashtable observationHashtable = new Hashtable();
			ResultBeanItem rbItem = (ResultBeanItem) it.next();

			observationHashtable
					.put("OBSERVATION.OBSERVATION_OID",
							new Integer(
									((ObservationTO) rbItem).getObservationOid()
											.intValue()));
			observationHashtable.put("RetrievalType", "OBSERVATION");
			observationHashtable.put("PRODUCT_LEVEL", retrievalLevel);
			observationHashtable.put("ON_DEMAND_RESULT.PROFILE", "systematic");
			RetrievalElement elementRetrieval = new RetrievalElement(
					observationHashtable);
			retrievalElementSet.add(elementRetrieval);

		}

		return retrievalElementSet;
	}

	/**
	 * Add a Retrieval Level to the vector.
	 * 
	 * @param retLevel
	 *            String.
	 */
	private void addRetrievalLevel(String retLevel) {
		retrievalLevel.add(retLevel);
	}

	/**
	 * Returns the Retrieval level's vector.
	 * 
	 * @return the retrieval levels
	 */
	public Vector getRetrievalLevel() {
		return retrievalLevel;
	}

	/**
	 * Removes a retrieval level from the vector
	 * 
	 * @param retLevel
	 *            String.
	 */
	private void removeRetrievalLevel(String retLevel) {
		retrievalLevel.remove(retLevel);
	}

	/**
	 * Gets the ResultBeanItems map for the checkBoxes.
	 * 
	 * @return the map with the CheckBoxes and its corresponding ResultBeanItem
	 */
	private Map<JCheckBox, ResultBeanItem> getCheckBoxItem() {
		if (checkBoxItem == null) {
			checkBoxItem = new HashMap<JCheckBox, ResultBeanItem>();
		}
		return checkBoxItem;
	}

	/**
	 * Gets the ResultBeanItems map for the comboBoxes.
	 * 
	 * @return the map with the comboBoxes and its corresponding ResultBeanItem
	 */
	public Map<JComboBox, ResultBeanItem> getComboBoxItem() {
		if (comboBoxItem == null) {
			comboBoxItem = new HashMap<JComboBox, ResultBeanItem>();
		}
		return comboBoxItem;
	}

	/**
	 * Updates the enabled status of the remove button depending on the
	 * selected items.
	 */
	protected void updateListButtons() {
		// Enabled only while at least one item is selected.
		shoppingBasketRemoveButton.setEnabled(selectedItems.size() > 0);
	}

	private void createCombos() {

		allOnDemandLevelCombo = ComponentFactory
				.createComboBox(new SelectionInList(
						Constants.ON_DEMAND_LEVEL_COMBO_VALUES));
		allOnDemandLevelCombo.setOpaque(false);
		allOnDemandLevelCombo.addActionListener(new ActionListener() {

			/**
			 * Sets the chosen level on all the item combo boxes.
			 * 
			 * @param e
			 *            the action event
			 */
			public void actionPerformed(final ActionEvent e) {
				for (JComboBox comboBox : getComboBoxItem().keySet()) {
					JComboBox selectComboBox = (JComboBox) e.getSource();
					// Copies the chosen index to every row combo. This works only because the row
					// combos hold the same values in the same order.
					comboBox.setSelectedIndex(selectComboBox
							.getSelectedIndex());
				}
			}
		});

	}

	/**
	 * Gets the columns layout.
	 * 
	 * @return the layout
	 */
	public String getColumnsLayout() {
		return COLUMNS_LAYOUT;
	}

	/**
	 * Gets the layout of the schematic data columns.
	 * 
	 * @return the layout for schematic data columns
	 */
	public String getDataColumnsLayout() {
		return DATA_COLUMNS_LAYOUT;
	}

	public void doRemoveItemsFromShoppingBasket(final ActionEvent e) {

		for (Iterator it = selectedItems.iterator(); it.hasNext();) {
			// Each selected item is passed to undoShopping with true.
			getCastedMainObject().undoShopping((ResultBeanItem) it.next(), true);
		}

	}

	public void doReprocessShoppingList(final ActionEvent e) {

		// The bean is built here, on the event thread, before the worker starts, so the combo and
		// check box states are read before any background work begins.
		RetrievalBean retrievalBean = getPopulatedRetrievalBean();
		try {
			workerTask = createSwingWorkerAssociatedToOnDemandReprocessing(retrievalBean);
			HsaUtils.assignTaskToThreadPool(workerTask, getParentFrame(),
					"Shopping Basket");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@SneakyThrows
	public SwingWorker createSwingWorkerAssociatedToOnDemandReprocessing(
			final RetrievalBean retrievalBean) {

		return new SwingWorker() {
			/**
			 * Activates the progress bar (shows it on the status bar component).
			 * 
			 * @param activate
			 *            to activate the progress bar
			 */
			public void activateProgressBar(final boolean activate) {
				ReprocessingObservationsView.this.getCastedMainObject().getCastedStatusBar().showProgressBar(activate);
			}

			/**
			 * Sends the on demand reprocessing request.
			 * 
			 * @throws Exception
			 *             if any error occurs
			 */
			public void work() throws Exception {
				// The result is the product request id, shown to the user in update().
				productRequestId = ActionHandler.doOnDemandReprocessing(retrievalBean,
						ReprocessingObservationsView.this.getCastedMainObject().getCurrentUser());
			}

			/**
			 * Updates the gui.
			 */
			public void update() {
				try {
					String userEmail = ReprocessingObservationsView.this.getCastedMainObject().getCurrentUser().getEmail();
							
					// Without an email the login message is shown instead. Its text has no
					// placeholders, so the format arguments have no effect.
					if (userEmail != null) {
						ViewUtils
								.showInfoMessage(MessageFormat
										.format(
												"Your Product Request ID is {0}.\nOnce the requested data is ready for download,\nyou will receive an email with follow on intructions at {1}",
												productRequestId, userEmail),
										"Reprocessing Request",
										ReprocessingObservationsView.this.getParentFrame());

						
					} else {
						ViewUtils
						.showInfoMessage(MessageFormat
								.format(
										"You must login in first in order to retrieve observations",
										productRequestId, userEmail),
								"Reprocessing Request",
								ReprocessingObservationsView.this.getParentFrame());
						
					}
					// The basket is emptied after either message, without asking for confirmation.
					ReprocessingObservationsView.this.clearShoppingBasket();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			/**
			 * Shows an error message.
			 * 
			 * @param e
			 *            the exception to show
			 */
			public void showError(final Exception e) {
				HsaViewUtils.showError(e, "On Demand Reprocessing",
						ReprocessingObservationsView.this.getParentFrame());
			}

			/** The product request id returned by the reprocessing request. */
			private String productRequestId = null;
		};
	}

	protected void clearShoppingBasket() {
		// Throws NullPointerException if setShoppingBasketView was never called.
		shoppingBasketView.doRemoveAllWithNoConfirmation();
	}
}
