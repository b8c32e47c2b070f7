/*
 * Shows the SPIRE/PACS observing modes in a multi-select list inside the shared instrument panel
 * and copies the selected modes into the search model. createPanel builds the list through
 * createCombos before the base panel exists, then places it in that panel. The selection listener
 * is attached only after the initial selection is set, so the model is seeded directly with every
 * mode rather than through events.
 */
package esac.archive.hsa.cl.ui.view.panel.search;

import com.jgoodies.forms.layout.CellConstraints;

import esac.archive.absi.interfaces.cl.uiskeleton.model.AbstractModel;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ComponentFactory;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.model.search.SpirePacsSearchModel;
import esac.archive.hsa.cl.ui.validator.search.SpirePacsSearchValidator;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  Search view for the SPIRE/PACS observing modes.
 */
public class SpirePacsSearchView extends AbstractInstrumentView {

  private static final long serialVersionUID = 5423123054355327064L;
  private static String INSTRUMENT_NAME = "SPIRE";
  
  /** An object that helps to lay out components in a form. */
  private static CellConstraints cc = new CellConstraints();

  //
  // List to enter multivalued queries
  //
  public static JList listSpirePacs;

  /**
   * Instantiates a new SPIRE/PACS search view.
   * @param mainObject the main UI object
   * @param model the search model
   */
  public SpirePacsSearchView(final UIHsa mainObject, final AbstractModel model) {
    // The instrument name passed to the base view is SPIRE, and a SpirePacsSearchValidator checks
    // the input.
    super(mainObject, INSTRUMENT_NAME, model, new SpirePacsSearchValidator());
  }


  /*
   *  (non-Javadoc)
   * @see esac.archive.hsa.cl.ui.view.panel.search.
   *  AbstractInstrumentView
   *        #createPanel()
   */
  @Override
  protected Component createPanel() throws InvalidLiteralItemException {

    // Must run first, because the static list it creates is the one placed in the panel below.
    createCombos();

    JPanel panelInstrument = (JPanel) super.createPanel();

    panelInstrument.add(ComponentFactory.createScrollList(listSpirePacs, 4), 
                        cc
                                                             .xy(2, 2));
    
    // The listener is already attached here. If the list holds "All", the selection becomes that
    // single row and the model receives just ["All"]; otherwise JList leaves both the selection
    // and the model unchanged.
    listSpirePacs.setSelectedValue("All", false);
    return panelInstrument;
  }
  private void createCombos() throws InvalidLiteralItemException {

    listSpirePacs = ComponentFactory
                            .createJList(SpirePacsSearchModel.SPIREPACS_OBS_MODE,
                                         SpirePacsSearchModel.SPIREPACS_OBS_MODE);
    getCastedModel().setObsModeSearchKeyList(SpirePacsSearchModel.SPIREPACS_OBS_MODE);
    listSpirePacs.setSelectionInterval(0, listSpirePacs.getModel().getSize() - 1);
    int x[] = {0, 1, 2};
    // Replaces the full selection from the line above with the first three rows. Indices not below
    // the list size are skipped, so a two-mode list ends with both rows selected.
    listSpirePacs.setSelectedIndices(x);
    listSpirePacs.repaint();
    listSpirePacs.addListSelectionListener(new InstrumentSelectionHandler());
  }
  
  public void reset() {
    getCastedModel().reset();
  }
  
  public SpirePacsSearchModel getCastedModel() {
    return (SpirePacsSearchModel) getModel();
  }
  
  class InstrumentSelectionHandler implements ListSelectionListener {

    /**
     * Runs on every selection event, including those fired while a drag is still adjusting. An
     * empty selection sends an empty array to the model.
     */
    public void valueChanged(final ListSelectionEvent e) {
      JList theList = (JList) e.getSource();
      List selectedValuesList = Arrays.asList(theList.getSelectedValues());
      String[] selectedValues =
                              (String[]) selectedValuesList
                                                          .toArray(new String[0]);
      getCastedModel().setObsModeSearchKeyList(selectedValues);
    }
  }
}
