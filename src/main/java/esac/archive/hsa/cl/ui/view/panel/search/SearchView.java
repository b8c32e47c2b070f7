/*
 * Builds the archive client's search form and runs its queries in a background worker, one query
 * per selected instrument. Widgets are laid out with JGoodies FormLayout inside collapsible task
 * panes. Listeners on the instrument list, the Standard Data box, the proprietary combo and the
 * date range push the user's choices into the SearchModel. They also keep the four instrument mode
 * lists, reached through static fields of their sub-view classes, enabled and selected to match.
 * Execute asks the model for a map of query beans keyed by instrument; the worker runs each one,
 * opens a results view per non-empty answer, records tab names or failures in a shared map, and
 * shows a report view when that map holds more than one entry.
 */
package esac.archive.hsa.cl.ui.view.panel.search;

import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.validation.ValidationMessage;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.view.ValidationComponentUtils;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.thread.SwingWorker;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveException;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveRuntimeException;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.Utils;
import esac.archive.absi.interfaces.cl.uiskeleton.model.AbstractModel;
import esac.archive.absi.interfaces.cl.uiskeleton.model.AbstractSearchModel;
import esac.archive.absi.interfaces.cl.uiskeleton.view.AbstractValidatedView;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.DateRangeItem;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observable;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observer;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.StatusBar;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ComponentFactory;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ViewUtils;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.widgets.help.HelpFactory;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.ActionHandler;
import esac.archive.hsa.cl.ui.helper.Constants;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.cl.ui.model.ResultViewSignature;
import esac.archive.hsa.cl.ui.model.search.HifiSearchModel;
import esac.archive.hsa.cl.ui.model.search.PacsSearchModel;
import esac.archive.hsa.cl.ui.model.search.SearchModel;
import esac.archive.hsa.cl.ui.model.search.SpirePacsSearchModel;
import esac.archive.hsa.cl.ui.model.search.SpireSearchModel;
import esac.archive.hsa.cl.ui.validator.search.SearchValidator;
import esac.archive.hsa.cl.ui.view.HsaViewUtils;
import esac.archive.hsa.cl.ui.view.panel.ResultsView;
import esac.archive.hsa.cl.ui.view.panel.geometry.GeometryView;
import esac.archive.hsa.common.entitymodel.EHSAModel;

import java.awt.Component;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;

/**
 * Acts as Observer both of the status bar, attached in the constructor, and of the date range
 * item; update handles both kinds of notice.
 */
public class SearchView extends AbstractValidatedView implements Observer {

  private static final long serialVersionUID = -168277319828775741L;

  private static final EHSAModel EHSAMODEL = EHSAModel.getInstance();

  /**
   * Static, so every SearchView shares one worker slot: executeQuery overwrites it, and doCancel
   * interrupts whatever it holds and then clears it.
   */
  private static SwingWorker workerTask = null;

  /**
   * Per-search record mapping an instrument to its results-tab name, or to the exception its query
   * raised. The worker nulls it at the start of each search, addResultToMap creates it lazily, and
   * the worker's update reads it to decide whether to open the report view.
   */
  private static Map resultsMap;

  private JPanel mainPanel;
  private JComboBox comboResults;
  private JComboBox comboSortResults;
  private JComboBox comboSortAscendingResults;

  private JButton buttonExecuteQuery;
  private JButton buttonCancelQuery;

  private JButton buttonClearQuery;

  public JTextComponent observationId;
  /**
   * Holds the absolute path picked in chooseObservationsFile; it is made read-only, so the chooser
   * is the only way to fill it.
   */
  private JTextField targetsObsFile;
  private JTextComponent proposalId;
  private JTextComponent observer;
  private JTextComponent proposalAor;
  /**
   * Notices from this item reach update, which copies its begin and end dates into the model.
   */
  private DateRangeItem observationTimeView;
  private JTextComponent odnumber;
  private JTextComponent durationTime;

  private JComponent labelInstrument;
  private JComponent labelObsMode;
  private JComponent labelProprietary;

  /**
   * The instrument choice; its listener in configureMainQueryPanelComponents decides which mode
   * panes and lists stay enabled.
   */
  private JList instrumentsList;
  private JComboBox proprietaryCombo;

  private HelpFactory helpFactory;

  private JXTaskPane mainQueryGroup, proposalQueryGroup, timeConstrainsQueryGroup, instrumentsQueryGroup;

  /**
   * Created on the first Choose click and then kept, so later dialogs reopen in the directory last
   * browsed.
   */
  private JFileChooser fileChooser = null;

  /**
   * Kept so that reset can clear the geometry model along with the search model.
   */
  private GeometryView geometryPanel;

  /**
   * Each instrument gets its own single-tab pane, so it can be enabled or disabled apart from the
   * others.
   */
  private JTabbedPane hifiTabbedPane;

  private JTabbedPane pacsTabbedPane;

  private JTabbedPane spireTabbedPane;

  private JTabbedPane spirePacsTabbedPane;

  /**
   * When checked, every instrument model gets setStandardData(true) and the mode lists are fully
   * selected. When unchecked, the models get false and every mode list is cleared and disabled.
   */
  private JCheckBox standardData;

  /**
   * One constraints object is shared by every layout in the class; each xy or xywh call sets its
   * cell just before the add that uses it.
   */
  private static CellConstraints cc = new CellConstraints();

  /**
   * Starts with a fresh SearchModel and SearchValidator and registers for status-bar notices so
   * that update can gate the Execute button. It also sets the current user to guest, whose user
   * name is later passed into every query.
   */
  public SearchView( final UIHsa mainObject ) {
    super(mainObject, "Search", new SearchModel( ), new SearchValidator( ));
    getCastedMainObject( ).getCastedStatusBar( ).attach(this);
    getCastedMainObject( ).setCurrentUser(new UserTO("guest", ""));
  }

  @Override
  public Component initViewComponent( ) {
    Component searchPanel = null;
    try {
      helpFactory = HsaUtils.getHelpFactory( );
      searchPanel = createMainPanel( );
      // Order matters here. createMainPanel must have built the box before it is checked. Checking
      // it fires its item listener, which sets standard data on every instrument model and selects
      // the mode lists. The instrument-list listener is added only afterwards in
      // configureComponents, so building the form does not trigger it.
      standardData.setSelected(true);
      configureComponents( );
    } catch (final UIArchiveException uie) {
      uie.printStackTrace( );
      throw new UIArchiveRuntimeException(uie.getCause( ), uie.getAssociatedProperty( ));
    }
    return ViewUtils.getScrollablePanel((JPanel) searchPanel);
  }

