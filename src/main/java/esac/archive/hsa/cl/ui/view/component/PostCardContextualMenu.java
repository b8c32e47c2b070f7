/*
 * Builds the right-click popup for a postcard docking window. It offers a single Save Postcard
 * entry, whose action hands the stored postcard string to the controller's postcard view. The main
 * object must be a UIHsa, because it is cast on every action.
 */
package esac.archive.hsa.cl.ui.view.component;

import esac.archive.absi.interfaces.cl.uiskeleton.helper.Utils;
import esac.archive.absi.interfaces.cl.uiskeleton.view.PostCardView;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.view.HsaViewUtils;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.apache.log4j.Logger;

public class PostCardContextualMenu extends JPopupMenu implements ActionListener{

	private static final long serialVersionUID = -7152415827511429983L;

	private static final Logger logger = Utils.getLogger(PostCardContextualMenu.class);

	private Object mainObject;

	private ResultBeanItem result;

	private String postCard;

	public PostCardContextualMenu(Object mainObject, String postcard) {
		// Passing a null result fails the instanceof check, so the build step always logs that
		// SAMP is unavailable.
		this(mainObject, null, postcard);
	}

	public PostCardContextualMenu(Object mainObject, ResultBeanItem result,
			String postCard) {
		this.mainObject = mainObject;
		this.result = result;
		// All fields are assigned before buildPopupMenu, which reads result.
		this.postCard = postCard;
		buildPopupMenu();
	}

	public UIHsa getCastedMainObject() {
		return (UIHsa) this.mainObject;
	}
	
	protected void buildPopupMenu() {
		JMenuItem savePostcard = new JMenuItem("Save Postcard...");
		savePostcard.setActionCommand("Save Postcard...");
		savePostcard.addActionListener(this);
		this.add(savePostcard);
		// For a null result or one that isn't an observation, the message is logged and the method
		// returns, so only the save entry exists.
		if (!(result instanceof ObservationTO)) {
			logger.info("[PostCardContextualMenu] Samp functionality only available for observations");
			return;
		}
	}
		
	public void actionPerformed(ActionEvent e) {
		// The status bar is deactivated for every command before any dispatch takes place.
		HsaViewUtils.deactivateStatusBar(getCastedMainObject());
		
		if (e.getActionCommand().equals("Save Postcard...")) {
			PostCardView view = this.getCastedMainObject().getPostCardView();
			view.savePostcard(this.postCard);
		}		
	}

}
