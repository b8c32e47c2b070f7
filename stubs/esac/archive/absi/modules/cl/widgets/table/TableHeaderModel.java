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

    /**
     * Full constructor.
     *
     * @param title column title
     * @param headerComponent header widget, or null
     * @param sortItem sort key, or null
     * @param width width hint, or null
     */
    private TableHeaderModel(String title, JComponent headerComponent, ScalarItem sortItem,
            Integer width) {
        this.title = title;
        this.headerComponent = headerComponent;
        this.sortItem = sortItem;
        this.width = width;
    }

    /**
     * Plain, not sortable column.
     *
     * @param title column title
     */
    public TableHeaderModel(String title) {
        this(title, null, null, null);
    }

    /**
     * Column whose header is a widget.
     *
     * @param title column title (tool tip of the widget)
     * @param headerComponent header widget
     */
    public TableHeaderModel(String title, JComponent headerComponent) {
        this(title, headerComponent, null, null);
    }

    /**
     * Column whose header is a widget, with a width.
     *
     * @param title column title (tool tip of the widget)
     * @param headerComponent header widget
     * @param width width hint
     */
    public TableHeaderModel(String title, JComponent headerComponent, int width) {
        this(title, headerComponent, null, width);
    }

    /**
     * Column ordered by an item.
     *
     * @param title column title
     * @param sortItem sort key
     */
    public TableHeaderModel(String title, ScalarItem sortItem) {
        this(title, null, sortItem, null);
    }

    /**
     * Column ordered by an item, with a width.
     *
     * @param title column title
     * @param sortItem sort key
     * @param width width hint
     */
    public TableHeaderModel(String title, ScalarItem sortItem, int width) {
        this(title, null, sortItem, width);
    }

    /**
     * Column with no sort key: it cannot be ordered by, whatever the flag says.
     *
     * @param title column title
     * @param sortable ignored; ordering needs a sort key
     */
    public TableHeaderModel(String title, boolean sortable) {
        this(title, null, null, null);
    }

    /**
     * Plain column with a width.
     *
     * @param title column title
     * @param width width hint
     */
    public TableHeaderModel(String title, int width) {
        this(title, null, null, width);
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
}
