package esac.archive.hsa.cl.ui.view.panel.search;

import com.jgoodies.forms.layout.CellConstraints;

import esac.archive.absi.interfaces.cl.uiskeleton.model.AbstractModel;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ComponentFactory;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.model.search.PacsSearchModel;
import esac.archive.hsa.cl.ui.validator.search.PacsSearchValidator;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  Search view for the PACS observing modes.
 */
public class PacsSearchView extends AbstractInstrumentView {

  private static final long serialVersionUID = 7130338482422705128L;
  private static String INSTRUMENT_NAME = "PACS";
  
  /** An object that helps to lay out components in a form. */
  private static CellConstraints cc = new CellConstraints();

  //
  // List to enter multivalued queries
  //
  public static JList listPacs;

  /**
   * Instantiates a new PACS search view.
   * @param mainObject the main UI object
   * @param model the search model
   */
  public PacsSearchView(final UIHsa mainObject, final AbstractModel model) {
    super(mainObject, INSTRUMENT_NAME, model, new PacsSearchValidator());
  }


  /*
   *  (non-Javadoc)
   * @see esac.archive.hsa.cl.ui.view.panel.search.
   *  AbstractInstrumentView
   *        #createPanel()
   */
  @Override
  protected Component createPanel() throws InvalidLiteralItemException {

    // The list must exist before it is added below; it is static, so each build replaces the list
    // that every PacsSearchView sees.
    createCombos();

    JPanel panelInstrument = (JPanel) super.createPanel();

    panelInstrument.add(ComponentFactory.createScrollList(listPacs, 4), 
                        cc
                                                             .xy(2, 2));

    // This runs after the listener is attached, so if it moves the selection to "All", the model
    // is told. Passing false means the list is not scrolled.
    listPacs.setSelectedValue("All", false);
    
    return panelInstrument;
  }
  private void createCombos() throws InvalidLiteralItemException {

    listPacs = ComponentFactory
                            .createJList(PacsSearchModel.PACS_OBS_MODE,
                                         PacsSearchModel.PACS_OBS_MODE);
    
    // Selects everything, but the next call replaces that with indices 0 to 2. Indices past the
    // end are ignored, and an empty list stays unselected.
    listPacs.setSelectionInterval(0, listPacs.getModel().getSize() - 1);
    int x[] = {0, 1, 2};
    listPacs.setSelectedIndices(x);
    listPacs.repaint();
    // Attached last, so the initial selection is not reported to the model; the model is seeded
    // with every mode here instead.
    getCastedModel().setObsModeSearchKeyList(PacsSearchModel.PACS_OBS_MODE);
    listPacs.addListSelectionListener(new InstrumentSelectionHandler());
  }
  
  public void reset() {
    // Only the model is reset; the list selection is left as it is.
    getCastedModel().reset();
  }
  
  public PacsSearchModel getCastedModel() {
    // Throws ClassCastException unless the constructor received a PacsSearchModel.
    return (PacsSearchModel) getModel();
  }
  
  class InstrumentSelectionHandler implements ListSelectionListener {

    public void valueChanged(final ListSelectionEvent e) {
      JList theList = (JList) e.getSource();
      // Every event, even while a drag is adjusting, sends the whole selection. No selection gives
      // an empty array, and a non-String value makes toArray throw ArrayStoreException.
      List selectedValuesList = Arrays.asList(theList.getSelectedValues());
      String[] selectedValues =
                              (String[]) selectedValuesList
                                                          .toArray(new String[0]);
      getCastedModel().setObsModeSearchKeyList(selectedValues);
    }
  }
}
