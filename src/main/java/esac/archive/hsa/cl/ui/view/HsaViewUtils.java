/*
 * Static helpers that build the Swing labels, panels, text areas and popup menus used by the
 * client's views, and that switch the main frame's busy state. Most widget builders delegate to
 * ComponentFactory and then adjust colour, font or layout; the help-icon builders put a label and
 * an optional help icon into a small two-column FormLayout panel. The popup-menu builders either
 * wire interop message-sender menus to an HsaTableLoadVotableListener, or wire VOTABLE/CSV items
 * to a listener that asks for a file and exports it on a new thread. Each builder takes either a
 * ResultBean for the selected results or a QueryBean for all results.
 */
package esac.archive.hsa.cl.ui.view;

import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveException;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.helper.ExceptionHandler;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.Utils;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ComponentFactory;
import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.modules.cl.samp.MessageSenderMenu;
import esac.archive.absi.modules.cl.widgets.ScrollableLabel;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.hsa.cl.ui.controller.HsaTableLoadVotableListener;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.ComboDataHandler;
import esac.archive.hsa.cl.ui.helper.HsaUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;

import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;

public class HsaViewUtils{

  /**
   * Every member is static, so the constructor holds no state.
   */
  public HsaViewUtils(){
  }

  public static JLabel createColouredBoldLabelL(String stringLabel){
    return ComponentFactory.createColouredBoldLabelL(stringLabel,null);
  }

  public static JLabel createColouredLabel(String stringLabel){
    // Same as the two-argument form, with a null tooltip.
    return createColouredLabel(stringLabel, null);
  }
  
  /**
   * Queued on the event dispatch thread, so worker threads can call it. It shows the progress bar
   * and a wait cursor on the main frame; deactivateStatusBar undoes both.
   */
  public static void activateStatusBar(final UIHsa mainObject){
    EventQueue.invokeLater(new Runnable(){
      public void run(){
        mainObject.getCastedStatusBar().showProgressBar(true);
        mainObject.getAssociatedFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      }
    });
  }
  
