package esac.archive.hsa.cl.ui.view.panel;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.IUIArchive;
import esac.archive.absi.interfaces.cl.uiskeleton.view.AbstractView;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.hsa.cl.ui.helper.Constants;
import esac.archive.hsa.cl.ui.helper.HsaUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shopping basket view: keeps the items the user collected, grouped by item type, and shows
 * for each type an overview (left) and the items panel (right), both built by the subclass.
 * The buttons at the bottom submit the request, empty the basket and close the view.
 */
public abstract class AbstractShoppingBasketView extends AbstractView {

    private static final long serialVersionUID = 4265518019453418310L;

    private static final CellConstraints cc = new CellConstraints();

    /** Items kept in the basket: item type -> result bean holding the items of that type. */
    private Map<String, ResultBean> shoppingItems;

    /** Types whose items changed without their panels being rebuilt. */
    private Set<String> staleTypes;

    /** Panels shown per type (built in updateShoppingPanels). */
    private Map<String, Component> itemsPanels;
    private Map<String, Component> overviewPanels;

    // The fields below are assigned by initViewComponent, which runs inside the super
    // constructor, so they must not have initialisers.
    private JPanel itemsContainer;
    private JPanel overviewContainer;
    private JScrollPane overviewScroll;
    private JLabel emptyLabel;
    private JButton submitButton;
    private JButton removeAllButton;

    /**
     * Creates the shopping basket view and registers the main object as its observer, so that
     * {@link #doExit()} closes it.
     *
     * @param mainObject the main controller of the application
     */
    public AbstractShoppingBasketView(IUIArchive mainObject) {
        super(mainObject, Constants.SHOPPING_BASKET_VIEW);
        shoppingItems = new LinkedHashMap<String, ResultBean>();
        staleTypes = new HashSet<String>();
        itemsPanels = new LinkedHashMap<String, Component>();
        overviewPanels = new LinkedHashMap<String, Component>();
        attach(getMainObject());
    }

    /**
     * Builds the view: overview column, items area and the button bar.
     *
     * @return the view component
     */
    public Component initViewComponent() {
        JPanel mainPanel = new JPanel(new FormLayout("4dlu, pref, 4dlu, fill:0:grow, 4dlu",
                "4dlu, fill:0:grow, 4dlu, pref, 4dlu"));

        overviewContainer = new JPanel();
        overviewContainer.setLayout(new BoxLayout(overviewContainer, BoxLayout.Y_AXIS));
        JPanel overviewHolder = new JPanel(new BorderLayout());
        overviewHolder.add(overviewContainer, BorderLayout.NORTH);
        overviewScroll = new JScrollPane(overviewHolder);
        overviewScroll.setBorder(BorderFactory.createTitledBorder(
                Constants.SHOPPING_BASKET_OVERVIEW_VIEW));

        itemsContainer = new JPanel();
        itemsContainer.setLayout(new BoxLayout(itemsContainer, BoxLayout.Y_AXIS));
        emptyLabel = new JLabel(Constants.NONE_ITEMS_IN_SHOPPING_CART_MSG);
        itemsContainer.add(emptyLabel);
        JPanel itemsHolder = new JPanel(new BorderLayout());
        itemsHolder.add(itemsContainer, BorderLayout.NORTH);

        mainPanel.add(overviewScroll, cc.xy(2, 2));
        mainPanel.add(new JScrollPane(itemsHolder), cc.xy(4, 2));
        mainPanel.add(createButtonsPanel(), cc.xyw(2, 4, 3));
        updateButtons();
        return mainPanel;
    }

