package esac.archive.hsa.cl.ui.view.panel;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.IUIArchive;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.ActionException;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.BuildingException;
import esac.archive.absi.interfaces.cl.uiskeleton.view.AbstractView;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.DetachPanelAction;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.hsa.cl.ui.helper.Constants;
import esac.archive.hsa.cl.ui.helper.HsaUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.infonode.docking.View;

/**
 * Details view of one result item: the metadata panel built by the subclass above a strip of
 * postcard thumbnails. Clicking a thumbnail or opening its popup menu is handed to the subclass.
 * The view can be undocked; the undocked window shows a clone made by the subclass.
 */
public abstract class AbstractResultDetailsView extends AbstractView {

    private static final long serialVersionUID = -2871629041766236581L;

    private static final CellConstraints cc = new CellConstraints();

    /** Size of the postcard thumbnails. */
    private Dimension postcardSize;

    /** Item shown. */
    private ResultBeanItem itemToShow;

    /** URLs of the postcards shown, null when there are none. */
    private List postcards;

    // Assigned by initViewComponent, which runs inside the super constructor: no initialisers.
    private JPanel metadataPanel;
    private JPanel postcardsPanel;

    /**
     * Creates the details view. The main object is not attached here.
     *
     * @param mainObject the main controller of the application
     * @param postcardSize size of the postcard thumbnails
     */
    public AbstractResultDetailsView(IUIArchive mainObject, Dimension postcardSize) {
        super(mainObject, Constants.RESULT_DETAILS_VIEW);
        this.postcardSize = postcardSize;
    }

    /**
     * Builds the scrollable panel (metadata area over the postcard strip) and installs the
     * undock action.
     *
     * @return the view component
     */
    public Component initViewComponent() {
        JPanel mainPanel = new JPanel(new FormLayout("4dlu, pref:grow, 4dlu",
                "4dlu, pref, 10dlu, pref, 4dlu"));
        metadataPanel = new JPanel(new GridLayout(1, 1));
        postcardsPanel = new JPanel(new GridLayout(0, 1, 0, 4));
        mainPanel.add(metadataPanel, cc.xy(2, 2, "center, top"));
        mainPanel.add(postcardsPanel, cc.xy(2, 4, "center, top"));

        configureComponents();
        return new JScrollPane(mainPanel);
    }

    /**
     * Installs the undock button and turns minimize and maximize off.
     */
    private void configureComponents() {
        getWindowProperties().getTabProperties().getNormalButtonProperties()
                .getUndockButtonProperties().setTo(new DetachPanelAction(getMainObject()) {
            private static final long serialVersionUID = 0L;

            public void postAction() {
                AbstractResultDetailsView.this.doPostDetaching();
                AbstractResultDetailsView.this.close();
            }

            public View getViewClone() throws ActionException, BuildingException {
                return AbstractResultDetailsView.this.createClone();
            }
        });
        getWindowProperties().setMinimizeEnabled(false);
        getWindowProperties().setMaximizeEnabled(false);
    }

    /**
     * Shows a new item with its postcards, then notifies the observers.
     *
     * @param item the item to show
     * @param postcardUrls URLs of its postcards (may be null or empty)
     * @param login user name used to download the postcards
     * @param pwd password used to download the postcards
     * @throws ActionException if the item is null
     * @throws BuildingException if the metadata panel cannot be built
     */
    public void updatePanel(ResultBeanItem item, List postcardUrls, String login, String pwd)
            throws ActionException, BuildingException {
        if (item == null) {
            throw new ActionException("invalid.result");
        }
        itemToShow = item;
        postcards = (postcardUrls == null || postcardUrls.isEmpty()) ? null : postcardUrls;

        metadataPanel.removeAll();
        metadataPanel.add(createMetadataDetailsPanel());

        postcardsPanel.removeAll();
        if (postcards != null) {
            postcardsPanel.setBorder(BorderFactory.createTitledBorder("Postcards"));
            for (Object url : postcards) {
                postcardsPanel.add(createPostcard((String) url, login, pwd));
            }
        } else {
            postcardsPanel.setBorder(null);
        }

        validate();
        repaint();
        restoreFocus();
        doNotify();
    }

    /**
     * Creates the thumbnail of one postcard; a postcard that cannot be loaded is shown as a
     * label with its URL.
     */
    private Component createPostcard(final String url, String login, String pwd) {
        MouseAdapter listener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (!e.isPopupTrigger() && e.getButton() == MouseEvent.BUTTON1) {
                    doShowWindowPostCard(url);
                }
            }

            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            private void showPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    doShowPopuMenuPostCard(e, url);
                }
            }
        };
        try {
            return new PostCardItem(url, postcardSize, listener, true, login, pwd);
        } catch (Exception e) {
            HsaUtils.getLogger().warn("Postcard cannot be loaded: " + url, e);
            return new JLabel("Postcard not available: " + url);
        }
    }

    /**
     * @return the item shown
     */
    public ResultBeanItem getItemToShow() {
        return itemToShow;
    }

    /**
     * @return the URLs of the postcards shown, or null when there are none
     */
    public List getPostcards() {
        return postcards;
    }

    /**
     * Called after the view has been undocked (a clone is shown instead), before it is closed.
     */
    public abstract void doPostDetaching();

    /**
     * Creates a copy of this view showing the same item, used when undocking.
     *
     * @return the clone
     * @throws ActionException if the clone cannot be filled
     * @throws BuildingException if the clone cannot be built
     */
    public abstract View createClone() throws ActionException, BuildingException;

    /**
     * Creates the panel with the metadata of {@link #getItemToShow()}.
     *
     * @return the metadata panel
     * @throws BuildingException if the item type is not supported
     */
    public abstract JPanel createMetadataDetailsPanel() throws BuildingException;

    /**
     * Shows a postcard in its own window.
     *
     * @param postCard URL of the postcard clicked
     */
    public abstract void doShowWindowPostCard(String postCard);

    /**
     * Shows the popup menu of a postcard.
     *
     * @param e the mouse event
     * @param postCard URL of the postcard
     */
    public abstract void doShowPopuMenuPostCard(MouseEvent e, String postCard);
}
