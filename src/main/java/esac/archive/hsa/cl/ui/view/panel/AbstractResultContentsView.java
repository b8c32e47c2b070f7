package esac.archive.hsa.cl.ui.view.panel;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.thread.SwingWorker;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveException;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveRuntimeException;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.ProxyListener;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.RetrievalBeanFactory;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.Utils;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.AbstractObservableComponent;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.AuthenticatedComponent;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ComponentFactory;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ViewUtils;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.widgets.table.Tabular;
import esac.archive.absi.modules.common.querybean.FunctionItem;
import esac.archive.absi.modules.common.querybean.OrderBy;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.ActionHandler;
import esac.archive.hsa.cl.ui.helper.Constants;
import esac.archive.hsa.cl.ui.helper.HsaRequestoAIO;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.cl.ui.view.HsaViewUtils;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;
import esac.archive.hsa.common.model.transferobjects.controls.QControlReportTO;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.astrogrid.samp.client.SampException;

/**
 * 
 * It is the abstract class for the result view that extends
 * Panel and has references to all GUI components
 * 
 * 
 */
public abstract class AbstractResultContentsView extends AbstractObservableComponent implements AuthenticatedComponent, ItemListener{

    private static final long serialVersionUID = 1L;	

    private static final Logger logger = Utils.getLogger(AbstractResultContentsView.class);

    /*
     * Status of the panel.
     * It is associated with the operation
     * that was being performed at the
     * moment the panel was switch to show the
     * authentication panel.
     */
    public Constants.ResultsViewStatus POST_AUTH_STATUS = null; 

    private JFileChooser fileChooser = null;

    /*
     * Main results bean and its associated items
     * (to present in this panel)
     */
    private ResultBean results;    

    /*
     * Current result bean item displayed in the JTable.
     */
    private ResultBeanItem currentResultBeanItem; 

    /*
     * It keeps the order by clause used within the query (ordered results)
     */
    private List<OrderBy> orderby;                  

    /*
     * Main object (to interact with the global views/controllers).
     */
    private UIHsa mainObject; 

    /*
     * Panel where the results view is added
     */
    private Observer resultsViewContainer;

    /*
     * Download button.
     */
    private JButton downloadTypeButton;

    private Map<String, JComboBox> downloadTypeMap;               

    /*
     * Popup menu associated to the {@link downloadTypeButton}
     */
    private JPopupMenu downloadTypeMenu;

    /*
     * Columns presents in the {@link tableResults} panel.
     */ 
    private List<Integer> visibleColumnsInArchiveJTable;

    private Tabular table;

    /*
     * Layout.
     */
    protected CellConstraints cc = new CellConstraints();

    // Item to show in the details view
    private ObservationTO item = null;

    // Action event
    private ActionEvent actionEvent = null;

    private JPanel multiplePanel;

    // Holds the retrieval level when selected in the popup menu
    private Vector retrievalLevel;

    private RetrievalBean retrievalBean = null;

    private Popup popup = null;

    private JButton sendButton;

    private JButton saveButton;
    private Boolean allItemsSelected=false;

    /**
     * Collection of header buttons
     */
    protected List<JButton> headerButtons;

    private JButton buttonCancelQuery;


    private JButton buttonExecuteQuery;

    /**
     * The distance passed as function.
     */
    private FunctionItem distanceFunction;
    private RetrievalResultbean retrieveResultBean;

    protected JLabel selectItemsLabel;

    /**
     * The button used to select all rows.
     */

    protected JButton selectAllItemsButton;

    /**
     * The button used to unselect all rows.
     */

    protected JButton unSelectAllItemsButton;

    /***
     * Shopping cart outside shopping tree panel
     */
    protected JButton shoppingSelectedItemsButton;




    /**
     * This class shows the data result bean.
     * This is the base constructor.
     * 
     * @param mainObject the main object.
     * @param results the main result bean with a collection of resultbeanitems
     * @param resultsViewContainer the container of this view
     * @param orderByList only if results are filtered
     * @param visibleColumnsInArchiveJTable the visible columns of the table
     */
    public AbstractResultContentsView(UIHsa mainObject,
            ResultBean results, 
            Observer resultsViewContainer,
            List<OrderBy> orderByList,
            List<Integer> visibleColumnsInArchiveJTable){

        // The fields are set before initViewComponent, because createTable and
        // updateComponentsState read them. Subclass overrides run here before the subclass
        // constructor body, so subclass fields are not yet set.
        this.setMainObject(mainObject);
        this.setResults(results);
        this.setResultsViewContainer(resultsViewContainer);
        this.setOrderby(orderByList);
        this.setVisibleColumnsInArchiveJTable(visibleColumnsInArchiveJTable);

        // Init component
        initViewComponent();
        // Runs after the table exists because it enables rows on it.
        updateComponentsState();

        // Layout
        validate();
    }

    /**
     * Update the header buttons state.
     */
    protected void updateHeaderTable(){
        // Update buttons state
        if(this.headerButtons != null && !this.headerButtons.isEmpty()){
            for (JButton button : headerButtons){
                // A header button is enabled only while at least one row is selected.
                button.setEnabled(getSelectItems().size() > 0);
            }
        }

        if(table != null)
        {
            // Keeps the counter and the select-all buttons in step with the table selection.
            updateCounterSelectedItems(table.getSelectedRows().size());
        }

        // Repaint the panel
        this.repaint();
    }
    /*
     * Updates de Selected items counter, when the user
     * change the selection.
     */
    protected void updateCounterSelectedItems(Integer selectedItemsNumber)
    {
        if (selectItemsLabel!=null)
        {
            selectItemsLabel.setText(MessageFormat.format("{0} selected items",selectedItemsNumber));
            this.repaint();


        }
        if(selectAllItemsButton!=null && unSelectAllItemsButton!=null)
        {

            // Single-page results never show either selection button. With 250 items and a page
            // size of 100, this is false.
            Boolean onlyOnePage = this.getResults().getPaginationRB().getCountItems()<=this.getResults().getPaginationRB().getPageSize();
            // All items count as selected only when the selection equals the total count across
            // all pages. In the example that is 250, not the 100 loaded.
            allItemsSelected = !onlyOnePage && selectedItemsNumber.compareTo(this.getResults().getPaginationRB().getCountItems())==0;

            //If all items selected, show unSelectButton
            selectAllItemsButton.setVisible(!onlyOnePage && selectedItemsNumber.compareTo(this.getResults().getResultBeanItems().size())==0);
            unSelectAllItemsButton.setVisible(!onlyOnePage && allItemsSelected);

            this.repaint();

        }
    }

    /**
     * @return the panel with the button selectAll button and 
     * the lable
     */
    protected JPanel createSelectionItemsAuxPanel()
    {
        // The label takes the right-aligned first column with a minimum of 62dlu, and the button
        // group takes the growing third column.
        JPanel auxPanel = new JPanel(new FormLayout("right:max(62dlu;pref), 1dlu, left:pref:grow", "min"));
        auxPanel.add(createSelectedItemsLabel(), this.cc.xy(1, 1));
        auxPanel.add(createSelectAllItemsButton(), this.cc.xy(3, 1));
        return auxPanel;
    }

    /**
     * Creates the label showing the number of selected items.
     * 
     * @return a label.
     */
    protected JLabel createSelectedItemsLabel(){
        selectItemsLabel =ComponentFactory.createItalicLabel("");
        return selectItemsLabel;
    }

    /**
     * Creates a button to select all items from the results.
     * 
     * @return a button.
     */
    protected JPanel createSelectAllItemsButton(){
        // The button text shows the total count across all pages, not just the loaded items.
        String msgButton=MessageFormat.format("Select all ({0} items)", this.getResults().getPaginationRB().getCountItems());
        //Select
        JPanel auxPanel = new JPanel(new FormLayout("pref", "pref"));
        // Both buttons go into the same cell, so their visibility, set in
        // updateCounterSelectedItems, decides which one shows. Both start hidden.
        selectAllItemsButton = HsaViewUtils.createIconButtonWithItalicLabel(HsaUtils.getPathImage("checkbox_unchecked.png"),
                msgButton,  "Select all items", this, "selectAllItems", new Object[] { Boolean.TRUE });
        selectAllItemsButton.setVisible(false);
        auxPanel.add(selectAllItemsButton, cc.xy(1, 1));

        //Unselect all
        unSelectAllItemsButton =  HsaViewUtils.createIconButtonWithItalicLabel(HsaUtils.getPathImage("checkbox_checked.png"),
                msgButton,  "Clear selection ", this, "selectAllItems", new Object[] { Boolean.FALSE });
        unSelectAllItemsButton.setVisible(false);
        auxPanel.add(unSelectAllItemsButton, cc.xy(1, 1));

        return auxPanel;

    }

    /**
     * This class shows the data result bean.
     * 
     * @param mainObject the main object.
     * @param results the main result bean with a collection of resultbeanitems
     * @param resultsViewContainer the container of this view
     * @param orderByList only if results are filtered
     */
    public AbstractResultContentsView(UIHsa mainObject,
            ResultBean results, 
            Observer resultsViewContainer,
            List<OrderBy> orderByList){
        // Delegates with no visible-column list.
        this(mainObject, results, resultsViewContainer, orderByList,null);
    }


    public void itemStateChanged(ItemEvent e) {
        Object source = e.getItem();
        // Sources that are not buttons are only logged. Button sources are accepted without
        // further action.
        if(!(source instanceof AbstractButton)){
            AbstractResultContentsView.logger.warn("Download Type selected. Source is not an AbstractButton.");
            return;
        }
    }