  private void configureComponents( ) throws UIArchiveException {
    // Configure Query Panel
    configureMainQueryPanelComponents( );
    // After wiring the listeners, the window is pinned: it cannot be closed, undocked or
    // minimised.
    getWindowProperties( ).setCloseEnabled(false);
    getWindowProperties( ).setUndockEnabled(false);
    getWindowProperties( ).setMinimizeEnabled(false);
  }
  
  /**
   * Called with false at the start of each instrument-list change, and with true when All is among
   * the chosen values.
   */
  public void enableTabbedPanel(boolean enable){
    hifiTabbedPane.setEnabled(enable);
    pacsTabbedPane.setEnabled(enable);
    spireTabbedPane.setEnabled(enable);
    spirePacsTabbedPane.setEnabled(enable);
  }

  private void configureMainQueryPanelComponents( ) {
    // Every change in the instrument list recomputes the mode panes from scratch. All four panes
    // are disabled, the mode lists are refilled when Standard Data is checked, and then only the
    // panes of the chosen instruments are enabled again.
    instrumentsList.addListSelectionListener(new ListSelectionListener( ) {

      public void valueChanged( ListSelectionEvent e ) {
        enableTabbedPanel(false);
        JList theList = (JList) e.getSource( );

        // This runs first so that it undoes earlier removeXModes calls; the removals below then
        // act only on instruments not chosen now.
        refreshOtherInstruments( );

        // A snapshot taken before any of the selection changes below; the contains checks in the
        // loop use it.
        int[] selectedIx = instrumentsList.getSelectedIndices( );
        // An empty selection falls back to row 0. setSelectedIndex fires this listener again, and
        // that inner call sees a non-empty selection, while this call goes on with its empty
        // snapshot.
        if (selectedIx.length == 0) {
          instrumentsList.setSelectedIndex(0);
        }

        // getSelectedValue returns the lowest selected row. When that row is All, every row from 1
        // up is deselected, leaving at most row 0 selected.
        if (theList.getSelectedValue( ).equals("All")) {
          theList.removeSelectionInterval(1, theList.getModel( ).getSize( ) - 1);
        }

        ArrayList instrumentSelected = new ArrayList( );
        for (int i = 0; i < selectedIx.length; i++) {
          instrumentSelected.add(instrumentsList.getModel( ).getElementAt(selectedIx[i]).toString( ));
        }

        // Each chosen instrument enables its own pane, then clears and disables the mode lists of
        // instruments absent from the snapshot. Example: with HIFI and SPIRE chosen, those two
        // lists keep what refreshOtherInstruments gave them. The PACS and SPIREPACS lists are
        // emptied and disabled, and the repeated remove calls in the second pass change nothing
        // more.
        for (int i = 0; i < theList.getSelectedValues( ).length; i++) {

          // All enables every pane and removes no modes.
          if (theList.getSelectedValues( )[i].equals("All")){
            enableTabbedPanel(true);
          } else if (theList.getSelectedValues( )[i].equals("HIFI")) {
            hifiTabbedPane.setEnabled(true);
            if (!instrumentSelected.contains("PACS")) {
              removePacsModes( );
            }
            if (!instrumentSelected.contains("SPIRE")) {
              removeSpireModes( );
            }
            if (!instrumentSelected.contains("SPIREPACS")) {
              removeSpirePacsModes( );
            }

          } else if (theList.getSelectedValues( )[i].equals("PACS")) {
            pacsTabbedPane.setEnabled(true);
            if (!instrumentSelected.contains("HIFI")) {
              removeHifiModes( );
            }
            if (!instrumentSelected.contains("SPIRE")) {
              removeSpireModes( );
            }
            if (!instrumentSelected.contains("SPIREPACS")) {
              removeSpirePacsModes( );
            }

          } else if (theList.getSelectedValues( )[i].equals("SPIRE")) {
            spireTabbedPane.setEnabled(true);
            if (!instrumentSelected.contains("HIFI")) {
              removeHifiModes( );
            }
            if (!instrumentSelected.contains("PACS")) {
              removePacsModes( );
            }
            if (!instrumentSelected.contains("SPIREPACS")) {
              removeSpirePacsModes( );
            }
          } else if (theList.getSelectedValues( )[i].equals("SPIREPACS")) {
            spirePacsTabbedPane.setEnabled(true);
            if (!instrumentSelected.contains("HIFI")) {
              removeHifiModes( );
            }
            if (!instrumentSelected.contains("PACS")) {
              removePacsModes( );
            }
            if (!instrumentSelected.contains("SPIRE")) {
              removeSpireModes( );
            }
          }

        }

        // The model receives the selection as it stands after the adjustments above, not the
        // snapshot.
        getCastedModel( ).setInstruments(Arrays.asList(theList.getSelectedValues( )));
      }

    });
    // Cancel starts disabled, since no query is running yet.
    buttonCancelQuery.setEnabled(false);

  }

  /**
   * Each removeXModes method clears the whole selection of that instrument's mode list, from index
   * 0 to size minus one, and disables the list. The lists are static fields of the sub-view
   * classes, so the change reaches them wherever they are shown.
   */
  public void removePacsModes( ) {
    PacsSearchView.listPacs.removeSelectionInterval(0, PacsSearchView.listPacs.getModel( ).getSize( ) - 1);
    PacsSearchView.listPacs.setEnabled(false);
  }

  public void removeHifiModes( ) {
    HifiSearchView.listHifi.removeSelectionInterval(0, HifiSearchView.listHifi.getModel( ).getSize( ) - 1);
    HifiSearchView.listHifi.setEnabled(false);
  }

  public void removeSpireModes( ) {
    SpireSearchView.listSpire.removeSelectionInterval(0, SpireSearchView.listSpire.getModel( ).getSize( ) - 1);
    SpireSearchView.listSpire.setEnabled(false);
  }
  
