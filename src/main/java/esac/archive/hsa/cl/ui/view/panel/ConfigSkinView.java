/*
 * Builds a colour-settings panel with five colour buttons plus Cancel and Apply, each colour
 * button starting with the matching colour from the shared UIConfig.INSTANCE colours model.
 * Choosing a colour only repaints that button's background. Nothing reaches the model until
 * doApplyColors copies all five backgrounds into it. That method then applies the colours, resets
 * the main view, closes this view and finally offers to save the config file. doCancel can instead
 * restore the configuration defaults; reset repaints the buttons from the stored model and drops
 * unapplied picks.
 */
package esac.archive.hsa.cl.ui.view.panel;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.UIConfig;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.BuildingException;
import esac.archive.absi.interfaces.cl.uiskeleton.view.AbstractView;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ComponentFactory;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.cl.ui.view.HsaViewUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;

public class ConfigSkinView extends AbstractView {

	private static final long serialVersionUID = 8318999610905215641L;
	private JPanel mainPanel;
	private JLabel labelDark;
	private JButton dark;
	private JLabel labelMedium;
	private JButton medium;
	private JLabel labelPale;
	private JButton pale;
	private JLabel labelPyjamas0;
	private JButton pyjamas0;
	private JLabel labelPyjamas1;
	private JButton pyjamas1;
	private JButton buttonOk;
	private JButton buttonCancel;


	public ConfigSkinView(UIHsa mainObject) {
		super(mainObject, "Config UI");
	}

	@Override
	public Component initViewComponent() {
		return createMainPanel();
	}

	private Component createMainPanel() {
		UIConfig.ColorsArchiveModel archiveColors = UIConfig.INSTANCE.getColorsArchive();
		mainPanel = new JPanel();
		labelDark = ComponentFactory.createLabel("Dark");
		// The last argument names the public handler method as a string, so it must stay in step
		// with the method name below.
		dark = ComponentFactory.createColouredButton("Choose Color", "Choose Color", archiveColors.getDark(), this, "setDarkColor");
		labelMedium = ComponentFactory.createLabel("Medium");
		medium = ComponentFactory.createColouredButton("Choose Color", "Choose Color", archiveColors.getMedium(), this, "setMediumColor");
		labelPale = ComponentFactory.createLabel("Pale");
		pale = ComponentFactory.createColouredButton("Choose Color", "Choose Color", archiveColors.getPale(), this, "setPaleColor");
		// The pale button's text uses the dark archive colour; this is set only here, and neither
		// reset nor a new dark choice updates it.
		pale.setForeground(archiveColors.getDark());
		labelPyjamas0 = ComponentFactory.createLabel("Pyjamas 0");
		pyjamas0 = ComponentFactory.createColouredButton("Choose Color", "Choose Color", archiveColors.getPyjamas0(), this, "setPyjamas0Color");
		labelPyjamas1 = ComponentFactory.createLabel("Pyjamas 1");
		pyjamas1 = ComponentFactory.createColouredButton("Choose Color", "Choose Color", archiveColors.getPyjamas1(), this, "setPyjamas1Color");
		buttonCancel = ComponentFactory.createBorderIconButton(HsaUtils.getPathImage("stop.png"), "Cancel", "Cancel Task", this, "doCancel");
		buttonOk = ComponentFactory.createBorderIconButton(HsaUtils.getPathImage("accept.png"), "Apply", "Apply Colours", this, "doApplyColors");

		CellConstraints cc = new CellConstraints();
		// The matte border is 3 pixels thick on top and 1 on the other sides, drawn in the
		// look-and-feel title colour.
		mainPanel.setBorder(new TitledBorder(new MatteBorder(3, 1, 1, 1, UIManager.getColor("TitledBorder.titleColor")), "Choose your favourite colours for HSA"));
		mainPanel.setPreferredSize(new Dimension(300, 250));
		// Five columns: a right-aligned 45 dlu label column, a gap, then two 42 dlu fill columns
		// split by a smaller gap. Rows alternate gap and content, five colour rows then a 25 dlu
		// button row, so components sit only on even rows 2 to 12.
		mainPanel.setLayout(new FormLayout(new ColumnSpec[] { new ColumnSpec(ColumnSpec.RIGHT, Sizes.dluX(45), 0.0), FormFactory.UNRELATED_GAP_COLSPEC, new ColumnSpec(ColumnSpec.FILL, Sizes.dluX(42), 0.0), FormFactory.RELATED_GAP_COLSPEC, new ColumnSpec(ColumnSpec.FILL, Sizes.dluX(42), 0.0) }, new RowSpec[] {
				FormFactory.UNRELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.UNRELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.UNRELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.UNRELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.UNRELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.UNRELATED_GAP_ROWSPEC, new RowSpec(RowSpec.CENTER, Sizes.dluX(25), 0.0) }));
		mainPanel.add(labelDark, cc.xy(1, 2));
		// Each colour button spans columns 3 to 5, covering both button columns and the gap
		// between them.
		mainPanel.add(dark, cc.xywh(3, 2, 3, 1));
		mainPanel.add(labelMedium, cc.xy(1, 4));
		mainPanel.add(medium, cc.xywh(3, 4, 3, 1));
		mainPanel.add(labelPale, cc.xy(1, 6));
		mainPanel.add(pale, cc.xywh(3, 6, 3, 1));
		mainPanel.add(labelPyjamas0, cc.xy(1, 8));
		mainPanel.add(pyjamas0, cc.xywh(3, 8, 3, 1));
		mainPanel.add(labelPyjamas1, cc.xy(1, 10));
		mainPanel.add(pyjamas1, cc.xywh(3, 10, 3, 1));
		// Cancel takes column 3 and Apply column 5 of the last row, under the colour buttons.
		mainPanel.add(buttonCancel, cc.xy(3, 12));
		mainPanel.add(buttonOk, cc.xy(5, 12)); 


		return mainPanel;
	}

