/*
 * Shows shopping-basket observations as a table in which each row has a select check box and a
 * retrieval-level combo, and turns the selection into a checkout request. createTitleTable builds
 * the header controls: a select-all box, a remove button and a bulk level combo. fillSchematicData
 * adds the row controls for each item and records them in two component-to-item maps. The check
 * boxes keep selectedItems current, and updateListButtons enables the header controls from it.
 * Checkout builds a RetrievalBean, hands it to a SwingWorker that submits it and reports the
 * request id, and then empties the basket through shoppingBasketView, which must be set first.
 */
package esac.archive.hsa.cl.ui.view.panel;

import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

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

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.UIManager;

public class ShoppingObservationsView extends TabularResultsView {

	private static final long serialVersionUID = -1994579269738526621L;

	/**
	 * Columns 2, 4 and 6 (7dlu, 11dlu, 40dlu) hold the select box, the remove button and the level
	 * combo placed through cc.xy in the header and in each row.
	 */
	protected static final String COLUMNS_LAYOUT = "3dlu,  7dlu,  3dlu,  11dlu,  3dlu,  40dlu,  3dlu,__DATA_COLUMNS__,  10dlu,  3dlu";
	/**
	 * Four left-aligned data columns, each followed by a 3dlu gap, one for each of the four titles
	 * in createTitleMap and the four values from getSchematicData.
	 */
	private static final String DATA_COLUMNS_LAYOUT = "left:45dlu,  3dlu,  left:80dlu,  3dlu,  left:60dlu,  3dlu,  left:60dlu,  3dlu";

	/**
	 * Maps each row check box and row combo to its item. Swing components do not override equals,
	 * so keys are matched by identity. Both maps are created lazily through their getters.
	 */
	private Map<JCheckBox, ResultBeanItem> checkBoxItem;
	private Map<JComboBox, ResultBeanItem> comboBoxItem;

	/**
	 * A LinkedHashSet, so an item selected twice appears once, and checkout and removal walk the
	 * items in the order they were first selected.
	 */
	public Set<ResultBeanItem> selectedItems = new LinkedHashSet<ResultBeanItem>();

	private JCheckBox allCheckBox;
	private JComboBox allRetrievalLevelCombo;
	private JButton shoppingBasketRemoveButton;

	private Popup popup;
	private JPanel multiplePanel;
	/**
	 * Levels ticked in the Multiple popup. Each time the popup opens it gets a new Vector; closing
	 * the popup sets it to null.
	 */
	public Vector retrievalLevel;
	private SwingWorker workerTask;

	public ShoppingBasketView shoppingBasketView = null;
	
	/**
     * Class constructor.
     * 
     * @param mainObject
     * @param results
     * @param resultsViewContainer
     */
	public ShoppingObservationsView(final UIHsa mainObject, final ResultBean results, final Observer resultsViewContainer) {
		super(mainObject, results, resultsViewContainer, null);
		
		// Rectify the state of the panel
        updateListButtons();		
	}
	

	public void  setShoppingBasketView(ShoppingBasketView shoppingBasketView) {
		this.shoppingBasketView = shoppingBasketView;
	}
	