  public void removeSpirePacsModes( ) {
    SpirePacsSearchView.listSpirePacs.removeSelectionInterval(0, SpirePacsSearchView.listSpirePacs.getModel( ).getSize( ) - 1);
    SpirePacsSearchView.listSpirePacs.setEnabled(false);
  }



  /**
   * Acts only while Standard Data is checked: it re-enables all four mode lists and selects every
   * mode in each. With the box unchecked nothing changes, so lists cleared by the box stay
   * cleared.
   */
  public void refreshOtherInstruments( ) {
    if (standardData.isSelected( )) {
      HifiSearchView.listHifi.setEnabled(true);
      HifiSearchView.listHifi.setSelectionInterval(0, HifiSearchView.listHifi.getModel( ).getSize( ) - 1);

      PacsSearchView.listPacs.setSelectionInterval(0, PacsSearchView.listPacs.getModel( ).getSize( ) - 1);
      PacsSearchView.listPacs.setEnabled(true);

      SpireSearchView.listSpire.setSelectionInterval(0, SpireSearchView.listSpire.getModel( ).getSize( ) - 1);
      SpireSearchView.listSpire.setEnabled(true);
      
      SpirePacsSearchView.listSpirePacs.setSelectionInterval(0, SpirePacsSearchView.listSpirePacs.getModel( ).getSize( ) - 1);
      SpirePacsSearchView.listSpirePacs.setEnabled(true);
    }

  }

  /**
   * The model builds the query beans from its current fields, using the main object's page size
   * and the current user's name. executeQuery treats the returned object as a map of QueryBean
   * keyed by instrument name.
   */
  private Object getPopulatedObject( ) throws InvalidLiteralItemException, UIArchiveException {
    return getCastedModel( ).createQueryBeanListAssociated(getCastedMainObject( ).getPageSize( ),
            getCastedMainObject( ).getCurrentUser( ).getUserName( ));
  }

  private Component createMainPanel( ) throws UIArchiveException {
    mainPanel = new JPanel( );
    mainPanel.setRequestFocusEnabled(true);
    // Three columns, with the content in the growing middle one. The query panel sits in row 2 and
    // the buttons in row 11, the bottom-aligned growing row, so they sit at the foot of the panel.
    mainPanel.setLayout(new FormLayout("min(10dlu;pref),  pref:grow,  min(10dlu;pref)",
            "10dlu,  pref,  max(pref;4dlu),  pref,  max(pref;2dlu),  pref,  max(pref;2dlu),  pref,  max(pref;0dlu),  top:pref:grow,  bottom:min:grow,  2dlu"));
    // This must run before createQueryPanel, because createMainQueryPanel places proprietaryCombo,
    // which is built here.
    createCombos( );

    mainPanel.add(createQueryPanel( ), cc.xy(2, 2));
    mainPanel.add(createButtonsPanel( ), cc.xy(2, 11));
    return mainPanel;
  }

  private Component createQueryPanel( ) throws UIArchiveException {
    JPanel mainQueryPanel = new JPanel( );
    mainQueryPanel.setBorder(ViewUtils.createDefaultPanelBorder("Query  Panels"));
    mainQueryPanel.setLayout(new FormLayout("1dlu,  pref:grow,  1dlu", "3dlu,  pref:grow,  3dlu"));
    // Stacks four task panes in one container: main query with the geometry view under it, then
    // instruments, proposal and timing. The last two start collapsed.
    JXTaskPaneContainer tpc = new JXTaskPaneContainer( );
    mainQueryGroup = new JXTaskPane( );
    mainQueryGroup.setTitle("Main  Query  Panel");
    mainQueryGroup.setName("mainQueryPanel");
    mainQueryGroup.add(createMainQueryPanel( ));
    // The geometry view works on the search model's own geometry sub-model, which reset clears
    // through geometryPanel.
    geometryPanel = new GeometryView((UIHsa) getMainObject( ), getCastedModel( ).getGeometryPanelModel( ));
    mainQueryGroup.add(geometryPanel);
    tpc.add(mainQueryGroup);

    instrumentsQueryGroup = new JXTaskPane( );
    instrumentsQueryGroup.setTitle("Instruments  Query  Panel");
    instrumentsQueryGroup.setName("instrumentsConstrainsQueryPanel");
    instrumentsQueryGroup.add(createInstrumentsPanel( ));
    tpc.add(instrumentsQueryGroup);

    proposalQueryGroup = new JXTaskPane( );
    proposalQueryGroup.setTitle("Proposal  Query  Panel");
    proposalQueryGroup.setName("proposalQueryPanel");
    proposalQueryGroup.add(createProposalPanel( ));
    tpc.add(proposalQueryGroup);

    timeConstrainsQueryGroup = new JXTaskPane( );
    timeConstrainsQueryGroup.setTitle("Timing  Constrains  Query  Panel");
    timeConstrainsQueryGroup.setName("timingConstrainsQueryPanel");
    timeConstrainsQueryGroup.add(createTimingConstrainsPanel( ));
    tpc.add(timeConstrainsQueryGroup);

    mainQueryPanel.add(tpc, cc.xy(2, 2));

    proposalQueryGroup.setCollapsed(true);
    timeConstrainsQueryGroup.setCollapsed(true);

    return mainQueryPanel;
  }

  private Component createMainQueryPanel( ) throws UIArchiveException {
    final JComponent labelObservationId = ComponentFactory.createLabelWithHelpIcon("Observation  Id",
            "search.observation", helpFactory);
    observationId = ComponentFactory.createTextField(getAttributeValue("observationId"));
    labelProprietary = HsaViewUtils.createLabelWithHelpIcon("Proprietary  Status", "search.proprietarystatus");
    comboResults = ComponentFactory.createComboBox(new SelectionInList(SearchModel.RESULTS_COMBO,
            getAttributeValue("resultsDisplay")));

    final PanelBuilder obsPanel = new PanelBuilder(
            new FormLayout(
                    "5dlu,  right:pref,  4dlu,  max(pref;60dlu),  5dlu:grow,  60dlu,  4dlu,  30dlu,  20dlu:grow,  right:pref,    4dlu,max(pref;60dlu),  4dlu",
                    "6dlu,  pref,  6dlu,  pref,  6dlu  "));

    obsPanel.add(labelObservationId, cc.xy(2, 2));
    obsPanel.add(observationId, cc.xy(4, 2));
    // The observation-list sub-panel spans columns 5 to 12, to the right of the id field.
    obsPanel.add(createTargetObsFilePanel( ), cc.xywh(5, 2, 8, 1));
    obsPanel.add(labelProprietary, cc.xy(2, 4));
    obsPanel.add(proprietaryCombo, cc.xy(4, 4));
    return obsPanel.getPanel( );
  }

