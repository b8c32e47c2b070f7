/*
 * Search panel for a box region, made of two CoordinatesView panels with NE stacked above SW.
 * initViewComponent must create the panel before configureComponents runs, because configuring
 * reads the corner views that createMainPanel assigns. Configuring hands each corner's model to
 * BoxModel and relays coordinatesType changes on BoxModel to this view's observers through
 * doNotify. It also copies each corner's validation state into BoxModel and links the corners'
 * epochs. As an Observer, update takes the coordinates type from a notifying GeometryView and
 * stores it on BoxModel.
 */
package esac.archive.hsa.cl.ui.view.panel.geometry;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.view.ValidationComponentUtils;

import esac.archive.absi.interfaces.cl.uiskeleton.model.AbstractSearchModel;
import esac.archive.absi.interfaces.cl.uiskeleton.view.AbstractValidatedView;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observable;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observer;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ViewUtils;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.model.geometry.BoxModel;
import esac.archive.hsa.cl.ui.model.geometry.GeometryModel;
import esac.archive.hsa.cl.ui.model.geometry.ValidationState;
import esac.archive.hsa.cl.ui.validator.geometry.BoxValidator;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

public class BoxView extends AbstractValidatedView implements Observer
{
  private static final long serialVersionUID = 5341102660228587813L;
  /**
   * These titles serve as both the constructor argument and the border text of each corner panel.
   * The prefixes are handed to each CoordinatesView with its title.
   */
  static final String BOX_NE_COORDINATES_PANEL_TITLE = "NE  Coordinates";
  static final String BOX_SW_COORDINATES_PANEL_TITLE = "SW  Coordinates";
  static final String BOX_NE_COORDINATES_ERROR_PREFIX = "NECoord";
  static final String BOX_SW_COORDINATES_ERROR_PREFIX = "SWCoord";

  private CoordinatesView coordinatesNE;
  private CoordinatesView coordinatesSW;

  private static CellConstraints cc = new CellConstraints();

  public BoxView(UIHsa mainObject, AbstractSearchModel model)
  {
    // The view gets an empty title, and BoxValidator checks this view's model.
    super(mainObject, "", model, new BoxValidator());

  }

  @Override
  public Component initViewComponent()
  {
    Component panel = createMainPanel();
    // This must run after createMainPanel. Otherwise coordinatesNE and coordinatesSW would still
    // be null.
    configureComponents();
    return panel;
  }

  private void configureComponents()
  {
    // Model-View.
    getCastedModel().setNeCoordinates(coordinatesNE.getCastedModel());
    // After this, BoxModel holds the same model objects that the two corner views edit.
    getCastedModel().setSwCoordinates(coordinatesSW.getCastedModel());

    // get Changes from upper Level (GeometryView)
    getCastedModel().addPropertyChangeListener("coordinatesType", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent evt)
      {
        // Forwards the change to this view's observers rather than acting on it here.
        doNotify();
      }
    });

    // State changes
    coordinatesNE.getCastedModel().addPropertyChangeListener("state", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent evt)
      {
        // A corner's new validation state is copied into BoxModel, so the box model reflects each
        // corner separately.
        getCastedModel().setNECoordState((ValidationState) evt.getNewValue());
      }
    });
    coordinatesSW.getCastedModel().addPropertyChangeListener("state", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent evt)
      {
        getCastedModel().setSWCoordState((ValidationState) evt.getNewValue());
      }
    });

    // synchronize the epoch types of both corners
    getCastedModel().synchEpochListeners();
  }

  private Component createMainPanel()
  {
    JPanel thePanel = new JPanel();
    // One growing column and two preferred-height rows: NE in row 1, SW in row 2.
    thePanel.setLayout(new FormLayout("default:grow", "pref,  pref"));

    coordinatesNE = new CoordinatesView((UIHsa) getMainObject(), BOX_NE_COORDINATES_PANEL_TITLE, BOX_NE_COORDINATES_ERROR_PREFIX);
    coordinatesNE.setBorder(ViewUtils.createThinPanelBorder(getFont(), BOX_NE_COORDINATES_PANEL_TITLE));

    coordinatesSW = new CoordinatesView((UIHsa) getMainObject(), BOX_SW_COORDINATES_PANEL_TITLE, BOX_SW_COORDINATES_ERROR_PREFIX);
    coordinatesSW.setBorder(ViewUtils.createThinPanelBorder(getFont(), BOX_SW_COORDINATES_PANEL_TITLE));

    thePanel.add(coordinatesNE, cc.xy(1, 1));
    thePanel.add(coordinatesSW, cc.xy(1, 2));

    // Attaches both corner views. This is done after they exist and before configureComponents
    // wires their models.
    attach(coordinatesNE);
    attach(coordinatesSW);

    return thePanel;

  }

  public void initComponentAnnotations()
  {
  }

  @Override
  public void reset()
  {
    // Resetting is delegated entirely to BoxModel.
    getCastedModel().reset();

  }

  @Override
  public void updateValidationDisplay(ValidationResult result)
  {
    // Only the first error message reaches the status bar. With no errors, a two-space string
    // replaces whatever message was there.
    String resultInfo = (result.hasErrors()) ? result.getMessages().get(0).formattedText() : "  ";
    ((UIHsa) getMainObject()).getCastedStatusBar().updateErrorMsg(resultInfo);
    // Colours the backgrounds of components in this view's tree according to the severity of the
    // messages in the result.
    ValidationComponentUtils.updateComponentTreeSeverityBackground(this, result);
  }

  @Override
  /**
   * This method is called by the Observable. It takes the coordinates type of the notifying GeometryView and
   * returns immediately if the subject is not a GeometryView.<br>
   */
  public void update(Observable subject)
  {
    // Notifications from any subject other than a GeometryView are ignored.
    if (!(subject instanceof GeometryView))
      return;

    GeometryView view = (GeometryView) subject;
    // The GeometryView's model is cast to GeometryModel to read its coordinates.
    getCastedModel().setCoordinatesType(((GeometryModel) view.getModel()).getCoordinates());

  }

  public BoxModel getCastedModel()
  {
    return (BoxModel) getModel();
  }

  /**
   * Activate/disable the view, it will not allow the user to modify values
   * 
   * @param enable
   */
  public void enableView(boolean enable)
  {
    // Setup the values to be seen on the view
    coordinatesNE.enableView(enable);
    // Both corners are switched together, so one cannot stay editable while the other is locked.
    coordinatesSW.enableView(enable);
  }

}