  /**
   * Also queued with invokeLater, so an activate call followed by a deactivate call runs in that
   * order.
   */
  public static void deactivateStatusBar(final UIHsa mainObject){
    EventQueue.invokeLater(new Runnable(){
      public void run(){
        mainObject.getCastedStatusBar().showProgressBar(false);
        mainObject.getAssociatedFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
    });
  }
  public static JLabel createColouredLabel(String stringLabel, String tooltip){
    final JLabel label = ComponentFactory.createLabel(stringLabel,tooltip);
    // Uses the look-and-feel's table header foreground, so these labels match table headers under
    // the current theme.
    label.setForeground(UIManager.getColor("TableHeader.foreground"));
    return label;
  }

  public static ScrollableLabel createScrollableLabel(String stringLabel, int max_width){
    return new ScrollableLabel(stringLabel, max_width);
  }

  public static Image getDefaultFrameIcon(){
    return HsaUtils.readImageIcon("logo.gif").getImage();
  }

  /**
   * The title and user-facing message go into a JXErrorPane dialog over parentComponent.
   */
  public static void showError(Exception exceptionResult, String title, Component parentComponent){
    if (exceptionResult == null){
      // A null exception is replaced by a UIArchiveException keyed "unexpected.server.error", so
      // the dialog always has an exception and a message to show.
      exceptionResult = new UIArchiveException("unexpected.server.error");
    }
    // The user message is looked up from the exception through the ErrorMap resource. The
    // ErrorInfo gets no detail text, an empty category, Level.ALL and no state map.
    ExceptionHandler errorHandler = ExceptionHandler.getInstance("esac.archive.hsa.cl.ui.resource.ErrorMap");
    JXErrorPane.showDialog(parentComponent, new ErrorInfo(title, errorHandler.getMessageUser(exceptionResult),
            null, "", exceptionResult, Level.ALL, null));
  }

  public static JComboBox createComboBox(Attribute attribute, ValueModel valueModel, int allValuePlace){
    // Fetches the attribute's combo data model from the shared ComboDataHandler and binds it to
    // valueModel; allValuePlace is passed through unchanged.
    return ComponentFactory.createComboBox(ComboDataHandler.getInstance().getComboDataModel(attribute), valueModel, allValuePlace);
  }

  public static JButton createIconButtonWithItalicLabel(String iconName, String textButton, String tooltiptext,
          Object target, String methodName, Object[] params){
    JButton button = ComponentFactory.createIconButtonWithLabel(iconName,textButton, tooltiptext, target, methodName, params);
    // ORs ITALIC into the existing style, so a bold font stays bold: BOLD (1) | ITALIC (2) gives
    // 3, bold italic.
    button.setFont(button.getFont().deriveFont(button.getFont().getStyle() | Font.ITALIC));
    return button;
  }

  public static JComponent createLabelWithHelpIcon(String stringLabel, String helpTarget){
    // Columns are the preferred-width label, a 1-dialog-unit gap and a 12-pixel icon column, with
    // two 10-pixel rows. The label spans both rows and is centred.
    final JPanel auxPanel = new JPanel(new FormLayout("p, 1dlu, 12px", "10px, 10px"));
    auxPanel.add(ComponentFactory.createLabel(stringLabel), new CellConstraints(1, 1, 1, 2,
            CellConstraints.CENTER, CellConstraints.CENTER));
    // With an empty help target only the label is added. If building the help icon throws, the
    // error is logged and the panel is still returned with just the label.
    if (!Utils.isEmpty(helpTarget)){
      try{
        auxPanel.add(HsaUtils.getHelpFactory().createHelpIconForPopupWindow(helpTarget, null), new CellConstraints(3, 1, 1, 2,
                CellConstraints.LEFT, CellConstraints.BOTTOM));
      } catch (Exception e){
        HsaUtils.getLogger().error(
                "Error setting help item associated to the label " + stringLabel);
      }
    }
    return auxPanel;
  }
  public static JComponent createBoldItalicLabelWithHelpIcon(String stringLabel, String helpTarget, Color color){
    // Same layout as createLabelWithHelpIcon, but the label is bold italic and left-aligned.
    final JPanel auxPanel = new JPanel(new FormLayout("p, 1dlu, 12px", "10px, 10px"));
    auxPanel.add(ComponentFactory.createBoldItalicLabel(stringLabel), new CellConstraints(1, 1, 1, 2,
            CellConstraints.LEFT, CellConstraints.CENTER));
    if (!Utils.isEmpty(helpTarget)){
      try{
        auxPanel.add(HsaUtils.getHelpFactory().createHelpIconForPopupWindow(helpTarget, null), new CellConstraints(3, 1, 1, 2,
                CellConstraints.LEFT, CellConstraints.BOTTOM));
      } catch (Exception e){
        HsaUtils.getLogger().error(
                "Error setting help item associated to the label " + stringLabel);
      }
    }
    // The colour is applied to the panel, not to the label.
    auxPanel.setBackground(color);
    return auxPanel;
  }
  public static JComponent createTextAreaWithScrollBar(String stringLabel, Color color, int numberLines , int numberColumns){
    final JPanel auxPanel = new JPanel();
    final BorderLayout blayout = new BorderLayout();
    auxPanel.setLayout(blayout);
    // The row and column counts give the text area its preferred viewport size inside the scroll
    // pane.
    final JTextArea _resultArea = new JTextArea(numberLines,numberColumns);
    _resultArea.setText(stringLabel);
    // Puts the caret back at the start, so the visible part shows the beginning of the text.
    _resultArea.setCaretPosition(0);
    _resultArea.setLineWrap(true);
    _resultArea.setWrapStyleWord(true);   
    _resultArea.setBackground(color);
    final JScrollPane scrollingArea= new JScrollPane(_resultArea );
    // Lines wrap at word boundaries, so no horizontal bar is needed. The vertical bar appears only
    // when the text needs more than numberLines rows.
    scrollingArea.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
    scrollingArea.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
    // Both borders are removed, so the area blends into the coloured panel.
    scrollingArea.setViewportBorder(null);
    scrollingArea.setBorder(null);
    auxPanel.add(scrollingArea, BorderLayout.CENTER);
    auxPanel.setBackground(color);
    return auxPanel;
  }
  /**
   * Returns a wrapping text area whose preferred height fits its text at a fixed width.
   */
  public static JTextArea createScrollTextArea2(String message, Color color, Dimension minimalSize){
    final JTextArea aMessagePanel = new JTextArea();
    aMessagePanel.setLineWrap(true);
    aMessagePanel.setWrapStyleWord(true);
    aMessagePanel.setText(message);
    aMessagePanel.setPreferredSize(minimalSize);
    // The size is set first so that lines wrap at minimalSize.width before the text end is
    // measured.
    aMessagePanel.setSize(minimalSize);
    //get preferred size
    try{
        // The rectangle of the last document position marks the bottom of the text. For example,
        // width 300 with a last line at y=48 and height 16 gives a preferred size of 300 x 64.
        Rectangle r = aMessagePanel.modelToView(aMessagePanel.getDocument().getLength());
        Dimension d = new Dimension(minimalSize.width, r.y + r.height);
        aMessagePanel.setPreferredSize(d);
    } catch (BadLocationException e){
        // If the position is rejected, the preferred size stays at minimalSize.
        e.printStackTrace();
    }
    aMessagePanel.setBackground(color);
    return aMessagePanel;
  }
  public static JPanel createDividerPanel(){
    JPanel divider = new JPanel();
    // A 1-pixel top line in the titled-border colour, wrapped in an untitled TitledBorder, so the
    // panel draws as a horizontal divider.
    divider.setBorder(new TitledBorder(new MatteBorder(1, 0, 0, 0, UIManager.getColor("TitledBorder.titleColor"))));
    return divider;
  }

  /**
   * Only JPanel children are recursed into. Other containers, such as a JScrollPane, change their
   * own enabled state but leave their contents alone, and the container passed in is not itself
   * changed.
   */
  public static void enableChildrenContainer(JComponent container, boolean enable){
    Component[] comp = container.getComponents();
    for (int i = 0; i < comp.length; i++){
      comp[i].setEnabled(enable);
      if (comp[i] instanceof JPanel){
        enableChildrenContainer((JPanel)comp[i], enable);
      }
    }
  }

  public static Border createDefaultBorder(){
    // A 1-pixel line on all four sides, in the same colour as the divider.
    return new MatteBorder(1, 1, 1, 1, UIManager.getColor("TitledBorder.titleColor"));
  }

  public static JPopupMenu createSendSelectedResultsPopupMenu(ResultBean resultBean, final UIHsa mainObject, boolean addPostcardsOption){
    final JPopupMenu popupMenu = new JPopupMenu();
    final MessageSenderMenu sendVotableMenu = new MessageSenderMenu(mainObject.getInterop(), "Send Selected Metadata To", "Broadcast", "table.load.votable");
    // The listener gets the ResultBean, so clicks send the selected results under the
    // "table.load.votable" message type.
    final HsaTableLoadVotableListener listener = new HsaTableLoadVotableListener("table.load.votable", mainObject.getInterop(), mainObject, resultBean);
    sendVotableMenu.setActionListener(listener);
    // The listener is set before reconfigureMenu builds the items. The items are then added to the
    // popup one by one as top-level entries, not as a submenu.
    sendVotableMenu.reconfigureMenu();
    Iterator<JMenuItem> it = sendVotableMenu.getMenuItems().iterator();
    while (it.hasNext()){
      popupMenu.add(it.next());
    }
    if (addPostcardsOption){
      popupMenu.addSeparator();
      // The postcard sender gets no action listener here; its items are added exactly as
      // reconfigureMenu builds them.
      final MessageSenderMenu sendPostcardMenu = new MessageSenderMenu(mainObject.getInterop(), "Send Selected Postcards To", "Broadcast", "script.aladin.send");
      sendPostcardMenu.reconfigureMenu();
      Iterator<JMenuItem> itt = sendPostcardMenu.getMenuItems().iterator();
      while (itt.hasNext()){
        popupMenu.add(itt.next());
      }
    }
    return popupMenu;
  }
  public static JPopupMenu createSaveSelectedResultsPopupMenu(final ResultBean resultBean, final UIHsa mainObject){
    final JPopupMenu popupMenu = new JPopupMenu();
    final JMenu formatMenu = new JMenu("Save Selected As");
    final JMenuItem saveVotableItem = new JMenuItem("VOTABLE");
    saveVotableItem.setActionCommand("VOTABLE");
    final JMenuItem saveCsvItem =  new JMenuItem("CSV");
    saveCsvItem.setActionCommand("CSV");

    final ActionListener saveListener = new ActionListener(){
      @Override
      public void actionPerformed(final ActionEvent e){
        // Each click starts its own thread, so the event thread returns at once while the file is
        // chosen and written.
        final Thread saveThread = new Thread(){
          @Override
          public void run(){
            // The action command picks the default name: VOTABLE gives results.xml and any other
            // command gives results.csv. The default is placed in the user's home directory.
            String defaultFile = e.getActionCommand().equals("VOTABLE") ? "results.xml" : "results.csv";
            File selectedFile = new File(System.getProperty("user.home")+File.separator+defaultFile);

            File file  = HsaUtils.getFileChosen(selectedFile, mainObject.getAssociatedFrame());
            // If no file is chosen, the event is logged and nothing is written.
            if (Utils.isEmpty(file)){
              HsaUtils.getLogger().error("[HsaViewUtils.createSaveSelectedResultsPopupMenu]No file selected.");
              return;
            }
            // Passes the ResultBean with a null QueryBean, so the export covers the selected
            // results. The last argument is true only for the CSV item.
            HsaUtils.exportResultToFile(resultBean, null, mainObject, file, e.getActionCommand().equals("CSV") );
          }
        };
        saveThread.start();
      }
    };
    saveVotableItem.addActionListener(saveListener);
    saveCsvItem.addActionListener(saveListener);
    formatMenu.add(saveVotableItem);
    formatMenu.add(saveCsvItem);
    popupMenu.add(formatMenu);
    return popupMenu;
  }

  public static JPopupMenu createSendAllResultsPopupMenu(QueryBean queryBean, UIHsa mainObject){
    final JPopupMenu popupMenu = new JPopupMenu();
    final MessageSenderMenu sendVotableMenu = new MessageSenderMenu(mainObject.getInterop(), "Send ALL as VOTable", "Broadcast", "table.load.votable");
    // The listener gets the QueryBean instead of a ResultBean, so sending covers the query's
    // results rather than a selection.
    final HsaTableLoadVotableListener listener = new HsaTableLoadVotableListener("table.load.votable", mainObject.getInterop(), mainObject, queryBean);
    sendVotableMenu.setActionListener(listener);
    sendVotableMenu.reconfigureMenu();
    Iterator<JMenuItem> it = sendVotableMenu.getMenuItems().iterator();
    while (it.hasNext()){
      popupMenu.add(it.next());
    }
    return popupMenu;
  }

  public static JPopupMenu createSaveAllResultsPopupMenu(final QueryBean queryBean, final UIHsa mainObject){

    final JPopupMenu popupMenu = new JPopupMenu();
    final JMenu formatMenu = new JMenu("Save ALL Results As");
    final JMenuItem saveVotableItem = new JMenuItem("VOTABLE");
    saveVotableItem.setActionCommand("VOTABLE");
    final JMenuItem saveCsvItem =  new JMenuItem("CSV");
    saveCsvItem.setActionCommand("CSV");

    final ActionListener saveListener = new ActionListener(){
      @Override
      public void actionPerformed(final ActionEvent e){
        final Thread saveThread = new Thread(){
          @Override
          public void run(){
            // Same naming rule as the selected-results menu: VOTABLE gives results.xml, and
            // anything else gives results.csv.
            String defaultFile = e.getActionCommand().equals("VOTABLE") ? "results.xml" : "results.csv";
            File selectedFile = new File(System.getProperty("user.home")+File.separator+defaultFile);
            File file  = HsaUtils.getFileChosen(selectedFile, mainObject.getAssociatedFrame());
            // If no file is chosen, this returns without logging.
            if (Utils.isEmpty(file)){
              return;
            }
            // Passes a null ResultBean and the QueryBean, the reverse of the selected-results
            // menu; CSV is again chosen only by the CSV command.
            HsaUtils.exportResultToFile(null, queryBean, mainObject, file, e.getActionCommand().equals("CSV"));
          }
        };
        saveThread.start();
      }
    };
    saveVotableItem.addActionListener(saveListener);
    saveCsvItem.addActionListener(saveListener);
    formatMenu.add(saveVotableItem);
    formatMenu.add(saveCsvItem);
    popupMenu.add(formatMenu);
    return popupMenu;
  }



}