  private Component createTargetObsFilePanel( ) {
    JPanel targetFileSubPanel = new JPanel(
            new FormLayout(
                    "5dlu,  right:pref,  4dlu,  100dlu:grow,  4dlu,  pref,  max(pref;14dlu):grow,  5dlu:grow",
                    "5dlu,  pref,  5dlu"));
    final JComponent labelTargetsFile = HsaViewUtils.createLabelWithHelpIcon("Obs.  List",
            "search.observation.observationlist");
    targetsObsFile = ComponentFactory.createTextField(getAttributeValue("observationFile"));
    targetsObsFile.setEditable(false);
    // The button is handed this view and the name chooseObservationsFile, the public method below
    // that takes an ActionEvent.
    final JButton buttonChooseTargetsFile = ComponentFactory.createBorderButton("Choose", "Choose Targets File",
            this, "chooseObservationsFile");
    targetFileSubPanel.add(labelTargetsFile, cc.xy(2, 2));
    targetFileSubPanel.add(targetsObsFile, cc.xy(4, 2));
    targetFileSubPanel.add(buttonChooseTargetsFile, cc.xy(6, 2));
    return targetFileSubPanel;
  }

  public void chooseObservationsFile( final ActionEvent e ) {
    if (fileChooser == null) {
      fileChooser = new JFileChooser();
    }
    // The dialog's return value is not read; the text field changes only when the chooser reports
    // a selected file.
    fileChooser.showOpenDialog(this);
    if (fileChooser.getSelectedFile( ) != null) {
      targetsObsFile.setText(fileChooser.getSelectedFile( ).getAbsolutePath( ));
    }
  }

  private Component createProposalPanel( ) throws UIArchiveException {
    final JPanel queryPanel = new JPanel( );
    // Three label-and-field pairs on one row: observer, proposal ID and AOR. Each field is at
    // least 60dlu wide, with growing gaps between the pairs.
    final FormLayout layout = new FormLayout(
            "1dlu,  right:pref,  4dlu,  max(pref;60dlu),  4dlu:grow,  right:pref,  4dlu,  max(pref;60dlu),  4dlu:grow,  right:pref,  4dlu,  max(pref;60dlu),  4dlu",
            "5dlu,  pref:grow,  5dlu");
    queryPanel.setLayout(layout);

    final JComponent labelObserver = ComponentFactory.createLabelWithHelpIcon("Observer", "search.observer",
            helpFactory);
    observer = ComponentFactory.createTextField(getAttributeValue("observer"));
    final JComponent labelProposalID = ComponentFactory.createLabelWithHelpIcon("Proposal  ID", "search.proposalId",
            helpFactory);
    proposalId = ComponentFactory.createTextField(getAttributeValue("proposalId"));
    final JComponent labelProposalAor = ComponentFactory.createLabelWithHelpIcon("AOR", "search.aor", helpFactory);
    proposalAor = ComponentFactory.createTextField(getAttributeValue("proposalAor"));

    queryPanel.add(labelObserver, cc.xy(2, 2));
    queryPanel.add(observer, cc.xy(4, 2));
    queryPanel.add(labelProposalID, cc.xy(6, 2));
    queryPanel.add(proposalId, cc.xy(8, 2));

    queryPanel.add(labelProposalAor, cc.xy(10, 2));
    queryPanel.add(proposalAor, cc.xy(12, 2));
    return queryPanel;
  }

  private Component createTimingConstrainsPanel( ) throws UIArchiveException {
    final JPanel queryPanel = new JPanel( );
    final FormLayout layout = new FormLayout(
            "1dlu,  right:pref,  4dlu,  max(pref;60dlu),  4dlu:grow,  right:pref,  4dlu,  max(pref;60dlu),  1dlu",
            "5dlu,  20dlu,  5dlu,  pref:grow,  5dlu");
    queryPanel.setLayout(layout);

    ComponentFactory.createLabelWithHelpIcon("Observation  Start/End  Time",
            "results.starttime", helpFactory);
    // Built with this view as its first argument; update handles notices from a DateRangeItem by
    // copying its dates into the model.
    observationTimeView = new DateRangeItem(this, false, true, "Observation  Start/End  Time");
    final JComponent labelDurationTime = ComponentFactory.createLabelWithHelpIcon("Duration", "search.duration",
            helpFactory);
    durationTime = ComponentFactory.createTextField(getAttributeValue("durationTime"));
    final JComponent labelOdNumber = ComponentFactory.createLabelWithHelpIcon("OD  Number", "search.odNumber",
            helpFactory);
    odnumber = ComponentFactory.createTextField(getAttributeValue("odNumber"));

    // Row 2 holds OD number on the left and duration on the right; the date range spans columns 2
    // to 8 of row 4.
    queryPanel.add(labelDurationTime, cc.xy(6, 2));
    queryPanel.add(durationTime, cc.xy(8, 2));

    queryPanel.add(labelOdNumber, cc.xy(2, 2));
    queryPanel.add(odnumber, cc.xy(4, 2));

    queryPanel.add(observationTimeView, cc.xywh(2, 4, 7, 1));

    return queryPanel;
  }

