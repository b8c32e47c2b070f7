/*
 * Builds the application's main Swing menu bar and sends each item's action to the UIHsa
 * controller passed in as the main object. Every item registers this bar as its listener, so
 * actionPerformed matches the command string against fixed literals and either calls the matching
 * controller method or opens a web page. Pages are opened through the JNLP BasicService, which is
 * found by reflection, so the class compiles without the JNLP API and does nothing when the
 * service can't be found. The main object must be a UIHsa, because it is cast both while the
 * interoperability menu is built and on every action. If the help factory fails, the Help menu is
 * left out and only an error is logged.
 */
package esac.archive.hsa.cl.ui.view.component;

import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveException;
import esac.archive.absi.modules.cl.samp.InteropMenuBuilder;
import esac.archive.absi.modules.cl.samp.InteropStatusMenu;
import esac.archive.absi.modules.cl.samp.RegistrationMenu;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.Constants;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.cl.ui.view.HsaViewUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * The Class MenuBar.
 */
public class MenuBar extends JMenuBar implements ActionListener  {

    private static final long serialVersionUID = -9067710409176833820L;

    /**
     * Stored untyped and cast to UIHsa both during menu construction and on every action, so any
     * other type fails with a ClassCastException.
     */
    private Object mainObject;
    
    /**
     * Resolved lazily on the first showUrl call and shared by all instances. It stays null when
     * the lookup fails, so every later call tries the lookup again.
     */
    private static Class<?> basicServiceClass = null;
    
    /**
     * Same lazy, shared caching as the class above: it is only kept once a lookup succeeds, and a
     * failed lookup is retried on the next showUrl.
     */
    private static Object basicServiceObject = null;


    /**
     * Instantiates a new menu bar.
     *
     * @param mainObject the main object
     * @throws UIArchiveException the uI archive exception
     */
    public MenuBar(Object mainObject) throws UIArchiveException{
    	// Must be assigned before buildMenuBar, which casts it to reach the interop object and the
    	// associated frame.
    	this.mainObject = mainObject;
        buildMenuBar();
    }
  
