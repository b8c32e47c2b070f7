package esac.archive.hsa.cl.ui.view.component.jtable;

import com.jgoodies.forms.layout.Sizes;

import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ViewUtils;
import esac.archive.absi.modules.cl.widgets.table.ArchiveTable;
import esac.archive.absi.modules.cl.widgets.table.TableHeaderModel;
import esac.archive.absi.modules.cl.widgets.table.Tabular;
import esac.archive.absi.modules.common.querybean.OrderBy;
import esac.archive.absi.modules.common.querybean.ScalarItem;
import esac.archive.hsa.cl.ui.helper.HsaUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Result table built on a Swing {@link JTable}. Cells holding components (buttons, thumbnail
 * panels) stay live: the component becomes the cell editor on a mouse press, so it receives the
 * clicks. The first column holds the row selection check boxes; header widgets (e.g. buttons
 * acting on the selected rows) sit above the titles of their columns.
 * <p>
 * Clicking the title of a column with a sort key orders by it (ascending, or the reverse when it
 * is already the order); the popup menu of the header shows or hides columns. Both changes are
 * told to the observers, the table itself being the observable.
 */
public class HsaArchiveJTable extends Observable implements Tabular {

    /** Extra pixels around the preferred size of a cell. */
    private static final int CELL_PADDING = 6;

    /** Column descriptions, one per data column. */
    private final List<TableHeaderModel> headers;

    /** Cell values, one list per row (a list may be shorter than the headers, even empty). */
    private final List<List<Object>> rows;

    /** Number of columns before the data columns: 1 with the selection column, else 0. */
    private final int firstDataColumn;

    /** Whether the header popup menu can hide and show columns. */
    private final boolean columnsHideable;

    /** Ticked rows. */
    private final boolean[] selected;

    /** Rows that can be ticked. */
    private final boolean[] enabled;

    /** Table column of each data column, kept while it is hidden. */
    private final TableColumn[] dataColumns;

    /** Current order. */
    private List<OrderBy> orderBy;

    /** True while the observers are told of an order change. */
    private boolean orderByChanged;

    /** True while the observers are told of a change of the visible columns. */
    private boolean visibleColumnsChanged;

    private final JTable table;

    /** Outer panel: header components above the table. */
    private final JPanel component;

    /** Holds the components added with {@link #addHeaderComponent(JComponent)}. */
    private final JPanel headerComponentsPanel;

    /** Row of header widgets, aligned with the columns. */
    private final JPanel widgetRow;