  private Component createInstrumentsPanel( ) {

    // A map from instrument name to its sub-model; each instrument sub-view below is built on its
    // entry.
    final Map mapInstModel = getCastedModel( ).getInstrumentModelMap( );
    labelInstrument = HsaViewUtils.createLabelWithHelpIcon("Instrument", "search.instrument");
    labelObsMode = HsaViewUtils.createLabelWithHelpIcon("Obs.  Type:  ", "results.obsmode");

    standardData = new JCheckBox("Standard  Data");
    standardData.addItemListener(new ItemListener( ) {

      public void itemStateChanged( final ItemEvent e ) {
        // True when the box becomes checked.
        boolean isStandard = (e.getStateChange( ) == ItemEvent.SELECTED);
        // When checked, each of the four instrument models is fetched by name, cast to its
        // concrete type and given setStandardData(true); enableInstrumentsSelection(true) then
        // selects all modes of the instruments currently chosen. When unchecked, the models get
        // false and every mode list is emptied.
        if (isStandard) {
          AbstractSearchModel instModelHifi = getCastedModel( ).getInstrumentModelAssociated("HIFI");
          HifiSearchModel hifiSearchModel = (HifiSearchModel) instModelHifi;
          hifiSearchModel.setStandardData(true);

          AbstractSearchModel instModelPacs = getCastedModel( ).getInstrumentModelAssociated("PACS");
          PacsSearchModel pacsSearchModel = (PacsSearchModel) instModelPacs;
          pacsSearchModel.setStandardData(true);

          AbstractSearchModel instModelSpire = getCastedModel( ).getInstrumentModelAssociated("SPIRE");
          SpireSearchModel spireSearchModel = (SpireSearchModel) instModelSpire;
          spireSearchModel.setStandardData(true);
          
          AbstractSearchModel instModelSpirePacs = getCastedModel( ).getInstrumentModelAssociated("SPIREPACS");
          SpirePacsSearchModel spirePacsSearchModel = (SpirePacsSearchModel) instModelSpirePacs;
          spirePacsSearchModel.setStandardData(true);

          enableInstrumentsSelection(true);
        } else {

          AbstractSearchModel instModelSpirePacs = getCastedModel( ).getInstrumentModelAssociated("SPIREPACS");
          SpirePacsSearchModel spirePacsSearchModel = (SpirePacsSearchModel) instModelSpirePacs;
          spirePacsSearchModel.setStandardData(false);
          
          AbstractSearchModel instModelHifi = getCastedModel( ).getInstrumentModelAssociated("HIFI");
          HifiSearchModel hifiSearchModel = (HifiSearchModel) instModelHifi;
          hifiSearchModel.setStandardData(false);

          AbstractSearchModel instModelPacs = getCastedModel( ).getInstrumentModelAssociated("PACS");
          PacsSearchModel pacsSearchModel = (PacsSearchModel) instModelPacs;
          pacsSearchModel.setStandardData(false);

          AbstractSearchModel instModelSpire = getCastedModel( ).getInstrumentModelAssociated("SPIRE");
          SpireSearchModel spireSearchModel = (SpireSearchModel) instModelSpire;
          spireSearchModel.setStandardData(false);


          // false is passed straight to setEnabled, so this call disables the lists.
          disableInstrumentsSelection(false);
        }

      }
    });

    // Both the items and their values come from Constants.INSTRUMENTS.
    instrumentsList = ComponentFactory.createJList(Constants.INSTRUMENTS, Constants.INSTRUMENTS);
    // Fixed pixel columns: a 90px instrument list, then four mode panes of 105, 150, 110 and
    // 110px, separated by 15px gaps. Row 1 holds headings, row 2 the lists and row 3 the help
    // icons.
    final FormLayout layout = new FormLayout(
            "left:15px,left:90px,left:15px,right:105px,left:15px,right:150px,left:15px,right:110px,left:15px,right:110px",
            "center:15px,center:115px,center:15px");

    hifiTabbedPane = new JTabbedPane( );
    JComponent hifiLabelInstruments = HsaViewUtils.createLabelWithHelpIcon("", "search.instrument.hifi");
    JComponent pacsLabelInstruments = HsaViewUtils.createLabelWithHelpIcon("", "search.instrument.pacs");
    JComponent spireLabelInstruments = HsaViewUtils.createLabelWithHelpIcon("", "search.instrument.spire");
    JComponent spirePacsLabelInstruments = HsaViewUtils.createLabelWithHelpIcon("", "search.instrument.spirepacs");

    hifiTabbedPane.addTab("HIFI",
            new HifiSearchView(getCastedMainObject( ), (AbstractModel) mapInstModel.get("HIFI")));

    pacsTabbedPane = new JTabbedPane( );
    pacsTabbedPane.addTab("PACS",
            new PacsSearchView(getCastedMainObject( ), (AbstractModel) mapInstModel.get("PACS")));
    spireTabbedPane = new JTabbedPane( );
    spireTabbedPane.addTab("SPIRE",
            new SpireSearchView(getCastedMainObject( ), (AbstractModel) mapInstModel.get("SPIRE")));
    spirePacsTabbedPane = new JTabbedPane( );
    spirePacsTabbedPane.addTab("SPIREPACS",
            new SpirePacsSearchView(getCastedMainObject( ), (AbstractModel) mapInstModel.get("SPIREPACS")));

    final JPanel instrumentsPanel = new JPanel( );
    instrumentsPanel.setLayout(layout);

    instrumentsPanel.add(labelInstrument, cc.xy(2, 1));
    instrumentsPanel.add(labelObsMode, cc.xywh(4, 1, 2, 1));
    // The Standard Data box spans columns 6 to 9, above the PACS and SPIRE panes.
    instrumentsPanel.add(standardData, cc.xywh(6, 1, 4, 1));

    instrumentsPanel.add(ComponentFactory.createScrollList(instrumentsList, 5), cc.xy(2, 2));
    instrumentsPanel.add(hifiTabbedPane, cc.xy(4, 2));
    instrumentsPanel.add(pacsTabbedPane, cc.xy(6, 2));
    instrumentsPanel.add(spireTabbedPane, cc.xy(8, 2));
    instrumentsPanel.add(spirePacsTabbedPane, cc.xy(10, 2));

    instrumentsPanel.add(hifiLabelInstruments, cc.xy(4, 3));
    instrumentsPanel.add(pacsLabelInstruments, cc.xy(6, 3));
    instrumentsPanel.add(spireLabelInstruments, cc.xy(8, 3));
    instrumentsPanel.add(spirePacsLabelInstruments, cc.xy(10, 3));

    return instrumentsPanel;
  }