	/**
     * {@inheritDoc}
     */
    @Override
    protected JPanel createTitleTable() {
    	JPanel titlePanel = super.createTitleTable();
	    
    	// The bulk combo has to exist before it is added to the title panel below and before
    	// updateListButtons runs.
    	createCombos();		
    	
    	titlePanel.add(createSelectAllCheckBox(), cc.xy(2, 1));
		shoppingBasketRemoveButton = createRemoveFromShoppingButton();
		
		titlePanel.add(shoppingBasketRemoveButton, cc.xy(4, 1));

		titlePanel.add(allRetrievalLevelCombo, cc.xy(6, 1));
    	
		return titlePanel;
    }
    
    
	 /**
     * {@inheritDoc}
     */
    @Override
	 protected void fillSchematicData(JPanel itemPanel, ResultBeanItem item,
				int idx, List schematicData) {
			// The superclass fills the data cells; only the control columns 2 and 6 of row 2 are
			// added here.
			super.fillSchematicData(itemPanel, item, idx, schematicData);
	       
			JCheckBox box = createSelectCheckBox(item);
	        
	        
			itemPanel.add(box, cc.xy(2, 2, CellConstraints.CENTER,
					CellConstraints.DEFAULT));
			
			JComboBox comboBox = createSelectComboBox(item);
	        itemPanel.add(comboBox, cc.xy(6, 2, CellConstraints.CENTER,
                    					CellConstraints.DEFAULT));
		}
    
    
  /**
    * {@inheritDoc}
    */
    public List getSchematicData(ResultBeanItem item) {
        // Items that are not observations get an empty row instead of causing a
        // ClassCastException.
        if (!(item instanceof ObservationTO)) {
            return (new ArrayList()); 
        }

        ObservationTO observation = (ObservationTO) item;
        List values = new ArrayList();
        
        values.add(observation.getObservationId().toString());
        values.add(observation.getTargetName().toString());
        
        // RA is stored in degrees and divided by 15 to give hours before formatting; for example,
        // 150.0 degrees becomes 10.0 hours.
        String ra  = GeometryUtils.formatDecimalRa(new BigDecimal(((ObservationTO)item).getRa().doubleValue()/15.0));
        String dec = GeometryUtils.formatDecimalDegrees(new BigDecimal(((ObservationTO)item).getDec().doubleValue()));
        
        values.add(ra);
        values.add(dec);
        
        return values;
    }

    /**
     * {@inheritDoc}
     */
    public void createTitleMap() {
        // A LinkedHashMap keeps the column titles in insertion order, which matches the order of
        // the values in getSchematicData.
        Map titleMap = new LinkedHashMap();

        titleMap.put("Observation",   EHSAModel.getInstance().OBSERVATION.OBSERVATION_OID);
        titleMap.put("Target  Name",   EHSAModel.getInstance().OBSERVATION.TARGET_NAME);
        titleMap.put("RA",        EHSAModel.getInstance().OBSERVATION.RA);
        titleMap.put("DEC",       EHSAModel.getInstance().OBSERVATION.DEC);
        
        setTitleMap(titleMap);
    
    }


