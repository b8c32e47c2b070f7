package esac.archive.hsa.cl.ui.controller;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.AbstractUIArchive;
import esac.archive.absi.interfaces.cl.uiskeleton.controller.UIConfig;
import esac.archive.absi.interfaces.cl.uiskeleton.controller.thread.SwingWorker;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.CacheHandler;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.Utils;
import esac.archive.absi.interfaces.cl.uiskeleton.view.PostCardView;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.AuthenticatedComponent;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.GlobalComponent;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observable;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observer;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.StatusBar;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ViewUtils;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.samp.Interop;
import esac.archive.absi.modules.cl.widgets.memorymonitor.MemoryMonitor;
import esac.archive.absi.modules.cl.widgets.splash.SplashWindow;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.hsa.cl.ui.helper.ActionHandler;
import esac.archive.hsa.cl.ui.helper.ComboDataHandler;
import esac.archive.hsa.cl.ui.helper.Constants;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.cl.ui.model.ResultViewSignature;
import esac.archive.hsa.cl.ui.view.HsaViewUtils;
import esac.archive.hsa.cl.ui.view.component.MenuBar;
import esac.archive.hsa.cl.ui.view.component.PostCardContextualMenuFactory;
import esac.archive.hsa.cl.ui.view.component.ToolBar;
import esac.archive.hsa.cl.ui.view.panel.ConfigSkinView;
import esac.archive.hsa.cl.ui.view.panel.ConsoleView;
import esac.archive.hsa.cl.ui.view.panel.LoginView;
import esac.archive.hsa.cl.ui.view.panel.OnDemandMonitorView;
import esac.archive.hsa.cl.ui.view.panel.QualityControlReportView;
import esac.archive.hsa.cl.ui.view.panel.ReportView;
import esac.archive.hsa.cl.ui.view.panel.ResultDetailsView;
import esac.archive.hsa.cl.ui.view.panel.ResultsView;
import esac.archive.hsa.cl.ui.view.panel.ShoppingBasketView;
import esac.archive.hsa.cl.ui.view.panel.ShoppingObservationsView;
import esac.archive.hsa.cl.ui.view.panel.search.SearchView;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.FloatingWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.View;
import net.infonode.docking.WindowBar;
import net.infonode.docking.properties.TabWindowProperties;
import net.infonode.util.Direction;

