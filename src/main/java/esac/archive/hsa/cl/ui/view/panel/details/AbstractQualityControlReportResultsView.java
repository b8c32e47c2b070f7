package esac.archive.hsa.cl.ui.view.panel.details;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.IUIArchive;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.ActionException;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.BuildingException;
import esac.archive.absi.interfaces.cl.uiskeleton.view.AbstractView;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.DetachPanelAction;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ViewUtils;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;

import net.infonode.docking.View;

import org.apache.log4j.Logger;

public abstract class AbstractQualityControlReportResultsView extends
        AbstractView {

  private static final long serialVersionUID = 3718188788176124689L;

  private static Logger logger = Logger.getLogger(
          AbstractQualityControlReportResultsView.class);

  /**
   * The current state we want to show.
   */
  private ResultBeanItem itemToShow;

  /**
   * Main panel to be shown.
   */
  private JPanel mainPanel;

  /**
   * The panel used to show the metadata details. Is used by "updateMetadataDetailsPanel".
   */
  private JPanel detailsMetadataPanel;

  /**
   * The constraints used for placing the components.
   */
  private static final CellConstraints cc = new CellConstraints();

  /**
   * Constructor.
   *
   * @param mainObject
   *          The main controller of the application.
   * @param postcardDimension
   *          Not used.
   */
  public AbstractQualityControlReportResultsView(
          final IUIArchive mainObject,
          final Dimension postcardDimension) {
    super(mainObject, "Quality Control Report");
    attach(getMainObject());
  }

  /**
   * Method that initializes the component. It should be called
   * when we add the component to the interface for the first time.
   *
   * @return The created component.
   */
  public Component initViewComponent() {
    // mainPanel is assigned only inside createMainPanel, so updatePanel throws
    // NullPointerException if it runs before this method.
    final Component thePanel = createMainPanel();

    configureComponents();

    return thePanel;
  }

  /**
   * Content the main panel for all quality control reports view.
   *
   * @return
   */
  public Component createMainPanel() {
    // Row 2 is the cell that updateMetadataDetailsPanel fills, at cc.xy(2, 2). The outer 4dlu rows
    // and columns form the margins.
    mainPanel = new JPanel(
            new FormLayout("4dlu, pref:grow, 4dlu",
            "4dlu, pref:grow, 10dlu, pref:grow, 4dlu"));

    // The caller receives the scroll wrapper. The mainPanel field keeps the inner panel so later
    // updates can refill it.
    return ViewUtils.getScrollablePanel(mainPanel);

  }

  /**
   * Configure some component parameters.
   */
  private void configureComponents() {
    // Add undock button
    getWindowProperties().getTabProperties().
            getNormalButtonProperties().getUndockButtonProperties().
            setTo(new DetachPanelAction(getMainObject()) {
      private static final long serialVersionUID = 0L;

      // The subclass hook runs before close(), while this view is still open. After that, only the
      // clone from getViewClone remains on screen.
      public void postAction() {
        AbstractQualityControlReportResultsView.this.doPostDetaching();
        AbstractQualityControlReportResultsView.this.close();
      }

      // The undocked window shows a fresh copy made by the subclass, not this instance.
      public View getViewClone() throws ActionException, BuildingException {
        return AbstractQualityControlReportResultsView.this.createClone();
      }
    });

    // Undocking is the only window action added here; minimize and maximize are turned off.
    getWindowProperties().setMinimizeEnabled(false);
    getWindowProperties().setMaximizeEnabled(false);
  }

  /**
   * Do some action that must be performed after detaching the view,
   * before it is closed.
   */
  abstract public void doPostDetaching();

  /**
   * Method to override by each implemented view. Enables the
   * view to create and return a copy of itself with the same features and
   * data shown. Used when undocking this view.
   *
   * @return The view cloned.
   */
  abstract public View createClone()
          throws ActionException, BuildingException;

  /**
   * Refresh the view metadata details panel to show the item specified.
   *
   * @throws BuildingException
   */
  private void updateMetadataDetailsPanel()
          throws BuildingException {
    // This is called right after mainPanel.removeAll(), so after each update the panel holds
    // exactly one details panel in row 2.
    this.detailsMetadataPanel = createMetadataDetailsPanel();
    mainPanel.add(detailsMetadataPanel,
            cc.xy(2, 2, "center, top"));
  }

  /**
   * Creates the proper panel for showing the metadata details specified in
   * the item assigned. To be overridden by each result type view.
   *
   * @return A JPanel containing the details.
   */
  abstract public JPanel createMetadataDetailsPanel()
          throws BuildingException;

  /**
   * Refresh the view with the new search result item.
   *
   * @param resultBeanItem
   *          The result item to be shown.
   * @param login
   *          The user login.
   * @param pwd
   *          The password to log in the archive.
   *
   */
  public void updatePanel(final ResultBeanItem resultBeanItem,
          final String login,
          final String pwd)
          throws ActionException, BuildingException {

    // Check if it is the correct object.
    if ((resultBeanItem == null)
            || !(resultBeanItem instanceof ResultBeanItem)) {
      throw new ActionException("invalid.result");
    }
    // The item is set before the details panel is rebuilt, so createMetadataDetailsPanel sees the
    // new item through getItemToShow.
    setItemToShow(resultBeanItem);

    // reset the panel.
    mainPanel.removeAll();

    // Show the details of the archive.
    updateMetadataDetailsPanel();

    // Children were removed and added, so the panel is revalidated and repainted to lay out and
    // draw the new content.
    mainPanel.repaint();
    validate();
    restoreFocus();
  }

  /**
   * Refresh the view with the new search result item.
   *
   * @param resultBeanItem
   *          The result item to be shown.
   *
   */
  public void updatePanel(final ResultBeanItem resultBeanItem)
          throws ActionException, BuildingException {
    // login and pwd are passed as null. The three-argument overload does not read them.
    updatePanel(resultBeanItem, null, null);
  }

  public ResultBeanItem getItemToShow() {
    return itemToShow;
  }

  public void setItemToShow(final ResultBeanItem itemToShow) {
    this.itemToShow = itemToShow;
  }

}
