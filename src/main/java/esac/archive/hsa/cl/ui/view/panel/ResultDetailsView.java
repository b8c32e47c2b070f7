package esac.archive.hsa.cl.ui.view.panel;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.UIConfig;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.ActionException;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.BuildingException;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.view.component.PostCardContextualMenu;
import esac.archive.hsa.cl.ui.view.panel.details.ObservationDetailsView;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;

import java.awt.event.MouseEvent;
import java.text.MessageFormat;

import javax.swing.JPanel;

import net.infonode.docking.View;

/**
 * Details view for a single observation and its postcards.
 */
public class ResultDetailsView extends AbstractResultDetailsView {

	/** Version Id for serialization */
	private static final long serialVersionUID = 6193917514237592953L;

	/**
	 * Constructs a result details view.
	 * 
	 * @param mainObject
	 *            the main gui object
	 */
	public ResultDetailsView(final UIHsa mainObject) {
		super(mainObject, UIConfig.INSTANCE.getSmallPostcardDimension());
		// The view attaches itself to the main object as soon as it is built.
		attach(getMainObject());
	}

	/**
	 * Hook that enables subclasses to perform additional tasks right after
	 * detaching.
	 */
	@Override
	public void doPostDetaching() {
		((UIHsa) getMainObject()).setDefaultFrameSize();
	}

	/**
	 * Creates a clone for this view: same data in a different place of the gui.
	 * IMPORTANT: consider that the status of a clone view should be the same as
	 * the status of this view when cloned (the getViewStatus() must return the
	 * same info).
	 * 
	 * @return a clone for the implementing view
	 * @throws BuildingException
	 *             if the clone cannot be built
	 */
	@Override
	public View createClone() throws ActionException, BuildingException {
		// The clone is a new view filled with the same item and postcards.
		ResultDetailsView resultsDetailsClon = new ResultDetailsView(
				(UIHsa) getMainObject());
		String userName = "";
		String passWord = "";
		// Credentials depend on the first postcard's path. Paths containing "_public/" or "/pub/"
		// use anonymous with an empty password; all others, or no postcards, use the current
		// user's name and password.
		if (getPostcards() != null && (((String) getPostcards().get(0)).contains("_public/")
				|| ((String) getPostcards().get(0)).contains("/pub/"))) {
			userName = "anonymous";
			passWord = "";
		} else {
			userName = ((UIHsa) getMainObject()).getCurrentUser().getUserName();
			passWord = ((UIHsa) getMainObject()).getCurrentUser().getPassword();
		}
		resultsDetailsClon.updatePanel(getItemToShow(), getPostcards(),
				userName, passWord);
		// The detached title shows the observation OID.
		resultsDetailsClon.getViewProperties().setTitle(
				MessageFormat.format("Detached Details for Item {0}",
						getItemId()));
		resultsDetailsClon.getViewProperties().setAlwaysShowTitle(false);
		return resultsDetailsClon;
	}

	/**
	 * Creates the panel to add to the AbstractResultDetailsView JPanel
	 * background.
	 * 
	 * @return the details panel
	 */
	@Override
	public JPanel createMetadataDetailsPanel() throws BuildingException {
		ResultBeanItem itemToShow = getItemToShow();
		JPanel metadataPanel = null;
		if (itemToShow instanceof ObservationTO) {
			metadataPanel = new ObservationDetailsView((UIHsa) getMainObject(),
					itemToShow);
		} else {
			// Only ObservationTO items are supported; anything else fails with the
			// "unknown.exposure" key.
			throw new BuildingException("unknown.exposure");
		}
		return metadataPanel;
	}

	/**
	 * Returns the id of the item shown in the view.
	 * 
	 * @return the id of the item shown in the view
	 */
	public String getItemId() {
		// Assumes the shown item is an ObservationTO.
		return ((ObservationTO) getItemToShow()).getObservationOid().toString();
	}

	/**
	 * Shows the clicked post card in its own view.
	 * 
	 * @param postCard
	 *            the name (path) of post card clicked
	 */
	@Override
	public void doShowWindowPostCard(final String postCard) {
		((UIHsa) getMainObject()).showPostcardView(postCard, getPostcards(),
				getItemToShow());
	}

	/**
	 * Shows the contextual menu for the clicked post card.
	 * 
	 * @param e
	 *            the mouse event
	 * @param postCard
	 *            the name (path) of post card clicked
	 */
	@Override
	public void doShowPopuMenuPostCard(final MouseEvent e,
			final String postCard) {
		PostCardContextualMenu popupMenu = new PostCardContextualMenu(
				getMainObject(), getItemToShow(), postCard);
		// The menu opens at the click point, in the clicked component's coordinates.
		popupMenu.show(e.getComponent(), e.getX(), e.getY());
	}
}