    /**
     * This class shows the data result bean.
     * 
     * @param mainObject the main object.
     * @param results the main result bean with a collection of resultbeanitems
     * @param resultsViewContainer the container of this view
     */
    public AbstractResultContentsView(UIHsa mainObject,
            ResultBean results, 
            Observer resultsViewContainer){
        this(mainObject, results, resultsViewContainer, null);
    }

    /**
     * This class shows the data result bean.
     * 
     * @param mainObject the main object.
     * @param results the main result bean with a collection of resultbeanitems
     */
    public AbstractResultContentsView(UIHsa mainObject,
            ResultBean results){
        this(mainObject, results, null);
    }

    /**
     * This method initializes the panel view. It only adds the table
     * that shows the columns (automatically displays the headers).
     * It relies on the panels associated to the producttype subclass 
     * re-writing this methods.
     */
    
    public void initViewComponent() {

        // Layout            
        this.setLayout(new FormLayout("fill:pref:grow", "fill:pref:grow"));

        try{
            // Initializes table
            this.setTable(createTable());
            // If createTable throws, the error is shown and the panel stays empty.
            this.add(this.getTable().getComponent(), cc.xy(1, 1));

        }catch(UIArchiveException e){
            AbstractResultContentsView.logger.error("[AbstractResultContentsView.initViewComponent] Exception building panel contents: ", e);
            HsaViewUtils.showError(e, "Building panel contents", this.getMainObject().getAssociatedFrame());
        }
    }




    /**
     * Creates the header panel with the send and save buttons.
     * 
     * @return the header panel.
     */
    public JPanel createHeaderButtonPanel(){


        // Create buffer panel
        JPanel auxPanel = new JPanel(new FormLayout("pref, 1dlu, pref, 1dlu, pref", "min"));

        sendButton = createSendButton();
        saveButton=createSaveButton();

        // Column 1 is left empty, and send and save sit in columns 3 and 5.
        auxPanel.add(this.sendButton, this.cc.xy(3, 1));
        auxPanel.add(this.saveButton, this.cc.xy(5, 1));

        //Add the send button to this list, after this behavior is disabled when
        //none item is selected.
        this.addHeaderButton(this.sendButton);
        this.addHeaderButton(this.saveButton);
        return auxPanel;
    }
    /**
     * Creates a button to retrieve (or send) images (without on-demand).
     * 
     * @return a button.
     */
    protected JButton createRetrieveSelectedButton(){
        JButton button = ComponentFactory.createIconButton(HsaUtils.getPathImage("download.png"), "Retrieve/Send Selected Products");
        // Routed through ProxyListener to doSaveSendSelectedItem with no extra arguments.
        MouseListener listener = (MouseListener) ProxyListener.makeProxy(this, "doSaveSendSelectedItem", MouseListener.class, new Object[] {});
        button.addMouseListener(listener);
        return button;
    }

