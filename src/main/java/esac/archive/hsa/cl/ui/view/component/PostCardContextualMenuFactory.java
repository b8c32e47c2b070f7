package esac.archive.hsa.cl.ui.view.component;

import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.hsa.cl.ui.controller.UIHsa;

import javax.swing.JPopupMenu;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.WindowPopupMenuFactory;

/**
 * The Class PostCardContextualMenuFactory.
 */
public class PostCardContextualMenuFactory implements WindowPopupMenuFactory{
	
    protected Object mainObject;

    protected ResultBeanItem result;
    
	/**
	 * Instantiates a new post card contextual menu factory.
	 *
	 * @param mainObject the main object
	 * @param result the result
	 */
	public PostCardContextualMenuFactory(Object mainObject, ResultBeanItem result) {
		  this.mainObject = mainObject;
		  this.result = result;

	}
	
	
	/**
	 * A new menu is made on every request, so it carries the postcard current when the popup
	 * opens. mainObject must be a UIHsa.
	 */
	public JPopupMenu createPopupMenu(DockingWindow window) {
	    return new PostCardContextualMenu(mainObject, result, ((UIHsa)mainObject).getPostCardView().getCurrentPostcard()); 
	}

}