  /**
   * When the lowest selected instrument is All, every mode list is fully selected and given the
   * enable flag. Otherwise only the lists of instruments in the current selection are. Lists of
   * unchosen instruments keep whatever state they had.
   */
  public void enableInstrumentsSelection( boolean enable ) {
    if ((instrumentsList.getSelectedValue( )).equals("All")) {

      HifiSearchView.listHifi.setEnabled(enable);
      HifiSearchView.listHifi.setSelectionInterval(0, HifiSearchView.listHifi.getModel( ).getSize( ) - 1);

      PacsSearchView.listPacs.setSelectionInterval(0, PacsSearchView.listPacs.getModel( ).getSize( ) - 1);
      PacsSearchView.listPacs.setEnabled(enable);

      SpireSearchView.listSpire.setSelectionInterval(0, SpireSearchView.listSpire.getModel( ).getSize( ) - 1);
      SpireSearchView.listSpire.setEnabled(enable);
      
      SpirePacsSearchView.listSpirePacs.setSelectionInterval(0, SpirePacsSearchView.listSpirePacs.getModel( ).getSize( ) - 1);
      SpirePacsSearchView.listSpirePacs.setEnabled(enable);
    } else {

      for (int i = 0; i < instrumentsList.getSelectedValues( ).length; i++) {
        if (instrumentsList.getSelectedValues( )[i].equals("HIFI")) {
          HifiSearchView.listHifi.setEnabled(enable);
          HifiSearchView.listHifi.setSelectionInterval(0, HifiSearchView.listHifi.getModel( ).getSize( ) - 1);
        }
        if (instrumentsList.getSelectedValues( )[i].equals("PACS")) {
          PacsSearchView.listPacs.setSelectionInterval(0, PacsSearchView.listPacs.getModel( ).getSize( ) - 1);
          PacsSearchView.listPacs.setEnabled(enable);
        }
        if (instrumentsList.getSelectedValues( )[i].equals("SPIRE")) {
          SpireSearchView.listSpire.setSelectionInterval(0, SpireSearchView.listSpire.getModel( ).getSize( ) - 1);
          SpireSearchView.listSpire.setEnabled(enable);
        }
        if (instrumentsList.getSelectedValues( )[i].equals("SPIREPACS")){
          SpirePacsSearchView.listSpirePacs.setSelectionInterval(0, SpirePacsSearchView.listSpirePacs.getModel( ).getSize( ) - 1);
          SpirePacsSearchView.listSpirePacs.setEnabled(enable);
        }
      }
    }
  }

  /**
   * Clears all four lists and sets their enabled state regardless of the instrument selection; the
   * parameter is passed straight to setEnabled.
   */
  public void disableInstrumentsSelection( boolean disable ) {
    HifiSearchView.listHifi.removeSelectionInterval(0, HifiSearchView.listHifi.getModel( ).getSize( ) - 1);
    HifiSearchView.listHifi.setEnabled(disable);

    PacsSearchView.listPacs.removeSelectionInterval(0, PacsSearchView.listPacs.getModel( ).getSize( ) - 1);
    PacsSearchView.listPacs.setEnabled(disable);

    SpireSearchView.listSpire.removeSelectionInterval(0, SpireSearchView.listSpire.getModel( ).getSize( ) - 1);
    SpireSearchView.listSpire.setEnabled(disable);
    
    SpirePacsSearchView.listSpirePacs.removeSelectionInterval(0, SpirePacsSearchView.listSpirePacs.getModel( ).getSize( ) - 1);
    SpirePacsSearchView.listSpirePacs.setEnabled(disable);
  }

  /**
   * Non-jar URLs, and jar URLs that already contain the !/ separator, come back unchanged.
   * Otherwise the JAR's local path is taken from the connection permission's name. If that file
   * exists, the URL is rebuilt as jar:, then the file's URL, then !/ and the original path. A
   * missing file or any exception returns the input URL.
   */
  private static URL fixJarURL( final URL url ) {
    final String originalURLProtocol = url.getProtocol( );
    // Return the URL right away if it is not a JAR URL
    if (!"jar".equalsIgnoreCase(originalURLProtocol)) {
      return url;
    }
    final String originalURLString = url.toString( );
    // Return the URL right away if it is already right
    if (originalURLString.indexOf("!/") > -1) {
      return url;
    }
    // Get the path portion of the URL
    final String originalURLPath = url.getPath( );
    try {
      // Try to extract the local name of the JAR file
      final URLConnection urlConnection = url.openConnection( );
      final Permission urlConnectionPermission = urlConnection.getPermission( );
      final String urlConnectionPermissionName = urlConnectionPermission.getName( );
      final File file = new File(urlConnectionPermissionName);

      if (!file.exists( )) {
        // Cannot find the JAR file on disk, not much we can do anyway
        return url;
      }
      // Build a proper JAR URL, first reconstitute the fixed URL string
      final String newURLStr = "jar:" + file.toURL( ).toExternalForm( ) + "!/" + originalURLPath;
      return new URL(newURLStr);
    } catch (final Exception e) {
      return url;
    }

  }

  private Component createButtonsPanel( ) throws UIArchiveException {
    // Each button is bound by name to clean, executeQuery or cancelQuery with both key and action
    // listeners, which is why those methods come in ActionEvent and KeyEvent forms. The bar is
    // right-aligned, in the order Clear, Cancel, Query.
    buttonClearQuery = ComponentFactory.createBorderIconButtonWithKeyAndActionListeners(
            HsaUtils.getPathImage("trash.png"), "Clear", "Clear Form", this, "clean");
    buttonExecuteQuery = ComponentFactory.createBorderIconButtonWithKeyAndActionListeners(
            HsaUtils.getPathImage("accept.png"), "Query", "Execute Query", this, "executeQuery");
    buttonCancelQuery = ComponentFactory.createBorderIconButtonWithKeyAndActionListeners(
            HsaUtils.getPathImage("stop.png"), "Cancel", "Cancel Task", this, "cancelQuery");
    final PanelBuilder buttonsPanel = new PanelBuilder(new FormLayout("fill:default:grow,  10dlu", "min"));
    buttonsPanel.add(ButtonBarFactory.buildRightAlignedBar(new JButton[] { buttonClearQuery, buttonCancelQuery,
        buttonExecuteQuery }));
    return buttonsPanel.getPanel( );
  }