    /**
     * Performs the save or send command of the selected items.
     * Shows a popup menu with the retrieval levels for the retrieval
     * or the send to external application action.
     * 
     * @param evt the mouse event.
     */
    public void doSaveSendSelectedItem(MouseEvent evt){
        // Only left-button events open the menu. An empty selection stops here with a message and
        // no menu.
        if ((evt.getModifiers() & MouseEvent.BUTTON1_MASK) == MouseEvent.BUTTON1_MASK){
            if(getSelectItems().size()==0){
               JOptionPane.showMessageDialog(null,"Please check-in and select one/more observations");
               return;
            }
            JPopupMenu popupMenu = new JPopupMenu();

            JMenu saveMenuItem = new JMenu("Retrieve Selected Products");
            JMenu sendMenuItem = new JMenu("Send to External Application");
            popupMenu.add(saveMenuItem);
            popupMenu.add(sendMenuItem);

            // Each level gets its own one-element Vector, so every menu item carries a single
            // level.
            for(Iterator it = Arrays.asList(Constants.RETRIEVAL_ELEMENTS_COMBO_VALUES).iterator();it.hasNext();){
                String retrievalLevel = it.next().toString();
                Vector<String> retrievalLevelV = new Vector<String>();
                retrievalLevelV.add(retrievalLevel);

                // "Multiple" opens the checkbox window at the click position instead of acting on
                // one level. The save and send entries both route to it.
                if(retrievalLevel.compareTo("Multiple")==0){
                    // save option
                    JMenuItem menuItemSave = new JMenuItem(retrievalLevel);
                    ActionListener listenerSaveMultiple = (ActionListener) ProxyListener.makeProxy( this, "displayPopupWithMultipleLevels", ActionListener.class, new Object[] {new Integer(evt.getX()), new Integer(evt.getY())});
                    menuItemSave.addActionListener(listenerSaveMultiple);
                    saveMenuItem.add(menuItemSave);
                    // send option
                    JMenuItem menuItemSend = new JMenuItem(retrievalLevel);
                    ActionListener listenerSendMultiple = (ActionListener) ProxyListener.makeProxy( this, "displayPopupWithMultipleLevels", ActionListener.class, new Object[] {new Integer(evt.getX()), new Integer(evt.getY())});
                    menuItemSend.addActionListener(listenerSendMultiple);
                    sendMenuItem.add(menuItemSend);
                }
                else{
                    // save option
                    JMenuItem menuItemSave = new JMenuItem(retrievalLevel);
                    ActionListener listenerSave = (ActionListener) ProxyListener.makeProxy( this, "doDirectDownloadData", ActionListener.class, new Object [] {retrievalLevelV});
                    menuItemSave.addActionListener(listenerSave);
                    saveMenuItem.add(menuItemSave);
                    // send option
                    JMenuItem menuItemSend = new JMenuItem(retrievalLevel);
                    ActionListener listenerSend = (ActionListener) ProxyListener.makeProxy( this, "doSendItemsToExternalApp", ActionListener.class, new Object [] {retrievalLevelV});
                    menuItemSend.addActionListener(listenerSend);
                    sendMenuItem.add(menuItemSend);
                }
            }
            popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }

    /**
     * Send selected observation list to external application
     * @param evt
     */
    public void doSendSelectedResults(MouseEvent evt){


        //LEFT MOUSE BUTTON
        if ( (evt.getModifiers() & MouseEvent.BUTTON1_MASK) == MouseEvent.BUTTON1_MASK &&
                (evt.getID() & MouseEvent.MOUSE_PRESSED)==MouseEvent.MOUSE_PRESSED){

            // Exports only the selected rows, converted to their exported form.
            JPopupMenu popupMenu = HsaViewUtils.createSendSelectedResultsPopupMenu(this.getSelectedResultBeanToExport(),this.getMainObject(), false) ;
            popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }

    /**
     * Export (save) selected observation list to external application
     * @param evt
     */
    public void doSaveSelectedResults(MouseEvent evt){


        //LEFT MOUSE BUTTON
        if ( (evt.getModifiers() & MouseEvent.BUTTON1_MASK) == MouseEvent.BUTTON1_MASK &&
                (evt.getID() & MouseEvent.MOUSE_PRESSED)==MouseEvent.MOUSE_PRESSED){
            JPopupMenu popupMenu = HsaViewUtils.createSaveSelectedResultsPopupMenu(this.getSelectedResultBeanToExport(),
                    this.getMainObject()) ;
            popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }


    /**
     * Gets a ResultBean with the selected items, converted to be exported.
     * @return the result bean to export.
     */
    protected ResultBean getSelectedResultBeanToExport(){
        //TODO: this can be improved returning a table as member variable and iterate over selected rows
        ResultBean resultBean = new ResultBean();

        // Each item is cast to ObservationTO. An item that fails conversion is left out of the
        // export and only its stack trace is printed.
        for(ResultBeanItem item:getSelectItems()){
            try {
                //its necessary to add only fields to export.
                resultBean.addItem(HsaUtils.convertObservationTOToBeExported((ObservationTO)item));
            } catch (InvalidLiteralItemException e) {
                e.printStackTrace();
            }
        }
        return resultBean;
    }

    /**
     * Get the proprietary string from the end of proprietariness
     * date of the given item.
     *
     * @param endOfProp the end of propietariness.
     * @return the proprietary string (Public data/Proprietary data).
     */
    public static String getProprietaryString(Date endOfProp){
        // A null date gives "Unknown".
        String str = "Unknown";
        try{
            if(endOfProp != null){
                Date today = new Date(System.currentTimeMillis());
                // Date.after is strict, so at the exact end instant the data still counts as
                // proprietary.
                if(today.after(endOfProp)){
                    str = "Public data";
                }else{
                    str = "Proprietary data";
                }
            }
        }catch(Exception ex){/* do nothing */}
        return str;
    }

    /**
     * Creates an image from an array of byte and write to
     * a filepath.
     *
     * @param image the array of byte.
     */
    private void writeToFile(byte[] image){

        // Filename
        String strFileName = "/home/user/Desktop/testPostcard2.png";
        // Non-caching stream 
        BufferedOutputStream bos = null;

        try {

            // File handler                   
            FileOutputStream fos = new FileOutputStream(new File(strFileName));

            // Associating a buffer stream 
            bos = new BufferedOutputStream(fos);

            // Write into the buffer
            bos.write(image);

        } catch (FileNotFoundException fnfe) {
            HsaUtils.getLogger().error("Specified file not found" + fnfe);

        } catch (IOException ioe) {
            HsaUtils.getLogger().error("Error while writing file" + ioe);

        } finally {

            if(bos != null) {
                // Flush the buffer
                try{
                    bos.flush();
                    bos.close();
                }catch(Exception ex){ /* do nothing */}
            }
        }
    }

    /**
     * Creates the thumbnails panel.
     *
     * @param item the result bean item.
     * @return the thumbnails panel.
     */

    protected JPanel createThumbnailsPanel(ResultBeanItem item) {

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("", "min"));

        try{

            // The item is an observation
            final ObservationTO castedItem = (ObservationTO)item;

            // Image icon
            ByteArrayInputStream bais = new ByteArrayInputStream (castedItem.getIconImage());
            BufferedImage image = ImageIO.read(bais);


            ImageIcon postcard = null;
            try{
                // If the icon cannot be built, an error is shown and the label below gets a null
                // icon.
                postcard= new ImageIcon(image);
            }catch (Exception ex){
                ViewUtils.showErrorMessage("Image corrupted", "Image corrupted", this.getMainObject().getAssociatedFrame());
            }


            builder.appendColumn("40dlu:grow");
            builder.appendColumn("min");

            //Image
            JLabel labelIcon = new JLabel(postcard);                
            labelIcon.addMouseListener(new MouseListener() {                    
                public void mouseReleased(MouseEvent e) {}
                public void mousePressed(MouseEvent e) {}
                public void mouseExited(MouseEvent e) {}
                public void mouseEntered(MouseEvent e) {}
                public void mouseClicked(MouseEvent e) {
                    // Clicking the thumbnail loads postcards on the thread pool, not on the event
                    // thread.
                    SwingWorker task = createSwingWorkerAssociatedToShowPostcardView(castedItem);
                    HsaUtils.assignTaskToThreadPool(task, getMainObject().getAssociatedFrame(), "Show Postcard View");
                }
            });
            builder.add(labelIcon, cc.xy(builder.getColumn(), builder.getRow()));                


        } catch (IOException e) {
            // An unreadable image leaves the panel without a thumbnail column.
            AbstractResultContentsView.logger.error("[createThumbnailsPanel] Exception reading the image ", e);            
        }

        // Configures the builder
        builder.appendColumn("2dlu:grow");        

        return builder.getPanel();
    }

    /**
     * Creates the listener that shows the postcard view
     * of the given observation.
     * 
     * @param castedItem the observation item assigned to this listener.
     * @return the listener.
     */
    protected MouseListener createListenerToShowPostcardView(ObservationTO castedItem){
        return (MouseListener) ProxyListener.makeProxy( this, "doShowWindowPostCard", MouseListener.class, new Object [] { castedItem});        
    }

    /**
     * Shows the postcard view of the given observation.
     * 
     * @param castedItem the observation item.
     */
    public void doShowWindowPostCard(ObservationTO castedItem) {
        SwingWorker task = createSwingWorkerAssociatedToShowPostcardView(castedItem);
        HsaUtils.assignTaskToThreadPool(task, this.getMainObject().getAssociatedFrame(), "Show Postcard View");
    }

    /**
     * Creates the table of results. It must be implemented
     * by the subclasses.
     * 
     * @return an initialized table.
     */
    public abstract Tabular createTable() throws UIArchiveException;

    /**
     * Creates the download button.
     * 
     * @param isObservation passed to the download type listener.
     * @return the download button.
     */
    protected JButton createDownloadTypeButton(Boolean isObservation){
        // Create the button
        this.downloadTypeButton = ComponentFactory.createIconButton(HsaUtils.getPathImage("download.png"), "Retrieve Observation");
        // Add the command row listener 
        MouseListener listener = (MouseListener)ProxyListener.makeProxy( this, "setDownloadType", MouseListener.class, new Object [] { isObservation });
        this.downloadTypeButton.addMouseListener(listener);
        return this.downloadTypeButton;
    }

    /**
     * Creates the combo/choice to select the product type to download.
     * 
     * @param inputItem the item to download.
     * @return the choice component.
     */
    protected JComboBox createDownloadCombo(ResultBeanItem inputItem){

        if(this.downloadTypeMap == null) {
            this.downloadTypeMap = new HashMap<String,JComboBox>();
        }
        JComboBox combo = null;        
        ResultBeanItem entity = HsaUtils.getEntityFromResultBeanItem(inputItem);
        // Only observations get a combo, listing the retrieval levels. Any other entity gives null.
        if(entity instanceof ObservationTO){
            combo = new JComboBox(Constants.RETRIEVAL_ELEMENTS_COMBO_VALUES);
            // Enablement follows the row item's authorization.
            combo.setEnabled(HsaUtils.isAuthorized(inputItem));
        }
        else{
            AbstractResultContentsView.logger.warn("[createDownloadCombo] ResultBeanItem is neither DatasetTO nor ProductTO.");
            return combo;
        }

        return combo;
    }

    /**
     * Creates the shopping button for the selected items.
     * 
     * @return the button.
     */
    protected JButton createShoppingSelectedButton(){
        return ComponentFactory.createIconButton(HsaUtils.getPathImage("shopping-cart.png"),HsaUtils.getPathImage("shopping-cart-add.png"),
                "", "Add this Observation to the Shopping Basket", this, "addItemsToShoppingList", new Object[] {});

    }


    /**
     * Creates the shopping button, associated to the row item.
     * 
     * @param inputItem the item associated to the row.
     * @param enable true if the button is enabled.
     * @return the button.
     */
    protected JButton createShoppingButton(ResultBeanItem inputItem, Boolean enable){
        JButton button = ComponentFactory.createIconButton(HsaUtils.getPathImage("shopping-cart-xs.png"),
                HsaUtils.getPathImage("shopping-cart-add-xs.png"),
                "", "Add this Observation to the Shopping Basket", this, "addToShoppingList", new Object[] {inputItem});
        button.setEnabled(enable);

        return button;
    }

    /**
     * Creates the single download button, associated to the row item.
     * 
     * @param inputItem the item associated to the row.
     * @return the button.
     */
    protected JButton createDownloadButton(ResultBeanItem inputItem, Boolean enable) {
        JButton button = ComponentFactory.createIconButton(HsaUtils.getPathImage("download-xs.png"),
                "Retrieve Observation", this, "doDirectDownloadData", new Object[] {inputItem});
        // The enabled state comes from the item's authorization, not from the enable argument.
        button.setEnabled(HsaUtils.isAuthorized(inputItem));
        return button;
    }

    /**
     * This method creates the details button associated to each
     * element value (it means, to each column value).
     * 
     * @param item the item associated to the row.
     * @return the details button.
     */
    protected JButton createDetailsButton(ResultBeanItem item) {
        return ComponentFactory.createIconButton(HsaUtils.getPathImage("search.png"), "Details", this, "getDetails", new Object [] { item});
    }

    /**
     * This method creates the details button associated to each
     * element value (it means, to each column value).
     * 
     * @param visible true if it is visible, false otherwise.
     * @return the details button.
     */

    protected JButton createDetailsButton(Boolean visible) {

        // Icon details
        JButton button = ComponentFactory.createIconButton(HsaUtils.getPathImage("search.png"), "Details", this, "getDetails", new Object [] {});
        button.setVisible(visible);
        return button;
    }

    /**
     * This method creates the remove items button from shopping.
     *
     * @return the removed button.
     */
    protected JButton createRemoveShoppingItemsButton(String type){                
        return ComponentFactory.createIconButton(HsaUtils.getPathImage("shopping-cart-remove.png"), 
                "Remove All Selected from Shopping Basket? " + type, this, "removeItemsFromShoppingBasket", new Object [] {});
    }

    /**
     * This method creates the remove item button from shopping.
     *
     * @return the removed button.
     */
    protected JButton createRemoveShoppingItemButton(ResultBeanItem item){                
        return ComponentFactory.createIconButton(HsaUtils.getPathImage("shopping-cart-remove-xs.png"), 
                "Remove from Shopping Basket", this, "removeItemFromShoppingBasket", new Object [] {item});
    }

    /**
     * Creates a label to show the on-demand working process.
     * 
     * @return a label.
     */
    protected JLabel createOnDemandWorkingLabel(){
        return ComponentFactory.createLabelWithIcon(HsaUtils.getPathImage("OnDemand_Working_xs.png"));
    }

    /**
     * Creates a label to show an on-demand error.
     * 
     * @return a label.
     */
    protected JLabel createOnDemandErrorLabel(){
        return ComponentFactory.createLabelWithIcon(HsaUtils.getPathImage("OnDemand_Error_xs.png"));
    }

    /**
     * Creates a label to show the on-demand finished process.
     * 
     * @return a label.
     */
    protected JLabel createOnDemandFinishedLabel(){
        return ComponentFactory.createLabelWithIcon(HsaUtils.getPathImage("OnDemand_Finished_xs.png"));
    }

    /**
     * Creates the button to send the given item to external application.
     *
     * @param item the item associated to the row.
     * @return the button.
     */

    protected JButton createInteropButton(ResultBeanItem item) {
        // Icon
        return ComponentFactory.createIconButton(HsaUtils.getPathImage("interop_xs.png"),
                "Send this Result to External Application", this, "sendToExternalApp", new Object [] { item});


    }

    // Creates the quality report button.
    protected JButton createQualityControlButton(ResultBeanItem item, Boolean enable){ 
        JButton button = ComponentFactory.createIconButtonWithLabel(HsaUtils.getPathImage("Quality_Control_Report.png"),"",                
                "Quality Control Report Summary", this, "doShowQualityControlReport", new Object [] { item});        

        // The quality report location of the observation is obtained to check 
        // if the button has to be enable or not
        ObservationTO obs=(ObservationTO) item;
        String reportLocation=obs.getQualityReportLocation();
        // With no quality report location the button is always disabled, whatever the enable
        // argument says.
        if((reportLocation==null) || (reportLocation.equals(""))){
            button.setEnabled(false);
        }
        else {
            button.setEnabled(enable);
        }

        return button;
    }

    /**
     * Adds a header button.
     * 
     * @param button to add.
     */
    protected void addHeaderButton(JButton button){

        // The list is created on first use, so it stays null until a header button is added.
        if(this.headerButtons == null){
            this.headerButtons = new ArrayList<JButton>();
        }

        this.headerButtons.add(button);
    }

    protected void updateListButtons(){
        // For all header buttons, check if buttons have to be disabled/enabled
        if(this.headerButtons != null && !this.headerButtons.isEmpty()){
            for (JButton button : headerButtons){
                // Same rule as updateHeaderTable: enabled only with a non-empty selection.
                button.setEnabled(getSelectItems().size()>0);
            }
            // Update buttons state
            this.repaint();
        }
    }

    /**
     * Create send button
     * @return
     */
    protected JButton createSendButton(){
        JButton button = ComponentFactory.createIconButton(HsaUtils.getPathImage("send-xs.png"), "Send Selected Results to External Application");

        MouseListener listener = (MouseListener) ProxyListener.makeProxy(this, "doSendSelectedResults", MouseListener.class, new Object[] {});
        button.addMouseListener(listener);
        return button;
    }

    /**
     * Create export button.
     *
     * @return
     */
    protected JButton createSaveButton(){
        JButton button = ComponentFactory.createIconButton(HsaUtils.getPathImage("export-xs.png"), "Save Selected Results (VOTable/CSV)");
        MouseListener listener = (MouseListener) ProxyListener.makeProxy(this, "doSaveSelectedResults", MouseListener.class, new Object[] {});
        button.addMouseListener(listener);
        return button;
    }


    /**
     * Creates a button which shows the quality control report summary.
     * @param visible true if it is visible, false otherwise.
     */
    protected JButton createQualityControlButton(Boolean visible){
        JButton button = ComponentFactory.createIconButtonWithLabel(HsaUtils.getPathImage("Quality_Control_Report.png"),"",                
                "Quality Control Report Summary", this, "doShowQualityControlReport",new Object [] {});
        button.setVisible(visible); 
        return button;
    }

    /**
     * Creates a button to retrieve or send the products of the given item.
     * @param inputItem the item associated to the row.
     * @param enable true if the button is enabled.
     */
    protected JButton createSaveSendButton(ResultBeanItem inputItem, Boolean enable ){
        JButton button = ComponentFactory.createIconButton(HsaUtils.getPathImage("download.png"), "Retrieve/Send Products");

        MouseListener listener = (MouseListener) ProxyListener.makeProxy(this, "doSaveSendItem", MouseListener.class, new Object[] { inputItem });
        button.setEnabled(enable);
        // The handler is attached only when enabled, so a disabled button never gets it.
        if (enable)
            button.addMouseListener(listener);
        return button;

    }

    // Creates a popup window close button
    protected JButton createPopUpWindowCloseButton(){
        return ComponentFactory.createIconButton(HsaUtils.getPathImage("stop.png"), HsaUtils.getPathImage("stop.png"), 
                "", "Close Window", this, "doClosePopup", new Object[] {});   
    }    

    /**
     * Creates the accept button.
     *
     * @return the accept button (with the proper pressed action).
     */
    protected JButton createPopUpWindowAcceptButton(ObservationTO observationTO){
        // Pressing the button downloads the checked levels for this observation and hides the popup.
        JButton acceptButton = ComponentFactory.createIconButton(HsaUtils.getPathImage("accept.png"), HsaUtils.getPathImage("accept.png"),
                "", "Select Element(s) and Continue", this, "doDirectDownloadData", new Object[] { retrievalLevel, observationTO});
        acceptButton.addActionListener((ActionListener) ProxyListener.makeProxy(this, "doClosePopup", ActionListener.class, new Object[] {}));
        return acceptButton;
    }

    /**
     * Creates the accept button.
     *
     * @return the accept button (with the proper pressed action).
     */
    protected JButton createPopUpWindowAcceptButton(){
        // Pressing the button sends the checked levels for the selected rows.
        return ComponentFactory.createIconButton(HsaUtils.getPathImage("accept.png"), HsaUtils.getPathImage("accept.png"),
                "", "Select Element(s) and Continue", this, "doSendItemsToExternalApp", new Object[] { retrievalLevel});
    }


    // ********** ACCESORS *********************************************


    /**
     * @return the resultBean
     */
    public ResultBean getResults() {
        return this.results;
    }

    /**
     * @param results to set.
     */
    public void setResults(ResultBean results) {
        this.results = results;
    }

    /**
     * @return the orderby
     */
    public List<OrderBy> getOrderby() {
        return this.orderby;
    }

    /**
     * @param orderby to set.
     */
    public void setOrderby(List<OrderBy> orderby) {
        this.orderby = orderby;
    }

    /**
     * @return the mainObject
     */
    public UIHsa getMainObject() {
        return this.mainObject;
    }

    /**
     * @param mainObject to set.
     */
    public void setMainObject(UIHsa mainObject) {
        this.mainObject = mainObject;
    }

    /**
     * @return the resultsViewContainer
     */
    public Observer getResultsViewContainer() {
        return this.resultsViewContainer;
    }

    /**
     * @param resultsViewContainer to set.
     */
    public void setResultsViewContainer(Observer resultsViewContainer) {
        this.resultsViewContainer = resultsViewContainer;
    }

    /**
     * @return the currentResultBeanItem
     */
    public ResultBeanItem getCurrentResultBeanItem() {
        return this.currentResultBeanItem;
    }

    /**
     * @param currentResultBeanItem the currentResultBeanItem to set
     */
    public void setCurrentResultBeanItem(ResultBeanItem currentResultBeanItem) {
        this.currentResultBeanItem = currentResultBeanItem;
    }

    /**
     * @return the visibleColumnsInArchiveJTable
     */
    public List<Integer> getVisibleColumnsInArchiveJTable() {
        return this.visibleColumnsInArchiveJTable;
    }

    /**
     * @param visibleColumnsInArchiveJTable the visibleColumnsInArchiveJTable to set
     */
    public void setVisibleColumnsInArchiveJTable(
            List<Integer> visibleColumnsInArchiveJTable) {
        this.visibleColumnsInArchiveJTable = visibleColumnsInArchiveJTable;
    }

    /**
     * @return the tableResults
     */
    public Tabular  getTable() {
        return this.table;
    }

    /**
     * @param tableResults to set.
     */
    public void setTable(Tabular table) {
        this.table = table;
    }

    /**
     *  Indirect update table state.
     */
    public void updateTableState(Map<String,?> tableState) {
        // This does nothing until a table has been created.
        if (table != null) {
            table.updateTableState(tableState);
        }
    }


    /**
     * @param actionEvent the actionEvent to set
     */
    public void setActionEvent(ActionEvent actionEvent) {
        this.actionEvent = actionEvent;
    }

    /**
     * @return the actionEvent
     */
    public ActionEvent getActionEvent() {
        return this.actionEvent;
    }

    /**
     * @return the item
     */
    public ObservationTO getItem() {
        return this.item;
    }

    /**
     * @param item the item to set
     */
    public void setItem(ObservationTO item) {
        this.item = item;
    }

    /**
     * @param retrievalLevel the retrievalLevel to set
     */
    public void setRetrievalLevel(Vector retrievalLevel) {
        this.retrievalLevel = retrievalLevel;
    }

    /**
     * @return the retrievalLevel
     */
    public Vector getRetrievalLevel() {
        return this.retrievalLevel;
    }

    // Adds a retrieval level to the current selection
    private void addRetrievalLevel(String retLevel){
        // Adds to the Vector created when the multiple-levels popup opens.
        retrievalLevel.add(retLevel);
    }

    private void removeRetrievalLevel(String retLevel){
        // Removes one matching level string.
        retrievalLevel.remove(retLevel);        
    }

    /**
     * @return the retrievalBean
     */
    public RetrievalBean getRetrievalBean() {
        return retrievalBean;
    }

    /**
     * @param retrievalBean the retrievalBean to set
     */
    public void setRetrievalBean(RetrievalBean retrievalBean) {
        this.retrievalBean = retrievalBean;
    }


    /**
     * @return the distanceFunction value
     */
    protected FunctionItem getDistanceFunction(){
        return this.distanceFunction;
    }

    /**
     * @param distanceFunction the distanceFunction to set
     */
    protected void setDistanceFunction(FunctionItem distanceFunction){
        this.distanceFunction = distanceFunction;
    }

    /**
     * Removes the item from the shopping basket.
     * 
     * @param item the observation item to remove.
     */
    public void removeItemFromShoppingBasket(ObservationTO item){

        int ret = ViewUtils.showConfirmDialog(
                MessageFormat.format("Please, confirm you want to remove the product {0} from the Shopping Cart.",item.getObservationId()), 
                "Confirmation Message", 
                this.getMainObject().getAssociatedFrame());
        // Anything other than YES, including closing the dialog, leaves the basket unchanged.
        if(ret != JOptionPane.YES_OPTION){
            return;
        }

        // Remove from the shopping
        this.getMainObject().undoShopping(item, true);
    }

    /**
     * Gets the Result bean item details from the specified item.
     * 
     * @param e the action event (double click or mouse click).
     * @param item the result bean item.
     */
    public void getDetails(ActionEvent e, ObservationTO item){

        // Set the item to get the details
        this.setItem(item);

        // Set the action event
        this.setActionEvent(e);



        // Check if the user is guest, if so, show authentication form
        if(this.getMainObject().getCurrentUser().getUserName() == "guest"){
            // The status is set after performLogin returns, and the item and event are stored
            // beforehand for the replay in postAuthentication.
            this.getMainObject().performLogin(this); // --> Then it is inform using the updated method
            POST_AUTH_STATUS = Constants.ResultsViewStatus.RESULT_DETAILS_VIEW;
            return;
        }

        //WORKER THREAD
        // Creates an instance of swing worker associated to get details.
        SwingWorker task = createSwingWorkerAssociatedToGetDetails(item);

        // "Assign" the task to the thread pool to be executed
        HsaUtils.assignTaskToThreadPool(task, this.getMainObject().getAssociatedFrame(), "Get Details");

    }

    /**
     * Removes a list of Observation items from the shopping basket.
     * 
     * @param e the action event.
     */
    public void removeItemsFromShoppingBasket(ActionEvent e){

        //if there none selected, select all
        if(this.getTable().getSelectedRows().isEmpty())
        {
            // With no selection, every row is selected, so the action covers all items. The
            // selection stays changed even if the user cancels.
            this.getTable().selectAllRows(true);
        }

        int ret = ViewUtils.showConfirmDialog(
                MessageFormat.format("Please, confirm you want to remove the {0} items from the Shopping Cart.",getSelectItems().size()), 
                "Confirmation Message", 
                this.getMainObject().getAssociatedFrame());
        // Anything other than YES leaves the basket unchanged.
        if(ret != JOptionPane.YES_OPTION){
            return;
        }



        int count = 0;
        for(ResultBeanItem rbItem:getSelectItems()){
            // The selection is recomputed on every pass, so only the last item gets true for its
            // second argument. For 3 selected items the calls pass false, false, true. The table
            // is not changed inside this loop.
            this.getMainObject().undoShopping(rbItem, ++count == getSelectItems().size());
        }

    }

    /**
     * Enable or disable the download behaviour depending on 
     * "AUTHORIZED" flag.
     */
    protected void updateComponentsState(){

        // Row indices follow the order of getResults().getResultBeanItems(). Only authorized rows
        // are enabled.
        boolean one_item_authorized = false;
        List<Integer> enabledRows = new LinkedList<Integer>();

        int i = 0;
        for(Object item:getResults().getResultBeanItems()){
            boolean authorized = HsaUtils.isAuthorized((ResultBeanItem)item);
            if(authorized) {
                enabledRows.add(i);
            }
            one_item_authorized = one_item_authorized || authorized;
            i++;
        }

        // The download button is enabled only if at least one item is authorized.
        if(this.downloadTypeButton != null){
            downloadTypeButton.setEnabled(one_item_authorized);
        }

        // The table set by initViewComponent is missing when createTable failed, and the panel
        // then stays empty.
        if (getTable() != null) getTable().setEnabledRows(enabledRows, true);
    }

    /**
     * Maps selected row indices back to result items by position: row n is the n-th entry of
     * getResults().getResultBeanItems(). The list follows result order, not the order of
     * selection, and is empty when no row is selected.
     */
    private List<ResultBeanItem> getSelectItems()
    {

        List<ResultBeanItem> items = new ArrayList<ResultBeanItem>();
        List<Integer> selectedRows =getTable().getSelectedRows();
        int cont=0;
        for(Object rbItem:getResults().getResultBeanItems()){
            // The counter advances for every item, whether matched or not, so indices stay aligned
            // with table rows.
            if (selectedRows.contains(cont++))
                items.add((ResultBeanItem)rbItem);
        }

        return items;
    }


    /**
     * Adds the current item to the shopping basket.
     *
     */
    protected void addtoShopping(){
        // Passing true refreshes the shopping panels straight away for this single item.
        this.getMainObject().doShopping(getCurrentResultBeanItem(), true);
    }

    /**
     * Give the order to add all loaded items to the shopping.
     */
    protected void addItemsToShopping(){

        // Check if there are selected items
        if(getTable().getSelectedRows().isEmpty())
        {
            // No selection means every loaded item is offered to the basket.
            getTable().selectAllRows(true);
        }

        ResultBeanItem item =  null;
        for(ResultBeanItem rbItem:getSelectItems()){
            item =  HsaUtils.getEntityFromResultBeanItem(rbItem);


            // Authorization is checked on the row item, while the item added to the basket is its
            // entity.
            if(HsaUtils.isAuthorized(rbItem)) {
                // Passing false defers the panel refresh, which happens once after the loop.
                this.getMainObject().doShopping(item, false);
            }
        }

        this.getMainObject().doUpdateShoppingPanels();
    }

    /**
     * Add all loaded items to the shopping basket.
     * 
     * @param e the action event (double click or mouse click).
     */
    public void addItemsToShoppingList(ActionEvent e) {

        if(this.getMainObject().getCurrentUser().getUserName() == "guest"){
            this.getMainObject().performLogin(this);    // This method will inform to this panel when the authentication is done.
            POST_AUTH_STATUS = Constants.ResultsViewStatus.ADD_ALL_ITEMS_TO_SHOPPING_LIST;
            return;
        }

        this.addItemsToShopping();                    
    }

    /***
     * Add an item to shopping
     * @param item
     */
    public void addToShoppingList(ResultBeanItem item) {
        // Set current result item
        this.setCurrentResultBeanItem(item);

        // Check if the user is guest, if so, show authentication form
        if(this.getMainObject().getCurrentUser().getUserName() == "guest"){
            this.getMainObject().performLogin(this);    // This method will inform to this panel when the authentication is done.
            POST_AUTH_STATUS = Constants.ResultsViewStatus.ADD_ITEM_TO_SHOPPING_LIST;
            return;
        }

        this.addtoShopping();                    
    }

    /**
     * Method to download data.
     * 
     * @param retrievalBean the retrieval bean describing the data to download.
     */
    public void doDirectDownloadData(RetrievalBean retrievalBean) {

        // Store the RetrievalBean to perform this action after authentication panel completion
        this.setRetrievalBean(retrievalBean);

        // Check if the user is guest, if so, show authentication form
        if(this.getMainObject().getCurrentUser().getUserName() == "guest"){
            this.getMainObject().performLogin(this);    // This method will inform to this panel when the authentication is done.
            POST_AUTH_STATUS = Constants.ResultsViewStatus.DIRECT_DOWNLOAD;
            return;
        }

        // Create an instance of swing worker for this specific task
        SwingWorker task = createSwingWorkerAssociatedToDownloadData(retrievalBean);

        // "Assign" the task to the thread pool to be executed
        HsaUtils.assignTaskToThreadPool(task, this.getMainObject().getAssociatedFrame(), "Direct Download");
    }


    /**
     * Method to download data of the selected items.
     * 
     * @param e the event that launches the method
     * @param retrievalLevel the retrieval levels to download.
     */
    public void doDirectDownloadData(ActionEvent e,Vector retrievalLevel) {

        HsaUtils.getLogger().info("Into AbstractResultContentsView.doDirectdownloadData ");

        // Populates the RetrievalBean to be used to perform the direct 
        // download action (no single row: a guest's replay uses the stored bean).
        this.setCurrentResultBeanItem(null);
        this.doDirectDownloadData(this.getPopulatedRetrievalBean(retrievalLevel));

    }

    /***
     * 
     * @param e
     * @param retrievalLevel
     * @param item
     */
    public void doDirectDownloadData(ActionEvent e,Vector retrievalLevel, ObservationTO item) {
        this.doDirectDownloadData(retrievalLevel, item);
    }

    private void doDirectDownloadData(Vector retrievalLevel) {
        HsaUtils.getLogger().info("into TabularObservationsResultsView. doDirectDownloadData(Vector retrievalLevel)");
        // Populates the RetrievalBean to be used to perform the direct 
        // download action.
        this.doDirectDownloadData(this.getPopulatedRetrievalBean(retrievalLevel));
    }


    /**
     * Stores both item and level before the guest check, because the DIRECT_DOWNLOAD replay reads
     * them back.
     */
    private void doDirectDownloadData(Vector retrievalLevel, ObservationTO item) {
        // Set current result item
        this.setCurrentResultBeanItem(item);
        // Store the retrieval level
        this.setRetrievalLevel(retrievalLevel);


        // Check if the user is guest, if so, show authentication form
        if(this.getMainObject().getCurrentUser().getUserName() == "guest"){
            this.getMainObject().performLogin(this);    // This method will inform to this panel when the authentication is done.
            POST_AUTH_STATUS = Constants.ResultsViewStatus.DIRECT_DOWNLOAD;
            return;
        }

        // Populates the RetrievalBean to be used to perform the direct 
        // download action.
        HsaUtils.getLogger().info("into AbstractResultContentView.doDirectDownloadData(Vector retrievalLevel, ObservationTO item) Do direct download");
        this.doDirectDownloadData(this.getPopulatedRetrievalBean(retrievalLevel, item));
    }

    /**
     * Creates a RetrievalBean instance to be used in the retrieval
     * process of the selected items.
     * 
     * @param retrievalLevel the retrieval levels.
     * @return the RetrievalBean instance prepopulated.
     */
    protected RetrievalBean getPopulatedRetrievalBean(Vector retrievalLevel){
        HsaUtils.getLogger().info("into AbstractResultsContentView.getPopulatedRetrievalBean(Vector retrievalLevel)");

        UserTO user = this.getMainObject().getCurrentUser();
        // Create RetrievalBean 
        return new RetrievalBean(user.getUserName(), "TAR", createRetrievalElement(retrievalLevel));
    }

    /**
     * Creates a RetrievalBean instance to be used in the retrieval
     * process of the given item.
     * 
     * @param retrievalLevel the retrieval levels.
     * @param item the observation to retrieve.
     * @return the RetrievalBean instance prepopulated.
     */
    protected RetrievalBean getPopulatedRetrievalBean(Vector retrievalLevel, ObservationTO item){
        HsaUtils.getLogger().info("into TabularObservationsResultsView.getPopulatedRetrievalBean(Vector retrievalLevel, ObservationTO item))");

        UserTO user = this.getMainObject().getCurrentUser();
        // Create RetrievalBean
        return new RetrievalBean(user.getUserName(), 
                "TAR", 
                createRetrievalElement(retrievalLevel,item));
    }

    /**
     * Creates a HashSet of RetrievalElements
     * @param retrievalLevel
     * @return
     */
    protected HashSet createRetrievalElement( Vector retrievalLevel){
        HashSet retrievalElementSet = new HashSet();


        List<ResultBeanItem> rbItems = this.getSelectItems();
        // Builds one retrieval element per selected row, each keyed by its observation oid. Each
        // row must be an ObservationTO.
        for(Iterator it = rbItems.iterator();it.hasNext();){
            Hashtable observationHashtable = new Hashtable();
            ResultBeanItem rbItem = (ResultBeanItem)it.next();
            // The oid is narrowed to an int before it is stored.
            observationHashtable.put("OBSERVATION.OBSERVATION_OID", new Integer(((ObservationTO)rbItem).getObservationOid().intValue()));
            observationHashtable.put( "RetrievalType", "OBSERVATION");
            // The whole level Vector goes under PRODUCT_LEVEL, so one element can carry several
            // levels.
            observationHashtable.put( "PRODUCT_LEVEL", retrievalLevel );
            RetrievalElement elementRetrieval = new RetrievalElement(observationHashtable);
            retrievalElementSet.add(elementRetrieval);

        }

        return retrievalElementSet;
    }

    protected HashSet createRetrievalElement(Vector retrievalLevel, ObservationTO item){
        HashSet retrievalElementSet = new HashSet();

        Hashtable observationHashtable = new Hashtable();
        // Same element layout as the selected-items version, for one observation.
        observationHashtable.put("OBSERVATION.OBSERVATION_OID", new Integer(item.getObservationOid().intValue()));
        observationHashtable.put( "RetrievalType", "OBSERVATION");
        observationHashtable.put( "PRODUCT_LEVEL", retrievalLevel );
        RetrievalElement elementRetrieval = new RetrievalElement(observationHashtable);
        retrievalElementSet.add(elementRetrieval);

        return retrievalElementSet;
    }


    /**
     * Creates an instance of {@link SwingWorker} to show
     * the postcard view. This task is executed by the thread pool.
     * 
     * @param castedItem the instance of the obsevartion related to the 
     * postcards to show.
     * @return the Swingworker instance.
     */
    private SwingWorker createSwingWorkerAssociatedToShowPostcardView(final ObservationTO castedItem){

        // Gets the results view container
        final ResultsView resultViewContainer = (ResultsView)this.getResultsViewContainer();

        // Creates the task
        return new SwingWorker(resultViewContainer.getResultViewGlobalComponents(), resultViewContainer) {

            private List<String> postcards;

            public void init() {}
            public void finish() {}

            public void work() throws UIArchiveException {

                try {
                    RetrievalBean retrievalBean = RetrievalBeanFactory.createPostcardRetrievalBean(
                            "observation", 
                            castedItem.getObservationOid(), 
                            getMainObject().getCurrentUser().getUserName());

                    // Add more information
                    HashSet hs = retrievalBean.getRetrievalElementSet();
                    Iterator iter = hs.iterator();
                    while(iter.hasNext()){
                        RetrievalElement element = (RetrievalElement) iter.next();
                        // The identifier and instrument name are added to every element of the
                        // postcard request.
                        element.setValue("OBSERVATION.OBSERVATION_ID", castedItem.getObservationId());
                        element.setValue("INSTRUMENT.INSTRUMENT_NAME", castedItem.getInstrumentName());
                    }                   

                    postcards = ActionHandler.doRetrievePostcards(retrievalBean, getMainObject().getCurrentUser());                    

                } catch (Exception e) {
                    AbstractResultContentsView.logger.warn("Problems retrieveing postcard");
                    e.printStackTrace();
                }
            }

            public void update() {

                // An empty or missing list, including one left unset after a failed retrieval,
                // shows "No postcards associated".
                if(Utils.isEmpty(this.postcards)) {
                    ViewUtils.showErrorMessage("No postcards associated", "Empty result", getMainObject().getAssociatedFrame());
                } else {
                    try {
                        // Process the postcards received from the action handler. It shows the postcard view by
                        // using the main controller and the top element collection.                    
                        getMainObject().showPostcardView(this.postcards.get(0), this.postcards, castedItem);                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            public void showError(Exception e) {
                AbstractResultContentsView.logger.error("Getting Postcards", e);
                HsaViewUtils.showError(e, "Getting Postcards", getMainObject().getAssociatedFrame());
            }
        };


    }




    /**
     * Retrieves tha quality control report associated to the current result
     * @param e the action event.
     * @param item the observation item.
     */
    public void doShowQualityControlReport(ActionEvent e, ObservationTO item) {

        // Set the item to get the details
        this.setItem(item);

        // Set the action event
        this.setActionEvent(e);

        // Check if the user is guest, if so, show authentication form
        if(this.getMainObject().getCurrentUser().getUserName() == "guest"){
            this.getMainObject().performLogin(this); // --> Then it is inform using the updated method
            POST_AUTH_STATUS = Constants.ResultsViewStatus.QUALITY_CONTROL_REPORT_VIEW;
            return;
        }

        //WORKER THREAD
        // Creates an instance of swing worker associated to the quality report.
        SwingWorker task = createSwingWorkerAssociatedToSummaryQualityReport(item);

        // "Assign" the task to the thread pool to be executed
        HsaUtils.assignTaskToThreadPool(task, this.getMainObject().getAssociatedFrame(), "Quality Control Report");        


    }








    /**
     * Method to perform the "Save" or "Send" command. This method
     * checks the product association to show the corresponding 
     * popup menu.
     * 
     * @param evt the mouse event.
     * @param inputItem the result bean item associated to this row.
     */
    public void doSaveSendItem(MouseEvent evt, ObservationTO inputItem) {
        // Acts on left-button events whose id passes the mask test against MOUSE_PRESSED (501,
        // 0x1f5).
        if ( (evt.getModifiers() & MouseEvent.BUTTON1_MASK) == MouseEvent.BUTTON1_MASK &&
                (evt.getID() & MouseEvent.MOUSE_PRESSED)==MouseEvent.MOUSE_PRESSED){
            JPopupMenu popupMenu = new JPopupMenu();

            JMenu saveMenuItem = new JMenu("Retrieve Products");
            JMenu sendMenuItem = new JMenu("Send to External Application");
            popupMenu.add(saveMenuItem);
            popupMenu.add(sendMenuItem);

            // This menu is filled from RETRIEVAL_ELEMENTS_COMBO_VALUES_WITH_MULTIPLE, not the list
            // used for selected items.
            for(Iterator it = Arrays.asList(Constants.RETRIEVAL_ELEMENTS_COMBO_VALUES_WITH_MULTIPLE).iterator();it.hasNext();){
                String retrievalLevel = it.next().toString();
                Vector<String> retrievalLevelV = new Vector<String>();
                retrievalLevelV.add(retrievalLevel);

                // Here "Multiple" is offered only under save, through a mouse listener that also
                // carries the row's observation.
                if(retrievalLevel.compareTo("Multiple")==0){
                    // save option
                    JMenuItem menuItemSave = new JMenuItem(retrievalLevel);
                    MouseListener listenerSaveMultiple = (MouseListener) ProxyListener.makeProxy( this, "displayPopupWithMultipleLevels", MouseListener.class, new Object[] {new Integer(evt.getX()), new Integer(evt.getY()), inputItem});
                    menuItemSave.addMouseListener(listenerSaveMultiple);
                    saveMenuItem.add(menuItemSave);
                }
                else{
                    // save option
                    JMenuItem menuItemSave = new JMenuItem(retrievalLevel);
                    // The bound arguments (level vector, item) pick the public three-argument
                    // overload after the event.
                    ActionListener listenerSave = (ActionListener) ProxyListener.makeProxy( this, "doDirectDownloadData", ActionListener.class, new Object [] {retrievalLevelV, inputItem});
                    menuItemSave.addActionListener(listenerSave);
                    saveMenuItem.add(menuItemSave);
                    // send option
                    JMenuItem menuItemSend = new JMenuItem(retrievalLevel);
                    ActionListener listenerSend = (ActionListener) ProxyListener.makeProxy( this, "doSendItemsToExternalApp", ActionListener.class, new Object [] {retrievalLevelV, inputItem});
                    menuItemSend.addActionListener(listenerSend);
                    sendMenuItem.add(menuItemSend);
                }
            }
            popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }

    /**
     * Method that closes the popup menu, used during multiple elements retrieval
     * @param e
     */
    public void doClosePopup(ActionEvent e) {        
        // Clearing the level first means a stale selection cannot be reused once the window is
        // closed.
        retrievalLevel=null;
        popup.hide();
    }

    /**
     * Method that pops up the window used by the user to
     * select the elements to retrieve during the retrieval "multiple" process
     * @param evt
     * @param x
     * @param y
     * @param observationTO
     */
    public void displayPopupWithMultipleLevels(MouseEvent evt, Integer x, Integer y, ObservationTO observationTO) {

        if ( (evt.getModifiers() & MouseEvent.BUTTON1_MASK) == MouseEvent.BUTTON1_MASK &&
                (evt.getID() & MouseEvent.MOUSE_PRESSED)==MouseEvent.MOUSE_PRESSED){
            // An old popup still open is hidden, and dropping the panel forces a fresh one on every
            // call. The null check below is therefore always true here.
            if (multiplePanel != null && multiplePanel.isShowing()) popup.hide();
            multiplePanel = null;

            PopupFactory factory = PopupFactory.getSharedInstance();
            // A new empty Vector is created for each popup, and the checkboxes add and remove
            // levels in this same instance.
            retrievalLevel = new Vector();
            if (multiplePanel == null) {

                multiplePanel = new JPanel();
                // Rows 1 to 7 hold one level line each, row 8 is a 4dlu spacer and row 9 holds the
                // buttons. More than seven levels would reach the button row.
                FormLayout layout = new FormLayout("2dlu, left:pref", "14dlu, 14dlu, 14dlu, 14dlu, 14dlu, 14dlu, 14dlu, 4dlu, 14dlu" );
                multiplePanel.setLayout(layout);
                Color backgroundColor = UIManager.getColor("MenuBar.background");
                Iterator itMultiple = Arrays.asList(Constants.RETRIEVAL_ELEMENTS_COMBO_VALUES).iterator();
                int lineCount = 1;

                while(itMultiple.hasNext()){

                    final String retrievalLevelS = itMultiple.next().toString();
                    // "All" and "Multiple" are menu choices, not levels, so they get no checkbox.
                    if (retrievalLevelS.compareTo("All") != 0 && retrievalLevelS.compareTo("Multiple") != 0){
                        JPanel multiplePanelLine = new JPanel();
                        FormLayout mpllayout = new FormLayout("2dlu, right:pref, 4dlu", "2dlu, 15dlu, 2dlu" );
                        multiplePanelLine.setLayout(mpllayout);

                        Color foregroundColor = Color.WHITE;
                        multiplePanelLine.setBackground(backgroundColor);                        
                        multiplePanelLine.setForeground(foregroundColor);        


                        final JCheckBox checkBox = new JCheckBox(retrievalLevelS);
                        checkBox.setBackground(backgroundColor);
                        checkBox.setForeground(foregroundColor);
                        checkBox.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                if(checkBox.isSelected()){
                                    // The checkbox text is the level string, so add and remove use
                                    // the same key.
                                    addRetrievalLevel(checkBox.getText());
                                }else{
                                    removeRetrievalLevel(checkBox.getText());
                                }
                            }
                        });                        
                        // Add to panel
                        multiplePanelLine.add(checkBox, cc.xy(2, 2));
                        multiplePanel.add(multiplePanelLine, cc.xy(2, lineCount));
                        lineCount++;

                    }

                }

                multiplePanel.setBorder(ViewUtils.createDefaultBorder());
                multiplePanel.setBackground(backgroundColor);

                // Create the FormLayout object
                FormLayout buttonPanelLayout = new FormLayout("20dlu, left:pref, left:pref", "11dlu" );
                // Create the panel object and set the layout
                JPanel buttonPanel = new JPanel(); 
                buttonPanel.setLayout(buttonPanelLayout);
                buttonPanel.add(createPopUpWindowCloseButton(), cc.xy(2, 1));                   
                // The accept button binds the retrievalLevel Vector as it is now. Later checkbox
                // changes mutate that same Vector, so they are seen when it is pressed.
                buttonPanel.add(createPopUpWindowAcceptButton(observationTO), cc.xy(3, 1));
                buttonPanel.setBackground(backgroundColor);

                multiplePanel.add(buttonPanel,cc.xy(2, 9 ));
            }

            // Get Screen Coordinates of the part of this panel in view
            Rectangle visible = this.getVisibleRect();
            Point topLeft = this.getLocationOnScreen();
            topLeft.translate(visible.x, visible.y);
            // Center within the part in view.
            Dimension parentSize = visible.getSize();
            int popupX; 
            // Places the popup's top-left corner at the centre of the part in view. For a width of 800
            // at screen x 100 this gives 500. A zero width falls back to the panel's left edge.
            if (parentSize.width > 0) 
                popupX = (parentSize.width - 0) / 2 + topLeft.x; 
            else 
                popupX = topLeft.x; 

            // Center within container. 
            int popupY; 
            if (parentSize.height > 0) 
                popupY = (parentSize.height - 0) / 2 + topLeft.y; 
            else 
                popupY = topLeft.y; 

            popup = factory.getPopup(this, multiplePanel, popupX, popupY);
            popup.show();
        }

    }



    /**
     * Sends the given observation to external application.
     *
     * @param observationOid the observation oid.
     * @param retrievalLevel the product level to send.
     */
    public void sendToExternalApp(String observationOid, String retrievalLevel){

        // Check if the user is guest, if so, show authentication form
        if(this.getMainObject().getCurrentUser().getUserName() == "guest"){
            this.getMainObject().performLogin(this);    // This method will inform to this panel when the authentication is done.
            POST_AUTH_STATUS = Constants.ResultsViewStatus.SEND_ITEM_TO_EXTERNAL_APP;
            return;
        }

        // Create an instance of swing worker for this specific task
        SwingWorker task = createSwingWorkerAssociatedToSendToExternalApp(observationOid, retrievalLevel);

        // "Assign" the task to the thread pool to be executed
        HsaUtils.assignTaskToThreadPool(task, this.getMainObject().getAssociatedFrame(), "Send Observation to External Application");

    }




    /**
     * Performs the command to send an observation to external
     * application.
     * 
     * @param e the action event (double click or mouse click).
     * @param retrievalLevel the retrieval levels.
     * @param rbItem the observation to send.
     */
    public void doSendItemsToExternalApp(ActionEvent e, Vector retrievalLevel,ObservationTO rbItem){
        try{
            HsaUtils.getLogger().info("Into AbstractResultContent.doSendItemsToExternalApp ");
            // Level and row are stored before sending so that a guest can resume in postAuthentication.
            this.setRetrievalLevel(retrievalLevel);
            this.setCurrentResultBeanItem(rbItem);
            doSendItemsToExternalApp(retrievalLevel, rbItem);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

    }

    private void doSendItemsToExternalApp(Vector retrievalLevel,ObservationTO rbItem){
        HsaUtils.getLogger().info("doSendItemsToExternalApp(Vector retrievalLevel) ");

        String obsOid = rbItem.getObservationOid().toString(); 

        // Only the first level in the vector is sent.
        this.sendToExternalApp(obsOid,retrievalLevel.get(0).toString());
    }



    /**
     * Performs the command to send the selected observations to external
     * application.
     * 
     * @param e the action event (double click or mouse click).
     * @param retrievalLevel the retrieval levels.
     */
    public void doSendItemsToExternalApp(ActionEvent e, Vector retrievalLevel){
        try{
            HsaUtils.getLogger().info("Into AbstractResultContentsView.doSendItemsToExternalApp ");
            this.setRetrievalLevel(retrievalLevel);
            this.setCurrentResultBeanItem(null);
            doSendItemsToExternalApp(retrievalLevel);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Starts one send task per selected item, each with the first stored level.
     */
    private void doSendItemsToExternalApp(Vector retrievalLevel){
        HsaUtils.getLogger().info("doSendItemsToExternalApp(Vector retrievalLevel) ");

        List<ResultBeanItem> rbItems = this.getSelectItems();
        for(Iterator it = rbItems.iterator();it.hasNext();){


            ResultBeanItem rbItem = (ResultBeanItem)it.next();


            // Every selected item must be an ObservationTO, and its oid is sent as a string.
            String obsOid = ((ObservationTO)rbItem).getObservationOid().toString(); 

            this.sendToExternalApp(obsOid,retrievalLevel.get(0).toString());

        }

    }





    /**
     * Launch the observation/detail page.
     * 
     * @param observation
     */
    public void getObservationDetails(ObservationTO observation) {

        //WORKER THREAD
        // Creates an instance of swing worker associated to get details.
        SwingWorker task = createSwingWorkerAssociatedToGetDetails(observation);

        // "Assign" the task to the thread pool to be executed
        HsaUtils.assignTaskToThreadPool(task, this.getMainObject().getAssociatedFrame(), "Get Product Details");
    }


    private SwingWorker createSwingWorkerAssociatedToDownloadData(final RetrievalBean retrievalBean){

        // Gets the results view container
        final ResultsView resultViewContainer = (ResultsView)this.getResultsViewContainer();

        // Creates the task
        return new SwingWorker(this.getMainObject().getGlobalComponents(), resultViewContainer) {


            private String urlData = null;

            public void work() throws Exception {
                try
                {

                    HsaUtils.getLogger().info("Direct Download");

                    retrieveResultBean = ActionHandler.doRetrieveData(retrievalBean, getMainObject().getCurrentUser(), true);

                    // The data location is kept as a string for update, which parses it back into
                    // a URL.
                    urlData=retrieveResultBean.getDataLocation().toString();

                }catch(Exception e){
                    // On failure urlData stays null, and update then saves nothing.
                    showError(e);
                }

            }

            public void update() {
                if (urlData == null) return;
                boolean isURLPublic = false; //false is no public
                // URLs containing "_public/" or "/pub/" are treated as public, and no user is
                // passed to the file chooser for them.
                if (urlData.indexOf("_public/") != -1 || urlData.indexOf("/pub/") != -1){
                    isURLPublic = true;
                }

                try
                {

                    URL data=new URL(urlData);

                    // The chooser proposes the URL's file name inside the user's home directory.
                    File defaultSelectedFile = new File(System.getProperty("user.home")+File.separator+HsaUtils.getFileName(data));
                    HsaUtils.showFileChooser(data, (isURLPublic ? null : getMainObject().getCurrentUser()), defaultSelectedFile, getMainObject().getAssociatedFrame(),retrieveResultBean );

                }catch(MalformedURLException e){
                    HsaViewUtils.deactivateStatusBar(getMainObject());
                    // The status bar is switched off before the exception leaves update.
                    throw new UIArchiveRuntimeException(e, "invalid.url");
                }
            }


            public void showError(Exception e) {
                HsaViewUtils.showError(e, "Data Retrieval", getMainObject().getAssociatedFrame());
                HsaViewUtils.deactivateStatusBar(getMainObject());
            }
        };
    }

    private SwingWorker createSwingWorkerAssociatedToGetDetails(ObservationTO resultbeanitem){
        // Gets the results view container
        final ResultsView resultViewContainer = (ResultsView)this.getResultsViewContainer();

        // Creates the task
        return new SwingWorker(this.getMainObject().getGlobalComponents(), resultViewContainer) {


            private Object[] results;

            public void work() throws Exception {
                try {                    

                    // Gets the details of the observation
                    UserTO currentUser = getMainObject().getCurrentUser();                    
                    this.results = ActionHandler.doGetObservationsDetails(resultbeanitem, currentUser);

                } catch (Exception e) {
                    // On failure only the stack trace is printed, and update then handles the
                    // missing results.
                    e.printStackTrace();

                }
            }

            public void update() {
                String userName= "";
                String password = "";

                try {

                    // results[0] is a ResultBean whose first item is the observation, and
                    // results[1] is the list of location strings.
                    ObservationTO observation = (ObservationTO)(((ResultBean)this.results[0]).getResultBeanItems().get(0));
                    List urlLocation=(List)this.results[1];
                    Iterator it=urlLocation.iterator();                          
                    // Credentials are overwritten on each pass, so the last location in the list
                    // decides them. Public locations use "anonymous" with an empty password.
                    while (it.hasNext()){
                        String s=(String) it.next();
                        if ((s.contains("_public/") ) || (s.contains("/pub/"))){
                            userName = "anonymous";
                            password= "";
                        }
                        else{
                            userName = getMainObject().getCurrentUser().getUserName();
                            password= getMainObject().getCurrentUser().getPassword();
                        }
                    }
                    // Nothing is shown when no details view exists.
                    if (getMainObject().getResultDetailsView()!=null){
                        getMainObject().getResultDetailsView().updatePanel(observation, (List)this.results[1], userName, password);
                        getMainObject().showResultsDetailsView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showError(e);
                    HsaViewUtils.deactivateStatusBar(getMainObject());
                }
            }

            /**
             * Show and error.
             * 
             * @param e the exception associated to the error.
             */
            public void showError(Exception e) {
                HsaViewUtils.showError(new Exception("Problems retrieving postcards"), "Getting Observation Details", getMainObject().getAssociatedFrame());
                HsaViewUtils.deactivateStatusBar(getMainObject());
            }
        };

    }


    /** Gets the quality control report summary
     * 
     * @param resultbeanitem The Observation item
     */
    private SwingWorker createSwingWorkerAssociatedToSummaryQualityReport(ObservationTO resultbeanitem) {

        // Gets the results view container
        final ResultsView resultViewContainer = (ResultsView)this.getResultsViewContainer();

        // Creates the task
        return new SwingWorker(this.getMainObject().getGlobalComponents(), resultViewContainer) {

            private Object results;

            public void work() throws Exception {
                try {                    
                    // Gets the quality report
                    this.results = ActionHandler.doGetObservationsQualityReport(resultbeanitem,getMainObject().getCurrentUser());

                } catch (Exception e) {
                    // On failure the results stay null, and update then reports the generic error.
                    showError(e);
                }
            }

            public void update() {

                try{
                    // Any failure to cast or display ends in the generic report error. The status
                    // bar is deactivated on every path.
                    QControlReportTO qcreport = (QControlReportTO)this.results;
                    try {
                        if (getMainObject().getQualityControlReportView()!=null){
                            getMainObject().getQualityControlReportView().updatePanel(qcreport);
                            getMainObject().showQualityResportSummmaryView();                                
                        }


                    }catch (Exception e){
                        e.printStackTrace();
                        HsaViewUtils.deactivateStatusBar(getMainObject());
                    }

                    HsaViewUtils.deactivateStatusBar(getMainObject());

                }
                catch(Exception e){
                    HsaViewUtils.showError(new Exception("Quality report retrieval error. Please contact with System Administrator"), "Quality Report Error", getMainObject().getAssociatedFrame());
                    HsaViewUtils.deactivateStatusBar(getMainObject());
                }
            }

            /**
             * Show and error.
             * 
             * @param e the exception associated to the error.
             */
            public void showError(Exception e){
                HsaViewUtils.showError(new Exception("Quality report cannot be retrieved for this observation"), "Quality Report Error", getMainObject().getAssociatedFrame());
                HsaViewUtils.deactivateStatusBar(getMainObject());
            }

        };


    }


    private SwingWorker createSwingWorkerAssociatedToSendToExternalApp(final String observationOid, final String productLevel){

        // Gets the results view container
        final ResultsView resultViewContainer = (ResultsView)this.getResultsViewContainer();

        // Creates the task
        return new SwingWorker(this.getMainObject().getGlobalComponents(), resultViewContainer) {


            private String urlData = null;

            public void work() throws Exception {

                try{
                    HsaUtils.getLogger().info("Into createSwingWorkerAssociatedToSendToExternalApp ");
                    urlData = ActionHandler.doSendToExternalApplication(observationOid,getMainObject().getCurrentUser(),productLevel);
                }
                catch(Exception e){
                    // On failure urlData stays null, and update then sends nothing.
                    HsaViewUtils.deactivateStatusBar(getMainObject());
                    showError(e);
                }
            }

            public void update() {
                if (urlData == null) return;
                try {
                    // Sends the VOTable at urlData to the external application with the SAMP
                    // "table.load.votable" message.
                    HsaRequestoAIO votableListener = new HsaRequestoAIO("table.load.votable", getMainObject().getInterop(), getMainObject(), urlData);
                    votableListener.sendVOTable(urlData);
                    JOptionPane.showMessageDialog(null, "VOTable sent succesfully to external application");
                    HsaViewUtils.deactivateStatusBar(getMainObject());
                } catch (SampException se) {
                    se.printStackTrace();
                    // On a SAMP failure no dialog appears; only the status bar is reset.
                    HsaViewUtils.deactivateStatusBar(getMainObject());
                }

            }

            public void showError(Exception e){
                HsaViewUtils.showError(new Exception("Problems sending votable, please contact "), "Send To error", getMainObject().getAssociatedFrame());
                HsaViewUtils.deactivateStatusBar(getMainObject());

            }

        };


    }



    /**
     * @see esac.archive.absi.interfaces.cl.uiskeleton.view.components.AuthenticatedComponent#postAuthentication()
     */
    public void postAuthentication() {

        // Dispatches on the status stored by whichever guest branch called performLogin. Each
        // branch also stored the inputs replayed here.
        if(POST_AUTH_STATUS.equals(Constants.ResultsViewStatus.ADD_ALL_ITEMS_TO_SHOPPING_LIST)){
            // Add all results to shopping list
            this.addItemsToShopping();
        }else if(POST_AUTH_STATUS.equals(Constants.ResultsViewStatus.ADD_ITEM_TO_SHOPPING_LIST)){
            // Add a single item to shopping list
            this.addtoShopping();
        }else if(POST_AUTH_STATUS.equals(Constants.ResultsViewStatus.DIRECT_DOWNLOAD)){
            // Performs a direct download: the row chosen, or else the stored bean of the selected rows.
            if(this.getCurrentResultBeanItem() != null) this.doDirectDownloadData(this.getRetrievalLevel(), (ObservationTO)this.getCurrentResultBeanItem());
            else this.doDirectDownloadData(this.getRetrievalBean());
        }else if (POST_AUTH_STATUS.equals(Constants.ResultsViewStatus.QUALITY_CONTROL_REPORT_VIEW)){
            // Quality Report vew from a single item (Observation level)
            this.doShowQualityControlReport(this.getActionEvent(), this.getItem());
        }else if(POST_AUTH_STATUS.equals(Constants.ResultsViewStatus.RESULT_DETAILS_VIEW)){
            //get details observation
            this.getDetails(this.getActionEvent(), this.getItem());

        }else if(POST_AUTH_STATUS.equals(Constants.ResultsViewStatus.SEND_ITEM_TO_EXTERNAL_APP)){
            //send items to external application: the row chosen, or else the selected rows
            if(this.getCurrentResultBeanItem() != null) this.doSendItemsToExternalApp(this.getRetrievalLevel(), (ObservationTO)this.getCurrentResultBeanItem());
            else this.doSendItemsToExternalApp(this.getRetrievalLevel());
        }
        else{
            // Warning
            AbstractResultContentsView.logger.warn("[postAuthentication] Unkonwn panel status: " + POST_AUTH_STATUS);
        }
    }

    /**
     * @see esac.archive.absi.interfaces.cl.uiskeleton.view.components.AuthenticatedComponent#resetAuthentication()
     */
    public void resetAuthentication() {
        // Clears the pending action, so postAuthentication has no status to replay.
        POST_AUTH_STATUS = null;
    }

}
