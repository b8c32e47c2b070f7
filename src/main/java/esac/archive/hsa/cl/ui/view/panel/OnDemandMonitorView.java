/*
 * Shows a tab that lists the current user's on-demand processing requests, with a status combo
 * box, a refresh button and a legend. A full fetch runs in a background worker that asks
 * ActionHandler for all of the user's results. It then splits those results by status into
 * Finished, Error and Working beans held on the view. Choosing Error, Working or Finished in the
 * combo box runs a second worker that reuses those held beans without calling the server. Any
 * other choice fetches everything again. Either worker then rebuilds the table in the panel and
 * adds the view to the main tab.
 */
package esac.archive.hsa.cl.ui.view.panel;

import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.thread.SwingWorker;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.BuildingException;
import esac.archive.absi.interfaces.cl.uiskeleton.view.AbstractView;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.AuthenticatedComponent;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observable;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observer;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.PaginationItem;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ComponentFactory;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ViewUtils;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.ActionHandler;
import esac.archive.hsa.cl.ui.helper.Constants;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.cl.ui.model.ResultViewSignature;
import esac.archive.hsa.cl.ui.view.HsaViewUtils;
import esac.archive.hsa.common.model.transferobjects.controls.OnDemandResultTO;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class OnDemandMonitorView extends AbstractView implements
		Observer, AuthenticatedComponent {

	private static final long serialVersionUID = 307570033495048371L;

	/**
	 * Not set in this class; postAuthentication calls equals on it, so it must be non-null by then
	 * or a NullPointerException follows.
	 */
	public String POST_AUTH_STATUS;
	
	private ResultBean results;
	/**
	 * The three status beans are filled only by the full-fetch worker. If the user filters before
	 * any full fetch, the filter finds null and shows the "No Reprocessed Items" message.
	 */
	private ResultBean resultsError;
	private ResultBean resultsWorking;
	private ResultBean resultsFinished;
	private ResultViewSignature viewSignature;
	private PaginationItem topPaginationItem;
	private PaginationItem bottomPaginationItem;
	/**
	 * The table currently placed in cell (2,4) of resultsWithPaginationPanel;
	 * createResultListPanel replaces it on every load.
	 */
	private TabularResultsView resultsPanel;
	private JPanel resultsWithPaginationPanel;
	private SwingWorker workerTask;
	private JComboBox listOnDemandStatus;
	
	private static CellConstraints cc = new CellConstraints();

	public OnDemandMonitorView(UIHsa mainObject, ResultViewSignature viewSignature) {
		super(mainObject, viewSignature.getNameItem());
		setViewSignature(viewSignature);
		// Add the result toolbar listener
		getCastedMainObject().setResultsToolbarListener(viewSignature.getNameItem());
	}

	public Component initViewComponent() {
		// The outer 3x3 grid centres the inner panel between 10dlu margins. In the inner panel,
		// row 2 holds the controls, row 4 the table added later by createResultListPanel, and row
		// 6 the legend.
		JPanel mainPanel = new JPanel(
				new FormLayout("10dlu, pref:grow, 10dlu",
						"10dlu, pref:grow, 10dlu"));
		// The results with pagination panel
		resultsWithPaginationPanel = new JPanel(
				new FormLayout("6dlu, right:pref, 6dlu",
						"6dlu, pref, 6dlu, pref:grow, 6dlu, pref, 6dlu"));
		
		//Add On-Demand monitor panel
		resultsWithPaginationPanel.add(createTopOndemandPanel(), cc.xy(2, 2,
				CellConstraints.RIGHT, CellConstraints.CENTER));
		
		//Add working, error, finished legend panel
		resultsWithPaginationPanel.add(createBottomOndemandPanel(), cc.xy(2, 6,
				CellConstraints.LEFT, CellConstraints.CENTER));
		
		mainPanel.add(resultsWithPaginationPanel, cc.xy(2, 2,
				CellConstraints.CENTER, CellConstraints.TOP));
		
		
		return ViewUtils.getScrollablePanel(mainPanel);
	}

	private void createResultListPanel() throws BuildingException {
		// Remove the previous results panel
		if (resultsPanel != null) {
			// Removing the old table first keeps a single table in cell (2,4); repeated loads
			// would otherwise stack tables in the same cell.
			resultsWithPaginationPanel.remove(resultsPanel);
		}
		// If data unit is known, then create a TabularOnDemandMonitorView
		String title = null;
		List results = getResults().getResultBeanItems();
		// Only the first item's type is checked, and an empty list would make get(0) throw. Both
		// workers call this method only after their ResultBean reports size() above zero.
		if (results.get(0) instanceof OnDemandResultTO) {
			resultsPanel = new TabularOnDemandMonitorView(getCastedMainObject(),
					getResults(), this);
			title = "On Demand Monitor";
		} else {
			// Both workers catch this, log it and show it under the "Search Query" title.
			throw new BuildingException("unknown.dataunit");
		}
		// "On Demand Monitor" is kept only for the default result view; any other view is titled
		// with its own name item.
		if (!getViewSignature().isDefaultResultView()) {
			title = getViewSignature().getNameItem();
		}
		resultsWithPaginationPanel
				.setBorder(ViewUtils.createDefaultPanelBorder(title));
		resultsWithPaginationPanel.add(resultsPanel, cc.xy(2, 4));
		// Revalidates so the layout picks up the replaced child component.
		validate();
	}

	
	public UIHsa getCastedMainObject() {
		return (UIHsa) getMainObject();
	}
	
	public ResultBean getResults() {
		return results;
	}

	public void setResults(ResultBean results) {
		this.results = results;
	}

	public ResultBean getResultsError() { return resultsError; }
	
	public void setResultsError(ResultBean results) {
		this.resultsError = results;	
	}
	
	public ResultBean getResultsWorking() { return resultsWorking; }
	
	public void setResultsWorking(ResultBean results) { this.resultsWorking = results; }
	
	public ResultBean getResultsFinished() { return resultsFinished; }
	
	public void setResultsFinished(ResultBean results) { this.resultsFinished = results;	}
	
	public ResultViewSignature getViewSignature() {
		return viewSignature;
	}

	public void setViewSignature(ResultViewSignature viewSignature) {
		this.viewSignature = viewSignature;
	}

	public PaginationItem getTopPaginationItem() {
		return topPaginationItem;
	}

	public void setTopPaginationItem(PaginationItem topPaginationItem) {
		this.topPaginationItem = topPaginationItem;
	}

	public PaginationItem getBottomPaginationItem() {
		return bottomPaginationItem;
	}

	public void setBottomPaginationItem(PaginationItem bottomPaginationItem) {
		this.bottomPaginationItem = bottomPaginationItem;
	}

	public String getId() {
		return getViewSignature().getNameItem();
	}

	
	/**
	 * This is the refresh button's target, named by the string "refreshOnDemandMonitor" in
	 * createTopOndemandPanel, so renaming it breaks the button. It always does a full fetch,
	 * whatever the combo box shows.
	 */
	public void refreshOnDemandMonitor(ActionEvent e) {
		doGetOnDemandResults(getViewSignature());
	}
	
	/**
	 * The Observer callback does nothing; loads are started by the combo box, the refresh button
	 * and postAuthentication.
	 */
	public void update(Observable subject) {
	}
	
	public void doGetOnDemandResults(ResultViewSignature signature) {
        workerTask = createSwingWorkerAssociatedToGetOnDemandMonitor(this, signature);
		HsaUtils.assignTaskToThreadPool(workerTask, getParentFrame(), "Get OnDemand Results");
	}
	
	
	public void doGetFilteredOnDemandResults(String filter) {  
        workerTask = createSwingWorkerAssociatedToGetFilteredOnDemandMonitor(this, getViewSignature(), filter);
		HsaUtils.assignTaskToThreadPool(workerTask, getParentFrame(), "Get Filtered OnDemand Results");
	}
	

	private JPanel createTopOndemandPanel() {
		FormLayout layout = new FormLayout(
				"4dlu, max(30dlu;pref), 4dlu, max(30dlu;pref), 4dlu, max(45dlu;pref):grow, 4dlu, 50dlu, 4dlu",
				"4dlu, pref, 4dlu");
		
		JPanel topPanel = new JPanel(layout);
		topPanel.add(ComponentFactory.createLabel("Request Status:"), cc.xy(2, 2));
		// Entries come from Constants.ON_DEMAND_DISPLAY_STATUS; each selection change fires the
		// listener below.
		listOnDemandStatus = ComponentFactory.createComboBox(new SelectionInList(Constants.ON_DEMAND_DISPLAY_STATUS));
		listOnDemandStatus.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				JComboBox comboOnDemandStatus = (JComboBox) event.getSource();
				// The selected item's text must exactly match "Error", "Working" or "Finished" to
				// run a filter; any other entry triggers a full fetch. A null selection throws
				// NullPointerException on toString.
				if(comboOnDemandStatus.getSelectedItem().toString().compareTo("Error")==0)
					doGetFilteredOnDemandResults("Error");
				else if(comboOnDemandStatus.getSelectedItem().toString().compareTo("Working")==0)
						doGetFilteredOnDemandResults("Working");
					else if(comboOnDemandStatus.getSelectedItem().toString().compareTo("Finished")==0)
							doGetFilteredOnDemandResults("Finished");
						 else
							 doGetOnDemandResults( getViewSignature());
			}
		});
		
		topPanel.add(listOnDemandStatus, cc.xy(4, 2));
		
		topPanel.add(
				ComponentFactory.createIconButton(
						HsaUtils.getPathImage("Refresh_icon.png"),
						HsaUtils.getPathImage("Refresh_icon.png"),
						"",
						"Refresh On-Demand Monitor",
						this,
						"refreshOnDemandMonitor",
						new Object[0]),
				cc.xy(8, 2));
		
		return topPanel;
	}
	
	private JPanel createBottomOndemandPanel() {
		FormLayout layout = new FormLayout(
				"4dlu, 6dlu, 4dlu, max(30dlu;pref), 4dlu, 6dlu, 4dlu, max(30dlu;pref), 4dlu, 6dlu, 4dlu, max(30dlu;pref), 4dlu",
				"4dlu, pref, 4dlu");
		
		JPanel bottomPanel = new JPanel(layout);
		// Icons sit in the narrow 6dlu columns 2, 6 and 10, and each status label sits in the
		// column to the right of its icon.
		bottomPanel.add(ComponentFactory.createLabelWithIcon(HsaUtils.getPathImage("OnDemand_Working_xs.png")),
				cc.xy(2,2));
		bottomPanel.add(ComponentFactory.createLabel("Working"),
				cc.xy(4, 2));
		bottomPanel.add(ComponentFactory.createLabelWithIcon(HsaUtils.getPathImage("OnDemand_Error_xs.png")),
				cc.xy(6, 2));
		bottomPanel.add(ComponentFactory.createLabel("Error"),
				cc.xy(8, 2));
		bottomPanel.add(ComponentFactory.createLabelWithIcon(HsaUtils.getPathImage("OnDemand_Finished_xs.png")),
				cc.xy(10, 2));
		bottomPanel.add(ComponentFactory.createLabel("Finished"),
				cc.xy(12, 2));
		
		return bottomPanel;
	}

	private SwingWorker createSwingWorkerAssociatedToGetOnDemandMonitor(
			final OnDemandMonitorView resultView,
			final ResultViewSignature signature) {
		return new SwingWorker() {

			public void activateProgressBar(boolean activate) {
				getCastedMainObject().getCastedStatusBar().showProgressBar(
						activate);
			}

			public void work() throws Exception {
				// Runs off the event thread and only fills result; all view changes wait for
				// update.
				result = ActionHandler.doGetOnDemandMonitorResults(getCastedMainObject().getCurrentUser());
			}

			public void update() {
				if (result != null && result.size() > 0) {
					resultView.setResults(result);
					// New beans on each load discard the previous split, so the held buckets
					// always match the latest full fetch.
					resultFinished = new ResultBean();
					resultError = new ResultBean();
					resultWorking = new ResultBean();
					
					Iterator itResultBeanItem = getResults().getResultBeanItems().iterator();
					while(itResultBeanItem.hasNext())
					{
						Object resultBeanItem = itResultBeanItem.next();
						// These casts run before the instanceof test below, so every item must
						// already be an OnDemandResultTO or a ClassCastException is thrown here.
						HsaUtils.getLogger().debug("resultBeanItem obs id " + ((OnDemandResultTO) resultBeanItem).getObservationId());
						HsaUtils.getLogger().debug("resultBeanItem status " + ((OnDemandResultTO) resultBeanItem).getStatusValues());
						if(resultBeanItem instanceof ResultBeanItem)
						{
							// Statuses are compared exactly and are case-sensitive, and a null
							// status throws NullPointerException in compareTo. For example, items
							// with statuses Finished, Working and Queued give Finished 1, Working
							// 1 and Error 0. The Queued item goes into no bucket, but it still
							// appears in the full table.
							if("Finished".compareTo(((OnDemandResultTO) resultBeanItem).getStatusValues())==0)
									resultFinished.addItem((OnDemandResultTO) resultBeanItem);
							else
							{
								if("Error".compareTo(((OnDemandResultTO) resultBeanItem).getStatusValues())==0)
									resultError.addItem((OnDemandResultTO) resultBeanItem);
								else
									if("Working".compareTo(((OnDemandResultTO) resultBeanItem).getStatusValues())==0)
										resultWorking.addItem((OnDemandResultTO) resultBeanItem);
								}
							}
					}
	
					resultView.setResultsError(resultError);
					resultView.setResultsFinished(resultFinished);
					resultView.setResultsWorking(resultWorking);
					
					
					// Repeats the earlier setResults with the same bean and then records the
					// signature used for this load.
					resultView.setResults(result);
					resultView.setViewSignature(signature);
					try {
						resultView.createResultListPanel();
					} catch (BuildingException e1) {
						HsaUtils.getLogger().error("Error building the resultsView");
						HsaUtils.getLogger().debug(
								HsaUtils.getPathMethod("doPostQuery",
										ResultsView.class), e1);
						// Build failures are reported under "Search Query", and the view is still
						// added as a tab below.
						HsaViewUtils.showError(e1, "Search Query", getParentFrame());
					}
					
					
					HsaUtils.getLogger().info("Adding new result tab: OnDemandMonitor");
					// The view adds itself to the main tab after every non-empty load.
					getCastedMainObject().mainTab.addTab(
							resultView);
				} else {
					// A null or empty result gets an informational message, not an error.
					JOptionPane.showMessageDialog(getParentFrame(),
											"No Reprocessed Items to show");
				}
			}

			public void showError(Exception e) {
				HsaViewUtils.showError(e, "On-Demand Results", getParentFrame());
			}

			// Worker-local state: work fills result, update reads it, and update fills the three
			// bucket beans.
			private ResultBean result = null;
			private ResultBean resultError;
			private ResultBean resultWorking;
			private ResultBean resultFinished;
		};
	}

	
	private SwingWorker createSwingWorkerAssociatedToGetFilteredOnDemandMonitor(
			final OnDemandMonitorView resultView,
			final ResultViewSignature signature, final String filter) {
		return new SwingWorker() {

			public void activateProgressBar(boolean activate) {
				getCastedMainObject().getCastedStatusBar().showProgressBar(
						activate);
			}

			public void init() {
				// Unlike the full-fetch worker, this one passes the view itself to defaultInit and
				// defaultFinish.
				super.defaultInit(null, null, OnDemandMonitorView.this);
			}

			public void finish() {
				super.defaultFinish(null, null, OnDemandMonitorView.this);
			}
			
			public void work() throws Exception {
				// The three known filters return the bean held from the last full fetch without a
				// server call, so their contents stay as old as that fetch until a refresh.
				// Filtering does not touch the held beans, so switching from Error to Finished
				// still works.
				if(filter.compareTo("Working")==0)
					result = getResultsWorking();
				else
					if(filter.compareTo("Error")==0)
						result = getResultsError();
					else
						if(filter.compareTo("Finished")==0)
							result = getResultsFinished();
						else
							result = ActionHandler.doGetOnDemandMonitorResults(getCastedMainObject().getCurrentUser());
			}

			public void update() {
				// An empty or missing bucket only shows the message, and the previous table stays
				// in place.
				if (result != null && result.size() > 0) {
					resultView.setResults(result);
					resultView.setViewSignature(signature);
					try {
						resultView.createResultListPanel();
					} catch (BuildingException e1) {
						HsaUtils.getLogger().error("Error building the resultsView");
						HsaUtils.getLogger().debug(
								HsaUtils.getPathMethod("doPostQuery",
										ResultsView.class), e1);
						HsaViewUtils.showError(e1, "Search Query", getParentFrame());
					}
					HsaUtils.getLogger().info("Adding new result tab: OnDemandMonitor");
					getCastedMainObject().mainTab.addTab(
							resultView);
				} else {
					JOptionPane.showMessageDialog(getParentFrame(),
											"No Reprocessed Items to show");
				}
			}

			public void showError(Exception e) {
				HsaViewUtils.showError(e, "On-Demand Results", getParentFrame());
			}

			private ResultBean result = null;

		};
	}


	/*
	 * Do post authentication operations
	 */
	public void postAuthentication() {
		// The full fetch runs only when POST_AUTH_STATUS is exactly "onDemandMonitorSt"; any other
		// value leaves the view unchanged after login.
		if (POST_AUTH_STATUS.equals("onDemandMonitorSt"))
			doGetOnDemandResults(getViewSignature());
	}
}