  private void createCombos( ) throws UIArchiveException {
    comboResults = ComponentFactory.createComboBox(new SelectionInList(SearchModel.RESULTS_COMBO,
            getAttributeValue("resultsDisplay")));
    comboSortAscendingResults = ComponentFactory.createComboBox(new SelectionInList(Constants.ASCENDING_COMBO,
            getAttributeValue("resultsAscendingDisplay")));
    comboSortResults = ComponentFactory.createComboBox(new SelectionInList(getAttributeValue("resultsSortListDisplay"),
            getAttributeValue("resultsSortDisplay")));

    proprietaryCombo = new JComboBox<>(SearchModel.PROPRIETARY_STATUS);

    // Maps the proprietary choice onto two model dates. Private sets proprietary to now and clears
    // public; Public does the reverse; Any clears both. Any other text leaves the model as it is.
    final ActionListener actionListener = new ActionListener( ) {
      public void actionPerformed( final ActionEvent actionEvent ) {
        final ItemSelectable is = (ItemSelectable) actionEvent.getSource( );
        if (selectedString(is).equals("Private")) {
          getCastedModel( ).setProprietary(new Date( ));
          getCastedModel( ).setPublico(null);
        } else if (selectedString(is).equals("Public")) {
          getCastedModel( ).setPublico(new Date( ));
          getCastedModel( ).setProprietary(null);
        } else if (selectedString(is).equals("Any")) {
          getCastedModel( ).setPublico(null);
          getCastedModel( ).setProprietary(null);
        }

      }

    };
    proprietaryCombo.addActionListener(actionListener);
  }

  /**
   * Returns the literal text null when nothing is selected, so the equals checks above see a
   * non-matching string instead of failing.
   */
  private static String selectedString( final ItemSelectable is ) {
    final Object[] selected = is.getSelectedObjects( );
    return ((selected.length == 0) ? "null" : (String) selected[0]);
  }

  public UIHsa getCastedMainObject( ) {
    return (UIHsa) getMainObject( );
  }

  /**
   * Status-bar notices gate Execute, which is enabled only while the bar reports no error.
   * Date-range notices copy the begin and end dates into the model and pass the range's error
   * message to the status bar.
   */
  public void update( final Observable subject ) {
    if (subject instanceof StatusBar) {
      buttonExecuteQuery.setEnabled(!((StatusBar) subject).isAnyError( ));
    } else if (subject instanceof DateRangeItem) {
      final DateRangeItem datePanel = (DateRangeItem) subject;
      getCastedModel( ).setStartTime(datePanel.getBeginDate( ));
      getCastedModel( ).setStopTime(datePanel.getEndDate( ));
      updateValidationDisplay(datePanel.getErrorMsg( ));
    }
  }

  public void initComponentAnnotations( ) {
  }

  /**
   * Only the first error is shown in the status bar, or an empty string when there are none. Every
   * component in this view's tree is then recoloured by the result's severity.
   */
  public void updateValidationDisplay( final ValidationResult result ) {
    String resultInfo = "";
    if (result.hasErrors( )) {
      final ValidationMessage firstError = result.getErrors( ).get(0);
      resultInfo = firstError.formattedText( );
    }
    updateValidationDisplay(resultInfo);
    ValidationComponentUtils.updateComponentTreeSeverityBackground(this, result);

  }

  /**
   * Skipped when the main object has no status bar.
   */
  private void updateValidationDisplay( final String errorMsg ) {
    if (getCastedMainObject( ).getStatusBar( ) != null) {
      getCastedMainObject( ).getCastedStatusBar( ).updateErrorMsg(errorMsg);
    }
  }

  /**
   * Resets both the geometry model and the search model, clears the date range, and enables
   * Execute again.
   */
  public void reset( ) {
    geometryPanel.getCastedModel( ).reset( );
    observationTimeView.setDates(null, null);
    getCastedModel( ).reset( );
    buttonExecuteQuery.setEnabled(true);
  }

  public SearchModel getCastedModel( ) {
    return (SearchModel) getModel( );
  }

  private void createResultViewAssociatedToQuery( final SwingWorker task, final QueryBean queryBean,
          final ResultBean resultBean, final String suffixTitle ) {
    // The tab name is the model's result-tab name plus two spaces and the instrument, unless the
    // suffix is empty or All. Example: a name Results with suffix PACS gives Results  PACS, while
    // suffix All gives just Results.
    final String nameResultTab = (getCastedModel( ).getNameResultTab( ) + ((Utils.isEmpty(suffixTitle) || "All".equals(suffixTitle)) ? ""
            : ("  " + suffixTitle)));
    // The main object supplies the id for this name, and the signature carries both into the
    // results view.
    final ResultViewSignature signature = new ResultViewSignature(nameResultTab, new Long(getCastedMainObject( ).getResultsViewId(
            nameResultTab).longValue( )));
    // Recording comes first, so a cancelled search returns before any view is built.
    if (!addResultToMap(task, suffixTitle, signature.getNameItem( ))) {
      return;
    }
    final ResultsView newResultsView = new ResultsView(getCastedMainObject( ), signature, queryBean, resultBean);
    newResultsView.setQuery(queryBean);
    newResultsView.setResults(resultBean);
    newResultsView.doPostQuery( );

  }

  /**
   * The check holds the lock that doCancel holds while its confirmation is open, so the result of
   * a search cancelled meanwhile is dropped here and makes no tab.
   */
  private synchronized boolean addResultToMap( final SwingWorker task, final String key, final Object e ) {
    if (task.workInterrupted( )) {
      return false;
    }
    // Created lazily because work nulls it at the start of each search. LinkedHashMap keeps
    // instruments in the order they were recorded, and a repeated key replaces the earlier value.
    if (resultsMap == null) {
      resultsMap = new LinkedHashMap( );
    }
    resultsMap.put(key, e);
    return true;
  }

  /**
   * Uses the same lock as addResultToMap, so the worker's update never reads the map during a
   * write.
   */
  private synchronized Map getResultMap( ) {
    return resultsMap;
  }

  /**
   * The Clear button's action and key events both end in doClean, just as both Cancel events end
   * in doCancel.
   */
  public void clean( final ActionEvent e ) {
    doClean( );
  }

  public void clean( final KeyEvent e ) {
    doClean( );
  }

