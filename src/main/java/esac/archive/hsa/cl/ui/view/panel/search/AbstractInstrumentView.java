package esac.archive.hsa.cl.ui.view.panel.search;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.view.ValidationComponentUtils;

import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveRuntimeException;
import esac.archive.absi.interfaces.cl.uiskeleton.model.AbstractModel;
import esac.archive.absi.interfaces.cl.uiskeleton.validator.ViewValidator;
import esac.archive.absi.interfaces.cl.uiskeleton.view.AbstractValidatedView;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.view.HsaViewUtils;
import esac.archive.hsa.common.entitymodel.EHSAModel;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * Base for the per-instrument search views: builds a bordered panel on a form layout of the shared
 * columns and sends validation results to the status bar and component backgrounds.
 */
public abstract class AbstractInstrumentView extends AbstractValidatedView {

  private static final long serialVersionUID = 508593005042047864L;

  /**
   * The columns and rows, 13 by 3, that every instrument panel's own layout is built from, so any
   * change here reaches all subclasses.
   */
  protected static final String DEF_INSTRUMENT_PANEL_COLUMNS =
      "5dlu, left:pref, 4dlu, min(60dlu;pref), "
          + "max(pref;5dlu):grow,right:pref, 4dlu, min(60dlu;pref), "
          + "max(pref;5dlu):grow,right:pref, 4dlu, "
          + "min(60dlu;pref), 10dlu";
  protected static final String DEF_INSTRUMENT_PANEL_ROWS = "5dlu, pref, 10dlu";
  protected static final EHSAModel EHSAMODEL = 
      EHSAModel.getInstance();
  /**
   * Subclasses declare their own cc, which hides this one.
   */
  protected static CellConstraints cc = new CellConstraints();

  public AbstractInstrumentView(final UIHsa mainObject, 
                                final String instrument, 
                                final AbstractModel model,
                                final ViewValidator validator) {
    super(mainObject, instrument, model, validator);
  }
  /*
   *  (non-Javadoc)
   * @see esac.archive.absi.interfaces.cl.uiskeleton.view.AbstractView#
   *    initViewComponent()
   */
  public Component initViewComponent() {
    try {
      // The panel is built before the view properties are set; an invalid literal is rethrown
      // unchecked under the key "invalid.literal.type".
      final Component searchPanel = createPanel();
      configureComponents();
      return searchPanel;
    } catch (final InvalidLiteralItemException e) {
      throw new UIArchiveRuntimeException(e, "invalid.literal.type");
    }
  }
  
  private void configureComponents() {
    getViewProperties().setAlwaysShowTitle(false);
  }

  /**
   * Creates the panel.
   * 
   * @return the component
   * 
   * @throws InvalidLiteralItemException
   *           the invalid literal item exception
   */
  protected Component createPanel() throws InvalidLiteralItemException {
    
    JPanel panelInstrument = new JPanel();
    
    panelInstrument.setBorder(HsaViewUtils.createDefaultBorder());
    panelInstrument.setLayout(getInstrumentLayout());
    // The help label sits in column 13, row 3, the trailing 10dlu column and row.
    panelInstrument.add(
        HsaViewUtils.createLabelWithHelpIcon("", "search.instrument"),
        cc.xy(13, 3, "center, top"));

    return panelInstrument;
  }

  /**
   * Gets the casted main object.
   * 
   * @return the casted main object
   */
  public UIHsa getCastedMainObject() {
    return (UIHsa) getMainObject();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.jgoodies.validation.view.ValidationResultViewFactory#
   * updateValidationDisplay(com.jgoodies.validation.ValidationResult)
   */
  public void updateValidationDisplay(final ValidationResult result) {
    // Skipped when there is no status bar; with errors only the first error is shown, otherwise
    // an empty string clears it.
    if (getCastedMainObject().getStatusBar() != null) {
      String resultInfo = result.hasErrors()
                          ? result.getErrors().get(0)
                              .formattedText()
                          : "";
      getCastedMainObject().getCastedStatusBar()
          .updateErrorMsg(resultInfo);
    }
    // Backgrounds are updated whether or not a status bar exists.
    ValidationComponentUtils.updateComponentTreeSeverityBackground(this,
                                                                   result);
  }

  /**
   * Gets a new instrument layout, for one panel, with its column groups set.
   *
   * @return the instrument layout
   */
  public FormLayout getInstrumentLayout() {
    // Columns 4, 8 and 12 share one width, and 5 and 9 share another.
    final FormLayout instrumentLayout =
        new FormLayout(DEF_INSTRUMENT_PANEL_COLUMNS, DEF_INSTRUMENT_PANEL_ROWS);
    instrumentLayout
        .setColumnGroups(new int[][]{{4, 8, 12},
                                     { 5, 9}});
    return (instrumentLayout);
  }

}