	protected JCheckBox createSelectCheckBox(final ResultBeanItem item) {
		final JCheckBox checkBox = new JCheckBox();
		checkBox.setOpaque(false);
		
		checkBox.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				JCheckBox selectCheckBox = (JCheckBox) e.getSource();
								
				if (selectCheckBox.isSelected()) {
					// The item captured when the box was made is the one added or removed, so
					// every box always toggles its own row.
					selectedItems.add(item);
				} else {
					selectedItems.remove(item);
					
					// If one row is cleared, the select-all box is cleared too, so it does not
					// claim that every row is selected.
					if (allCheckBox.isSelected()) {
						allCheckBox.setSelected(false);
					}
				}

				updateListButtons();
			}
		});

		this.getCheckBoxItem().put(checkBox, item);
		
		return checkBox;
	}
	
	
	
	protected JComboBox createSelectComboBox(final ResultBeanItem item) {
		
		// Row combos list the levels without the Multiple entry, which is offered only by the bulk
		// combo in the header.
		final JComboBox comboBox= ComponentFactory.createComboBox(new SelectionInList(Constants.RETRIEVAL_ELEMENTS_COMBO_VALUES));
		comboBox.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				
				// Sets the source combo's index back onto itself once for each registered combo;
				// no other row combo is touched.
				for (JComboBox comboBox : getComboBoxItem().keySet()) {
					ResultBeanItem selectedResulBeantItem = getComboBoxItem().get(comboBox);
					
				    	JComboBox selectComboBox = (JComboBox) e.getSource();
				    	cb.setSelectedIndex(selectComboBox.getSelectedIndex()); 
				}	
					
			}
			
		});
		
		this.getComboBoxItem().put(comboBox, item);
		
		return comboBox;
	}
	
	
	
	protected JCheckBox createSelectAllCheckBox() {
		allCheckBox = new JCheckBox();
		allCheckBox.setOpaque(false);
		
		allCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				for (JCheckBox checkBox : getCheckBoxItem().keySet()) {
					// setSelected fires no ActionEvent, so the row listeners do not run and this
					// loop has to update selectedItems itself.
					checkBox.setSelected(allCheckBox.isSelected());
					
					if (allCheckBox.isSelected()) {
						selectedItems.add(getCheckBoxItem().get(checkBox));
					} else {
						selectedItems.remove(getCheckBoxItem().get(checkBox));
					}
				}
				
				// Runs once after the loop, whether the click selected or cleared the rows.
				updateListButtons();
			}
		});
		
		return allCheckBox;
	}
	
	

	private Map<JCheckBox, ResultBeanItem> getCheckBoxItem() {
		if (checkBoxItem == null) {
			checkBoxItem = new HashMap<JCheckBox, ResultBeanItem>();
		}
		
		return checkBoxItem;
	}
	
	
	public Map<JComboBox, ResultBeanItem> getComboBoxItem() {
		if (comboBoxItem == null) {
			comboBoxItem = new HashMap<JComboBox, ResultBeanItem>();
		}
		
		return comboBoxItem;
	}
	
	protected void updateListButtons() {
		// Both header controls are enabled only while at least one row is selected.
		shoppingBasketRemoveButton.setEnabled(selectedItems.size() > 0);
		allRetrievalLevelCombo.setEnabled(selectedItems.size() > 0);
	}
	
	

	private void createCombos() {
		// Uses the value list that also contains Multiple, unlike the row combos.
		allRetrievalLevelCombo = ComponentFactory.createComboBox(new SelectionInList(Constants.RETRIEVAL_ELEMENTS_COMBO_VALUES_WITH_MULTIPLE));
		allRetrievalLevelCombo.setOpaque(false);
		allRetrievalLevelCombo.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				
				JComboBox cb = (JComboBox) e.getSource();
				
				// Choosing Multiple opens the level popup 200 pixels left of and 25 pixels above
				// the centre of this view, instead of copying a level.
				if (cb.getSelectedItem().toString().compareTo("Multiple") == 0) {
					ShoppingObservationsView.this.displayPopupWithMultipleLevels(200, 25);
				} else {
					
					for (JComboBox comboBox : getComboBoxItem().keySet()) {
						ResultBeanItem selectedResulBeantItem = getComboBoxItem().get(comboBox);
						
						if (selectedItems.contains(selectedResulBeantItem))	{
					    	JComboBox selectComboBox = (JComboBox) e.getSource();
					    	
					    	// Copies the index, not the value, so each selected row combo takes
					    	// the entry at the same position in its own list. Rows that are not
					    	// selected keep their level.
					    	comboBox.setSelectedIndex(selectComboBox.getSelectedIndex()); 
						}
						
					}
				}
					
			}
		});	
	}
	
	
	/**
	 * Shows a popup where several retrieval levels can be chosen.
	 * 
	 * @param x horizontal offset from the centre of this view
	 * @param y vertical offset from the centre of this view
	 */
   public void displayPopupWithMultipleLevels(
			Integer x, Integer y) {
		
		// An open popup is hidden and its panel dropped, so each call builds a fresh panel and
		// never stacks two popups.
		if (multiplePanel != null && multiplePanel.isShowing()) popup.hide();
		multiplePanel = null;
		
		PopupFactory factory = PopupFactory.getSharedInstance();
		
		// Any ticks from a previous popup are lost here; the new boxes all start unchecked.
		retrievalLevel = new Vector();
			
		if (multiplePanel == null) {
			multiplePanel = new JPanel();
			
			// Nine rows: the level lines fill rows 1 onward through lineCount, and the button bar
			// goes in row 9 after a 4dlu spacer.
			FormLayout layout = new FormLayout("2dlu, left:pref", 
					"14dlu, 14dlu, 14dlu, 14dlu, 14dlu, 14dlu, 14dlu, 4dlu, 14dlu");
			
			multiplePanel.setLayout(layout);
			
			final Color backgroundColor =
	            UIManager.getColor("MenuBar.background");
			
			Iterator itMultiple = Arrays.asList(Constants.RETRIEVAL_ELEMENTS_COMBO_VALUES).iterator();
			
			int lineCount = 1;
			
			while (itMultiple.hasNext()) {
				final String retrievalLevelS = itMultiple.next().toString();
				
				// All and Multiple get no box here; only concrete levels can be ticked.
				if ((retrievalLevelS.compareTo("All") != 0) && (retrievalLevelS.compareTo("Multiple") != 0)) {
					JPanel multiplePanelLine = new JPanel();
					
					FormLayout mpllayout = new FormLayout("2dlu, right:pref, 4dlu", 
							"2dlu, 15dlu, 2dlu");
					
					multiplePanelLine.setLayout(mpllayout);
					
					final Color foregroundColor =  Color.WHITE;
					                       
					multiplePanelLine.setBackground(backgroundColor);
					multiplePanelLine.setForeground(foregroundColor);
					
					final JCheckBox checkBox = new JCheckBox(retrievalLevelS);
					
					checkBox.setBackground(backgroundColor);
					checkBox.setForeground(foregroundColor);
					
					checkBox.addActionListener(new ActionListener() {
						public void actionPerformed(final ActionEvent e) {
							// The box text is the level string, so ticking adds exactly the value
							// shown and unticking removes one occurrence of it.
							if (checkBox.isSelected()) {
								addRetrievalLevel(checkBox.getText());
							}
							else {
								removeRetrievalLevel(checkBox.getText());
							}
						}
					});
					
					multiplePanelLine.add(checkBox, cc.xy(2, 2));
					
					multiplePanel.add(multiplePanelLine, cc.xy(2, lineCount));
					lineCount ++;
				}
			}
			multiplePanel.setBorder(ViewUtils.createDefaultBorder());
			multiplePanel.setBackground(backgroundColor);
			
			JPanel buttonPanel = new JPanel();
			FormLayout buttonPanelLayout = new FormLayout("20dlu, left:pref, left:pref", "11dlu");
			buttonPanel.setLayout(buttonPanelLayout);
			
			buttonPanel.add(createPopUpWindowCloseButton(), cc.xy(2, 1));
			buttonPanel.add(createPopUpWindowAcceptButton(), cc.xy(3, 1));
			buttonPanel.setBackground(backgroundColor);
			
			multiplePanel.add(buttonPanel, cc.xy(2, 9));
		}
		
		Point topLeft = getLocationOnScreen();
        Dimension parentSize = getSize();
		
		int centerX;
        if (parentSize.width > 0) {
            // For example, if the view is 800 wide at screen x 100, centerX is 500, and with x =
            // 200 the popup's left edge is at 300. A zero size falls back to the top-left corner.
            centerX = ((parentSize.width - 0) / 2) + topLeft.x;
        } else {
        	centerX = topLeft.x;
        }

        int centerY;
        if (parentSize.height > 0) {
            centerY = ((parentSize.height - 0) / 2) + topLeft.y;
        } else {
            centerY = topLeft.y;
        }
		
		// Uses absolute screen coordinates, so getLocationOnScreen above requires this view to be
		// showing.
		popup = factory.getPopup(ShoppingObservationsView.this, multiplePanel, centerX-x, centerY-y);
		popup.show();
	}
	
	
	protected JButton createPopUpWindowCloseButton() {
		// Clicking calls doClosePopup on this view by name.
		return ComponentFactory.createIconButton(HsaUtils.getPathImage("stop.png"),           // Icon image
                                                       HsaUtils.getPathImage("stop.png"),     // Pressed icon image
                                                       "",                    				// Default text (null if none)
                                                       "Close Window",              		// Tooltip text
                                                       this,                     			// Owner of button methods
                                                       "doClosePopup",       	        // Button method to be associated to the button
                                                       new Object[0]             			// Parameters for button method
                                                      );		
	}

	
	protected JButton createPopUpWindowAcceptButton() {
		// Clicking calls doAcceptPopElements on this view by name.
		return ComponentFactory.createIconButton(HsaUtils.getPathImage("accept.png"),           // Icon image
                								HsaUtils.getPathImage("accept.png"),     // Pressed icon image
                								"",                    				// Default text (null if none)
                								"Select Element(s) and Continue",              		// Tooltip text
                								this,                     			// Owner of button methods
                								"doAcceptPopElements",       	        // Button method to be associated to the button
                								new Object[0]             			// Parameters for button method
                								);	
				
	}

	

    /**
     * Checks out the shopping basket, asking a guest user to log in first.
     */
    public void doShoppingCheckOut(ActionEvent e) {
		// A guest is sent to log in and nothing is submitted; POST_AUTH_STATUS records which
		// action asked for the login.
		if ("guest".equals(getCastedMainObject().getCurrentUser().getUserName())) {
			getCastedMainObject().performLogin(this);
			POST_AUTH_STATUS = "Shopping Basket";
		}
		else {
			    // Each selected observation goes at the level of its own row's combo.
			    RetrievalBean retrievalBean = getPopulatedRetrievalBean();
			   
			    try {
					workerTask = createSwingWorkerAssociatedToShoppingBasketCheckout(retrievalBean);
					// Any failure in building or scheduling the worker is only printed; the user
					// sees no message.
					HsaUtils.assignTaskToThreadPool(workerTask, getParentFrame(), "Shopping Basket");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
		}
	}
	
	public RetrievalBean getPopulatedRetrievalBean(Vector retrievalLevel) {
		
		HsaUtils.getLogger().info("into TabularObservationsResultsView.getPopulatedRetrievalBean(Vector retrievalLevel)");

		// Let's build the Retrieval Elements set
		UserTO user = getCastedMainObject().getCurrentUser();
		
		// The request carries the user name, the TARGZ format and one element per selected
		// observation.
		return new RetrievalBean(user.getUserName(),
				"TARGZ",
				createRetrievalElement(retrievalLevel));
	}
	
	
	protected HashSet createRetrievalElement(Vector retrievalLevel) {
				
		// Every element here shares the same retrievalLevel Vector instance as its PRODUCT_LEVEL,
		// so all selected observations get the same levels.
		HashSet retrievalElementSet = new HashSet();
		
		Set<ResultBeanItem> rbItems = selectedItems;
		Iterator it = rbItems.iterator();
		
		while (it.hasNext()) {
			Hashtable observationHashtable = new Hashtable();
				
			ResultBeanItem rbItem = (ResultBeanItem) it.next();
			
			observationHashtable.put("OBSERVATION.OBSERVATION_OID",
					new Integer(((ObservationTO) rbItem).getObservationOid().intValue()));

			observationHashtable.put("RetrievalType", "OBSERVATION");
				
			observationHashtable.put("PRODUCT_LEVEL", retrievalLevel);

				
			RetrievalElement elementRetrieval = new RetrievalElement(observationHashtable);
						
		    retrievalElementSet.add(elementRetrieval);
		}
			
		return retrievalElementSet;
	}


    /**
     * Builds a retrieval bean for the selected observations, using the
     * retrieval level chosen in each observation's combo box.
     * 
     * @return the populated retrieval bean
     */
    public RetrievalBean getPopulatedRetrievalBean() {
		HashSet retrievalElementSet = new HashSet();
		
		// Object ids already handled. A later selected item with the same id gets an empty
		// PRODUCT_LEVEL vector, because neither branch below adds a level for it.
		List<Integer> rbItemsList = new ArrayList<Integer>();
		
		Iterator it = selectedItems.iterator();
		
		// Iterate through selected observations
		while (it.hasNext()) {
			Hashtable observationHashtable = new Hashtable();
						
			ResultBeanItem rbItem = (ResultBeanItem) it.next();

			// Add relevant fields to retrieval element
			
			observationHashtable.put("OBSERVATION.OBSERVATION_OID",
					new Integer(((ObservationTO) rbItem).getObservationOid().intValue()));
			
			observationHashtable.put("INSTRUMENT.INSTRUMENT_NAME",
					new String(((ObservationTO) rbItem).getInstrumentName()));

			observationHashtable.put("OBSERVATION.OBSERVATION_ID",
					new String(((ObservationTO) rbItem).getObservationId()));

			// Unlike createRetrievalElement, each element also carries the instrument name, the
			// observation id and a fixed profile.
			observationHashtable.put("ON_DEMAND_RESULT.PROFILE",
					"systematic");

			
			observationHashtable.put("RetrievalType", "OBSERVATION");

			Vector retrievalLevel = new Vector(); 
			
			// If the observation is still selected 
			if (selectedItems.contains(rbItem) && (!rbItemsList.contains(((ObservationTO) rbItem).getObservationOid())))	{
				// Scans every row combo for the one mapped to this item, so the cost grows with
				// the number of selected items times the number of rows.
				for (JComboBox comboBox : getComboBoxItem().keySet()) {
					ResultBeanItem selectedResulBeantItem = getComboBoxItem().get(comboBox);
					
					
				    if (selectedResulBeantItem.equals(rbItem)) {
				    	// If the selected level is "Multiple", put in retrieval level all the levels in vector
				    	if (comboBox.getSelectedItem().toString().compareTo("Multiple") == 0) {
				    		
				    		//Get retrieval levels from vector
				    		Vector selectedLevels = getRetrievalLevel();
				    		
				    		for(int i=0; i<selectedLevels.size(); i++) {
				    			retrievalLevel.add((String)(selectedLevels.elementAt(i)));
				    		}

				    	}
				    	else {
				    		retrievalLevel.add(comboBox.getSelectedItem().toString());
				    	}
				    }
				}
				rbItemsList.add(((ObservationTO) rbItem).getObservationOid());
			}
			else if (!rbItemsList.contains(((ObservationTO) rbItem).getObservationOid())){ 
				// Falls back to the All level when the item is no longer selected but its id has
				// not yet been handled.
				retrievalLevel.add("All");
				rbItemsList.add(((ObservationTO) rbItem).getObservationOid());
			}
			
			observationHashtable.put("PRODUCT_LEVEL", retrievalLevel);
			
			RetrievalElement elementRetrieval = new RetrievalElement(observationHashtable);
						
			retrievalElementSet.add(elementRetrieval);
		}
			
		// Create retrieval bean
		
		UserTO user = getCastedMainObject().getCurrentUser();
		
		return new RetrievalBean(user.getUserName(),
				"TARGZ", retrievalElementSet);
	}

	
	/**
     * This method creates a swing worker task that checks out the shopping
     * basket with the given retrieval bean.
     */
    public SwingWorker createSwingWorkerAssociatedToShoppingBasketCheckout(final RetrievalBean retrievalBean) {
    	try {
			// work runs the checkout and keeps the returned request id in productRequestId. update
			// reports it and empties the basket. showError leaves the basket as it is.
			return new SwingWorker(getCastedMainObject().getGlobalComponents(), 
					this) {
	            public void work() throws Exception {
					// productRequestId is a field of the anonymous worker, so work can set it and
					// update can read it later.
					productRequestId = ActionHandler.doShoppingBasketCheckOut(retrievalBean, 
	                								getCastedMainObject().getCurrentUser());
				}
	            public void update() {

	        		String userEmail = getCastedMainObject().getCurrentUser().getEmail();
	        		HsaUtils.getLogger().info("Into Shopping Basket, userEmail " + userEmail);
	        		// MessageFormat fills {0} with the request id and {1} with the email. The
	        		// second message has no placeholders, so its arguments are ignored.
	        		if (userEmail != null) {
	                ViewUtils.showInfoMessage(MessageFormat.format(
	                                                     "Your Product Request ID is {0}.\nOnce the requested data is ready for download,\nyou will receive an email with follow on instructions at {1}",
	                                                     productRequestId, userEmail),
	                                         "Shopping Basket",
	                                         getParentFrame());
	        		}
	        		else {
	        			ViewUtils.showInfoMessage(MessageFormat.format(
	                            "You must login in first in order " +
	                            "to retrieve observations", productRequestId, userEmail),
	                "Shopping Basket",
	                getParentFrame());
	        		}
					// The status bar is turned off on both success and error. Only success empties
					// the basket.
					HsaViewUtils.deactivateStatusBar(getCastedMainObject());
					// Remove the selected observations from shopping basket
					clearShoppingBasket();
	            }
	            public void showError(final Exception e) {
					HsaViewUtils.deactivateStatusBar(getCastedMainObject());
					HsaViewUtils.showError(e,"Shopping Basket", getParentFrame());
	            }

	            private String productRequestId = null;
	        };
		} catch (Throwable t) {
			// Passes the throwable on unchanged, so checked exceptions from creating the worker
			// reach the caller without being wrapped.
			throw rethrow(t);
		}
	}


	protected void clearShoppingBasket() {
		// Needs setShoppingBasketView to have been called first; with a null view this throws a
		// NullPointerException.
		shoppingBasketView.doRemoveAllWithNoConfirmation();
		
	}


	/**
     *  <p>
     *   This method closes the window of possible retrieval levels
     *  </p>
	 */
	public void doClosePopup(ActionEvent e){
		// Dropping the ticked levels means a later Multiple row in getPopulatedRetrievalBean reads
		// null from getRetrievalLevel.
		retrievalLevel = null;
		popup.hide();
	}

	/**
     *  <p>
     *   This method continues the process with the accepted elements
     *  </p>
	 */
	public void doAcceptPopElements(ActionEvent e){
		// The popup is hidden before the bean is built, and the ticked levels are applied to every
		// selected observation through createRetrievalElement.
		popup.hide();

	    try {
		    RetrievalBean retrievalBean = getPopulatedRetrievalBean(retrievalLevel);
			   
			workerTask = createSwingWorkerAssociatedToShoppingBasketCheckout(retrievalBean);
			HsaUtils.assignTaskToThreadPool(workerTask, getParentFrame(), "Shopping Basket");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void addRetrievalLevel(String retLevel) {
		retrievalLevel.add(retLevel);
	}

	public Vector getRetrievalLevel() {
		return retrievalLevel;
	}

	private void removeRetrievalLevel(String retLevel) {
		retrievalLevel.remove(retLevel);
	}
	

	/* (non-Javadoc)
	 * @see esac.archive.hsa.cl.ui.view.panel.TabularResultsView#getColumnsLayout()
	 */
	@Override
    public String getColumnsLayout() {
        return (COLUMNS_LAYOUT);
    }

    /* (non-Javadoc)
     * @see esac.archive.hsa.cl.ui.view.panel.TabularResultsView#getDataColumnsLayout()
     */
    @Override
    public String getDataColumnsLayout() {
        return (DATA_COLUMNS_LAYOUT);
    }

	

	
	/**
	 * Informs the main object to remove selected items from the shopping basket.
	 * 
	 * @param e Native event fired by the button.
	 */
	public void doRemoveItemsFromShoppingBasket(ActionEvent e) {

		Iterator it = selectedItems.iterator();
        
		while (it.hasNext()) {
		    ResultBeanItem rbItem = (ResultBeanItem) it.next();
		    // Asks the main object to remove each selected item one at a time, in selection order.
		    getCastedMainObject().undoShopping(rbItem, true);
	    }
	}
	
	

	/**
	 * Reprocess Shopping List
	 * 
	 * @param e Native event fired by the button.
	 */
	public void doReprocessShoppingList(ActionEvent e) {
		// Hands the whole shopping list to the main object, whatever rows are selected.
		getCastedMainObject().reprocessAllShoppingList();
	}
	

	// Rethrows any throwable unchanged, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so no check happens; the RuntimeException return
		// type only lets callers write throw, and the method never returns normally.
		throw (T) thrown;
	}
	
}