    /**
     * Builds the menu bar.
     *
     * @throws UIArchiveException the uI archive exception
     */
    private void buildMenuBar() throws UIArchiveException{
        
        // Each item's action command is the literal that actionPerformed compares against, so
        // changing one side without the other silently drops that action.
        JMenu fileMenu = new JMenu("File");
        fileMenu.setMnemonic(KeyEvent.VK_F);
            JMenuItem exit = new JMenuItem("Exit");
            exit.setMnemonic(KeyEvent.VK_E);
            exit.setActionCommand("Exit");
            exit.addActionListener(this);
        fileMenu.add(exit);
        add(fileMenu);
        
        JMenu viewMenu = new JMenu("View");
        viewMenu.setMnemonic(KeyEvent.VK_V);
        	JMenuItem defaultView = new JMenuItem("Default View");
        	defaultView.setMnemonic(KeyEvent.VK_O);
	        // Accelerators fire the item without opening the menu: Ctrl+D restores the default
	        // view and Ctrl+C opens the UI configuration.
	        defaultView.setAccelerator(KeyStroke.getKeyStroke("control D"));
	        defaultView.setActionCommand("Default View");
	        defaultView.addActionListener(this);
        	JMenuItem configUI = new JMenuItem("Config UI");
        	configUI.setMnemonic(KeyEvent.VK_1);
        	configUI.setAccelerator(KeyStroke.getKeyStroke("control C"));
        	configUI.setActionCommand("Config UI");
        	configUI.addActionListener(this);
        viewMenu.add(defaultView);
        viewMenu.add(configUI);
        add(viewMenu);
        
        JMenu windowsMenu = new JMenu("Windows");
        windowsMenu.setMnemonic(KeyEvent.VK_W);
        	JMenuItem searchViewOption = new JMenuItem("Search");
        	searchViewOption.setMnemonic(KeyEvent.VK_S);
        	searchViewOption.setActionCommand("Search");
        	searchViewOption.addActionListener(this);
        	JMenuItem resultViewOption = new JMenuItem("Results");
        	resultViewOption.setMnemonic(KeyEvent.VK_R);
        	resultViewOption.setActionCommand("Results");
        	resultViewOption.addActionListener(this);
        	JMenuItem basketViewOption = new JMenuItem("Shopping Basket");
        	basketViewOption.setMnemonic(KeyEvent.VK_B);
        	basketViewOption.setActionCommand("Shopping Basket");
        	basketViewOption.addActionListener(this);
           	JMenuItem logViewOption = new JMenuItem("Log Console");
        	logViewOption.setMnemonic(KeyEvent.VK_L);
        	logViewOption.setActionCommand("Log Console");
        	logViewOption.addActionListener(this);
           	// No explicit action command: the item text is used as the command
           	JMenuItem monitorViewOption = new JMenuItem("On Demand Monitor");
        	monitorViewOption.setMnemonic(KeyEvent.VK_M);
           	monitorViewOption.addActionListener(this);
        windowsMenu.add(searchViewOption);
        windowsMenu.add(resultViewOption);
        windowsMenu.add(basketViewOption);
        windowsMenu.add(logViewOption);
        windowsMenu.add(monitorViewOption);
        add(windowsMenu);
        
        
        // Two of these items open web pages through showUrl instead of calling the controller. The
        // clear-cache item is created here but is added to the Tools menu further down.
        JMenu actionsMenu = new JMenu("Account");
		    JMenuItem login = new JMenuItem("Login");
		    login.setMnemonic(KeyEvent.VK_L);
		    login.setActionCommand("Login");
		    login.addActionListener(this);
		    JMenuItem logout = new JMenuItem("Logout");
		    logout.setMnemonic('o');
		    logout.setActionCommand("Logout");
		    logout.addActionListener(this);
		    JMenuItem loginNew = new JMenuItem("Register As New User");
		    loginNew.setActionCommand("Register As New User");
		    loginNew.addActionListener(this);
		    // The same constant serves as both label and command, so the matching branch in
		    // actionPerformed holds as long as that constant stays unchanged.
		    JMenuItem lostPasswd = new JMenuItem(Constants.MENU_LOST_PASSWORD);
		    lostPasswd.setActionCommand(Constants.MENU_LOST_PASSWORD);
		    lostPasswd.addActionListener(this);
		    JMenuItem clearCache = new JMenuItem("Clear Cache");
		    clearCache.setActionCommand("Clear Cache");
		    clearCache.addActionListener(this);
		actionsMenu.add(login);
		actionsMenu.add(logout);
		actionsMenu.add(loginNew);
		actionsMenu.add(lostPasswd);
        add(actionsMenu);
        
        
        JMenu toolsMenu = new JMenu("Tools");
        toolsMenu.setMnemonic(KeyEvent.VK_T);
        

		// Create interoperability menu
		List menuBlocks = new LinkedList();

		// The registration menu and the status menu both take the interop object from the same
		// controller, so they share one connection state.
		RegistrationMenu registrationMenu = new RegistrationMenu(((UIHsa)mainObject).getInterop(), ((UIHsa)mainObject).getAssociatedFrame());

		InteropStatusMenu statusMenu = new InteropStatusMenu(((UIHsa) mainObject).getInterop(), "jsamp", HsaViewUtils.getDefaultFrameIcon());
		
		// These launchers only pass fixed descriptor pages to showUrl, so without the JNLP
		// BasicService they do nothing.
		JMenuItem launchAladin = new JMenuItem("Launch Aladin");
		launchAladin.setActionCommand("Launch Aladin");
		launchAladin.addActionListener(this);
		JMenuItem launchTopcat = new JMenuItem("Launch Topcat");
		launchTopcat.setActionCommand("Launch Topcat");
		launchTopcat.addActionListener(this);
		JMenuItem launchVOSpec = new JMenuItem("Launch VOSpec");
		launchVOSpec.setActionCommand("Launch VOSpec");
		launchVOSpec.addActionListener(this);

		menuBlocks.add(registrationMenu);
		menuBlocks.add(statusMenu);
		// The builder receives the registration block first and the status block second; the
		// separator and the three launchers are appended after them.
		InteropMenuBuilder interopMenu = new InteropMenuBuilder("Interoperability", ((UIHsa) mainObject).getInterop(), menuBlocks);
		interopMenu.addSeparator();
		interopMenu.add(launchAladin);
		interopMenu.add(launchTopcat);
		interopMenu.add(launchVOSpec);
        JMenuItem monitorMenu = new JMenuItem("Memory Monitor");
        monitorMenu.setMnemonic(KeyEvent.VK_M);
        monitorMenu.setActionCommand("Memory Monitor");
        monitorMenu.addActionListener(this);
        toolsMenu.add(interopMenu);
        toolsMenu.add(monitorMenu);
        // The clear-cache item created in the Account section is placed here, so it appears in
        // Tools rather than Account.
        toolsMenu.add(clearCache);
        add(toolsMenu);


        // A UIArchiveException from the help factory skips the whole Help menu, including the
        // helpdesk and about items; construction still finishes.
        try { 
        	JMenuItem help = HsaUtils.getHelpFactory().createHelpMenuItem();
	                JMenu helpMenu = new JMenu("Help");
	                helpMenu.setMnemonic(KeyEvent.VK_H);
	                helpMenu.add(help);
	                // With no setActionCommand, the item's text becomes its command, which is the
	                // string actionPerformed matches for this entry and for the about entry.
	                JMenuItem helpDesk = new JMenuItem("Contact HelpDesk");
	                helpDesk.addActionListener(this); 
	                helpMenu.add(helpDesk);
	                add(helpMenu);
			        JMenuItem about = new JMenuItem("About HUI");
			        about.addActionListener(this); 
			        helpMenu.add(about);
	                 
	                add(helpMenu);
        } catch (UIArchiveException ue) {
        	HsaUtils.getLogger().error("Error getting helpFactory in menu bar creation");
        } 
	       
   }

