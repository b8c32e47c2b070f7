package esac.archive.hsa.cl.ui.view.panel.search;

import com.jgoodies.forms.layout.CellConstraints;

import esac.archive.absi.interfaces.cl.uiskeleton.model.AbstractModel;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ComponentFactory;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.model.search.HifiSearchModel;
import esac.archive.hsa.cl.ui.validator.search.HifiSearchValidator;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  Search view for the HIFI observing modes.
 */
public class HifiSearchView extends AbstractInstrumentView {

  private static final long serialVersionUID = 6028935203187703163L;
  private static String INSTRUMENT_NAME = "HIFI";
  
  /** An object that helps to lay out components in a form. */
  private static CellConstraints cc = new CellConstraints();

  //
  // List to enter multivalued queries
  //
  public static JList listHifi;

  /**
   * Instantiates a new HIFI search view.
   * @param mainObject the main UI object
   * @param model the search model
   */
  public HifiSearchView(final UIHsa mainObject, final AbstractModel model) {
    super(mainObject, INSTRUMENT_NAME, model, new HifiSearchValidator());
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
    // that every HifiSearchView sees.
    createCombos();

    JPanel panelInstrument = (JPanel) super.createPanel();

    // Column 2, row 2 of the instrument layout.
    panelInstrument.add(ComponentFactory.createScrollList(listHifi, 4), 
                        cc
                                                             .xy(2, 2));
  
    return panelInstrument;
  }
  private void createCombos() throws InvalidLiteralItemException {

    listHifi = ComponentFactory
                            .createJList(HifiSearchModel.HIFI_OBS_MODE,
                                         HifiSearchModel.HIFI_OBS_MODE);
    // Selects everything, but the next call replaces that with indices 0 to 2. Indices past the
    // end are ignored, and an empty list stays unselected.
    listHifi.setSelectionInterval(0, listHifi.getModel().getSize() - 1);
    int x[] = {0, 1, 2};
    listHifi.setSelectedIndices(x);
    listHifi.repaint();
    // Attached last, so the initial selection is not reported to the model; the model is seeded
    // with every mode here instead.
    getCastedModel().setObsModeSearchKeyList(HifiSearchModel.HIFI_OBS_MODE);
    listHifi.addListSelectionListener(new InstrumentSelectionHandler());
  }
  
  public void reset() {
    // Only the model is reset; the list selection is left as it is.
    getCastedModel().reset();
  }
  
  public HifiSearchModel getCastedModel() {
    // Throws ClassCastException unless the constructor received a HifiSearchModel.
    return (HifiSearchModel) getModel();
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
