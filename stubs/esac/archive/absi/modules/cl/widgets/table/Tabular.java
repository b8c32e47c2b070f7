// Stand-in for the archive framework's esac.archive.absi.modules.cl.widgets.table: a small working replacement written from its callers.
package esac.archive.absi.modules.cl.widgets.table;

import java.awt.Component;
import java.util.List;
import java.util.Map;

/**
 * A table of result rows with per-row selection. Row n is the n-th item of the results shown.
 */
public interface Tabular {

    /**
     * @return the Swing component showing the table
     */
    Component getComponent();

    /**
     * @return indices of the selected rows, ascending; empty when none
     */
    List<Integer> getSelectedRows();

    /**
     * Selects every enabled row, or clears the selection.
     *
     * @param select true to select, false to clear
     */
    void selectAllRows(boolean select);

    /**
     * Sets which rows can be selected: the given rows get the given state, all others the
     * opposite one.
     *
     * @param rows row indices
     * @param enabled state of the given rows
     */
    void setEnabledRows(List<Integer> rows, boolean enabled);

    /**
     * Restores a state saved from an earlier table of the same rows.
     *
     * @param tableState state values by key; unknown keys are ignored
     */
    void updateTableState(Map<String, ?> tableState);
}
