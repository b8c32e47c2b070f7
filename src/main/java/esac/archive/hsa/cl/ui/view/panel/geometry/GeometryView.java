/*
 * Builds the geometry search panel: a collapsible task pane with one "Target" tab. In that tab,
 * radio buttons bound to the model's "coordinates" attribute pick a coordinate system, and an
 * embedded circle or box sub-view takes the shape parameters. initViewComponent creates the
 * components first, then configureComponents wires them, because the wiring needs the radio button
 * and sub-views that already exist. Validity changes in the sub-views are copied into the
 * GeometryModel's coordinates state. Choosing a targets file clears and disables the coordinate
 * fields, and clearing the file or calling reset enables them again. Validation results appear as
 * the first error in the main object's status bar and as component background colours.
 */
package esac.archive.hsa.cl.ui.view.panel.geometry;

import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.view.ValidationComponentUtils;

import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveException;
import esac.archive.absi.interfaces.cl.uiskeleton.model.AbstractModel;
import esac.archive.absi.interfaces.cl.uiskeleton.view.AbstractValidatedView;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observable;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observer;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ComponentFactory;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ViewUtils;
import esac.archive.absi.modules.cl.widgets.help.HelpFactory;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.Constants;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.cl.ui.model.geometry.CoordinatesType;
import esac.archive.hsa.cl.ui.model.geometry.GeometryModel;
import esac.archive.hsa.cl.ui.model.geometry.SearchingShapeType;
import esac.archive.hsa.cl.ui.model.geometry.ValidationState;
import esac.archive.hsa.cl.ui.validator.geometry.GeometryValidator;
import esac.archive.hsa.cl.ui.view.HsaViewUtils;
import esac.archive.hsa.cl.ui.view.panel.search.SearchView;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXTaskPane;

/**
 * Observer view whose model is always a GeometryModel, and whose validation comes from the
 * GeometryValidator passed up in the constructor.
 */
public class GeometryView extends AbstractValidatedView implements Observer {

	private static final long serialVersionUID = 6710863910133421623L;

	// View components
	private CircleView circleCoordinates;
	private BoxView boxCoordinates;
	/**
	 * Shared by every instance; each xy or xywh call overwrites its fields and returns the same
	 * object, so it is only used inline as the argument to add.
	 */
	private static CellConstraints cc = new CellConstraints();
	/**
	 * Created on first use in chooseTargetsFile and then reused, so later dialogs open where the
	 * previous one was left.
	 */
	private JFileChooser fileChooser = null;
	private JPanel shapePanel;
	private JRadioButton shapeCircle;
	private JPanel shapeParametersPanel;
	private JRadioButton targetNameCoordinates;
	/**
	 * Holds exactly one child at a time, the circle or the box view, swapped by updateShapePanel.
	 */
	private JPanel dynamicCoordinatesPanel;
	/**
	 * Bound to the "geometryOperator" attribute in configureComponents and kept hidden.
	 */
	private JComboBox comboGeometryOperator;
	private JTextField targetsFile;
	private HelpFactory helpFactory;
	
	/**
	 * Bound to the "radius" attribute and given the text "5" when the targets-file panel is built.
	 */
	private JTextField radius;

	public GeometryView(UIHsa mainObject, AbstractModel model) {
		// The title is empty and a new GeometryValidator is created per view.
		super(mainObject, "", model, new GeometryValidator());
	}

	public Component initViewComponent() {

		// If the help factory cannot be obtained, the stack trace is printed and helpFactory stays
		// null when the help labels are created.
		try {
			helpFactory =HsaUtils.getHelpFactory();
		} catch (UIArchiveException e) {
			e.printStackTrace();
		}
		// Must run before configureComponents, which adds listeners to shapeCircle and the circle
		// and box views created here.
		Component panel = createMainPanel();


		JXTaskPane queryPanel = new JXTaskPane();
		queryPanel.setTitle("Geometry Panel");
		queryPanel.setName("geometryPanel");
		queryPanel.add(panel);


		configureComponents();

		return queryPanel;

	}

