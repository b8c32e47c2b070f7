/*
 * Shows one query's results as a tab. The results table sits between a top bar and a bottom bar,
 * and each bar holds a table-format toggle, a cancel-tasks button and a pagination item. The
 * constructor stores the query and results, then builds those bars. doPostQuery checks the
 * results, adds the tab when needed, rebuilds the table and refreshes pagination. User changes to
 * pagination, sort order or visible columns reach update(), where VisitorToListenTo edits the
 * shared QueryBean and calls doExecuteAssociatedQuery. That runs a SwingWorker whose update()
 * stores the new ResultBean and calls doPostQuery again, so the query and results fields are the
 * state every step shares.
 */
package esac.archive.hsa.cl.ui.view.panel;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.thread.SwingWorker;
import esac.archive.absi.interfaces.cl.uiskeleton.controller.thread.UITaskHandler;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.ActionException;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.BuildingException;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveException;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.AbstractVisitor;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.ProxyListener;
import esac.archive.absi.interfaces.cl.uiskeleton.view.AbstractView;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.GlobalComponent;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observable;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observer;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.PaginationItem;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ComponentFactory;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ViewUtils;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.modules.cl.widgets.table.ArchiveTable;
import esac.archive.absi.modules.common.querybean.FunctionItem;
import esac.archive.absi.modules.common.querybean.LiteralItem;
import esac.archive.absi.modules.common.querybean.PaginationQB;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.ScalarItem;
import esac.archive.absi.modules.common.querybean.SelectionItem;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;
import esac.archive.absi.modules.common.resultbean.PaginationRB;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.ActionHandler;
import esac.archive.hsa.cl.ui.helper.Constants;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.cl.ui.model.ResultViewSignature;
import esac.archive.hsa.cl.ui.view.HsaViewUtils;
import esac.archive.hsa.cl.ui.view.component.jtable.HsaArchiveJTable;
import esac.archive.hsa.common.entitymodel.EHSAModel;
import esac.archive.hsa.common.entitymodel.EObservation;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class ResultsView extends AbstractView implements Observer, java.util.Observer {

	private static final long serialVersionUID = 307570033495048371L;

    /**
     * Current results shown by the view. setResults replaces it when a re-executed query finishes,
     * and doPostQuery and the pagination items read it.
     */
    private ResultBean results;
	/**
	 * Query behind the results. The visitor and updateQueryBeanFunctions change it in place before
	 * each re-execution, so later runs keep the new page, order and selection.
	 */
	private QueryBean query;

	private ResultViewSignature viewSignature;

	private GlobalComponent topPaginationItem;
	private GlobalComponent bottomPaginationItem;

	private AbstractResultContentsView resultsPanel;

	private JPanel resultsWithPaginationPanel;

	@SuppressWarnings("unused")
	private SwingWorker workerTask;

	/**
	 * One static instance serves every add call in every view. Each xy or xywh call sets the cell
	 * just before add reads it.
	 */
	private static CellConstraints cc = new CellConstraints();
    private GlobalComponent topTableTypeButton;
    private GlobalComponent bottomTableTypeButton;

    /**
     * Written by the visitor when an HsaArchiveJTable reports that its visible columns changed. No
     * query is re-run for that change.
     */
    private List<Integer> visibleColumnsInArchiveJTable;
    /**
     * When non-empty at doPostQuery, it is applied once to the newly built results panel and then
     * set to null.
     */
    private Map<String, ?> tableState;
    


	/**
	 * The main object's global components, followed by the two stop buttons and the two pagination
	 * items of this view.
	 */
	private List<GlobalComponent> resultViewGlobalComponents;
	private GlobalComponent topStopTasksButton;
	private GlobalComponent bottomStopTasksButton;

	/**
	 * Query and results must be set before addHeaderComponents. getNewTopPaginationItem checks the
	 * results size to decide whether the pagination items get send and save buttons.
	 */
	public ResultsView(UIHsa mainObject,ResultViewSignature viewSignature,QueryBean queryBean, ResultBean resultBean ) {
		super(mainObject,viewSignature.getNameItem());
		setViewSignature(viewSignature);
		getCastedMainObject().setResultsToolbarListener(viewSignature.getNameItem());

		setQuery(queryBean);
		setResults(resultBean);
		addHeaderComponents();
	}

	/** {@inheritDoc}
	 */
	public Component initViewComponent() {
		// Three columns, 4dlu margin, growing centre, 4dlu margin, and three rows, 10dlu margin,
		// growing fill row, 10dlu margin. The results panel sits in the centre cell and the whole
		// panel is wrapped to scroll.
		JPanel mainPanel = new JPanel(new FormLayout("4dlu, pref:grow, 4dlu", "10dlu, fill:pref:grow, 10dlu"));
		
		// Columns: 2 grows for the table-type button, 3 holds the stop button, 4 holds the
		// pagination item. Rows: 2 is the top bar, 4 the growing results area, 6 the bottom bar.
		// The rest are 6dlu spacers.
		setResultsWithPaginationPanel( new JPanel(new FormLayout("6dlu, min:grow, min, pref, 6dlu"
				, "6dlu, pref, 6dlu, fill:pref:grow, 6dlu, pref, 6dlu")));
		
		mainPanel.add(getResultsWithPaginationPanel(), cc.xy(2, 2));
		return ViewUtils.getScrollablePanel(mainPanel);
	}
	
	
	/**
	 * Top and bottom each get their own instance because a Swing component can only have one
	 * parent. The table-type buttons are not added to the global component list.
	 */
	protected void createHeaderItems() {
		setTopPaginationItem(getNewTopPaginationItem());
		setBottomPaginationItem(getNewBottomPaginationItem());
          
        setTopTableTypeButton(createTableTypeButton());
        setBottomTableTypeButton(createTableTypeButton());
        setTopStopTasksButton(createStopButton());
        setBottomStopTasksButton(createStopButton());

		List<GlobalComponent> auxGlobalComp = new ArrayList<GlobalComponent>();
		auxGlobalComp.addAll(getCastedMainObject().getGlobalComponents());

		auxGlobalComp.add(topStopTasksButton);
		auxGlobalComp.add(bottomStopTasksButton);
		auxGlobalComp.add(topPaginationItem);
		auxGlobalComp.add(bottomPaginationItem);
		setResultViewGlobalComponents(auxGlobalComp);
	}
	
	/**
	 * Created disabled. ComponentFactory binds the button to the method named doCancelTasks, so
	 * renaming that method breaks the button.
	 */
	private GlobalComponent createStopButton(){
		JButton button = ComponentFactory.createIconButton(HsaUtils.getPathImage("stop.png")
				, "Cancel current tasks"
				, this, "doCancelTasks");
		button.setEnabled(false);
		return ViewUtils.createButtonAsGlobalComponent(button);
	}
	
	/**
	 * Cancels the current tasks associated to this view, after user confirmation.
	 */
	public void doCancelTasks(ActionEvent e){
		// Tasks are looked up in the shared handler by this view, so only tasks registered for
		// this view are counted and stopped.
		UITaskHandler swHandler = UITaskHandler.getInstance();

		// Only Yes counts as confirmation; any other answer leaves the tasks running.
		if (ViewUtils.showConfirmDialog(MessageFormat.format("There are {0} active tasks associated to this view. Confirm you want to cancel them.", swHandler.getTasks(this).size()), "Cancel active task(s)", this) != JOptionPane.YES_OPTION)
			return;

		HsaUtils.getLogger().info("About to cancel " + swHandler.getTasks(this).size() + " current tasks through SwingWorkerHandler");
		swHandler.stopCurrentTasks(this);
	}

	
	
	/**
	 * @return the topStopTasksButton
	 */
	public GlobalComponent getTopStopTasksButton() {
		return topStopTasksButton;
	}
	/**
	 * @param topStopTasksButton the topStopTasksButton to set
	 */
	public void setTopStopTasksButton(GlobalComponent topStopTasksButton) {
		this.topStopTasksButton = topStopTasksButton;
	}
	/**
	 * @return the bottomStopTasksButton
	 */
	public GlobalComponent getBottomStopTasksButton() {
		return bottomStopTasksButton;
	}
	/**
	 * @param bottomStopTasksButton the bottomStopTasksButton to set
	 */
	public void setBottomStopTasksButton(GlobalComponent bottomStopTasksButton) {
		this.bottomStopTasksButton = bottomStopTasksButton;
	}
	/**
	 * Sets the top pagination item
	 *
	 * @param topPaginationItem
	 */
	public void setTopPaginationItem(GlobalComponent topPaginationItem) {
		this.topPaginationItem = topPaginationItem;
	}

	/**
	 * Gets the bottom pagination item
	 */
	public GlobalComponent getBottomPaginationItem() {
		return bottomPaginationItem;
	}

	public GlobalComponent getTopPaginationItem() {
		return topPaginationItem;
	}

	/**
	 * Sets the bottom pagination item
	 *
	 * @param bottomPaginationItem
	 */
	public void setBottomPaginationItem(GlobalComponent bottomPaginationItem) {
		this.bottomPaginationItem = bottomPaginationItem;
	}

	/**
	 * Must run after initViewComponent has created resultsWithPaginationPanel, because every add
	 * here goes into it.
	 */
	private void addHeaderComponents(){
		createHeaderItems();
		// Cells follow the FormLayout in initViewComponent. Row 2 is the top bar and row 6 the
		// bottom bar. Column 2 holds the table-type button, column 3 the stop button and column 4
		// the pagination item.
		resultsWithPaginationPanel.add(topTableTypeButton.getComponent(), cc.xy(2, 2, "right, center"));
		resultsWithPaginationPanel.add(topStopTasksButton.getComponent(), cc.xy(3, 2, "right, center"));
		
		getResultsWithPaginationPanel().add(getTopPaginationItem().getComponent(), cc.xy(4, 2, "right, center"));
		resultsWithPaginationPanel.add(bottomTableTypeButton.getComponent(), cc.xy(2, 6, "right, center"));
		resultsWithPaginationPanel.add(bottomStopTasksButton.getComponent(), cc.xy(3, 6, "right, center"));
		
		getResultsWithPaginationPanel().add(getBottomPaginationItem().getComponent(), cc.xy(4, 6, "right, center"));
		repaint();
	}

	/**
	 * @return the results with pagination panel
	 */
	protected JPanel getResultsWithPaginationPanel() {
		return resultsWithPaginationPanel;
	}

	/**
	 * @param resultsWithPaginationPanel the results with pagination panel to set
	 */
	protected void setResultsWithPaginationPanel(JPanel resultsWithPaginationPanel) {
		this.resultsWithPaginationPanel = resultsWithPaginationPanel;
	}
	

    /**
     * Uses a normal icon and a pressed icon with empty text. Clicks go to the method named
     * changeTabularFormat.
     */
    private GlobalComponent createTableTypeButton() {
		JButton button = ComponentFactory.createIconButton
			(HsaUtils.getPathImage("table-select.png"), 
             HsaUtils.getPathImage("table-select-pressed.png"), 
             "", "Change tabular format", this, "changeTabularFormat");
		return ViewUtils.createButtonAsGlobalComponent(button);
    }
	    
    /**
     * Toggles the format of the tabular results shown to the user (ArchiveTable or JTable).
     */
    public void changeTabularFormat(ActionEvent e) {
    	// TABLE switches to JTABLE and any other value switches to TABLE. setTabularFormat then
    	// rebuilds the view from the current results without running a new query.
    	setTabularFormat(getCastedMainObject().getTabularFormat().equals(Constants.TabularFormat.TABLE) ? Constants.TabularFormat.JTABLE : Constants.TabularFormat.TABLE);
    }

    /**
     * Removes the previous panel first so repeated calls do not stack tables. If the converted
     * result bean is null or empty, an error dialog is shown and the area stays empty, because the
     * old panel is already gone.
     */
    private void createResultListPanel()  throws BuildingException {
        if (resultsPanel != null)
        	resultsWithPaginationPanel.remove(resultsPanel);

        String title = null;

        getResults().getResultBeanItems();
        ResultBean oldResultBean = HsaUtils.getOldResultBean(getResults());

		 if(oldResultBean != null && !oldResultBean.getResultBeanItems().isEmpty()){

            // The format stored on the main object picks the panel class. Both panels get the
            // converted results, this view and the query's order-by list.
            resultsPanel = getCastedMainObject().getTabularFormat().equals(Constants.TabularFormat.JTABLE) ? 
            		        new JTableObservationResultsView(getCastedMainObject(),oldResultBean, this,getQuery().getOrderByList())  
            	          : new TableObservationResultsView(getCastedMainObject(), oldResultBean,this,getQuery().getOrderByList());
            // The default result view is titled "Observations". Any other view uses its
            // signature's name.
            title = "Observations";
            if (!getViewSignature().isDefaultResultView())
                title = getViewSignature().getNameItem();

            resultsWithPaginationPanel.setBorder(ViewUtils.createDefaultPanelBorder(title));

            // Spans columns 2 to 4 of row 4, so the table sits under all three header cells.
            resultsWithPaginationPanel.add(resultsPanel, cc.xywh(2, 4, 3, 1));
            updatePaginationItems();

        	validate();
  		 }else{
  			 HsaViewUtils.showError(new Exception("No results with current search criteria"), "No results with current search criteria", getParentFrame());
  		 }
	}

    public List<Integer> getVisibleColumnsInArchiveJTable() {
		return visibleColumnsInArchiveJTable;
	}

	public void setVisibleColumnsInArchiveJTable(List<Integer> visibleColumnsInArchiveJTable) {
		this.visibleColumnsInArchiveJTable = visibleColumnsInArchiveJTable;
	}

	/**
	 * Refreshes the HAS_ACCESS selection for the current user, then re-runs the query on the
	 * thread pool. A failure is shown in a dialog.
	 */
	public void rePaintViewAfterUserChange() {
        updateQueryBeanFunctions();

		try {
			doExecuteAssociatedQuery(this);
		} catch (UIArchiveException e) {
			HsaViewUtils.showError(e, "Search Query", getParentFrame());
		}
	}
    
    /**
     * Updates the HAS_ACCESS function according to the current user information
     */
    public void updateQueryBeanFunctions() {
    	// Rebuilds the selection list in order. Each FunctionItem whose text contains HAS_ACCESS
    	// is replaced by one new function whose only operand is the current user name, and all
    	// other items are kept. For example, [A, HAS_ACCESS(old), B] becomes [A, HAS_ACCESS(user),
    	// B]. With no match the same items are set back unchanged.
    	QueryBean queryBean = getQuery();
    	//Build the function that replaces the existing one
		ScalarItem[] operands = new ScalarItem[1];

		try {
			operands[0] = new LiteralItem(getCastedMainObject().getCurrentUser().getUserName(), LiteralType.STRING);
		} catch (InvalidLiteralItemException e) {
			// A failure to build the literal is rethrown unchecked, so callers need no catch for
			// it.
			throw new IllegalArgumentException("Data and data type passed do not match", e);
		}

		FunctionItem function = new FunctionItem(((EHSAModel.getInstance().OBSERVATION.getFunction(EObservation.getInstance().HAS_ACCESS.getFunctionName()))), operands);
		
		List selectionItemList = queryBean.getSelectionItems();
        List fixedSelectionItemList = new ArrayList();
        Iterator selectionItemIterator = selectionItemList.iterator();
        
        while (selectionItemIterator.hasNext()) {
        	SelectionItem selItem = (SelectionItem) selectionItemIterator.next();
        	if ((selItem instanceof FunctionItem) && (selItem.toString().contains("HAS_ACCESS"))) {
                fixedSelectionItemList.add(function);
        	} else {
        		fixedSelectionItemList.add(selItem);
        	}
        }
        queryBean.setSelectionItems((SelectionItem[]) fixedSelectionItemList.toArray(new SelectionItem[0]));
        
    }

    /**
     * Wraps a PaginationItem that is created lazily on the first getComponent call, with extra
     * icon buttons when icons is non-null. doStart and doStop use item, so getComponent must run
     * first; addHeaderComponents does this when laying out the bars. doStart freezes the item and
     * marks it active, and doStop reverses both.
     */
    protected GlobalComponent createPaginationItem(List<JComponent> icons) {
		GlobalComponent pagItem = new GlobalComponent() {
			private boolean active = false;

			private PaginationItem item;

			public Component getComponent() {
				if (item == null)
					item = icons != null ? new PaginationItem(null, ResultsView.this, icons) :
                           new PaginationItem(ResultsView.this);
				return item;
			}

			public void doStart() {
				active = true;
				item.freeze();
			}

			public void doStop() {
				item.unFreeze();
				active = false;
			}

			public boolean isActive() {
				return active;
			}

		};
		return pagItem;
    }

    /**
     * Icons are chosen only at creation time. Header items are built once, from the constructor,
     * so a view created with empty results keeps pagination without the send and save buttons.
     */
    protected GlobalComponent getNewTopPaginationItem() {
    	if (getResults() != null && getResults().size() > 0) {
            List<JComponent> icons = new LinkedList<JComponent>();
            icons.add(createSendButton());
            icons.add(createSaveButton());
            return createPaginationItem(icons);
        }
    	else
    		return createPaginationItem(null);
	}

	protected GlobalComponent getNewBottomPaginationItem() {
		// Calls the same factory, so the bottom bar gets its own matching instance.
		return getNewTopPaginationItem();
	}

    protected JButton createShoppingAllButton(){
        JButton button = ComponentFactory.createIconButton(HsaUtils.getPathImage("shopping-cart.png"), "Send All to Shopping Basket");
        // ProxyListener forwards each MouseListener callback to doShoppingAllResults by name, so
        // that method must filter the events itself.
        MouseListener listener = (MouseListener) ProxyListener.makeProxy(this, "doShoppingAllResults", MouseListener.class);
        button.addMouseListener(listener);
        return button;
    }
   
    
    /**
     * Adds all the query results to the shopping basket.
     */
    public void doShoppingAllResults(MouseEvent e) {
    	// Every mouse callback arrives here. The test passes only left-button events whose id
    	// carries the MOUSE_PRESSED bits.
    	if((e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK
                    && (e.getID() & MouseEvent.MOUSE_PRESSED) == MouseEvent.MOUSE_PRESSED){
    		System.out.println("Im here0");
    		try{
    			getResults().getResultBeanItems();
   			 	// Each ObservationTO in the converted results is sent with doShopping(item,
   			 	// false). Any exception ends the loop and shows an error, and the shopping panels
   			 	// are refreshed either way.
   			 	ResultBean oldResultBean = HsaUtils.getOldResultBean(getResults());

            	List<?> resultBeanItems = oldResultBean.getResultBeanItems();
            	final Iterator resultsItemIterator = resultBeanItems.iterator();
            	System.out.println("resultBeanItems size " + resultBeanItems.size());
            	while (resultsItemIterator.hasNext()) {
            		ObservationTO item = (ObservationTO) resultsItemIterator.next();
            		if (item instanceof ObservationTO){
            		((UIHsa)this.getMainObject()).doShopping(item, false);
            		} else {
            			System.out.println("selItem is not ResultbeanItem");
            		}
            	}
    			
    		} catch(Exception ex){
    			ex.printStackTrace();
    			HsaViewUtils.showError(ex, "Shopping Basket", getParentFrame());
    		}
    		
    		((UIHsa)this.getMainObject()).doUpdateShoppingPanels();
    	}
    }
    
    protected JButton createSendButton() {
        JButton button = ComponentFactory.createIconButton(HsaUtils.getPathImage("send.png"), "Send all results");
        MouseListener listener = (MouseListener) ProxyListener.makeProxy(this, "doSendAllResults", MouseListener.class);
        button.addMouseListener(listener);
        return button;
    }

    protected JButton createSaveButton() {

        JButton button = ComponentFactory.createIconButton(HsaUtils.getPathImage("export.png"), "Save all results");
        MouseListener listener = (MouseListener) ProxyListener.makeProxy(this, "doSaveAllResults", MouseListener.class);
        button.addMouseListener(listener);
        return button;
    }

    /**
     * Shows the pop-up menu with the send options for the query results.
     */
    public void doSendAllResults(MouseEvent e) {
        if((e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK
                && (e.getID() & MouseEvent.MOUSE_PRESSED) == MouseEvent.MOUSE_PRESSED){
            // The popup is built from the query, not from the loaded page, and opens at the click
            // point.
            JPopupMenu popupMenu = HsaViewUtils.createSendAllResultsPopupMenu(getQuery(), getCastedMainObject());
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * Shows the pop-up menu with the save options for the query results.
     */
    public void doSaveAllResults(MouseEvent e) {
        if((e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK
                && (e.getID() & MouseEvent.MOUSE_PRESSED) == MouseEvent.MOUSE_PRESSED){
            JPopupMenu popupMenu = HsaViewUtils.createSaveAllResultsPopupMenu(getQuery(), getCastedMainObject());
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

	protected void updatePaginationItems() {
		// With no results, both pagination items get null pagination.
		PaginationRB pagination = getResults() != null ? getResults().getPaginationRB() : null; 
		((PaginationItem)getTopPaginationItem().getComponent()).updatePagination(pagination);
		((PaginationItem)getBottomPaginationItem().getComponent()).updatePagination(pagination);
	}
	
	public GlobalComponent getTopTableTypeButton() {
		return topTableTypeButton;
	}

	public void setTopTableTypeButton(GlobalComponent topTableTypeButton) {
		this.topTableTypeButton = topTableTypeButton;
	}

	public GlobalComponent getBottomTableTypeButton() {
		return bottomTableTypeButton;
	}

	public void setBottomTableTypeButton(GlobalComponent bottomTableTypeButton) {
		this.bottomTableTypeButton = bottomTableTypeButton;
	}

	
	/**
	 * The format is stored on the main object, then doPostQuery rebuilds the table in the new
	 * format.
	 */
	public void setTabularFormat(Constants.TabularFormat tabularFormat) {
		getCastedMainObject().setTabularFormat(tabularFormat);
		doPostQuery();
	}
	
	
	public ResultBean getResults() {
		return results;
	}

	public void setResults(ResultBean results) {
		this.results = results;
	}

	public QueryBean getQuery() {
		return query;
	}

	public void setQuery(QueryBean query) {
		this.query = query;
	}

	public ResultViewSignature getViewSignature() {
		return viewSignature;
	}

	public void setViewSignature(ResultViewSignature viewSignature) {
		this.viewSignature = viewSignature;
	}

	/**
	 * Same key that doPostQuery uses to check whether this view already has a tab.
	 */
	public String getId() {
		return getViewSignature().getNameItem();
	}

	/**
	 * @return the resultViewGlobalComponents
	 */
	public List<GlobalComponent> getResultViewGlobalComponents() {
		return resultViewGlobalComponents;
	}

	/**
	 * @param resultViewGlobalComponents the resultViewGlobalComponents to set
	 */
	public void setResultViewGlobalComponents(List<GlobalComponent> resultViewGlobalComponents) {
		this.resultViewGlobalComponents = resultViewGlobalComponents;
	}

	public UIHsa getCastedMainObject() {
		return (UIHsa)getMainObject();
	}
	
	/**
	 * Performs the query associated to the given results view in the thread pool.
	 * @throws ActionException if the view has no associated query
	 */
	public void doExecuteAssociatedQuery(ResultsView resultsView) throws ActionException{
		// A null query throws ActionException with a message key. Otherwise the worker is queued
		// on the thread pool under the parent frame with the title "Perform Subquery".
		if (resultsView.getQuery() == null)
			throw new ActionException("missing.associated.query");
		
		HsaUtils.assignTaskToThreadPool(createSwingWorkerAssociatedToExecuteSubQuery(resultsView), getParentFrame(), "Perform Subquery");
	}

	/**
	 * Creates the swing worker associated to execute a subquery from the particular QueryBean stored in the ResultsView 
	 * 
	 * @param resultView
	 * @return
	 */
	private SwingWorker createSwingWorkerAssociatedToExecuteSubQuery(final ResultsView resultView){
		// work stores its output in result and update hands it to the view, so a new view is not
		// built. The progress bar is shown on the main object's status bar.
		return new SwingWorker() {
	          public void activateProgressBar(boolean activate) {
	        	  getCastedMainObject().getCastedStatusBar().showProgressBar(activate);
	          }
	          
	          public void work() throws Exception {
	        	  // If any order-by entry contains DISTANCE, ignoring case, the query runs in one
	        	  // step. Otherwise it runs in two steps against the OBSERVATION entity. For
	        	  // example, an entry "distance ASC" becomes "DISTANCE ASC" and takes the one-step
	        	  // path.
	        	  List orderByList = query.getOrderByList();
	        	  Iterator it = orderByList.iterator();
	        	  boolean isDistance = false;
	        	  
	        	  while (it.hasNext()) {
	        		  if (it.next().toString().toUpperCase().contains("DISTANCE")){
	        			  isDistance = true;
	        		  }
	        	  }
	        	  
	        	  if (isDistance){
	        		    result = ActionHandler.doExecuteQuery(resultView.getQuery(),getCastedMainObject().getCurrentUser());
					}else{
						result = ActionHandler.doExecuteInTwoStepsQuery(query,EHSAModel.getInstance().OBSERVATION,getCastedMainObject().getCurrentUser());
					}
	          }
	          
	          // Stores the new results in the view and rebuilds it through doPostQuery.
	          public void update(){
	        	  resultView.setResults(result);
	        	  resultView.doPostQuery();
			  }
	          
	          public void showError(Exception e){
	        	  HsaViewUtils.showError(e, "Search Query", getParentFrame());
	          }
			  // Holds the worker's output between work and update.
			  private ResultBean result = null;
	    };
	}
	
	public void doPostQuery(){
		// True when the main object already has a result view under this name. This decides
		// whether a tab is added now, or closed when an error occurs.
		boolean flagIsTab = getCastedMainObject().getResultView(getViewSignature().getNameItem()) != null;
		 
		try{
			// Null or empty results go straight to the catch block as a BuildingException.
			if (getResults() == null || getResults().size() == 0)
			   throw new BuildingException("empty.result");
	
	        if (!flagIsTab){
	        	HsaUtils.getLogger().info("Adding new result tab: " + getViewSignature().getNameItem());
	        	getCastedMainObject().mainTab.addTab(this);
	        }
			
			createResultListPanel();
			
			
			// Saved table state is applied only after the new panel exists, and it is cleared so
			// it is used once.
			if (tableState != null && !tableState.isEmpty()){
				resultsPanel.updateTableState(tableState);
				tableState = null;
			}
			
			restoreFocus();
			getCastedMainObject().updateCloseAllResultViewsButton(null);
		} catch(Exception e){
			HsaUtils.getLogger().error("Error building the resultsView" + HsaUtils.getErrorMesssage(e));
			HsaUtils.getLogger().debug("Error building the resultsView: " ,e);
			
			if (!flagIsTab){
				getCastedMainObject().showDefaultView();
				close();
			}
			HsaViewUtils.showError(e, "Search Query", getParentFrame());
		} 
	}

	/**
	 * Same flow as doPostQuery(), but the tab is added only when the view is missing and createTab
	 * is true. Only a BuildingException is caught here; other exceptions reach the caller.
	 */
	public void doPostQuery(Boolean createTab) {
		boolean flagIsTab = getCastedMainObject().existsView(getViewSignature().getNameItem());
		 
		try{
			if (getResults() == null || getResults().size() == 0)
			   throw new BuildingException("emtpy.result");
	
	        if (!flagIsTab && createTab){
	        	HsaUtils.getLogger().info("Adding new result tab: " + getViewSignature().getNameItem());
	        	getCastedMainObject().mainTab.addTab(this);
	        }
			
			createResultListPanel();
			
			if (tableState != null && !tableState.isEmpty()){
				resultsPanel.updateTableState(tableState);
				tableState = null;
			}
			
			restoreFocus();
			getCastedMainObject().updateCloseAllResultViewsButton(null);
		} catch(BuildingException e){
			HsaUtils.getLogger().error("Error building the resultsView");
			HsaUtils.getLogger().debug(HsaUtils.getPathMethod("doPostQuery", ResultsView.class), e);
			
			if (!flagIsTab){
				getCastedMainObject().showDefaultView();
				close();
			}
			HsaViewUtils.showError(e, "Search Query", getParentFrame());
		} 
	}
	

	
	/**
	 * Inner class that works on the enclosing view's query. update hands each observed subject to
	 * voidVisit, and these overloads cover pagination items, ArchiveTable and HsaArchiveJTable
	 * subjects.
	 */
	public class VisitorToListenTo extends AbstractVisitor{

		/** Updates the query pagination and re-executes the query.
		 */
		public void visit(PaginationItem item) {
			HsaUtils.getLogger().info("Pagination has changed");

			
			PaginationRB newPagination = item.getPagination();
			// Converts the result-side pagination into a query-side pagination with the same page
			// and page size.
			PaginationQB newCastedPagination = new PaginationQB(newPagination.getPage(), newPagination.getPageSize());
			PaginationQB oldPage= getQuery().getPaginationQB();
			
			
			// When the page size changed, for example from 50 to 100, the new size is also stored
			// on the main object. The new page is set and the bars are refreshed before the query
			// is re-run.
			if (newPagination.getPageSize().compareTo(oldPage.getPageSize()) != 0)
				getCastedMainObject().setPageSize(newPagination.getPageSize());
			
			getQuery().setPaginationQB(newCastedPagination);
			updatePaginationItems();
			executeQuery();
		}
		
		
		/** Re-executes the query when the order changes in the ArchiveTable.
		 */
		public void visit(ArchiveTable item) {
			// Only an order-by change re-runs the query. The table's new order replaces the
			// query's list.
			if (item.hasOrderByChanged()){
				HsaUtils.getLogger().info("Order By has changed in the ArchiveTable component");
				getQuery().setOrderByList(item.getOrderby());
				executeQuery();
			}
		}
		
		
		/** Stores the visible columns, or re-executes the query when the order changes.
		 */
		public void visit(HsaArchiveJTable item) {
			// Visible-column changes are only stored. An order change is checked only when the
			// columns did not change in the same notification.
			if (item.hasVisibleColumnsChanged()){
				HsaUtils.getLogger().info("Visible columns have changed in ArchiveJTable");
				setVisibleColumnsInArchiveJTable(item.getVisibleColumns());
			}else if (item.hasOrderByChanged()){
				HsaUtils.getLogger().info("Order By has changed in the ArchiveJTable");
				getQuery().setOrderByList(item.getOrderby());
				executeQuery();
			}
		}
		
		
		/**
		 * An ActionException, raised when the view has no query, is shown in a dialog instead of
		 * propagating.
		 */
		private void executeQuery(){
			try {
				doExecuteAssociatedQuery(ResultsView.this);
			} catch (ActionException e) {
				HsaViewUtils.showError(e, "Search Query", getParentFrame());
			}
		}
	}

	
	/**
	 * Exceptions are logged and not passed back to the observable that notified this view.
	 */
	@Override
	public void update(Observable subject) {
		try{
			new VisitorToListenTo().voidVisit(subject);
		}catch(Exception e){
			HsaUtils.getLogger().error("Error in listening to the ResultsView subjects", e);
		}
	}

	/**
	 * Same handling for subjects of the java.util observer interface, which this class also
	 * implements.
	 */
	@Override
	public void update(java.util.Observable subject, Object arg) {
		try{
			new VisitorToListenTo().voidVisit(subject);
		}catch(Exception e){
			HsaUtils.getLogger().error("Error in listening to the ResultsView subjects", e);
		}
	}
	
}