    /**
     * Dispatches with a chain of exact, case-sensitive string comparisons. Commands that match no
     * branch are ignored without any message.
     */
    public void actionPerformed(ActionEvent e) {
      UIHsa uiHsa = ((UIHsa)mainObject); 
      if (e.getActionCommand().equals("Exit")) {
        uiHsa.exit(e);
      }else if (e.getActionCommand().equals("Default View")) {
        uiHsa.setDefaultView(e);
      }else if (e.getActionCommand().equals("Config UI")) {
            uiHsa.configSkinView(e);
      } else if ( (e.getActionCommand().equals("Search")) ||
                  (e.getActionCommand().equals("Results")) ||
                  (e.getActionCommand().equals("Shopping Basket")) ||
                  (e.getActionCommand().equals("Details")) ||
                  (e.getActionCommand().equals("Log Console")) ) {
        // The command string itself is passed as the view name, so these labels must match the
        // names the controller uses to register its views.
        uiHsa.showView(e.getActionCommand());
      } else if (e.getActionCommand().equals("Login")) {
    	  uiHsa.doLogin(e);
      } else if (e.getActionCommand().equals("Logout")) {
    	  uiHsa.doLogout(e);
      } else if (e.getActionCommand().equals("Clear Cache")) {
    	  uiHsa.doClearCache(e);
      } else if (e.getActionCommand().equals("Memory Monitor")) {
    	  uiHsa.showMemoryMonitor(e);
      } else if (e.getActionCommand().equals("Contact HelpDesk")) {
              showUrl(Constants.HELPDESK_URL);
      } else if (e.getActionCommand().equals("About HUI")) {
          // Shows the value of the jnlp.local.version system property as the about text.
          JOptionPane.showMessageDialog(this, System.getProperty("jnlp.local.version"));
      } else if (e.getActionCommand().equals("Register As New User")) {
    	  showUrl("http://herschel.esac.esa.int/registration.shtml");
      } else if (e.getActionCommand().equals(Constants.MENU_LOST_PASSWORD)) {  
    	  showUrl(Constants.MENU_LOST_PASSWORD_URL);
      } else if (e.getActionCommand().equals("Launch Aladin")) {
    	  showUrl("http://aladin.u-strasbg.fr/java/nph-aladin.pl?frame=get&id=aladin.jnlp");
      } else if (e.getActionCommand().equals("Launch Topcat")) {
    	  showUrl("http://www.star.bris.ac.uk/~mbt/topcat/topcat-lite.jnlp");
      } else if (e.getActionCommand().equals("Launch VOSpec")) {
    	  showUrl("http://esavo.esac.esa.int/webstart/VOSpec.jnlp");
      } else if (e.getActionCommand().equals("On Demand Monitor")) {
          uiHsa.showOnDemandMonitorView(e);
      } 
}
    
    
    /**
     * Shows the url in a browser through the JNLP BasicService, if available.
     *
     * @param url the url
     */
    protected void showUrl(String url) {

    	// Returns without logging when either lookup fails. The service object is looked up first,
    	// and the class is only resolved when that lookup succeeds.
    	if (getBasicServiceObject() == null || getBasicServiceClass() == null) {
    		return;
   }

		HsaUtils.getLogger().info("[MenuBar.showUrl]" + url);

		try {
			// The method is looked up by name and by its single URL parameter on every call,
			// because the type is only known through reflection.
			Method method = getBasicServiceClass().getMethod("showDocument", new Class[] { URL.class });

			// A malformed address makes new URL throw, and that exception is caught below together
			// with any reflective invocation failure.
			method.invoke(getBasicServiceObject(), new Object[] { new URL(url) });
		} catch (Exception e) {
			// The failure is only logged, so the user sees nothing happen.
			HsaUtils.getLogger().error("Could not show URL in a browser: " + url.toString(), e);
		}
	}

    
    
    /**
     * Gets the basic service class.
     *
     * @return the basic service class
     */
    private static Class<?> getBasicServiceClass() {
		// Class.forName throws when the JNLP API is not on the classpath. The field is only set to
		// a non-null value after a successful load.
		if (basicServiceClass == null) {
			try {
				basicServiceClass = Class.forName("javax.jnlp.BasicService");
			} catch (Exception e) {
				basicServiceClass = null;
				HsaUtils.getLogger().error("Could not get BasicService class", e);
			}
		}
		return basicServiceClass;
    }
    
    
    /**
     * Gets the basic service object.
     *
     * @return the basic service object
     */
    private static Object getBasicServiceObject() {

		if (basicServiceObject == null) {
			try {
				// ServiceManager.lookup is static, which is why invoke is given null as its
				// target. Outside a JNLP launch the lookup throws, and that exception arrives here
				// wrapped and is caught.
				Class serviceMgr = Class.forName("javax.jnlp.ServiceManager");
				Method lookup = serviceMgr.getMethod("lookup", new Class[] { String.class });

				basicServiceObject = lookup.invoke(null, new Object[] { "javax.jnlp.BasicService" });
			} catch (Exception e) {
				basicServiceObject = null;
				// Logged at info level, unlike the error logged when the class lookup fails.
				HsaUtils.getLogger().info("Could not get BasicService object", e);
			}
    }

		return basicServiceObject;
	}


}