	private void configureComponents() {
		shapeCircle.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				updateShapePanel();
			}
		});

		// Whenever the coordinate system changes and the model reports a name to resolve, the
		// searching shape is forced to circle, since only the circle view applies then.
		getCastedModel().addPropertyChangeListener("coordinates", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (getCastedModel().isTargetNameToResolve()) {
					getCastedModel().setGeomSearchingShape(SearchingShapeType.CIRCLE.getType());
				}
				// Observers are told of every coordinate-system change, not only of the forced
				// circle case.
				doNotify();
			}
		});
		configureShapePanels();
		
		comboGeometryOperator = ComponentFactory.createComboBox(new SelectionInList(GeometryModel.GEOMETRY_OPERATOR_COMBO, getAttributeValue("geometryOperator")));
		comboGeometryOperator.setVisible(false);
		// Notifies observers once after wiring, so they see the initial state.
		doNotify();

	}

	private void configureShapePanels() {
		// Attach box and circle views to respective models
		attach(circleCoordinates);
		// Sub-views are attached before their "state" listeners are added below, which copy each
		// sub-view's validation state into this model's coordinates state.
		attach(boxCoordinates);
		// Prepare the observers to listen for updates on the sub panels
		circleCoordinates.getCastedModel().addPropertyChangeListener("state", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				getCastedModel().setCoordinatesState((ValidationState) evt.getNewValue());
			}
		});
		boxCoordinates.getCastedModel().addPropertyChangeListener("state", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				getCastedModel().setCoordinatesState((ValidationState) evt.getNewValue());
			}
		});
	}

	/**
	 * Creates the main panel
	 */
	private Component createMainPanel() {
		JPanel thePanel = new JPanel();
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add("Target",createShapeParamsPanel());
		thePanel.add(tabbedPane);

		return tabbedPane;
	}

	/**
	 * Lays out one row in row 2, between two growing spacer rows. The 15 column specs put the
	 * label, path field, Choose, Clear, radius label, radius field and unit combo in the even
	 * columns 2 to 14, with the odd columns as gaps.
	 */
	private Component createTargetFilePanel() { // create panel with choose button and name of selected file
		JPanel targetFileSubPanel = new JPanel(new FormLayout("5dlu, right:pref, 4dlu, 50dlu:grow, 4dlu, 40dlu, 4dlu, 40dlu, 15dlu,right:pref, 4dlu, 15dlu, 4dlu, pref, 5dlu", "5dlu:grow, pref, 5dlu:grow"));
		targetFileSubPanel.setBorder(HsaViewUtils.createDefaultBorder());
		JComponent labelTargetsFile = ComponentFactory.createLabelWithHelpIcon("Targets File", "results.targetsfile", helpFactory);
		JComponent labelRadius = ComponentFactory.createLabelWithHelpIcon("Radius", "results.radius", helpFactory);
		radius = ComponentFactory.createTextField(getAttributeValue("radius"));
		radius.setText("5");
		JComboBox comboRadiusUnit = ComponentFactory.createComboBox(new SelectionInList(Constants.RADIUS_UNIT_COMBO, getAttributeValue("radiusUnit")));
		
		targetsFile = ComponentFactory.createTextField(getAttributeValue("targetsFile"));
		// Read-only: the path is filled in only by chooseTargetsFile.
		targetsFile.setEditable(false);
		// The action is named by string, so these names must match the public methods
		// chooseTargetsFile and cleanTargetsFileSubpanel below.
		JButton buttonChooseTargetsFile = ComponentFactory.createBorderButton("Choose", "Choose Targets File", this, "chooseTargetsFile");
		JButton buttonCleanTargetsFile = ComponentFactory.createBorderButton("Clear", "Clear Form", this, "cleanTargetsFileSubpanel");
		targetFileSubPanel.add(labelTargetsFile, cc.xy(2, 2));
		targetFileSubPanel.add(targetsFile, cc.xy(4, 2));
		targetFileSubPanel.add(buttonChooseTargetsFile, cc.xy(6, 2));
		targetFileSubPanel.add(labelRadius, cc.xy(10, 2));
		targetFileSubPanel.add(radius, cc.xy(12, 2));
		targetFileSubPanel.add(comboRadiusUnit, cc.xy(14, 2));

		targetFileSubPanel.add(buttonCleanTargetsFile, cc.xy(8, 2));

		return targetFileSubPanel;
	}

	private Component createShapeTypePanel() {

		// Create panel
		shapePanel = new JPanel();
		// Three rows are declared, but only row 1 gets a component.
		shapePanel.setLayout(new FormLayout("5dlu, pref, 5dlu", "pref:grow, 4dlu:grow, pref:grow"));
		shapePanel.setBorder(ViewUtils.createThinPanelBorder(getFont(), "Shape"));
		// Add radio buttons
		shapeCircle = ComponentFactory.createRadioButton(this.getAttributeValue("geomSearchingShape"), SearchingShapeType.CIRCLE.getType(), "Circle");
		shapeCircle.setSelected(true); // By default circle is selected
		shapePanel.add(shapeCircle, cc.xy(2, 1));

		return shapePanel;
	}

	private Component createShapeParamsPanel() {
		// Eleven columns: the four coordinate radios sit in columns 4, 6, 8 and 10. The shape
		// panel spans column 2, rows 1 to 3. The coordinate sub-view spans columns 4 to 10 in row
		// 3, and the help label sits at column 10, row 4.
		FormLayout layoutPanel = new FormLayout("2dlu, pref, 2dlu, left:pref, max(pref;2dlu):grow, left:pref, max(pref;2dlu):grow, left:pref, max(pref;2dlu):grow,  right:pref, 2dlu", "pref:grow, 5dlu, pref:grow, 10dlu");
		
		shapeParametersPanel = new JPanel(layoutPanel);

		// Create the sub panel with the different coordinates systems
		dynamicCoordinatesPanel = new JPanel();

		// All four radios share the "coordinates" value model, so choosing one deselects the
		// others through the model.
		targetNameCoordinates = ComponentFactory.createRadioButton(getAttributeValue("coordinates"), CoordinatesType.TARGET_NAME_TO_RESOLVE.getType(), "Resolve Name");
		targetNameCoordinates.setSelected(true); // By default, name resolving is selected

		JRadioButton equatorialCoordinates = ComponentFactory.createRadioButton(getAttributeValue("coordinates"), CoordinatesType.EQUATORIAL.getType(), "Equatorial");

		JRadioButton galacticCoordinates = ComponentFactory.createRadioButton(getAttributeValue("coordinates"), CoordinatesType.GALACTIC.getType(), "Galactic");

		JRadioButton eclipticCoordinates = ComponentFactory.createRadioButton(getAttributeValue("coordinates"), CoordinatesType.ECLIPTIC.getType(), "Ecliptic");

		shapeParametersPanel.add(targetNameCoordinates, cc.xy(4, 1));
		shapeParametersPanel.add(equatorialCoordinates, cc.xy(6, 1));
		shapeParametersPanel.add(galacticCoordinates, cc.xy(8, 1));
		shapeParametersPanel.add(eclipticCoordinates, cc.xy(10, 1));

		// Create the actual coordinates fields
		circleCoordinates = new CircleView((UIHsa) this.getMainObject(), getCastedModel().getShapeModelAssociated(SearchingShapeType.CIRCLE));
		boxCoordinates = new BoxView((UIHsa) this.getMainObject(), getCastedModel().getShapeModelAssociated(SearchingShapeType.BOX));
		dynamicCoordinatesPanel.setLayout(new FormLayout("default:grow", "pref"));
		// The circle view is shown first, matching the default circle selection.
		dynamicCoordinatesPanel.add(circleCoordinates, cc.xy(1, 1));

		// Add the components to the panel
		shapeParametersPanel.add(createShapeTypePanel(), cc.xywh(2,1,1,3));
		shapeParametersPanel.add(dynamicCoordinatesPanel, cc.xywh(4, 3, 7, 1));
		JComponent labelTarget = ComponentFactory.createLabelWithHelpIcon("", "results.targetname", helpFactory); 
		shapeParametersPanel.add(labelTarget,cc.xy(10,4));
		
		return shapeParametersPanel;
	}



	public void initComponentAnnotations() {
	}

	public void reset() {
		// Re-enables the fields before the targets-file and model resets.
		enableCoordinatesSubpanel(true);

		((GeometryModel) getModel()).reseTargetsFileSubComponent();
		getCastedModel().reset();
	}

	public void updateValidationDisplay(ValidationResult result) {
		// Only the first error is shown when there are errors. Otherwise a single space is sent
		// rather than an empty string.
		String resultInfo = (result.hasErrors()) ? result.getErrors().get(0).formattedText() : " ";
		((UIHsa) getMainObject()).getCastedStatusBar().updateErrorMsg(resultInfo);
		// Colours the background of every component in this view's tree according to the severity
		// in the result.
		ValidationComponentUtils.updateComponentTreeSeverityBackground(this, result);

	}

	private void updateShapePanel() {
		// The panel holds only the current sub-view, and revalidate is needed so the layout picks
		// up the swapped child.
		dynamicCoordinatesPanel.removeAll();
		if (getCastedModel().isCircle()) {
			dynamicCoordinatesPanel.add(circleCoordinates, cc.xy(1, 1));
		} else { // Box
			dynamicCoordinatesPanel.add(boxCoordinates, cc.xy(1, 1));
		}
		dynamicCoordinatesPanel.revalidate();
	}

	public GeometryModel getCastedModel() {
		return (GeometryModel) getModel();
	}

	public void update(Observable subject) {

		if (!(subject instanceof SearchView))
			return;

	}

	/**
	 * Lets the user choose a targets file and disables the coordinates sub panel
	 * 
	 * @param e
	 */
	public void chooseTargetsFile(ActionEvent e) {
		if (fileChooser == null) {
			fileChooser = new JFileChooser();
		}		
		// The path is shown and the coordinates panel is disabled only when a file is approved.
		if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION && fileChooser.getSelectedFile() != null) {
			targetsFile.setText(fileChooser.getSelectedFile().getAbsolutePath());
			// Disabling also clears the coordinate values in the model, so a targets file and
			// typed coordinates are not both set.
			this.enableCoordinatesSubpanel(false);
		}
	}
	/**
	 * resets the form for a targets file selection
	 * 
	 * @param e
	 */
	public void cleanTargetsFileSubpanel(ActionEvent e) {
		((GeometryModel) getModel()).reseTargetsFileSubComponent();
		// Enabling does not restore any coordinate values that were cleared when the file was
		// chosen.
		this.enableCoordinatesSubpanel(true);
	}

	/**
	 * enables or disables the coordinates sub panel
	 * 
	 * @param enable
	 * 
	 * */
	public void enableCoordinatesSubpanel(boolean enable) {

		// clear fields of coordinates sub form, if anything is set
		if (!enable) {
			// Values are cleared only when disabling. Enabling leaves the model as it is.
			getCastedModel().resetCoordinatesSubPanel();

		}
		// Applies to everything in shapeParametersPanel: the coordinate radios, the shape panel
		// and the current coordinate sub-view.
		HsaViewUtils.enableChildrenContainer(shapeParametersPanel, enable);
	}
}
