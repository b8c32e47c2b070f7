package esac.archive.hsa.cl.ui.view.component;

import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveException;
import esac.archive.absi.interfaces.cl.uiskeleton.model.ButtonTreeNode;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.AbstractToolBar;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.AuthenticatedComponent;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.TabObservable;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.TabObserver;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.HsaUtils;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.InputStream;

import javax.swing.JButton;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class ToolBar extends AbstractToolBar implements AuthenticatedComponent {
	
	private static final long serialVersionUID = 1162122935292744774L;

	/**
	 * Set only when a guest asks for the monitor view; postAuthentication reads it.
	 */
	private String POST_AUTH_STATUS;

	/**
	 * Keeps the triggering event so the request can be replayed after login.
	 */
	private ActionEvent ACTION_EVENT;
	
	
    /**
     * Instantiates a new tool bar.
     *
     * @param mainObject the main object
     * @throws Exception the exception
     */
    public ToolBar(UIHsa mainObject) throws Exception  {
    	super(mainObject);
    }
    
    
    /**
     * Instantiates a new tool bar.
     *
     * @param mainObject the main object
     * @param left the left
     * @param right the right
     * @throws Exception the exception
     */
    public ToolBar(UIHsa mainObject, Image left, Image right) throws Exception  {
		super(left, right, 0, mainObject);
    }

    
	public JButton createToolbarHelpButton() {
	
		try {
			JButton jButton = HsaUtils.getHelpFactory().createHelpButton();
			jButton.setName("helpToolbarButton");
			return jButton;
		} catch (UIArchiveException e) {
			HsaUtils.getLogger().error("Error creating help button: " + e.getMessage());
		};
    	// Null when the help factory fails, so callers must cope with a missing button.
    	return null;
	}


	/**
	 * Gets the path images.
	 *
	 * @return the path images
	 */
	public String getPathImages(){
		// Absolute classpath folder, ending in a slash.
		return "/esac/archive/hsa/cl/ui/resource/image/";
	}

	 
	 
/**
	 * Load tool bar descriptor.
	 *
	 * @return the document
	 * @throws Exception the exception
	 */
	public Document loadToolBarDescriptor() 
		throws Exception 
	{
		String file = "/esac/archive/hsa/cl/ui/resource/toolBarDescriptor.xml";

	    // The leading slash resolves from the classpath root, not this package. A missing resource
	    // gives null, and parse then throws IllegalArgumentException.
	    InputStream is = this.getClass().getResourceAsStream(file);
	    DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();

	    return db.parse(is);
	}

	public void setButtonsAsObservers(TabObservable subject){
        ButtonTreeNode buttons = getButtons();
        // Positions are fixed. Child 0 observes Search and child 2 observes the Shopping Basket.
        if (!buttons.hasChildren()){
        	return;
        }
        subject.attach("Search", (TabObserver) buttons.getChildren().get(0));
        subject.attach("Shopping Basket", (TabObserver) buttons.getChildren().get(2));
	}


	/**
	 * Sets the result button as observer.
	 *
	 * @param tabObservable the tab observable
	 * @param viewName the view name
	 */
	public void
	setResultButtonAsObserver(
		TabObservable tabObservable,
		String viewName
	) 
	{
        ButtonTreeNode buttons = getButtons();
        // Child 1 is the results button, so at least two children are needed.
        if (!buttons.hasChildren() || buttons.getChildren().size()<2) {
        	return;
        }
        tabObservable.attach(viewName, (TabObserver)buttons.getChildren().get(1));
	}


	/**
	 * Sets the action event.
	 *
	 * @param e the new action event
	 */
	public void setActionEvent(ActionEvent e) {
		ACTION_EVENT = e;
	}

	
	/**
	 * Gets the action event.
	 *
	 * @return the action event
	 */
	public ActionEvent getActionEvent() {
		return ACTION_EVENT;
	}

	/**
	 * Show view.
	 *
	 * @param e the action event
	 */
	public void showView(ActionEvent e) {
		((UIHsa) getMainObject()).showView(e.getActionCommand());
	}

	/**
	 * Show on demand monitor view, asking guests to log in first.
	 *
	 * @param e the action event
	 */
	public void showOnDemandMonitorView(ActionEvent e){
		setActionEvent(e);
		// Guests are sent to log in first, and the status is recorded so that postAuthentication
		// can replay this call.
		if ("guest".equals(((UIHsa)getMainObject()).getCurrentUser().getUserName())){
			((UIHsa)getMainObject()).performLogin(this);
			POST_AUTH_STATUS = "onDemandMonitorSt";
		}else{
			((UIHsa) getMainObject()).showOnDemandMonitorView(e);
		}
		
	}
	
	public void postAuthentication() {
		// Replays the request with the saved event. If the user is still a guest, the login prompt
		// comes up again.
		if ( POST_AUTH_STATUS.equals("onDemandMonitorSt")){
			showOnDemandMonitorView(getActionEvent());
		}

	}

}
