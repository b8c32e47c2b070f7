/*
 * Shows a shopping basket that files every added or removed item under the "Observations" type.
 * When a result bean's first item is an ObservationTO, the basket is shown as two tabs, one for
 * retrieval and one for on-demand reprocessing. Checkout reads the selected tab, asks that tab's
 * panel for a populated retrieval bean and a worker, and hands the worker to the thread pool.
 * createItemsPanel must run before doShoppingCheckOut, because checkout reads the tabbed pane and
 * panels it builds.
 */
package esac.archive.hsa.cl.ui.view.panel;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.thread.SwingWorker;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.AuthenticatedComponent;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ViewUtils;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.cl.ui.view.HsaViewUtils;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ShoppingBasketView extends AbstractShoppingBasketView
implements AuthenticatedComponent {

    private static final long serialVersionUID = -6438627648422207835L;
    
    /**
     * postAuthentication calls equals on this value, so it must be set before authentication
     * completes.
     */
    public String POST_AUTH_STATUS;
    
    /**
     * Holds the most recent checkout worker and is replaced on each checkout.
     */
    private SwingWorker workerTask;
    
    public TabularResultsView standardShoppingPanel;
    
    private TabularResultsView reprocessingShoppingPanel;

    /**
     * Set by createItemsPanel; doShoppingCheckOut chooses its branch from this pane's selected
     * index.
     */
    JTabbedPane tabbedPane;

    public ShoppingBasketView(UIHsa mainObject) {
        super(mainObject);
    }

    public void addShoppingItem(ResultBeanItem item, boolean showUpdatedPanel) {
        super.addShoppingItem(item, getItemType(item), showUpdatedPanel);
    }

    public void removeShoppingItem(ResultBeanItem item, boolean showUpdatedPanel) {
        super.removeShoppingItem(item, getItemType(item), showUpdatedPanel);
    }

    /**
     * The item is ignored, so every item uses the same "Observations" key that updateShoppingView
     * refreshes.
     */
    private String getItemType(ResultBeanItem item) {
        return "Observations";
    }
    /**
     * Creates a panel containing the main window view associated to the given result bean.
     * 
     * @param resultBean The result bean to be showed.
     * 
     * @return The main view showing the given result bean.
     */
    @Override
    public JPanel createItemsPanel(ResultBean resultBean) {
    	
    	JPanel resultsPanel = new JPanel();

    	tabbedPane = new JTabbedPane();

    	// Only the first item decides the layout, so the bean must hold at least one item.
    	if (resultBean.getResultBeanItems().get(0) instanceof ObservationTO){
    		
    		// The standard panel gets its back reference here, while the reprocessing panel gets
    		// one only at checkout.
    		standardShoppingPanel = new ShoppingObservationsView(this.getCastedMainObject(), resultBean, null);
    		((ShoppingObservationsView) standardShoppingPanel).setShoppingBasketView(this);
    		reprocessingShoppingPanel = new ReprocessingObservationsView(this.getCastedMainObject(), resultBean, null);
    		
    		tabbedPane.addTab("Retrieve", HsaUtils.readImageIcon("shopping-cart-xs.png") , standardShoppingPanel);
    		tabbedPane.addTab("On Demand Reprocessing", HsaUtils.readImageIcon("reprocess-xs.png"), reprocessingShoppingPanel);

    	} else {
    		// For other item types the tabbed pane stays without tabs but is still added below.
    		resultsPanel = new JPanel();
    	}

    	resultsPanel.add(tabbedPane);

    	return resultsPanel;
    }

    @Override
    public JPanel createItemsOverviewPanel(ResultBean resultbean) {
        Component component;

        // Uses the same first-item rule as createItemsPanel; any other type gets an empty panel.
        if (resultbean.getResultBeanItems().get(0) instanceof ObservationTO){
            component = new ShoppingOverviewObservationsView(this.getCastedMainObject(), resultbean, null);
        } else {
            component = new JPanel();
        }
        return (JPanel) component;
    }

    protected UIHsa getCastedMainObject(){
        return (UIHsa) this.getMainObject();
    }

    @Override
    public void doExit() {
        // Only an explicit NO_OPTION aborts here, whereas doRemoveAll aborts on anything other
        // than OK_OPTION. Dismissing the dialog therefore still closes this view but does not
        // remove items.
        if (ViewUtils.showConfirmDialog("Please, confirm you want to close this view.",
                "Confirmation Message",
                this.getCastedMainObject().getAssociatedFrame()) == JOptionPane.NO_OPTION) {
            return;
        }
        super.doNotify();
    }

    @Override
    public void doRemoveAll() {
        if (ViewUtils.showConfirmDialog("Please, confirm you want to remove all selected items from the Shopping Cart.",
                "Confirmation Message",
                this.getCastedMainObject().getAssociatedFrame()) != JOptionPane.OK_OPTION) {
            return;
        }
        super.doRemoveAll();
    }

    public void reprocessAllShoppingList() {
    }

    public void reprocessItemShoppingList(){

    }

    /**
     * Performs the same removal as doRemoveAll, but skips the confirmation prompt.
     */
    public void doRemoveAllWithNoConfirmation() {
    	super.doRemoveAll();
    }

    @Override
    public void doShoppingCheckOut() {
    	// Index 0 is the "Retrieve" tab and index 1 is "On Demand Reprocessing", in the order
    	// createItemsPanel adds them; any other index does nothing.
    	if (tabbedPane.getSelectedIndex() == 0){
    		try {
    			ShoppingObservationsView shopping = ((ShoppingObservationsView)standardShoppingPanel);
    			shopping.setShoppingBasketView(this);
    			// With an empty selection, the user is prompted and no worker is started.
    			if(shopping.selectedItems.size() != 0){
    				RetrievalBean retrievalBean = shopping.getPopulatedRetrievalBean();
    				workerTask = ((ShoppingObservationsView)standardShoppingPanel).createSwingWorkerAssociatedToShoppingBasketCheckout(retrievalBean);
    				HsaUtils.assignTaskToThreadPool(workerTask, this.getParentFrame(), "Shopping Basket");
    			} else {
    				JOptionPane.showMessageDialog(null, "Please check-in and select one/more observations");
    			}
    			
    		} catch (Exception e){
    			// Any failure while building the bean or assigning the task is printed and shown
    			// under the tab's title.
    			e.printStackTrace();
    			HsaViewUtils.showError(e, "Shopping Basket", getParentFrame());
    		}
    	} else if(tabbedPane.getSelectedIndex() == 1){
			try {
				ReprocessingObservationsView reprocessing = ((ReprocessingObservationsView)reprocessingShoppingPanel);
				reprocessing.setShoppingBasketView(this);
				// Applies the same empty-selection rule as the Retrieve tab, but this branch
				// builds a reprocessing worker instead.
				if(reprocessing.selectedItems.size() != 0){
					RetrievalBean retrievalBean = reprocessing.getPopulatedRetrievalBean();
					workerTask = ((ReprocessingObservationsView)reprocessingShoppingPanel).createSwingWorkerAssociatedToOnDemandReprocessing(retrievalBean);
					HsaUtils.assignTaskToThreadPool(workerTask, this.getParentFrame(), "On Demand Reprocessing");
				} else {
					JOptionPane.showMessageDialog(null, "Please check-in and select one/more observations");
				}
			} catch (Exception e){
				e.printStackTrace();
				HsaViewUtils.showError(e, "On Demand Reprocessing", getParentFrame());
			}
		}
    }

    @Override
    public void updateShoppingView(){
        super.updateShoppingPanels("Observations");
    }

    /**
     * Only the "Shopping Basket" status re-triggers checkout once authentication finishes.
     */
    public void postAuthentication() {
        if(POST_AUTH_STATUS.equals("Shopping Basket")){
            this.doShoppingCheckOut(); 
        }
    }
}
