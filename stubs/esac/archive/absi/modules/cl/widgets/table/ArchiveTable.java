// Stand-in for the archive framework's esac.archive.absi.modules.cl.widgets.table: a small working replacement written from its callers.
package esac.archive.absi.modules.cl.widgets.table;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import esac.archive.absi.modules.common.querybean.OrderBy;
import esac.archive.absi.modules.common.querybean.ScalarItem;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Table laid out as a grid of live components: a header row (titles, or header widgets such as
 * buttons), then per result row a selection check box, its cells (components are shown as they
 * are, other values as text) and below it the row's overview panel, hidden until
 * {@link #doShowAllOverviewPanels()}.
 * <p>
 * Clicking the title of a column with a sort key orders by it (ascending, or the reverse when it
 * is already the order): the table then marks its order as changed and notifies its observers,
 * itself being the observable.
 */
public class ArchiveTable extends Observable implements Tabular {

    /** Key of {@link #updateTableState}: the rows to select, a Collection of Integer. */
    public static final String SELECTED_ROWS = "selectedRows";

    /** Column of the selection check boxes in the grid. */
    private static final int CHECK_COLUMN = 2;

    /** Outer panel; its cell (1,1) is free for a header component. */
    private final JPanel component;

    /** Column descriptions. */
    private final List<TableHeaderModel> headers;

    /** Selection check box of each row. */
    private final List<JCheckBox> rowChecks = new ArrayList<JCheckBox>();

    /** Overview panel of each row; entries may be null. */
    private final List<Component> overviewPanels = new ArrayList<Component>();

    /** Current order. */
    private List<OrderBy> orderBy;

    /** True while observers are told of an order change. */
    private boolean orderByChanged;

    /**
     * Builds the table.
     *
     * @param headers column descriptions, in order
     * @param rows one list of cell values per row, matching the headers by position; null for
     *            no rows
     * @param observer told of order changes; may be null
     * @param orderBy the current order; may be null
     * @param overviewPanels overview panel of each row (entries may be null); may be null
     */
    public ArchiveTable(List<TableHeaderModel> headers, List<List<Object>> rows, Observer observer,
            List<OrderBy> orderBy, List<Component> overviewPanels) {
        this.headers = headers;
        this.orderBy = orderBy;
        if (observer != null) {
            addObserver(observer);
        }
        int rowCount = rows == null ? 0 : rows.size();

        StringBuilder columns = new StringBuilder("2dlu, pref");
        for (TableHeaderModel header : headers) {
            columns.append(", 4dlu, ");
            columns.append(header.getWidth() == null ? "pref"
                    : "max(" + header.getWidth() + "dlu;pref)");
        }
        columns.append(", 0px:grow");
        StringBuilder rowSpecs = new StringBuilder("center:pref, 2dlu, pref");
        for (int i = 0; i < rowCount; i++) {
            rowSpecs.append(", 3dlu, center:pref, pref");
        }
        JPanel grid = new JPanel(new FormLayout(columns.toString(), rowSpecs.toString()));
        CellConstraints cc = new CellConstraints();
        int lastColumn = dataColumn(headers.size() - 1);

        for (int j = 0; j < headers.size(); j++) {
            grid.add(createHeaderCell(headers.get(j)), cc.xy(dataColumn(j), 1, "left, center"));
        }
        grid.add(new JSeparator(), cc.xyw(1, 3, lastColumn + 1));

        for (int i = 0; i < rowCount; i++) {
            int gridRow = 5 + 3 * i;
            JCheckBox check = new JCheckBox();
            check.setOpaque(false);
            check.setToolTipText("Select this row");
            rowChecks.add(check);
            grid.add(check, cc.xy(CHECK_COLUMN, gridRow));
            List<Object> values = rows.get(i);
            for (int j = 0; j < values.size() && j < headers.size(); j++) {
                grid.add(createCell(values.get(j)), cc.xy(dataColumn(j), gridRow, "left, center"));
            }
            Component overview = overviewPanels != null && i < overviewPanels.size()
                    ? overviewPanels.get(i) : null;
            this.overviewPanels.add(overview);
            if (overview != null) {
                grid.add(overview, cc.xyw(CHECK_COLUMN, gridRow + 1, lastColumn - 1));
            }
        }

        component = new JPanel(new FormLayout("fill:pref:grow", "pref, fill:pref:grow"));
        component.add(grid, cc.xy(1, 2));
    }

    /**
     * @param index column index among the headers
     * @return the grid column of that header
     */
    private static int dataColumn(int index) {
        return CHECK_COLUMN + 2 * (index + 1);
    }

    /**
     * @param header column description
     * @return its widget, or its title (clickable when the column has a sort key)
     */
    private Component createHeaderCell(final TableHeaderModel header) {
        JComponent widget = header.getHeaderComponent();
        if (widget != null) {
            if (widget.getToolTipText() == null) {
                widget.setToolTipText(header.getTitle());
            }
            return widget;
        }
        final ScalarItem sortItem = header.getSortItem();
        JLabel label = new JLabel(header.getTitle());
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        if (sortItem != null) {
            OrderBy current = getCurrentOrder();
            if (current != null && sortItem.equals(current.getItem())) {
                label.setText(header.getTitle() + (current.isAscending() ? " \u25B2" : " \u25BC"));
            }
            label.setToolTipText("Order by " + header.getTitle());
            label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            label.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    orderBy(sortItem);
                }
            });
        }
        return label;
    }

    /**
     * @param value a cell value
     * @return the value itself when it is a component, otherwise a label with its text
     */
    private static Component createCell(Object value) {
        if (value instanceof Component) {
            return (Component) value;
        }
        return new JLabel(value == null ? "" : value.toString());
    }

    /**
     * @return the first term of the current order, or null
     */
    private OrderBy getCurrentOrder() {
        return orderBy == null || orderBy.isEmpty() ? null : orderBy.get(0);
    }

    /**
     * Orders by an item, reversing the direction when it is already the order, and notifies the
     * observers.
     *
     * @param sortItem the sort key clicked
     */
    private void orderBy(ScalarItem sortItem) {
        OrderBy current = getCurrentOrder();
        boolean ascending = current == null || !sortItem.equals(current.getItem())
                || !current.isAscending();
        List<OrderBy> newOrder = new ArrayList<OrderBy>();
        newOrder.add(new OrderBy(sortItem, ascending));
        orderBy = newOrder;
        orderByChanged = true;
        try {
            setChanged();
            notifyObservers();
        } finally {
            orderByChanged = false;
        }
    }

    /**
     * @return true while the observers are being told of a new order
     */
    public boolean hasOrderByChanged() {
        return orderByChanged;
    }

    /**
     * @return the current order (the one given, or the one chosen by a header click); may be null
     */
    public List<OrderBy> getOrderby() {
        return orderBy;
    }

    /** Makes every row's overview panel visible. */
    public void doShowAllOverviewPanels() {
        for (Component panel : overviewPanels) {
            if (panel != null) {
                panel.setVisible(true);
            }
        }
        component.revalidate();
        component.repaint();
    }

    /** {@inheritDoc} */
    @Override
    public Component getComponent() {
        return component;
    }

    /** {@inheritDoc} */
    @Override
    public List<Integer> getSelectedRows() {
        List<Integer> selected = new ArrayList<Integer>();
        for (int i = 0; i < rowChecks.size(); i++) {
            if (rowChecks.get(i).isSelected()) {
                selected.add(i);
            }
        }
        return selected;
    }

    /** {@inheritDoc} */
    @Override
    public void selectAllRows(boolean select) {
        for (JCheckBox check : rowChecks) {
            check.setSelected(select && check.isEnabled());
        }
    }

    /** {@inheritDoc} Disabled rows are also unselected. */
    @Override
    public void setEnabledRows(List<Integer> rows, boolean enabled) {
        for (int i = 0; i < rowChecks.size(); i++) {
            JCheckBox check = rowChecks.get(i);
            check.setEnabled(rows.contains(i) == enabled);
            if (!check.isEnabled()) {
                check.setSelected(false);
            }
        }
    }

    /**
     * Restores the selection saved under {@link #SELECTED_ROWS}; other keys are ignored.
     *
     * @param tableState state values by key
     */
    @Override
    public void updateTableState(Map<String, ?> tableState) {
        if (!tableState.containsKey(SELECTED_ROWS)) {
            return;
        }
        Object selected = tableState.get(SELECTED_ROWS);
        Collection<?> rows = selected instanceof Collection ? (Collection<?>) selected
                : Collections.emptyList();
        for (int i = 0; i < rowChecks.size(); i++) {
            JCheckBox check = rowChecks.get(i);
            check.setSelected(check.isEnabled() && rows.contains(i));
        }
    }
}
