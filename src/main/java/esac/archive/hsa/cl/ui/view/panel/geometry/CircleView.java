/*
 * Search panel for a circle region: a centre CoordinatesView placed beside a radius text field and
 * a unit combo box. initViewComponent loads the help factory first, then builds the panel, and
 * then wires the models. Each step needs the one before it: the radius label uses helpFactory, and
 * the wiring reads centreCoordinates. Wiring links the centre's model into CircleModel and relays
 * coordinatesType changes to this view's observers. It also copies the centre's target into the
 * centre name and its validation state into CircleModel. As an Observer, update takes the
 * coordinates type from a notifying GeometryView and stores it on CircleModel.
 */
package esac.archive.hsa.cl.ui.view.panel.geometry;

import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.view.ValidationComponentUtils;

import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveException;
import esac.archive.absi.interfaces.cl.uiskeleton.model.AbstractSearchModel;
import esac.archive.absi.interfaces.cl.uiskeleton.view.AbstractValidatedView;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observable;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observer;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ComponentFactory;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ViewUtils;
import esac.archive.absi.modules.cl.widgets.help.HelpFactory;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.Constants;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.cl.ui.model.geometry.CircleModel;
import esac.archive.hsa.cl.ui.model.geometry.ValidationState;
import esac.archive.hsa.cl.ui.validator.geometry.CircleValidator;
import esac.archive.hsa.cl.ui.view.HsaViewUtils;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CircleView extends AbstractValidatedView implements Observer
{

  private static final long serialVersionUID = -2727554393167733910L;

  // Title and error prefix of the centre coordinates panel
  static final String CIRCLE_COORDINATES_PANEL_TITLE = "Centre  Coordinates";
  /**
   * Handed to the centre CoordinatesView together with the title.
   */
  static final String CIRCLE_COORDINATES_ERROR_PREFIX = "CentreCoord";

  private CoordinatesView centreCoordinates;
  private JPanel panelRadius;
  /**
   * Kept as fields so that enableView and initComponentAnnotations can reach them after
   * construction.
   */
  private JTextField radius;

  /**
   * Filled in initViewComponent and used only while building the radius label.
   */
  private HelpFactory helpFactory;

  private static CellConstraints cc = new CellConstraints();

  public CircleView(UIHsa mainObject, AbstractSearchModel model)
  {
    // The view gets an empty title, and CircleValidator checks this view's model.
    super(mainObject, "", model, new CircleValidator());

  }

  @Override
  public Component initViewComponent()
  {
    try
    {
      // Must run before createMainPanel, which passes helpFactory to the radius label. If loading
      // fails, the stack trace is printed, helpFactory keeps its previous value (null on the first
      // call), and the panel is still built.
      helpFactory = HsaUtils.getHelpFactory();
    } catch (UIArchiveException e)
    {
      e.printStackTrace();
    }

    Component mainPanel = createMainPanel();

    // This creates all binding between components, to be done all together.
    configureComponents();

    // Returned only after the wiring is done, so the centre's state and target already flow into
    // CircleModel.
    return mainPanel;
  }

  private void configureComponents()
  {
    // 1.- Communicate model with model
    getCastedModel().setCenterCoordinates(centreCoordinates.getCastedModel());

    // 2.- get Changes from upper Level (GeometryView)
    getCastedModel().addPropertyChangeListener("coordinatesType", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent evt)
      {
        doNotify();
      }
    });

    // 3.- keep the centre name in sync with the target of the centre coordinates
    getCastedModel().getCenterCoordinates().addPropertyChangeListener("target", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent evt)
      {
        // Whenever the centre coordinates' target changes, the new value becomes the circle's
        // centre name.
        getCastedModel().setCenterName((String) evt.getNewValue());
      }
    });

    // 4.- Propagate state changes
    centreCoordinates.getCastedModel().addPropertyChangeListener("state", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent evt)
      {
        // The centre's validation state is mirrored into CircleModel.
        getCastedModel().setCenterCoordState((ValidationState) evt.getNewValue());
      }
    });

  }

  private Component createMainPanel()
  {
    JPanel thePanel = new JPanel();
    // Two growing columns in one row: the centre coordinates on the left, the radius panel on the
    // right.
    thePanel.setLayout(new FormLayout("default:grow,  default:grow", "pref"));

    // 1.- Coordinates Box view

    centreCoordinates = new CoordinatesView((UIHsa) getMainObject(), CIRCLE_COORDINATES_PANEL_TITLE, CIRCLE_COORDINATES_ERROR_PREFIX);
    // The centre panel is centred both ways in its cell.
    thePanel.add(centreCoordinates, cc.xy(1, 1, CellConstraints.CENTER, CellConstraints.CENTER));

    // 2.- Radius

    JComponent labelRadius = ComponentFactory.createLabelWithHelpIcon("Radius", "results.radius", helpFactory);

    // The field is built on the value returned by getAttributeValue("radius"), and the unit combo
    // below uses "radiusUnit" the same way.
    radius = ComponentFactory.createTextField(getAttributeValue("radius"));

    // The choices come from Constants.RADIUS_UNIT_COMBO, with the selection held in the radiusUnit
    // attribute value.
    JComboBox comboRadiusUnit = ComponentFactory.createComboBox(new SelectionInList(Constants.RADIUS_UNIT_COMBO,
            getAttributeValue("radiusUnit")));

    panelRadius = new JPanel();
    // The columns are a growing spacer, the label, a 2dlu gap, the field, a 2dlu gap, and the
    // combo. The widgets sit in columns 2, 4 and 6 of the middle row, padded by 5dlu rows above
    // and below.
    panelRadius.setLayout(new FormLayout("max(pref;2dlu):grow,  max(pref;20dlu),  2dlu,  max(pref;20dlu),  2dlu,  max(pref;20dlu)",
            "5dlu,  pref:grow,  5dlu"));

    panelRadius.add(labelRadius, cc.xy(2, 2));
    panelRadius.add(radius, cc.xy(4, 2));
    panelRadius.add(comboRadiusUnit, cc.xy(6, 2));

    panelRadius.setVisible(true);

    thePanel.add(panelRadius, cc.xy(2, 1));

    // Only the centre view is attached. The radius widgets are not.
    attach(centreCoordinates);

    // The border goes on the whole panel, not on the centre view, and it reuses the centre
    // coordinates title.
    thePanel.setBorder(ViewUtils.createThinPanelBorder(getFont(), CIRCLE_COORDINATES_PANEL_TITLE));

    return thePanel;
  }

  public void initComponentAnnotations()
  {
    // Links the radius field to messages keyed by the formatted "Radius" and "Params" properties.
    // Errors on either key then colour this field in updateValidationDisplay.
    ValidationComponentUtils.setMessageKeys(radius, new Object[] { CircleModel.formatPropertyName("Radius"),
            CircleModel.formatPropertyName("Params") });
  }

  @Override
  public void reset()
  {
    // Resetting is delegated entirely to CircleModel.
    getCastedModel().reset();

  }

  @Override
  public void updateValidationDisplay(ValidationResult result)
  {
    // Only the first error message reaches the status bar. With no errors, a two-space string
    // replaces any earlier message.
    String resultInfo = (result.hasErrors()) ? result.getMessages().get(0).formattedText() : "  ";
    ((UIHsa) getMainObject()).getCastedStatusBar().updateErrorMsg(resultInfo);
    // Colours the backgrounds of components in this view's tree by message severity, including the
    // radius field through its message keys.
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
    // The coordinates type is read from the GeometryView's cast model and copied into CircleModel.
    getCastedModel().setCoordinatesType(view.getCastedModel().getCoordinates());

  }

  public CircleModel getCastedModel()
  {
    return (CircleModel) getModel();
  }

  /**
   * Activate/disable the view, it will not allow the user to modify values
   * 
   * @param enable
   */
  public void enableView(boolean enable)
  {
    // Setup the values to be seen on the view
    centreCoordinates.enableView(enable);
    // Radius
    HsaViewUtils.enableChildrenContainer(panelRadius, enable);

  }

}
