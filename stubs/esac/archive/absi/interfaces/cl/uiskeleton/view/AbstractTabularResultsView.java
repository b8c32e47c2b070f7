// Stand-in for the archive framework's uiskeleton.view: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.IUIArchive;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.AuthenticatedComponent;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observer;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ComponentFactory;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ViewUtils;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A result list drawn as rows of Swing components, all rows sharing one column layout: a title
 * row, then per result item a row of values (row 2 of the item panel) and a hidden overview panel
 * named "subPanel" (row 3) that show/hide buttons toggle.
 * <p>
 * The column layout is {@link #getColumnsLayout()} with the token {@code __DATA_COLUMNS__}
 * replaced by {@link #getDataColumnsLayout()}; data column j (and title j) sits at layout column
 * {@code firstColumnData + 2 * j}. The whole table is built by the constructor.
 */
public abstract class AbstractTabularResultsView extends JPanel implements AuthenticatedComponent {

    private static final long serialVersionUID = 1L;

    /** Placeholder of the data columns in {@link #getColumnsLayout()}. */
    private static final String DATA_COLUMNS_TOKEN = "__DATA_COLUMNS__";

    /** Name of the hidden overview panel of each row. */
    private static final String SUB_PANEL_NAME = "subPanel";

    /** Shared constraints object for the subclasses' layout calls. */
    protected CellConstraints cc = new CellConstraints();

    /** Layout column of the first data column (1-based). */
    protected int firstColumnData;

    private IUIArchive mainObject;

    private ResultBean results;

    private ResultBean currentResultBean;

    private ResultBeanItem currentResultBeanItem;

    /** Column title to Attribute, in column order. */
    private Map titleMap;

    /** The full column specification of every row. */
    private String columnsLayout;

    /** One panel per result item, in result order. */
    private final List<JPanel> itemPanels = new ArrayList<JPanel>();

    /** Button showing or hiding every overview panel, once created. */
    private JButton globalShowHideButton;

    /**
     * Builds the whole table: titles ({@link #createTitleMap()}, {@link #createTitleTable()}),
     * then one row per item ({@link #getSchematicData(ResultBeanItem)},
     * {@link #fillSchematicData(JPanel, ResultBeanItem, int, List)},
     * {@link #createOverviewDataPanel(JPanel, ResultBeanItem, int)}).
     *
     * @param mainObject          the application controller
     * @param results             the items to list
     * @param resultViewContainer the view containing this table, may be null (not used here)
     * @param orderByList         the order of the results, may be null (not used here)
     */
    public AbstractTabularResultsView(IUIArchive mainObject, ResultBean results, Observer resultViewContainer,
            List orderByList) {
        this.mainObject = mainObject;
        this.results = results;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        createTitleMap();
        String columns = getColumnsLayout();
        int token = columns.indexOf(DATA_COLUMNS_TOKEN);
        firstColumnData = 1 + countColumnSpecs(columns.substring(0, token));
        columnsLayout = columns.replace(DATA_COLUMNS_TOKEN, getDataColumnsLayout());

        add(alignLeft(createTitleTable()));
        List<ResultBeanItem> items = results.getResultBeanItems();
        for (int i = 0; i < items.size(); i++) {
            ResultBeanItem item = items.get(i);
            JPanel itemPanel = new JPanel(new FormLayout(columnsLayout, "2dlu, pref, pref"));
            itemPanel.setBackground(ViewUtils.getColorBackgroundItemPanel(i));
            fillSchematicData(itemPanel, item, i, getSchematicData(item));
            createOverviewDataPanel(itemPanel, item, i);
            itemPanels.add(itemPanel);
            add(alignLeft(itemPanel));
        }
    }

    /**
     * @return the number of comma-separated column specifications in text
     */
    private static int countColumnSpecs(String text) {
        int count = 0;
        for (String spec : text.split(",")) {
            if (spec.trim().length() > 0) {
                count++;
            }
        }
        return count;
    }

    private static JComponent alignLeft(JComponent component) {
        component.setAlignmentX(Component.LEFT_ALIGNMENT);
        return component;
    }

    /**
     * Builds the title row: title j at column {@code firstColumnData + 2 * j}, row 1. Subclasses
     * add their own header widgets to the returned panel.
     *
     * @return the title panel
     */
    protected JPanel createTitleTable() {
        JPanel titlePanel = new JPanel(new FormLayout(columnsLayout, "pref"));
        titlePanel.setBackground(UIManager.getColor("TableHeader.background"));
        int j = 0;
        for (Object title : titleMap.keySet()) {
            titlePanel.add(ComponentFactory.createColouredBoldLabelL(String.valueOf(title), null),
                    cc.xy(firstColumnData + 2 * j, 1));
            j++;
        }
        return titlePanel;
    }

    /**
     * Puts value j of schematicData at column {@code firstColumnData + 2 * j}, row 2.
     *
     * @param itemPanel     the row panel
     * @param item          the item of the row
     * @param index         the row index
     * @param schematicData the values of the row
     */
    protected void fillSchematicData(JPanel itemPanel, ResultBeanItem item, int index, List schematicData) {
        for (int j = 0; j < schematicData.size(); j++) {
            itemPanel.add(ComponentFactory.createLabel(String.valueOf(schematicData.get(j))),
                    cc.xy(firstColumnData + 2 * j, 2));
        }
    }

    /**
     * Adds the hidden overview panel of a row (row 3, named "subPanel"). Adds nothing by default.
     *
     * @param itemPanel the row panel
     * @param item      the item of the row
     * @param index     the row index
     */
    public void createOverviewDataPanel(JPanel itemPanel, ResultBeanItem item, int index) {
    }

    /**
     * @param index row index
     * @return a listener showing or hiding the overview panel of that row
     */
    public ActionListener createShowHideListener(final int index) {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Component subPanel = findSubPanel(itemPanels.get(index));
                if (subPanel != null) {
                    setSubPanelVisible(itemPanels.get(index), subPanel, !subPanel.isVisible());
                }
            }
        };
    }

    /**
     * @param listener what the button does
     * @return a small "+" button
     */
    public JButton createShowSubPanelButton(ActionListener listener) {
        JButton button = new JButton("+");
        button.setToolTipText("Show/hide more details");
        button.setMargin(new Insets(0, 2, 0, 2));
        button.setFocusPainted(false);
        button.addActionListener(listener);
        return button;
    }

    /**
     * Creates the button that shows every overview panel when one is hidden, and hides them all
     * otherwise.
     */
    public void setGlobalShowHideButton() {
        globalShowHideButton = createShowSubPanelButton(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean show = false;
                for (JPanel itemPanel : itemPanels) {
                    Component subPanel = findSubPanel(itemPanel);
                    show |= subPanel != null && !subPanel.isVisible();
                }
                for (JPanel itemPanel : itemPanels) {
                    Component subPanel = findSubPanel(itemPanel);
                    if (subPanel != null) {
                        setSubPanelVisible(itemPanel, subPanel, show);
                    }
                }
            }
        });
        globalShowHideButton.setToolTipText("Show/hide the details of every row");
    }

    /**
     * @return the button made by {@link #setGlobalShowHideButton()}, null before
     */
    public JComponent getGlobalShowHideButton() {
        return globalShowHideButton;
    }

    private static Component findSubPanel(JPanel itemPanel) {
        for (Component child : itemPanel.getComponents()) {
            if (SUB_PANEL_NAME.equals(child.getName())) {
                return child;
            }
        }
        return null;
    }

    private void setSubPanelVisible(JPanel itemPanel, Component subPanel, boolean visible) {
        subPanel.setVisible(visible);
        itemPanel.revalidate();
        revalidate();
        repaint();
    }

    /**
     * @return the application controller
     */
    public IUIArchive getMainObject() {
        return mainObject;
    }

    /**
     * @return the listed results
     */
    public ResultBean getResults() {
        return results;
    }

    /**
     * @param resultBean the result bean an action applies to
     */
    public void setCurrentResultBean(ResultBean resultBean) {
        this.currentResultBean = resultBean;
    }

    /**
     * @return the item an action applies to
     */
    public ResultBeanItem getCurrentResultBeanItem() {
        return currentResultBeanItem;
    }

    /**
     * @param item the item an action applies to
     */
    public void setCurrentResultBeanItem(ResultBeanItem item) {
        this.currentResultBeanItem = item;
    }

    /**
     * @return column title to Attribute, in column order
     */
    public Map getTitleMap() {
        return titleMap;
    }

    /**
     * @param titleMap column title to Attribute, in column order (use a LinkedHashMap)
     */
    public void setTitleMap(Map titleMap) {
        this.titleMap = titleMap;
    }

    /**
     * Fills the title map with {@link #setTitleMap(Map)}.
     */
    public abstract void createTitleMap();

    /**
     * @return the column specification of the rows, containing the token __DATA_COLUMNS__
     */
    public abstract String getColumnsLayout();

    /**
     * @return the column specification of the data columns (value and gap per title)
     */
    public abstract String getDataColumnsLayout();

    /**
     * @param item a result item
     * @return the values shown in the data columns for that item, in title order
     */
    public abstract List getSchematicData(ResultBeanItem item);
}