public class UIHsa 
extends AbstractUIArchive implements Observer {

	// Views
	public SearchView searchView;
	private ResultDetailsView resultsDetailsView;
	private QualityControlReportView qualityControlReportView;
	private LoginView loginView; 
	private ConfigSkinView configSkinView;
	private ConsoleView consoleView;
	private PostCardView postCardView;
	private ReportView reportView;
	private ShoppingBasketView shoppingBasketView;
	private ShoppingObservationsView shoppingObservationsView;
	private OnDemandMonitorView onDemandMonitorView;
	public TabWindow mainTab;

	// Floating and internal Windows
	private FloatingWindow loginWindow;
	private FloatingWindow configSkinWindow;
	private FloatingWindow postCardWindow;

	private UserTO currentUser;
	private Integer pageSize = Constants.DEFAULT_PAGE_SIZE;
	private Map<String, Integer> resultsViewCounter;
	private MemoryMonitor memoryMonitor;
	private Interop interop;
	private SwingWorker workerTask;
	private Constants.TabularFormat tabularFormat = Constants.TabularFormat.JTABLE;
	private List<GlobalComponent> ehsaGlobalComponents;

	public UIHsa() {

		UserTO user = readCredentials();
		setCurrentUser(user);

	}

	public static void main(String[] args)
	throws Exception {

		try {

			// set time zone to GMT
			TimeZone tzGMT = TimeZone.getTimeZone("GMT0");
			TimeZone.setDefault(tzGMT);

			// show splash progress message
			SplashWindow.setProgressMessage("Starting  " +
					HsaUtils.getArchiveName() + "...");

			// load static combo data
			ComboDataHandler.getInstance().loadComboData();

			// update message
			SplashWindow.setProgressMessage("Building  " +
					HsaUtils.getArchiveName() + "...");

			// The frame is built on the event thread, and main waits for it. An exception thrown
			// by the constructor reaches the outer catch wrapped by invokeAndWait.
			SwingUtilities.invokeAndWait(new Runnable() {		
				public void run() {
					try {
						new UIHsa();
					} catch (StackOverflowError e) {
						e.printStackTrace();
						throw e;
					}
				}
			});

		} catch (Exception e) {
			SplashWindow.disposeSplash();
			HsaUtils.getLogger().error
			("Error  loading  the  application.");
			HsaUtils.getLogger().debug
			(HsaUtils.getPathMethod("main", UIHsa.class), e);
			// Any startup failure removes the splash, logs, and ends the process with status 0.
			System.exit(0);
		}
	}


	/**
	 * The generic UI configuration is loaded before the HSA-specific one. The frame title is taken
	 * from the jnlp.archive.title system property.
	 */
	public void configureUI()
	throws Exception {

		// get or set default configuration
		UIConfig.INSTANCE.configureUI();
		// get or set HSA default configuration
		UIHsaConfig.INSTANCE.configureUI();

		// set Frame bar title
		getAssociatedFrame().setTitle(System.getProperty("jnlp.archive.title"));
		// set resizable
		getAssociatedFrame().setResizable(UIConfig.INSTANCE.getResizable());
		// add logo frame
		getAssociatedFrame().setIconImage(HsaViewUtils.getDefaultFrameIcon());
	}



	public void setDefaultView(ActionEvent e) {
		// Only the OK button goes on. Cancel, or closing the dialog, keeps the layout and the saved
		// colours.
		if(JOptionPane.showConfirmDialog(getAssociatedFrame(), 
				"Please, confirm you want to set the default colours. "
						+ "Views will be reseted!","Setting Default UI Layout", 
						JOptionPane.OK_CANCEL_OPTION)
						!=JOptionPane.OK_OPTION) {
			return;
		}

		// remove UI config file
		UIConfig.INSTANCE.deleteUIConfigFile();
		// reset ConfigSkinView colours
		UIConfig.INSTANCE.reset();
		// draw UI
		setDefaultView(Boolean.TRUE);

	}

	/*
	 * Widens the frame by one pixel and back again to force a relayout
	 */
	private void postDraw() {
		Dimension newDimension = new Dimension
		(getUIConfig().getScreenSize().width + 1,getAssociatedFrame().getHeight());
		setFrameSize(newDimension, false);
		Dimension defDimension = new Dimension
		(getUIConfig().getScreenSize().width,getAssociatedFrame().getHeight());
		setFrameSize(defDimension, false);
	}


	/**
	 * A blank or missing user name or password gives the guest user without contacting the login
	 * service. A failed login also falls back to guest, after a message.
	 */
	private UserTO readCredentials(Properties props) {
		String user = props.getProperty("jnlp.esa.ldap.username");
		String pwd = props.getProperty("jnlp.esa.ldap.password");
		if (user == null || user.trim().length() == 0) {
			HsaUtils.getLogger().warn("LDAP  user  not  specified  in  the "
					+ " system  properties");
			return new UserTO("guest","");
		}
		if (pwd == null || pwd.trim().length() == 0) {
			HsaUtils.getLogger().warn("LDAP  password  not  specified  in  "
					+ "the  system  properties");
			return new UserTO("guest","");
		}
		UserTO userTO = new UserTO(user, pwd);
		UserTO userForCredential =userTO ;
		try{
			userForCredential = ActionHandler.doLoginUser(userTO);
		}
		catch (Exception e){
			ViewUtils.showInfoMessage("Login Error - User "
					+ "logged as guest",
					"Authentication", 
					loginView.getParentFrame());
			return new UserTO("guest","");
		}

		HsaUtils.getLogger().info("Found  user  credentials  for  user  "
				+ user );
		return userForCredential;
	}

	/**
	 * The credentials file property is read as a URL. A bare file path without a scheme fails as
	 * malformed and leads to the guest user.
	 */
	public UserTO readCredentials() {
		String credentialsFile = System.getProperty
		("jnlp.esa.ldap.credentials.file");

		// If no credentials file is specified, try to read values directly
		// from the System Properties
		if (credentialsFile == null || credentialsFile.trim().length() == 0) {
			HsaUtils.getLogger().info("Credentials  file  not  specified");
			HsaUtils.getLogger().info("Atempting  to  read  credentials "
					+ " directly  from  the  system  properties...");
			return readCredentials(System.getProperties());
		}

		// A credentials file is specified. Attempt to read the credentials 
		// from it
		Properties credentials = new Properties();
		HsaUtils.getLogger().info("Attempting  to  read  credentials"
				+ "  file  " + credentialsFile + "...");
		try (InputStream in = new URL(credentialsFile).openStream()) {
			credentials.load(in);
			return readCredentials(credentials);
		} catch (MalformedURLException ex) {
			HsaUtils.getLogger().warn("Credentials  file  path  "
					+ credentialsFile +"  is  not  properly  formatted",ex);
		} catch (IOException ex) {
			HsaUtils.getLogger().warn("Error  reading  credentials  file  "+
					credentialsFile,ex);
		}
		// Reached only when the credentials file could not be opened or parsed.
		return new UserTO("guest","");
	}



	/**
	 * Creates the Menu of the application.
	 *
	 * @throws Exception
	 * @return {@link MenuBar}
	 */
	public JMenuBar createMenuBar()
	throws Exception {

		// Interop is set before the MenuBar is built from this frame.
		setInterop(
				new Interop("HerschelArchiveUI",
						"HSA Science Archive",
						(String)HsaUtils.getUIProperty("samp.icon"),
						(String)HsaUtils.getUIProperty("samp.documentation.url")));

		return new MenuBar(this);
	}

	public void doUpdateShoppingPanels() {
		shoppingBasketView.updateShoppingView();
	}

	/**
	 * Creates the StatusBar of the application.
	 *
	 * @return {@link StatusBar}
	 */
	public Component createStatusBar() {
		return new StatusBar(getCurrentUser());
	}

	/**
	 * Creates the ToolBar of the application.
	 *
	 * @throws Exception
	 * @return {@link ToolBar}
	 */
	public JToolBar createToolBar()
	throws Exception {

		Image left = Utils.readImageIcon
		("/esac/archive/hsa/cl/ui/resource/image/logo-toolbar_left.png").getImage();

		Image right = Utils.readImageIcon
		("/esac/archive/hsa/cl/ui/resource/image/logo-toolbar_right.png").getImage();

		return new ToolBar(this, left, right);

	}

	/**
	 * Create the HashMap of all the MainPanels or Views of the application.
	 *
	 * @throws Exception
	 */
	public void createViewMap()
	throws Exception {
		// List of Views
		List views = new ArrayList();

		// Floating Views
		if (floatingViews == null) {
			floatingViews = new ArrayList();
		}

		// ---- search view
		searchView = new SearchView(this);
		views.add(searchView);

		/**
		 *  always the same item (there is a reset method) let's use     just
		 *  an unique item and decouple by observers 
		 */
		postCardView = new PostCardView(this, 
				UIConfig.INSTANCE.getBigPostcardDimension());

		// ---- results details view

		resultsDetailsView = new ResultDetailsView(this);
		views.add(resultsDetailsView);

		qualityControlReportView = new QualityControlReportView(this);
		views.add(qualityControlReportView);

		// ---- console view
		consoleView = new ConsoleView(HsaUtils.getLogger().getLevel());
		views.add(consoleView);


		// ---- report view
		reportView = new ReportView(this);
		views.add(reportView);


		// ---- shoppingBasket view
		shoppingBasketView = new ShoppingBasketView(this);
		views.add(shoppingBasketView);


		// ---- login view
		loginView = new LoginView(this);
		floatingViews.add(loginView);

		// ---- config skin view
		configSkinView = new ConfigSkinView(this);
		floatingViews.add(configSkinView);

		// ---- postCard view
		floatingViews.add(postCardView);

		// set all views
		int cont = 0;
		for (Iterator it = views.iterator(); it.hasNext();) {
			viewMap.addView(cont++,(View)it.next());
		}
	}


	public DockingWindowAdapter createDockingWindowAdapter() throws Exception {

		return new DockingWindowAdapter(){

			// We use this method to update the close all results toolbar
			// button
			public void windowClosed(DockingWindow window) {

				// User closed a result tab if window is not undocked
				if(!window.isUndocked()) {
					// Docking windows are identified by comparing their text with the details view
					// title. Closing the details view while docked restores the default frame
					// width.
					if (window.toString().equals(resultsDetailsView.getTitle())) {
						setDefaultFrameWidth();
					}
				}
				// This runs for every closed window, not only result views.
				updateCloseAllResultViewsButton(window.toString());
			}

			public void windowClosing(DockingWindow window) {
				DockingWindow selectedWindow = mainTab.getSelectedWindow();
				// The selection is cleared, then focus goes back to the window that was selected
				// before the close began.
				mainTab.setSelectedTab(-1);
				selectedWindow.restoreFocus();									
			}

			public void windowDocking(DockingWindow window) {
				if (window.toString().equals(resultsDetailsView.getTitle())) {
					setFrameSizeWidthDetails();
				}
			}

			public void windowUndocking(DockingWindow window) {

				if (window.toString().equals(resultsDetailsView.getTitle())) {
					setDefaultFrameWidth();
				}
				showAdjacentResultViewName(window.toString());

			}

			public void windowShown (DockingWindow window) {
				String itemTab = window.getTitle();
				// focus the observation id field when the search tab is shown
				if (itemTab.equals("Search")) {
					// Relies on the search view being child 0 of mainTab, as setDefaultView
					// inserts it there.
					mainTab.getChildWindow(0).restoreFocus();
					searchView.observationId.setFocusable(true);
					searchView.observationId.requestFocus();
					return;

				}
			}
		};
	}

	public void showAdjacentResultViewName(String nameResultView) {
		int lastResultViewIndex = -1;
		List<ResultsView> resultViews = new ArrayList<ResultsView>();
		// lastResultViewIndex ends as the mainTab index of the last result view found.
		for (int i = 0; i < mainTab.getChildWindowCount(); i++) {
			Object itemTab = mainTab.getChildWindow(i);
			if (itemTab instanceof ResultsView) {
				resultViews.add((ResultsView)itemTab);
				lastResultViewIndex = i;
			}
		}
		// With one result view, the selection is cleared first, so selecting lastResultViewIndex is
		// a real change even if that tab was already selected.
		if(resultViews.size() == 1) {
			mainTab.setSelectedTab(-1);
			mainTab.setSelectedTab(lastResultViewIndex);
			return;
		}
		for (int i = 0; i < resultViews.size(); i++) {
			if(nameResultView.equals(resultViews.get(i).getTitle())) {
				resultViews.get((i > 0) ? i-1 : i+1).restoreFocus();
				return;
			}
		}

	}

	public void updateCloseAllResultViewsButton(String nameResultView ) {

		// Result views are counted anywhere under rootWindow, not only in mainTab. When none
		// remain, the button is disabled and the search tab is shown.
		int numberOfViewInMainTab = HsaUtils.findResultViewList(rootWindow, null).size();
		if(numberOfViewInMainTab == 0) {
			getCastedToolBar().setEnableButton(false, "Close All Results");
			showDefaultView();
		} else {
			getCastedToolBar().setEnableButton(true, "Close All Results");
			if(!Utils.isEmpty(nameResultView)) {
				showAdjacentResultViewName(nameResultView);
			}
		}
	}


	public Constants.TabularFormat getTabularFormat() {
		return tabularFormat;
	}

	public void setTabularFormat(Constants.TabularFormat tabularFormat) {
		this.tabularFormat = tabularFormat;
	}

	/*
	 * Recreates the default view of the application. It is optionally 
	 * called when the user changes to another skins. 
	 */
	public void setDefaultView(Boolean repaint) {

		// first of all, create a new TabWindow
		mainTab = new TabWindow();
		// then again, re-add all the Tabs to mainTab
		mainTab.addTab(searchView,0);
		mainTab.addTab(shoppingBasketView,1);
		// List of Tabs that exist in the rootWindow frame 
		// (used also after the skins change)
		List<ResultsView> views = HsaUtils.findResultViewList(rootWindow, null);
		setTabListeners();
		setMainTabProperties();

		// The outer split gives 0.80 to the main area and the rest to the console. Inside it the
		// tab column takes 0.70, and the tabs take 0.85 of that column above the report view.
		SplitWindow mainWindow = 
			new SplitWindow(
					true, 0.70f, new SplitWindow(
							false, 0.85f, mainTab, reportView),	new SplitWindow(
									true, qualityControlReportView, resultsDetailsView));
		rootWindow.setWindow(new SplitWindow(false, 0.80f, mainWindow, consoleView));
		// The result views, a floating one too, are added to mainTab once it is in the root window.
		for (int i = 0; i < views.size(); i++) {
			views.get(i).rePaintViewAfterUserChange();		
			mainTab.addTab(views.get(i),1);
		}
		WindowBar windowBar = rootWindow.getWindowBar(Direction.DOWN);
		// The bottom window bar is emptied before the console is added again. Without this,
		// repeated resets would leave several console tabs there. Child 0 is closed until the
		// count reaches zero.
		while (windowBar.getChildWindowCount() > 0)
			windowBar.getChildWindow(0).close();
		windowBar.addTab(consoleView);

		// close the following components
		resultsDetailsView.close();
		reportView.close();
		shoppingBasketView.close();
		qualityControlReportView.close();
		
		// re-paint the rest of the views
		if(repaint) {
			rePaintViews();
			// re-initialize SearchView
			searchView.reset();
			// re-paint (resp.) the StatusBar
			((StatusBar)statusBar).rePaint();
		}
		// show default view
		showDefaultView();
		// Every reset returns the frame to the configured screen size, centred.
		setFrameSize(UIConfig.INSTANCE.getScreenSize(), true);
	}

	public UserTO getCurrentUser() {
		return currentUser;
	}

	/**
	 * Setting the user also refreshes the status bar and every open result view.
	 */
	public void setCurrentUser(UserTO currentUser) {
		this.currentUser = currentUser;
		// inform StatusBar of the logged user
		((StatusBar)(getStatusBar())).updateStatusBar(currentUser);
		// Update live views depending on login status
		rePaintResultViews();
	}

	/*
	 * Results View tabs
	 */	
	public void rePaintResultViews() {
		List<ResultsView> views = HsaUtils.findResultViewList(rootWindow, null);
		for (int i = 0; i < views.size(); i++) {
			views.get(i).rePaintViewAfterUserChange();
		}
	}

	/*
	 * Report View
	 */	
	public ReportView getReportView(){
		return reportView;
	}

	/*
	 * Results Details View
	 */	
	public ResultDetailsView getResultDetailsView(){
		return resultsDetailsView;
	}

	/*
	 * QualityControl Details View
	 */	
	public QualityControlReportView getQualityControlReportView(){
		return qualityControlReportView;
	}
	/*
	 * Status Bar
	 */
	public StatusBar getCastedStatusBar() {
		return (StatusBar) super.statusBar;
	}

	public PostCardView getPostCardView() {
		return postCardView;
	}

	/* Table Paging */
	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	/* Interop */
	public Interop getInterop() {
		return interop;
	}

	public void setInterop(Interop interop) {
		this.interop = interop;
	}

	/**
	 * Matches on exact tab title and returns the first match, or null when no tab has that title.
	 */
	public ResultsView getResultView(String nameTab) {

		for (int i = 0; i < mainTab.getChildWindowCount(); i++) {
			Object itemTab = mainTab.getChildWindow(i);
			if (itemTab instanceof View 
					&& ((View)itemTab).getTitle().equals(nameTab)) {
				return (ResultsView)itemTab;	
			}
		}
		return null;
	}

	/**
	 * Hands out per-name tab numbers, returning the value before the increment. For a name, calls
	 * return MINIMUM_COUNTER_VIEW, then MINIMUM_COUNTER_VIEW+1, and so on. Once the stored value
	 * reaches MAXIMUM_COUNTER_VIEW it is reset first, so that maximum is never returned and
	 * numbering starts over.
	 */
	public Integer getResultsViewId(String nameTab) {
		// create HashMap for preventing tabs from having the same name 
		if (resultsViewCounter == null) {
			resultsViewCounter = new HashMap<String, Integer>();
		}
		// store current Tab name in the counter
		if (!resultsViewCounter.containsKey(nameTab)) {
			resultsViewCounter.put(nameTab, Constants.MINIMUM_COUNTER_VIEW);
		}
		// check if value of the counter has reached the allowed maximun
		if (resultsViewCounter.get(nameTab).
				compareTo(Constants.MAXIMUM_COUNTER_VIEW) == 0) {
			resultsViewCounter.put(nameTab, Constants.MINIMUM_COUNTER_VIEW);
		}
		// get current counter value an increment by one
		Integer value = resultsViewCounter.get(nameTab);
		resultsViewCounter.put(nameTab, value+1);
		// return counter value before the increment
		return value;
	}

	public boolean isResultView(String nameTab) {
		return (getResultView(nameTab) != null);
	}



	// ------------------------
	// Observing Views section
	// ------------------------

	public void setDefaultFrameSize() {
		setFrameSize(UIConfig.INSTANCE.getScreenSize(),true);
	}

	public void setDefaultFrameWidth() {
		Dimension newDimension =  new Dimension(
				UIConfig.INSTANCE.getScreenSize().width,
				getAssociatedFrame().getHeight()); 
		setFrameSize(newDimension,false);
	}

	private void setFrameSize(Dimension frameSize, boolean centerFrame) {
		// The frame is validated after resizing so the layout is applied before it is centred.
		getAssociatedFrame().setSize(frameSize);
		getAssociatedFrame().validate();
		if(centerFrame) {
			ViewUtils.centerWindowOnScreen(getAssociatedFrame());
		}
	}

	private void setFrameSizeWidthDetails() {
		Dimension newDimension =  new Dimension(
				UIConfig.INSTANCE.getScreenWidthDetailsSize().width,
				getAssociatedFrame().getHeight()); 
		setFrameSize(newDimension,false);
	}

	/**
	 * Hides the close, undock, minimise and maximise buttons on the main tab window.
	 */
	private void setMainTabProperties() {
		TabWindowProperties tabProps = mainTab.getTabWindowProperties();				
		tabProps.getCloseButtonProperties().setVisible(false);
		tabProps.getUndockButtonProperties().setVisible(false);
		tabProps.getMinimizeButtonProperties().setVisible(false);
		tabProps.getMaximizeButtonProperties().setVisible(false);
	}

	public void setResultsToolbarListener(String resultViewName) {
		((ToolBar)(toolBar)).setResultButtonAsObserver
		(tabWindowListener,resultViewName);
	}

	public void setTabListeners() {
		super.setTabListeners(mainTab);
		((ToolBar)(toolBar)).setButtonsAsObservers(tabWindowListener);
	}





	// --------------
	// Action section
	// --------------
	public void configSkinView(ActionEvent e) {
		configSkinView.reset();
		createArchiveFloatingWindow(configSkinWindow, configSkinView);
	}

	/**
	 * Clears the cache memory.
	 *
	 * @param e the {@link ActionEvent}
	 */
	public void doClearCache(ActionEvent e) {
		CacheHandler.clear();
		JOptionPane.showMessageDialog(getAssociatedFrame(), "Cache memory has been cleared!");
	}


	/**
	 * Inserts the access log entry for the current user.
	 */
	public void doInsertAccessLog() {

		try {

			ActionHandler.doInsertAccessLog(getCurrentUser());

		} catch (Exception e) {
			HsaUtils.getLogger().error("Error  inserting  the  access  log.");
			HsaUtils.getLogger().debug
			(HsaUtils.getPathMethod("doInsertAccessLog", UIHsa.class), e);
		}
	}

	/**
	 * create Login Interface.
	 *
	 * @param callerComponent the component to notify after authentication
	 */
	public void performLogin(AuthenticatedComponent callerComponent) {
		// The caller is set before the login window opens, so it is notified through update after
		// a successful login.
		loginView.setCallerComponent(callerComponent);
		loginView.reset();
		createArchiveFloatingWindow(loginWindow, loginView, null, null);
		resetUI();

	}


	public void doLogin(ActionEvent e) {
		loginView.reset();
		createArchiveFloatingWindow(loginWindow, loginView, null, null);
		resetUI();
		// A login started from the menu clears the caller, so no component is notified afterwards.
		loginView.setCallerComponent(null);
	}

	public void doLogout(ActionEvent e) {
		if(JOptionPane.showConfirmDialog(getAssociatedFrame(), 
				"Please, confirm you want to logout",
				"Logout", 
				JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION)
			return;



		if (!"guest".equals(getCurrentUser().getUserName())) {
			setCurrentUser(new UserTO("guest",""));
			resetUI();
		}

	}


	/**
	 * Closing views changes rootWindow's child list. The loop therefore walks it from the last
	 * index down, so indices not yet visited stay valid.
	 */
	private void resetUI() {
		if(getQualityControlReportView()!= null){
			qualityControlReportView.close();
		}
		if(getResultDetailsView() != null){
			resultsDetailsView.close();

		}
		if(shoppingBasketView != null ){
			// The basket is emptied without asking only when its standard panel is set. It is
			// closed in either case.
			if (shoppingBasketView.standardShoppingPanel != null){
				shoppingBasketView.doRemoveAllWithNoConfirmation();
			}
			shoppingBasketView.close();
		}

		if (onDemandMonitorView != null){
			onDemandMonitorView.close();
		}



		if(rootWindow!= null){
			for(int i=rootWindow.getChildWindowCount()-1; i>=0; i--){
				// Titles are matched case-insensitively: any detached or postcard window, and
				// windows whose title begins with the on-demand monitor name.
				if(rootWindow.getChildWindow(i).getTitle().toLowerCase().contains("detached") || rootWindow.getChildWindow(i).getTitle().toLowerCase().contains("postcard") || rootWindow.getChildWindow(i).getTitle().toLowerCase().startsWith("on demand monitor")){
					rootWindow.getChildWindow(i).close();

				}
			}
		}
	}

	public void doCloseAllResults() {

		List<ResultsView> views = HsaUtils.findResultViewList(rootWindow, null);
		for (int i = 0; i < views.size(); i++) {
			views.get(i).close();
		}
	}

	public void goToHelpDesk(ActionEvent e) {
		JOptionPane.showMessageDialog(null, "Sorry.  This  feature  is  "
				+ "still  not  available");
	}


	/* 
	 * Shopping List functionality
	 */

	public void doShopping(ResultBeanItem resultbeanItem, boolean showUpdatedPanel) {
		shoppingBasketView.addShoppingItem(resultbeanItem,showUpdatedPanel);
	}
	public void undoShopping(ResultBeanItem resultbeanItem, boolean showUpdatedPanel)  {
		shoppingBasketView.removeShoppingItem(resultbeanItem,showUpdatedPanel);
	}
	public void reprocessAllShoppingList(){
		shoppingBasketView.reprocessAllShoppingList();
	}
	public void reprocessItemShoppingList(){
		shoppingBasketView.reprocessItemShoppingList();
	}
	public void exit(ActionEvent e) {
		if(JOptionPane.showConfirmDialog(getAssociatedFrame(), 
				"Please, confirm you want to logout",
				"Exit  " + HsaUtils.getArchiveName(), 
				JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION)
			return;
		// close the application
		closeFrame();
	}

	// ---------------
	// Display section
	// ---------------
	public ToolBar getCastedToolBar() {
		return (ToolBar) super.toolBar;
	}

	public void showDefaultView() {
		showView(searchView);
		mainTab.setSelectedTab(0);
	}

	/**
	 * Focuses the leftmost result view in mainTab.
	 */
	public void showFirstResultView() {
		Object itemTab = null;
		for (int i = 0; i < mainTab.getChildWindowCount(); i++) {
			if ((itemTab = mainTab.getChildWindow(i)) instanceof ResultsView) {
				((View)itemTab).restoreFocus(); 
				return;
			}
		}
		JOptionPane.
		showMessageDialog(getAssociatedFrame(), "No results to show!");
	}

	/**
	 * Check for view ids within main tab
	 */
	public boolean existsView(String nameTab) {
		return (getMainTabView(nameTab) != null);
	}


	/**
	 * find view given a result view name
	 */
	public View getMainTabView(String nameTab) {
		for (int i = 0; i < mainTab.getChildWindowCount(); i++) {
			Object itemTab = mainTab.getChildWindow(i);
			if (itemTab instanceof View 
					&& ((View)itemTab).getTitle().equals(nameTab)) {
				return (View)itemTab;
			}
		}
		return null;
	}

	public void showPostcardView(String postCard, List<String> postCards, 
			ResultBeanItem result) {

		// deactivate status bar if necessary
		HsaViewUtils.deactivateStatusBar(this);

		// For results that are not observations the panel content is left unchanged. Only the
		// context menu and the window are refreshed.
		if (result instanceof ObservationTO) {

			String userName = "";
			String password = "";
			// if the postcard asked it is public 
			if(postCard.contains("_public/") ||  postCard.contains("/pub/")  ){
				userName = "anonymous"; 
				password = "";
			// if the postcard asked it is proprietary	
			}else{
				userName = getCurrentUser().getUserName();
				password = getCurrentUser().getPassword();
			}

			// update URL
			postCardView.updatePanel(postCard, postCards,
					((ObservationTO)result).getObservationOid().toString(),
					userName,password);
		}
		postCardView.setPopupMenuFactory
		(new PostCardContextualMenuFactory(this, result));
		createArchiveFloatingWindow(postCardWindow, postCardView);
	}

	private Date getDateTime() {

		Date date = new Date();
		return date;
	}

	/**
	 * show generic Report Panel
	 *
	 * @param reportMap the report contents
	 */
	public void	showReportView(Map reportMap) {

		reportView.updatePanel(reportMap);
		showView(reportView);
	}

	/**
	 * show generic memory monitor
	 */
	public void showMemoryMonitor(ActionEvent e) {

		// deactivate status bar if necessary
		HsaViewUtils.deactivateStatusBar(this); 

		// check if memoryMonitor was uninitialised
		if (memoryMonitor == null) {
			memoryMonitor = new MemoryMonitor();
			memoryMonitor.setIconImage(HsaViewUtils.getDefaultFrameIcon());
		}

		memoryMonitor.setVisible(true);
	}

	/**
	 * show results details Panel
	 */
	public void	showResultsDetailsView() {

		// deactivate status bar if necessary
		HsaViewUtils.deactivateStatusBar(this); 

		// The showing state is read before showView, so the frame is widened only when the details
		// view was not already open. Details and quality report views are never shown together.
		boolean viewExists = resultsDetailsView.isShowing();
		// close quality control report if necessary
		if(qualityControlReportView != null && qualityControlReportView.isShowing()) {			
			qualityControlReportView.close();
		}
		showView(resultsDetailsView);

		if (!viewExists) {
			setFrameSizeWidthDetails();
		}
	}

	public void	showQualityResportSummmaryView() {
		// deactivate status bar if necessary
		HsaViewUtils.deactivateStatusBar(this); 
		// Same rule as the details view, with the two roles swapped.
		boolean viewExists = qualityControlReportView.isShowing();
		// close results details if necessary
		if(resultsDetailsView != null && resultsDetailsView.isShowing()) {			
			resultsDetailsView.close();
		}
		showView(qualityControlReportView);
		if (!viewExists) {
			setFrameSizeWidthDetails();
		}
	}


	@Override
	public void showView(View view) {
		super.showView(view);
	}

	@Override
	public void showView(String nameView) {

		// "Results" is not a view name. It focuses the leftmost result view, or shows a message
		// when there is none.
		if(nameView.equals("Results")) {
			showFirstResultView();
		} else if(nameView.equals("Shopping Basket")) {
			// An empty basket is reported and its view is not opened.
			if(shoppingBasketView.isShoppingBasketEmpty()) {
				JOptionPane.showMessageDialog(getAssociatedFrame(), "Shopping Basket is empty!");
			} else {
				super.showView(nameView);
				shoppingBasketView.showShoppingBasketOverview();
			}
		} else {
			super.showView(nameView);
		}		
	}

	public void showOnDemandMonitorView(ActionEvent e) {
		showOnDemandMonitorView();
	}

	public void showShoppingBasketView() {
		shoppingBasketView.updateShoppingView();
	}

	/**
	 * Each call uses up a new counter value for the signature, even when the monitor view already
	 * exists.
	 */
	public void showOnDemandMonitorView() {
		String nameResultTab = "On Demand Monitor";
		ResultViewSignature signature =  new ResultViewSignature(nameResultTab, new Long(getResultsViewId(nameResultTab)));
		// The monitor view is created once and reused. Later calls only fetch results again.
		if(onDemandMonitorView ==null){
			onDemandMonitorView = new OnDemandMonitorView(this, signature);
			onDemandMonitorView.doGetOnDemandResults(signature);
		}else{
			onDemandMonitorView.doGetOnDemandResults(signature);
		}
	}


	/**
	 * A login notification sets the new user and then runs the caller's postAuthentication, if one
	 * is set. A basket notification closes the basket and returns to the search tab.
	 */
	public void update(Observable subject) {
		// update userTO from Login

		if(subject instanceof LoginView) {
			LoginView login = (LoginView)subject;
			setCurrentUser(login.getLoggedUser());
			if(login.getCallerComponent() != null) {
				login.getCallerComponent().postAuthentication();
			}
		}else if(subject instanceof ShoppingBasketView){
			shoppingBasketView.close();
			showDefaultView();
		}
		else if(subject instanceof ResultDetailsView){
			ResultDetailsView detailsView = (ResultDetailsView)subject;
			// Details without postcards leave the postcard view unchanged. Otherwise it shows the
			// first postcard as the guest user with a null password.
			if(detailsView.getPostcards() == null ){
				return;
			}
			HsaUtils.getLogger().info("into  UIEhsa.update  ");
			postCardView.updatePanel(
					(String) detailsView.getPostcards().get(0), 
					detailsView.getPostcards(),
					detailsView.getItemId(),
					"guest",
					null);
		}
	}
}
