// Stand-in for the archive framework's esac.archive.absi.modules.cl.widgets.table: a small working replacement written from its callers.
package esac.archive.absi.modules.cl.widgets.table;

import esac.archive.absi.modules.common.querybean.ScalarItem;

import javax.swing.JComponent;

/**
 * Description of one table column: its title, an optional widget shown instead of the title
 * (e.g. a button acting on the selected rows), an optional sort key (AttributeItem or AliasItem)
 * and an optional width.
 */
public class TableHeaderModel {

    /** Column title. */
    private final String title;

    /** Widget shown in the header; null for the title. */
    private final JComponent headerComponent;

    /** Item the column is ordered by; null when it cannot be ordered by. */
    private final ScalarItem sortItem;

    /** Width hint (ArchiveTable reads it as dialog units); null for the natural width. */
    private final Integer width;

    /** Whether the column may be ordered by. */
    private final boolean sortable;

    /**
     * Full constructor.
     *
     * @param title column title
     * @param headerComponent header widget, or null
     * @param sortItem sort key, or null
     * @param width width hint, or null
     * @param sortable whether the column may be ordered by
     */
    private TableHeaderModel(String title, JComponent headerComponent, ScalarItem sortItem,
            Integer width, boolean sortable) {
        this.title = title;
        this.headerComponent = headerComponent;
        this.sortItem = sortItem;
        this.width = width;
        this.sortable = sortable;
    }

    /**
     * Plain, not sortable column.
     *
     * @param title column title
     */
    public TableHeaderModel(String title) {
        this(title, null, null, null, false);
    }

    /**
     * Column whose header is a widget.
     *
     * @param title column title (tool tip of the widget)
     * @param headerComponent header widget
     */
    public TableHeaderModel(String title, JComponent headerComponent) {
        this(title, headerComponent, null, null, false);
    }

    /**
     * Column whose header is a widget, with a width.
     *
     * @param title column title (tool tip of the widget)
     * @param headerComponent header widget
     * @param width width hint
     */
    public TableHeaderModel(String title, JComponent headerComponent, int width) {
        this(title, headerComponent, null, width, false);
    }

    /**
     * Column ordered by an item.
     *
     * @param title column title
     * @param sortItem sort key
     */
    public TableHeaderModel(String title, ScalarItem sortItem) {
        this(title, null, sortItem, null, sortItem != null);
    }

    /**
     * Column ordered by an item, with a width.
     *
     * @param title column title
     * @param sortItem sort key
     * @param width width hint
     */
    public TableHeaderModel(String title, ScalarItem sortItem, int width) {
        this(title, null, sortItem, width, sortItem != null);
    }

    /**
     * Column with a sortable flag and no sort key.
     *
     * @param title column title
     * @param sortable whether the column may be ordered by
     */
    public TableHeaderModel(String title, boolean sortable) {
        this(title, null, null, null, sortable);
    }

    /**
     * Plain column with a width.
     *
     * @param title column title
     * @param width width hint
     */
    public TableHeaderModel(String title, int width) {
        this(title, null, null, width, false);
    }

    /**
     * @return the column title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the header widget, or null when the title is shown
     */
    public JComponent getHeaderComponent() {
        return headerComponent;
    }

    /**
     * @return the sort key, or null
     */
    public ScalarItem getSortItem() {
        return sortItem;
    }

    /**
     * @return the width hint, or null for the natural width
     */
    public Integer getWidth() {
        return width;
    }

    /**
     * @return whether the column may be ordered by (true when built with a sort key)
     */
    public boolean isSortable() {
        return sortable;
    }
}