	/**
	 * Discards colours picked but not applied by repainting each button from the stored model.
	 */
	public void reset(){
		UIConfig.ColorsArchiveModel colorsArchive = UIConfig.INSTANCE.getColorsArchive();
		dark.setBackground(colorsArchive.getDark());
		medium.setBackground(colorsArchive.getMedium());
		pale.setBackground(colorsArchive.getPale());
		pyjamas0.setBackground(colorsArchive.getPyjamas0());
		pyjamas1.setBackground(colorsArchive.getPyjamas1());
	}

	public void setDarkColor(ActionEvent e) {
		// The chooser opens on the stored colour, not the button's current background, so a second
		// pick starts from the last applied value.
		doSetColor(dark, "darkest", UIConfig.INSTANCE.getColorsArchive().getDark());
	}

	public void setMediumColor(ActionEvent e) {
		doSetColor(medium, "medium", UIConfig.INSTANCE.getColorsArchive().getMedium());
	}

	public void setPaleColor(ActionEvent e) {
		doSetColor(pale, "palest", UIConfig.INSTANCE.getColorsArchive().getPale());
	}

	public void setPyjamas0Color(ActionEvent e) {
		doSetColor(pyjamas0, "pyjamas 0", UIConfig.INSTANCE.getColorsArchive().getPyjamas0());
	}

	public void setPyjamas1Color(ActionEvent e) {
		doSetColor(pyjamas1, "pyjamas 1", UIConfig.INSTANCE.getColorsArchive().getPyjamas1());
	}

	private void doSetColor(JButton button, String colorLabel, Color defaultColor){
		// The dialog returns null when the user cancels, and then the button keeps its colour.
		Color newColor = JColorChooser.showDialog(this, "Choose the " +colorLabel+" CFA colour, please", defaultColor);
		if(newColor != null){			
			button.setBackground(newColor);
		}
	}

	public void doCancel(ActionEvent e) {
		// On OK the whole configuration returns to defaults and the main view is rebuilt; the view
		// closes whatever the answer.
		if(JOptionPane.showConfirmDialog(getMainObject().getAssociatedFrame(), "Please, confirm you want to recover the default colours, or just cancel.", "Cancel UI Setting Task", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION){
			UIConfig.INSTANCE.reset();
			((UIHsa)getMainObject()).setDefaultView(true);
		}
		close();
	}

	public void doApplyColors(ActionEvent e) {
		// Only an explicit Cancel aborts; closing the dialog returns a different code and carries
		// on as if OK was chosen.
		if(JOptionPane.showConfirmDialog(getMainObject().getAssociatedFrame(), "Please, confirm you want to apply the new colours to the Archive. Views will be reseted!", "Setting UI", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION){
			close();
			return;
		}
		UIConfig.ColorsArchiveModel colorsArchive = UIConfig.INSTANCE.getColorsArchive();
		// The button backgrounds are the only record of the user's picks, so they are read back
		// here in the same five slots used by reset.
		colorsArchive.setDark(dark.getBackground());
		colorsArchive.setMedium(medium.getBackground());
		colorsArchive.setPale(pale.getBackground());
		colorsArchive.setPyjamas0(pyjamas0.getBackground());
		colorsArchive.setPyjamas1(pyjamas1.getBackground());
		UIConfig.INSTANCE.setColorsArchive(colorsArchive);
		// The colours are applied to the UI before the default view is rebuilt, so the new views
		// pick them up.
		UIConfig.INSTANCE.applyUIColors();
		((UIHsa)getMainObject()).setDefaultView(true);
		// The view is closed before the save prompt, so the save question appears after the panel
		// is gone.
		close();


		// A second confirmation decides whether the applied colours are also written to the config
		// file; declining leaves them active only for this session.
		if(JOptionPane.showConfirmDialog(getMainObject().getAssociatedFrame(), "Please, confirm you want to save the new UI Layout.", "Setting UI", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION){
			close();
			return;
		}
		try {
			UIConfig.INSTANCE.saveUIConfigFile();
		} catch (BuildingException be) {
			// A failed save is reported to the user and the applied colours stay in effect.
			HsaViewUtils.showError(be, "Saving UI layout", this);
		}
	}
}