    /**
     * Builds the table.
     *
     * @param headers column descriptions, in order
     * @param rows one list of cell values per row, matching the headers by position; null for
     *            no rows
     * @param orderBy the current order; may be null
     * @param observer told of order and visible-column changes; may be null
     * @param selectable true to show the row selection check boxes
     * @param visibleColumns indices (among the headers) of the columns to show; null for all
     * @param columnsHideable true to let the user hide and show columns
     */
    public HsaArchiveJTable(List<TableHeaderModel> headers, List<List<Object>> rows,
            List<OrderBy> orderBy, Observer observer, boolean selectable,
            List<Integer> visibleColumns, boolean columnsHideable) {
        this.headers = headers;
        this.rows = rows == null ? new ArrayList<List<Object>>() : rows;
        this.orderBy = orderBy;
        this.firstDataColumn = selectable ? 1 : 0;
        this.columnsHideable = columnsHideable;
        this.selected = new boolean[this.rows.size()];
        this.enabled = new boolean[this.rows.size()];
        Arrays.fill(enabled, true);
        if (observer != null) {
            addObserver(observer);
        }

        table = new JTable(new Model());
        table.setRowSelectionAllowed(false);
        table.getTableHeader().setReorderingAllowed(false);
        table.setDefaultRenderer(Object.class, new CellRenderer());
        table.setDefaultEditor(Object.class, new ComponentEditor());
        if (selectable) {
            TableColumn checkColumn = table.getColumnModel().getColumn(0);
            checkColumn.setCellRenderer(new CheckRenderer(table.getDefaultRenderer(Boolean.class)));
        }
        table.getTableHeader().setDefaultRenderer(
                new HeaderRenderer(table.getTableHeader().getDefaultRenderer()));
        table.addMouseListener(new ClickForwarder());
        table.getTableHeader().addMouseListener(new HeaderListener());

        dataColumns = new TableColumn[headers.size()];
        for (int j = 0; j < headers.size(); j++) {
            dataColumns[j] = table.getColumnModel().getColumn(firstDataColumn + j);
        }
        sizeColumnsAndRows();
        if (visibleColumns != null) {
            for (int j = 0; j < headers.size(); j++) {
                if (!visibleColumns.contains(j)) {
                    table.removeColumn(dataColumns[j]);
                }
            }
        }

        widgetRow = new WidgetRow();
        table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            public void columnAdded(TableColumnModelEvent e) {
                relayoutWidgets();
            }

            public void columnRemoved(TableColumnModelEvent e) {
                relayoutWidgets();
            }

            public void columnMoved(TableColumnModelEvent e) {
                relayoutWidgets();
            }

            public void columnMarginChanged(ChangeEvent e) {
                relayoutWidgets();
            }

            public void columnSelectionChanged(ListSelectionEvent e) {
            }
        });

        JPanel columnHeader = new JPanel(new BorderLayout());
        columnHeader.add(widgetRow, BorderLayout.NORTH);
        columnHeader.add(table.getTableHeader(), BorderLayout.CENTER);
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(columnHeader, BorderLayout.NORTH);
        tablePanel.add(table, BorderLayout.CENTER);

        headerComponentsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        component = new JPanel(new BorderLayout(0, 4));
        component.add(headerComponentsPanel, BorderLayout.NORTH);
        component.add(tablePanel, BorderLayout.CENTER);
    }

    /**
     * Adds a component (e.g. a panel of buttons) above the table.
     *
     * @param headerComponent the component to add
     */
    public void addHeaderComponent(JComponent headerComponent) {
        headerComponentsPanel.add(headerComponent);
        component.revalidate();
    }

    /**
     * Sets each column to the preferred width of its title and cells (at least its width hint,
     * in dialog units) and each row to the height of its tallest cell.
     */
    private void sizeColumnsAndRows() {
        int columnCount = table.getColumnCount();
        int[] heights = new int[rows.size()];
        for (int c = 0; c < columnCount; c++) {
            TableColumn column = table.getColumnModel().getColumn(c);
            TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
            int width = headerRenderer.getTableCellRendererComponent(table, column.getHeaderValue(),
                    false, false, -1, c).getPreferredSize().width;
            int j = c - firstDataColumn;
            if (j >= 0) {
                JComponent widget = headers.get(j).getHeaderComponent();
                if (widget != null) {
                    width = Math.max(width, widget.getPreferredSize().width);
                }
                Integer hint = headers.get(j).getWidth();
                if (hint != null) {
                    width = Math.max(width, Sizes.dialogUnitXAsPixel(hint.intValue(), table));
                }
            }
            for (int r = 0; r < rows.size(); r++) {
                Dimension size = table.prepareRenderer(table.getCellRenderer(r, c), r, c).getPreferredSize();
                width = Math.max(width, size.width);
                heights[r] = Math.max(heights[r], size.height);
            }
            column.setPreferredWidth(width + CELL_PADDING);
        }
        for (int r = 0; r < rows.size(); r++) {
            table.setRowHeight(r, Math.max(table.getRowHeight(), heights[r] + CELL_PADDING));
        }
    }

    private void relayoutWidgets() {
        widgetRow.revalidate();
        widgetRow.repaint();
    }

    /**
     * @param j index of a data column
     * @return its position among the visible columns, or -1 when hidden
     */
    private int viewIndex(int j) {
        return table.convertColumnIndexToView(firstDataColumn + j);
    }

    /**
     * Shows or hides a data column and tells the observers.
     */
    private void setColumnVisible(int j, boolean visible) {
        if (visible == (viewIndex(j) >= 0)) {
            return;
        }
        if (visible) {
            int position = firstDataColumn;
            for (int k = 0; k < j; k++) {
                if (viewIndex(k) >= 0) {
                    position++;
                }
            }
            table.addColumn(dataColumns[j]);
            table.moveColumn(table.getColumnCount() - 1, position);
        } else {
            table.removeColumn(dataColumns[j]);
        }
        HsaUtils.getLogger().debug("Column " + headers.get(j).getTitle() + (visible ? " shown" : " hidden"));
        visibleColumnsChanged = true;
        try {
            setChanged();
            notifyObservers();
        } finally {
            visibleColumnsChanged = false;
        }
    }

    /**
     * Orders by an item, reversing the direction when it is already the order, and tells the
     * observers.
     */
    private void orderBy(ScalarItem sortItem) {
        OrderBy current = getCurrentOrder();
        boolean ascending = current == null || !sortItem.equals(current.getItem())
                || !current.isAscending();
        List<OrderBy> newOrder = new ArrayList<OrderBy>();
        newOrder.add(new OrderBy(sortItem, ascending));
        orderBy = newOrder;
        table.getTableHeader().repaint();
        orderByChanged = true;
        try {
            setChanged();
            notifyObservers();
        } finally {
            orderByChanged = false;
        }
    }

    /**
     * @return the first term of the current order, or null
     */
    private OrderBy getCurrentOrder() {
        return orderBy == null || orderBy.isEmpty() ? null : orderBy.get(0);
    }

    /**
     * @return true while the observers are told of a new order
     */
    public boolean hasOrderByChanged() {
        return orderByChanged;
    }

    /**
     * @return the current order (the one given, or the one chosen by a title click); may be null
     */
    public List<OrderBy> getOrderby() {
        return orderBy;
    }

    /**
     * @return true while the observers are told that columns were shown or hidden
     */
    public boolean hasVisibleColumnsChanged() {
        return visibleColumnsChanged;
    }

    /**
     * @return indices (among the headers) of the columns shown, ascending
     */
    public List<Integer> getVisibleColumns() {
        List<Integer> visible = new ArrayList<Integer>();
        for (int j = 0; j < headers.size(); j++) {
            if (viewIndex(j) >= 0) {
                visible.add(j);
            }
        }
        return visible;
    }

    /** {@inheritDoc} */
    public Component getComponent() {
        return component;
    }

    /** {@inheritDoc} */
    public List<Integer> getSelectedRows() {
        List<Integer> rowsSelected = new ArrayList<Integer>();
        for (int r = 0; r < selected.length; r++) {
            if (selected[r]) {
                rowsSelected.add(r);
            }
        }
        return rowsSelected;
    }

    /** {@inheritDoc} */
    public void selectAllRows(boolean select) {
        for (int r = 0; r < selected.length; r++) {
            selected[r] = select && enabled[r];
        }
        table.repaint();
    }

    /** {@inheritDoc} Disabled rows are also unselected. */
    public void setEnabledRows(List<Integer> enabledRows, boolean state) {
        for (int r = 0; r < enabled.length; r++) {
            enabled[r] = enabledRows.contains(r) == state;
            selected[r] = selected[r] && enabled[r];
        }
        table.repaint();
    }

    /**
     * Restores the selection saved under {@link ArchiveTable#SELECTED_ROWS} (a Collection of
     * Integer); other keys are ignored.
     *
     * @param tableState state values by key
     */
    public void updateTableState(Map<String, ?> tableState) {
        Object rowsToSelect = tableState.get(ArchiveTable.SELECTED_ROWS);
        if (!(rowsToSelect instanceof Collection)) {
            return;
        }
        for (int r = 0; r < selected.length; r++) {
            selected[r] = enabled[r] && ((Collection<?>) rowsToSelect).contains(r);
        }
        table.repaint();
    }

    /**
     * Table model over the rows; the selection column holds the check box states.
     */
    private class Model extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        public int getRowCount() {
            return rows.size();
        }

        public int getColumnCount() {
            return firstDataColumn + headers.size();
        }

        public String getColumnName(int column) {
            return column < firstDataColumn ? "" : headers.get(column - firstDataColumn).getTitle();
        }

        public Class<?> getColumnClass(int column) {
            return column < firstDataColumn ? Boolean.class : Object.class;
        }

        public Object getValueAt(int row, int column) {
            if (column < firstDataColumn) {
                return Boolean.valueOf(selected[row]);
            }
            List<Object> values = rows.get(row);
            int j = column - firstDataColumn;
            return j < values.size() ? values.get(j) : null;
        }

        public boolean isCellEditable(int row, int column) {
            if (column < firstDataColumn) {
                return enabled[row];
            }
            return getValueAt(row, column) instanceof Component;
        }

        public void setValueAt(Object value, int row, int column) {
            if (column < firstDataColumn) {
                selected[row] = Boolean.TRUE.equals(value) && enabled[row];
                fireTableCellUpdated(row, column);
            }
        }
    }

    /**
     * Shows components as they are and other values as text on alternating row colours.
     */
    private static class CellRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 1L;

        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            if (value instanceof Component) {
                return (Component) value;
            }
            super.getTableCellRendererComponent(table, value, false, false, row, column);
            setBackground(ViewUtils.getColorBackgroundItemPanel(row));
            return this;
        }
    }

    /**
     * Check box renderer that greys out the rows that cannot be selected.
     */
    private final class CheckRenderer implements TableCellRenderer {

        private final TableCellRenderer booleanRenderer;

        CheckRenderer(TableCellRenderer booleanRenderer) {
            this.booleanRenderer = booleanRenderer;
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            Component check = booleanRenderer.getTableCellRendererComponent(table, value, false,
                    false, row, column);
            check.setEnabled(enabled[row]);
            check.setBackground(ViewUtils.getColorBackgroundItemPanel(row));
            return check;
        }
    }

    /**
     * Editor of component cells: the cell's own component, so it gets the mouse events.
     */
    private static class ComponentEditor extends AbstractCellEditor implements TableCellEditor {

        private static final long serialVersionUID = 1L;

        private Object value;

        public Component getTableCellEditorComponent(JTable table, Object cellValue,
                boolean isSelected, int row, int column) {
            value = cellValue;
            return (Component) cellValue;
        }

        public Object getCellEditorValue() {
            return value;
        }

        public boolean isCellEditable(EventObject e) {
            return true;
        }

        public boolean shouldSelectCell(EventObject e) {
            return false;
        }
    }

    /**
     * The table passes presses and releases on to the cell being edited. The click of the press
     * that put the editor in place is lost (AWT drops it, as the editor appeared under the mouse),
     * so a release on the editor is passed on as a click too (thumbnails react to clicks).
     */
    private final class ClickForwarder extends MouseAdapter {

        public void mouseReleased(MouseEvent e) {
            Component editor = table.getEditorComponent();
            if (editor == null || !editor.getBounds().contains(e.getPoint())) {
                return;
            }
            Point p = SwingUtilities.convertPoint(table, e.getPoint(), editor);
            Component target = SwingUtilities.getDeepestComponentAt(editor, p.x, p.y);
            if (target != null) {
                p = SwingUtilities.convertPoint(table, e.getPoint(), target);
                target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_CLICKED, e.getWhen(),
                        e.getModifiersEx(), p.x, p.y, e.getClickCount(), false, e.getButton()));
            }
        }
    }

    /**
     * Header renderer marking the column the table is ordered by.
     */
    private final class HeaderRenderer implements TableCellRenderer {

        private final TableCellRenderer defaultRenderer;

        HeaderRenderer(TableCellRenderer defaultRenderer) {
            this.defaultRenderer = defaultRenderer;
        }

        public Component getTableCellRendererComponent(JTable jTable, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            Object text = value;
            String tooltip = null;
            int j = column < 0 ? -1 : jTable.convertColumnIndexToModel(column) - firstDataColumn;
            if (j >= 0 && headers.get(j).getSortItem() != null) {
                OrderBy current = getCurrentOrder();
                if (current != null && headers.get(j).getSortItem().equals(current.getItem())) {
                    text = value + (current.isAscending() ? " \u25B2" : " \u25BC");
                }
                tooltip = "Order by " + value;
            }
            Component rendered = defaultRenderer.getTableCellRendererComponent(jTable, text,
                    isSelected, hasFocus, row, column);
            if (rendered instanceof JComponent) {
                ((JComponent) rendered).setToolTipText(tooltip);
            }
            return rendered;
        }
    }

    /**
     * Title clicks order the table; the popup menu shows or hides columns.
     */
    private final class HeaderListener extends MouseAdapter {

        public void mouseClicked(MouseEvent e) {
            if (e.isPopupTrigger() || !SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            int column = table.getTableHeader().columnAtPoint(e.getPoint());
            int j = column < 0 ? -1 : table.convertColumnIndexToModel(column) - firstDataColumn;
            if (j >= 0 && headers.get(j).getSortItem() != null) {
                orderBy(headers.get(j).getSortItem());
            }
        }

        public void mousePressed(MouseEvent e) {
            showColumnsMenu(e);
        }

        public void mouseReleased(MouseEvent e) {
            showColumnsMenu(e);
        }

        private void showColumnsMenu(MouseEvent e) {
            if (!columnsHideable || !e.isPopupTrigger()) {
                return;
            }
            JPopupMenu menu = new JPopupMenu("Columns");
            final int shown = getVisibleColumns().size();
            for (int j = 0; j < headers.size(); j++) {
                final int index = j;
                final JCheckBoxMenuItem item = new JCheckBoxMenuItem(headers.get(j).getTitle(),
                        viewIndex(j) >= 0);
                // the last visible column cannot be hidden
                item.setEnabled(!(item.isSelected() && shown == 1));
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        setColumnVisible(index, item.isSelected());
                    }
                });
                menu.add(item);
            }
            menu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * Row of the header widgets, each centred above its column and hidden with it.
     */
    private final class WidgetRow extends JPanel {

        private static final long serialVersionUID = 1L;

        WidgetRow() {
            super(null);
            for (TableHeaderModel header : headers) {
                JComponent widget = header.getHeaderComponent();
                if (widget != null) {
                    if (widget.getToolTipText() == null) {
                        widget.setToolTipText(header.getTitle());
                    }
                    add(widget);
                }
            }
        }

        public Dimension getPreferredSize() {
            int height = 0;
            for (Component widget : getComponents()) {
                height = Math.max(height, widget.getPreferredSize().height);
            }
            return new Dimension(table.getPreferredSize().width, height == 0 ? 0 : height + 2);
        }

        public void doLayout() {
            for (int j = 0; j < headers.size(); j++) {
                JComponent widget = headers.get(j).getHeaderComponent();
                if (widget == null) {
                    continue;
                }
                int view = viewIndex(j);
                widget.setVisible(view >= 0);
                if (view < 0) {
                    continue;
                }
                Rectangle cell = table.getTableHeader().getHeaderRect(view);
                Dimension size = widget.getPreferredSize();
                int width = Math.min(size.width, cell.width);
                widget.setBounds(cell.x + (cell.width - width) / 2, (getHeight() - size.height) / 2,
                        width, size.height);
            }
        }
    }
}
