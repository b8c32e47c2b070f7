/*
 * Shows the SPIRE observing modes in a multi-select list inside the shared instrument panel and
 * keeps the search model's mode keys equal to the list selection. The model is seeded with every
 * mode before any selection is made. The listener is attached last, so selection changes made
 * while the list is built are not reported.
 */
package esac.archive.hsa.cl.ui.view.panel.search;

import com.jgoodies.forms.layout.CellConstraints;

import esac.archive.absi.interfaces.cl.uiskeleton.model.AbstractModel;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ComponentFactory;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.model.search.SpireSearchModel;
import esac.archive.hsa.cl.ui.validator.search.SpireSearchValidator;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  Search view for the SPIRE observing modes.
 */
public class SpireSearchView extends AbstractInstrumentView {

  private static final long serialVersionUID = 5423123054355327064L;
  private static String INSTRUMENT_NAME = "SPIRE";
  
  /** An object that helps to lay out components in a form. */
  private static CellConstraints cc = new CellConstraints();

  //
  // List to enter multivalued queries
  //
  public static JList listSpire;

  /**
   * Instantiates a new SPIRE search view.
   * @param mainObject the main UI object
   * @param model the search model
   */
  public SpireSearchView(final UIHsa mainObject, final AbstractModel model) {
    super(mainObject, INSTRUMENT_NAME, model, new SpireSearchValidator());
  }


  /*
   *  (non-Javadoc)
   * @see esac.archive.hsa.cl.ui.view.panel.search.
   *  AbstractInstrumentView
   *        #createPanel()
   */
  @Override
  protected Component createPanel() throws InvalidLiteralItemException {

    // Builds the list before the base panel, so the list exists when it is added at column 2, row
    // 2.
    createCombos();

    JPanel panelInstrument = (JPanel) super.createPanel();

    panelInstrument.add(ComponentFactory.createScrollList(listSpire, 4), 
                        cc
                                                             .xy(2, 2));
    // If "All" is a list entry, this narrows the selection to that one row, and because the
    // listener is already attached, the model's keys become just ["All"]. Otherwise nothing
    // changes.
    listSpire.setSelectedValue("All", false);

    return panelInstrument;
  }
  private void createCombos() throws InvalidLiteralItemException {

    listSpire = ComponentFactory
                            .createJList(SpireSearchModel.SPIRE_OBS_MODE,
                                         SpireSearchModel.SPIRE_OBS_MODE);
    getCastedModel().setObsModeSearchKeyList(SpireSearchModel.SPIRE_OBS_MODE);
    // Selects every row, then the next call replaces that selection with rows 0 to 2. For a list
    // of five modes, rows 3 and 4 end up unselected.
    listSpire.setSelectionInterval(0, listSpire.getModel().getSize() - 1);
    int x[] = {0, 1, 2};
    listSpire.setSelectedIndices(x);
    listSpire.repaint();
    listSpire.addListSelectionListener(new InstrumentSelectionHandler());
  }
  
  public void reset() {
    // Delegates to the model only; the list's selection is not changed here.
    getCastedModel().reset();
  }
  
  public SpireSearchModel getCastedModel() {
    return (SpireSearchModel) getModel();
  }
  
  class InstrumentSelectionHandler implements ListSelectionListener {

    public void valueChanged(final ListSelectionEvent e) {
      JList theList = (JList) e.getSource();
      List selectedValuesList = Arrays.asList(theList.getSelectedValues());
      String[] selectedValues =
                              (String[]) selectedValuesList
                                                          .toArray(new String[0]);
      // The keys are the selected values in ascending index order, as a String array.
      getCastedModel().setObsModeSearchKeyList(selectedValues);
    }
  }
}
