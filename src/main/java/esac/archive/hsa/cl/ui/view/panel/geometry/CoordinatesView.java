/*
 * Lets the user enter the centre coordinates of a circle or box in one of three forms: RA/DEC with
 * an epoch, longitude/latitude for ecliptic or galactic systems, or a target name with a resolver.
 * initViewComponent builds all three sub-panels up front and returns an empty one-cell container.
 * updateCoordinatesPanel then puts whichever sub-panel matches the model's coordinate type into
 * that cell. As an observer of a BoxView or CircleView, update copies that view's coordinate type
 * into this model and swaps the panel. Validation results reach the status bar and colour the
 * fields through the message keys set in initComponentAnnotations.
 */
package esac.archive.hsa.cl.ui.view.panel.geometry;

import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.view.ValidationComponentUtils;

import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveException;
import esac.archive.absi.interfaces.cl.uiskeleton.view.AbstractValidatedView;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observable;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observer;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ComponentFactory;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ViewUtils;
import esac.archive.absi.modules.cl.widgets.help.HelpFactory;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.Constants;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.cl.ui.model.geometry.BoxModel;
import esac.archive.hsa.cl.ui.model.geometry.CircleModel;
import esac.archive.hsa.cl.ui.model.geometry.CoordinatesModel;
import esac.archive.hsa.cl.ui.validator.geometry.CoordinatesValidator;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel that shows a text fields in order to introduce the coordinates of a
 * entity (e.g. circle, box).
 * 
 */
public class CoordinatesView extends AbstractValidatedView implements Observer {
	// Variables declaration
	private static final long serialVersionUID = 8318933485329867891L;
	/**
	 * Single-cell container whose content updateCoordinatesPanel replaces; it is also the root of
	 * the component tree coloured by validation severity.
	 */
	private JPanel coordinatesPanel;
	private JPanel                equatorialCoordinatesPanel;
	private JPanel                notEquatorialCoordinatesPanel;
	private JPanel                targetToResolvePanel;
	private JPanel                targetInfoCoordinatesPanel;
	private JTextField		      ra;
	private JTextField		      dec;
	private JTextField            latitude;
	private JTextField            longitude;
	private JTextField            targetName;

	/**
	 * Stays unset if HsaUtils.getHelpFactory fails, and the help-icon labels are then built with
	 * it as it is.
	 */
	private HelpFactory           helpFactory;
	
	// End of variables declaration

	private static CellConstraints cc = new CellConstraints();

	/**
	 * Constructor.
	 * @param title
	 * @param errorPrefix 
	 */
	public CoordinatesView(UIHsa archive, String title,String errorPrefix) {
		super(archive, title, new CoordinatesModel(),new CoordinatesValidator(errorPrefix));
		getCastedModel().setErrorPrefix(errorPrefix);
		
		// This dereferences coordinatesPanel, so the panel built in initViewComponent must exist
		// by now; the initial sub-panel follows the fresh model's coordinate type.
		updateCoordinatesPanel();
	}

	@Override
	public Component initViewComponent() {
		try {
			// Fetched before createMainPanel because every help-icon label is built with it; on
			// failure the stack trace is printed and building carries on.
			helpFactory = HsaUtils.getHelpFactory();
		} catch (UIArchiveException e) {
			e.printStackTrace();
		}
		
		coordinatesPanel = createMainPanel();
		configureComponents();
		
		return coordinatesPanel;
	}

	private void configureComponents() {
		getViewProperties().setAlwaysShowTitle(false);

		// Each change of the model's infoRa property redraws the resolved RA, DEC and epoch shown
		// beside the target name.
		getCastedModel().addPropertyChangeListener(
				"infoRa",
				new PropertyChangeListener() {
					public void propertyChange(final PropertyChangeEvent evt) {
						updateTargetNameToResolveCoordinates();
					}
				});
	}
	
	private JPanel createMainPanel() {
		// Panels creation
	    createEquatorialCoordinates();
	    createNotEquatorialCoordinates();

	    createTargetNameToResolveCoordinates();
		
	    // The three sub-panels are only built here; the returned container has one growing cell
	    // that updateCoordinatesPanel fills.
	    return new JPanel(new FormLayout("pref:grow","pref:grow"));
	}


	private void updateCoordinatesPanel(){
		// Clearing first keeps exactly one sub-panel in cell (1,1).
		coordinatesPanel.removeAll();
		coordinatesPanel.updateUI();

		// Equatorial shows RA/DEC, ecliptic and galactic share the longitude/latitude panel, and
		// any other type falls to the target-name resolver panel.
		if (getCastedModel().isEquatorial()) {
			coordinatesPanel.add(equatorialCoordinatesPanel,cc.xy(1,1));
		} else if (getCastedModel().isEcliptic() || getCastedModel().isGalactic()) {
			coordinatesPanel.add(notEquatorialCoordinatesPanel,cc.xy(1,1));
		} else {
			coordinatesPanel.add(targetToResolvePanel,cc.xy(1,1));
		}
		
		// Message keys are reapplied after the swap so validation results still map onto the
		// fields of the panel now shown.
		initComponentAnnotations();
		
		coordinatesPanel.repaint();
	}