  public void cancelQuery( final ActionEvent e ) {
    doCancel( );
  }

  public void cancelQuery( final KeyEvent e ) {
    doCancel( );
  }

  public synchronized void doCancel( ) {
    // Only Yes goes on; No or a closed dialog returns here and keeps the worker running.
    if (JOptionPane.showConfirmDialog(this, "Please, confirm you want to cancel the query.", "Cancel  Query",
            JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
      return;
    }
    // Interrupts only a worker that is still running and then drops it, so a second confirmation
    // finds nothing to stop. The loop in work checks workInterrupted after each query returns.
    if ((workerTask != null) && !workerTask.workInterrupted( )) {
      workerTask.interrupt( );
      HsaUtils.getLogger( ).info("Search  process  canceled!");
      workerTask = null;
    }
  }

  public void executeQuery( final ActionEvent e ) {
    executeQuery( );
  }

  public void executeQuery( final KeyEvent e ) {
    executeQuery( );
  }

  /**
   * The worker goes into the static slot before it is queued, so Cancel can reach it while it
   * runs. An invalid literal or archive error while building the query beans shows an error dialog
   * and starts no worker.
   */
  public void executeQuery( ) {
    try {
      final Map queryBeanList = (Map) getPopulatedObject( );
      workerTask = createSwingWorkerAssociatedToExecuteQuery(queryBeanList);
      HsaUtils.assignTaskToThreadPool(workerTask, getParentFrame( ), "Perform  Query");
    } catch (final InvalidLiteralItemException ve) {
      ve.printStackTrace( );
      HsaViewUtils.showError(ve, "Search  Query", getParentFrame( ));
    } catch (final UIArchiveException ve) {
      ve.printStackTrace( );
      HsaViewUtils.showError(ve, "Search  Query", getParentFrame( ));
    }

  }

  /**
   * Returns the form to its defaults: first proprietary status, Standard Data checked, every mode
   * selected, first instrument row and no dates. The model reset runs last, after the widget
   * changes above. The geometry model is left as it is; reset is the method that also clears it.
   */
  private void doClean( ) {
    proprietaryCombo.setSelectedIndex(0);
    standardData.setSelected(true);
    HifiSearchView.listHifi.setSelectionInterval(0, HifiSearchView.listHifi.getModel( ).getSize( ) - 1);
    PacsSearchView.listPacs.setSelectionInterval(0, PacsSearchView.listPacs.getModel( ).getSize( ) - 1);
    SpireSearchView.listSpire.setSelectionInterval(0, SpireSearchView.listSpire.getModel( ).getSize( ) - 1);
    SpirePacsSearchView.listSpirePacs.setSelectionInterval(0, SpirePacsSearchView.listSpirePacs.getModel( ).getSize( ) - 1);
    instrumentsList.setSelectedIndex(0);
    observationTimeView.setDates(null, null);
    getCastedModel( ).reset( );
  }

  private SwingWorker createSwingWorkerAssociatedToExecuteQuery( final Map queryBeanList ) {
    // Built with the main object's global components. init and finish hand the Cancel and Execute
    // buttons to the skeleton's default helpers in opposite roles, and finish also turns off the
    // status bar.
    return new SwingWorker(((UIHsa) getMainObject( )).getGlobalComponents( ), this) {

      private ResultBean result;

      @Override
      public void init( ) {
        super.defaultInit(new Component[] { buttonCancelQuery }, new Component[] { buttonExecuteQuery });
      }

      @Override
      public void finish( ) {
        super.defaultFinish(new Component[] { buttonExecuteQuery }, new Component[] { buttonCancelQuery });
        HsaViewUtils.deactivateStatusBar(getCastedMainObject( ));
      }

      @Override
      public void work( ) throws Exception {
        // Each search starts with no recorded results and with the previous report closed.
        resultsMap = null;
        getCastedMainObject( ).getReportView( ).close( );
        // Instruments run one after another, in the map's key order.
        for (final Iterator it = queryBeanList.keySet( ).iterator( ); it.hasNext( );) {
          final String instrument = (String) it.next( );
          final QueryBean query = (QueryBean) queryBeanList.get(instrument);
          HsaUtils.getLogger( ).info(query);
          try {
            final ResultBean result = ActionHandler.doExecuteInTwoStepsQuery(query, getCastedModel( ).getCoreEntity( ),
                    getCastedMainObject( ).getCurrentUser( ));
            // A cancel during a query drops its result and ends the loop, so later instruments are
            // never run.
            if (workInterrupted( )) {
              return;
            }
            // A null or empty result only shows a message and records nothing, so it never counts
            // toward the report.
            if ((result == null) || result.getResultBeanItems( ).isEmpty( )) {
              HsaViewUtils.showError(new Exception("No  results  with  current  search  criteria"),
                      "No  results  with  current  search  criteria", getParentFrame( ));
            } else {
              showResult(result, query, instrument);
            }
          } catch (final Exception e) {
            // With several instruments, a failing query must not stop the others
            if (queryBeanList.keySet( ).size( ) == 1) {
              // With a single instrument, the exception leaves work and no report entry is made
              // for it.
              throw e;
            }
            // Otherwise the report lists it in that instrument's row.
            addResultToMap(this, instrument, e);
          }
        }
      }

      private void showResult( final ResultBean result, final QueryBean query, final String instrument ) {
        createResultViewAssociatedToQuery(this, query, result, instrument);
      }

      @Override
      public void update( ) {
        final Map resultMap = getResultMap( );
        // The report opens only when the map has two or more entries. Example: HIFI gives a tab
        // and PACS fails, so the map has two entries and the report lists both. One tab alone, or
        // one tab plus empty answers, shows no report.
        if ((resultMap != null) && (resultMap.size( ) > 1)) {
          getCastedMainObject( ).showReportView(resultMap);
        }
        HsaViewUtils.deactivateStatusBar(getCastedMainObject( ));

      }

      @Override
      public void showError( final Exception e ) {
        // Shows the failure in a dialog, then turns off the status bar.
        HsaViewUtils.showError(e, "Search  Query", getParentFrame( ));
        HsaViewUtils.deactivateStatusBar(getCastedMainObject( ));
      }

    };
  }

}