    /**
     * Creates the bar with the Submit Request, Remove All and Close buttons.
     */
    private JPanel createButtonsPanel() {
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        submitButton = new JButton(Constants.CHECK_OUT_SHOPPING_BASKET_BUTTON,
                HsaUtils.readImageIcon("accept.png"));
        submitButton.setToolTipText(Constants.CHECK_OUT_SHOPPING_BASKET_BUTTON_TOOLTIP);
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doShoppingCheckOut();
            }
        });

        removeAllButton = new JButton(Constants.REMOVE_ALL_BUTTON, HsaUtils.readImageIcon("trash.png"));
        removeAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doRemoveAll();
            }
        });

        JButton closeButton = new JButton(Constants.CLOSE_BUTTON, HsaUtils.readImageIcon("stop.png"));
        closeButton.setToolTipText(Constants.EXIT_SHOPPING_BASKET_BUTTON_TOOLTIP);
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doExit();
            }
        });

        buttons.add(submitButton);
        buttons.add(removeAllButton);
        buttons.add(closeButton);
        return buttons;
    }

    /**
     * Adds an item to the basket under the given type; an item already there is not added again.
     *
     * @param item the item to add
     * @param type the item type (group) it belongs to
     * @param showUpdatedPanel true to rebuild the panels of that type now
     */
    public void addShoppingItem(ResultBeanItem item, String type, boolean showUpdatedPanel) {
        ResultBean bean = shoppingItems.get(type);
        if (bean == null) {
            bean = new ResultBean();
            shoppingItems.put(type, bean);
        }
        if (bean.getResultBeanItems().contains(item)) {
            HsaUtils.getLogger().debug("Item already in the shopping basket: " + item);
        } else {
            bean.addItem(item);
        }
        refresh(type, showUpdatedPanel);
    }

    /**
     * Removes an item from the basket.
     *
     * @param item the item to remove
     * @param type the item type (group) it belongs to
     * @param showUpdatedPanel true to rebuild the panels of that type now
     */
    public void removeShoppingItem(ResultBeanItem item, String type, boolean showUpdatedPanel) {
        ResultBean bean = shoppingItems.get(type);
        if (bean == null || !bean.getResultBeanItems().contains(item)) {
            return;
        }
        ResultBean remaining = new ResultBean();
        for (ResultBeanItem kept : bean.getResultBeanItems()) {
            if (!kept.equals(item)) {
                remaining.addItem(kept);
            }
        }
        shoppingItems.put(type, remaining);
        refresh(type, showUpdatedPanel);
    }

    /**
     * Rebuilds the panels of a type now, or marks them to be rebuilt later.
     */
    private void refresh(String type, boolean now) {
        if (now) {
            updateShoppingPanels(type);
        } else {
            staleTypes.add(type);
        }
    }

    /**
     * Rebuilds the items panel and the overview panel of a type from its current items; a type
     * without items loses its panels.
     *
     * @param type the item type to show
     */
    public void updateShoppingPanels(String type) {
        staleTypes.remove(type);
        removePanel(itemsContainer, itemsPanels.remove(type));
        removePanel(overviewContainer, overviewPanels.remove(type));

        ResultBean bean = shoppingItems.get(type);
        if (bean != null && bean.size() > 0) {
            JPanel items = createItemsPanel(bean);
            itemsPanels.put(type, items);
            itemsContainer.add(items);

            JPanel overview = new JPanel(new BorderLayout());
            overview.add(new JLabel(MessageFormat.format(Constants.SHOPPING_SUMMARY_MSG,
                    bean.size(), type)), BorderLayout.NORTH);
            overview.add(createItemsOverviewPanel(bean), BorderLayout.CENTER);
            overviewPanels.put(type, overview);
            overviewContainer.add(overview);
        }
        emptyLabel.setVisible(isShoppingBasketEmpty());
        updateButtons();
        revalidate();
        repaint();
    }

    private static void removePanel(JPanel container, Component panel) {
        if (panel != null) {
            container.remove(panel);
        }
    }

    /**
     * Submit Request and Remove All are usable only while the basket holds items.
     */
    private void updateButtons() {
        boolean empty = isShoppingBasketEmpty();
        submitButton.setEnabled(!empty);
        removeAllButton.setEnabled(!empty);
    }

    /**
     * @return true when no item is in the basket
     */
    public boolean isShoppingBasketEmpty() {
        // null while the super constructor builds the view
        if (shoppingItems == null) {
            return true;
        }
        for (ResultBean bean : shoppingItems.values()) {
            if (bean.size() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Brings the overview up to date (types changed without a refresh are rebuilt), scrolls it
     * to the top and gives the view the focus.
     */
    public void showShoppingBasketOverview() {
        for (String type : staleTypes.toArray(new String[0])) {
            updateShoppingPanels(type);
        }
        overviewScroll.getViewport().setViewPosition(new Point(0, 0));
        restoreFocus();
    }

    /**
     * Empties the basket and refreshes the view. Subclasses may ask for confirmation first.
     */
    public void doRemoveAll() {
        List<String> types = new ArrayList<String>(shoppingItems.keySet());
        shoppingItems.clear();
        for (String type : types) {
            updateShoppingPanels(type);
        }
        HsaUtils.getLogger().info("Shopping basket emptied");
    }

    /**
     * Leaves the basket: notifies the observers (the main object closes the view).
     */
    public void doExit() {
        doNotify();
    }

    /**
     * Creates the panel showing and handling the items of one type.
     *
     * @param resultBean the items (at least one)
     * @return the items panel
     */
    public abstract JPanel createItemsPanel(ResultBean resultBean);

    /**
     * Creates the compact overview of the items of one type.
     *
     * @param resultBean the items (at least one)
     * @return the overview panel
     */
    public abstract JPanel createItemsOverviewPanel(ResultBean resultBean);

    /**
     * Submits the request for the items selected in the basket.
     */
    public abstract void doShoppingCheckOut();

    /**
     * Refreshes the whole view from the basket contents.
     */
    public abstract void updateShoppingView();
}