	private String getTitlePanel(){
		return (getCastedModel().isTargetName()?"Target  Name  To  Resolve":getTitle());
	}

	private void createTargetNameToResolveCoordinates() {
		targetToResolvePanel = createCoordinatesPanel();
		JComponent labelTarget = ComponentFactory.createLabelWithHelpIcon("Target","results.targetname", helpFactory);
		targetName=ComponentFactory.createTextField(getAttributeValue("target"));

		JComboBox comboResolvers = ComponentFactory.createComboBox(
				CoordinatesModel.COMBO_RESOLVER,
				CoordinatesModel.COMBO_TO_SHOW_RESOLVER,getAttributeValue("resolver"));

		// Label in column 2, name field in column 4, resolver combo spanning columns 6 to 8, and
		// the resolved-coordinates box in column 10 of the shared grid.
		targetToResolvePanel.add(labelTarget,cc.xy(2,2));
		targetToResolvePanel.add(targetName,cc.xy(4,2));
		targetToResolvePanel.add(comboResolvers, cc.xywh(6,2,3,1));

		// Three columns by five rows: labels go in column 1 and values in column 3 on rows 1, 3
		// and 5, with 2dlu gaps between.
		targetInfoCoordinatesPanel = new JPanel(new FormLayout("right:pref,  2dlu,  left:pref","pref,  2dlu,  pref,  2dlu,  pref"));
		
		targetToResolvePanel.add(targetInfoCoordinatesPanel,cc.xy(10,2));
	}
	
	private void updateTargetNameToResolveCoordinates(){
	    // Returns early if the target panel has not been built yet.
	    if (targetInfoCoordinatesPanel==null)
	    	return;
	    
	    // Removing the old labels first stops each infoRa change from stacking another set beneath
	    // them.
	    targetInfoCoordinatesPanel.removeAll();
	    targetInfoCoordinatesPanel.setBorder(null);
	    
		targetInfoCoordinatesPanel.add(ComponentFactory.createBoldItalicLabel("Ra:"),cc.xy(1,1));
		targetInfoCoordinatesPanel.add(ComponentFactory.createLabel(getCastedModel().getRa()),cc.xy(3,1));
		targetInfoCoordinatesPanel.add(ComponentFactory.createBoldItalicLabel("Dec:"),cc.xy(1,3));
		targetInfoCoordinatesPanel.add(ComponentFactory.createLabel(getCastedModel().getDec()),cc.xy(3,3));
		targetInfoCoordinatesPanel.add(ComponentFactory.createBoldItalicLabel("Epoch:"),cc.xy(1,5));
		
		targetInfoCoordinatesPanel.add(ComponentFactory.createLabel(getCastedModel().getEpoch()),cc.xy(3,5));
		targetInfoCoordinatesPanel.setBorder(ViewUtils.createThinPanelBorder(getFont(),""));
		targetInfoCoordinatesPanel.repaint();
	}
	

	private void createNotEquatorialCoordinates() {
		notEquatorialCoordinatesPanel = createCoordinatesPanel();

		//Latitude
		JComponent labelLatitude = ComponentFactory.createLabelWithHelpIcon("Latitude","results.latitude", helpFactory);
		latitude =ComponentFactory.createTextField(getAttributeValue("lat"));
		
		//Longitude
		JComponent labelLongitude = ComponentFactory.createLabelWithHelpIcon("Longitude","results.longitude", helpFactory);
		longitude=ComponentFactory.createTextField(getAttributeValue("longit"));
		
		// Longitude comes first, in columns 2 and 4, with latitude in columns 6 and 8.
		notEquatorialCoordinatesPanel.add(labelLongitude, cc.xy(2,2));
		notEquatorialCoordinatesPanel.add(longitude, cc.xy(4,2));
		notEquatorialCoordinatesPanel.add(labelLatitude, cc.xy(6,2));
		notEquatorialCoordinatesPanel.add(latitude, cc.xy(8,2));
	}

	private void createEquatorialCoordinates() {
		equatorialCoordinatesPanel = createCoordinatesPanel();

		//Ra
		JComponent labelRa = ComponentFactory.createLabelWithHelpIcon("RA", "results.ra", helpFactory);
		ra =ComponentFactory.createTextField(getAttributeValue("ra"));
		
		//Dec
		JComponent labelDec = ComponentFactory.createLabelWithHelpIcon("DEC", "results.dec",helpFactory);
		dec =ComponentFactory.createTextField(getAttributeValue("dec"));

		equatorialCoordinatesPanel.add(labelRa, cc.xy(2,2));
		equatorialCoordinatesPanel.add(ra, cc.xy(4,2));
		equatorialCoordinatesPanel.add(labelDec, cc.xy(6,2));
		equatorialCoordinatesPanel.add(dec, cc.xy(8,2));
		
		//Epoch
		JComboBox comboEpoch = ComponentFactory.createComboBox((new SelectionInList(Constants.EPOCH_MAP,getAttributeValue("epoch"))));
		// The model epoch is set to J2000 each time this panel is built.
		getCastedModel().setEpoch("J2000");
		equatorialCoordinatesPanel.add(comboEpoch,cc.xy(10,2));
		
	}

	/**
	 * Initializes the  components annotations of view.
	 */
	@Override
	public void initComponentAnnotations() {
		// A field is coloured when a validation message is keyed to its own property, to the pair,
		// or to the circle or box Params. The null checks skip fields not yet created.
		if (ra != null && dec != null) {
			ValidationComponentUtils.setMessageKeys(dec, new Object[] {
					getCastedModel().formatPropertyName("DEC"),
					getCastedModel().formatPropertyName("RA and DEC"),
					CircleModel.formatPropertyName("Params"),
					BoxModel.formatPropertyName("Params")});

			ValidationComponentUtils.setMessageKeys(ra, new Object[] {
					getCastedModel().formatPropertyName("RA"),
					getCastedModel().formatPropertyName("RA and DEC"),
					CircleModel.formatPropertyName("Params"),
					BoxModel.formatPropertyName("Params")});
		}
		
		if (latitude != null && longitude != null) {
			// Latitude takes the Lii keys and longitude the Bii keys, and both share the Lii and
			// Bii pair key.
			ValidationComponentUtils.setMessageKeys(latitude, new Object[] {
					getCastedModel().formatPropertyName("Lii"),
					getCastedModel().formatPropertyName("Lii and Bii"),
					CircleModel.formatPropertyName("Params"),
					BoxModel.formatPropertyName("Params")});

			ValidationComponentUtils.setMessageKeys(longitude, new Object[] {
					getCastedModel().formatPropertyName("Bii"),
					getCastedModel().formatPropertyName("Lii and Bii"),
					CircleModel.formatPropertyName("Params"),
					BoxModel.formatPropertyName("Params")});
		}
		
		// The target name field reacts only to messages keyed to the circle Params.
		if (targetName != null){
			ValidationComponentUtils.setMessageKey(targetName,
					CircleModel.formatPropertyName("Params"));	
		}
	}

	public void updateValidationDisplay(ValidationResult result) {
		// Only the first message is shown; with no errors, two spaces replace the previous text in
		// the status bar.
		final String resultInfo = (result.hasErrors()) ? result.getMessages().get(0).formattedText()
				:"  ";

		((UIHsa) getMainObject()).getCastedStatusBar().updateErrorMsg(resultInfo);

		// Sets the background of every keyed field under coordinatesPanel according to the
		// severity of its matching messages.
		ValidationComponentUtils.updateComponentTreeSeverityBackground(coordinatesPanel,result);
	}

	/**
	 * Reloads the data in the model.
	 */
	public void reset() {
		getCastedModel().reset();
	}

	@Override
	public void update(Observable observable) {
		
		// Other observables are ignored, so only a box or circle can change the coordinate type.
		if (!(observable instanceof BoxView) && !(observable instanceof CircleView)) {
			return;
		}
		
		String coordinates = null;
		 
		if (observable instanceof BoxView) {
			BoxView view = (BoxView) observable;
			coordinates = ((BoxModel) view.getModel()).getCoordinatesType();
		} else {
			CircleView view = (CircleView) observable;
			coordinates = ((CircleModel) view.getModel()).getCoordinatesType();
		}
		
		// The type is stored before the rebuild because updateCoordinatesPanel reads it back from
		// the model.
		getCastedModel().setCoordinates(coordinates);
		
		updateCoordinatesPanel();
	}

	public CoordinatesModel getCastedModel() {
		return (CoordinatesModel) getModel();
	}

	public void enableView(boolean enable) {
	}


	private JPanel createCoordinatesPanel() {
		JPanel panel = new JPanel();
		// Eleven columns: growing gaps at 1, 5, 9 and 11 spread the content, right-aligned labels
		// sit in 2 and 6 with 4dlu gaps in 3 and 7, fields in 4 and 8 are at least 60dlu wide, and
		// column 10 holds the epoch combo or the target info. A 5dlu row pads the growing content
		// row above and below.
		FormLayout layout =new FormLayout("max(pref;4dlu):grow,  right:pref,  4dlu,  max(pref;60dlu),  max(pref;4dlu):grow,  right:pref,  4dlu,  max(pref;60dlu),  max(pref;4dlu):grow,  pref,max(pref;4dlu):grow","5dlu,  pref:grow,  5dlu");
		// Grouping columns 4 and 8 gives both text fields the same width, the larger of their two
		// preferred sizes.
		layout.setColumnGroups(new int[][]{{4,8}});
		panel.setLayout(layout);
		return panel;
	}

}
