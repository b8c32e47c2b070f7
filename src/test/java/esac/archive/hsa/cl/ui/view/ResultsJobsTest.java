package esac.archive.hsa.cl.ui.view;

import static esac.archive.hsa.cl.ui.JobFixture.answer;
import static esac.archive.hsa.cl.ui.JobFixture.count;
import static esac.archive.hsa.cl.ui.JobFixture.dialog;
import static esac.archive.hsa.cl.ui.JobFixture.dispose;
import static esac.archive.hsa.cl.ui.JobFixture.edt;
import static esac.archive.hsa.cl.ui.JobFixture.find;
import static esac.archive.hsa.cl.ui.JobFixture.inWindows;
import static esac.archive.hsa.cl.ui.JobFixture.newApp;
import static esac.archive.hsa.cl.ui.JobFixture.obs;
import static esac.archive.hsa.cl.ui.JobFixture.requeried;
import static esac.archive.hsa.cl.ui.JobFixture.row;
import static esac.archive.hsa.cl.ui.JobFixture.table;
import static esac.archive.hsa.cl.ui.JobFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.thread.UITaskHandler;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.PaginationItem;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.hsa.cl.ui.JobFixture;
import esac.archive.hsa.cl.ui.StandInServer;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.ActionHandler;
import esac.archive.hsa.cl.ui.view.component.jtable.HsaArchiveJTable;
import esac.archive.hsa.cl.ui.view.panel.AbstractResultContentsView;
import esac.archive.hsa.cl.ui.view.panel.JTableObservationResultsView;
import esac.archive.hsa.cl.ui.view.panel.ResultsView;
import esac.archive.hsa.cl.ui.view.panel.TableObservationResultsView;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J27-J32, J36: a result tab of the real frame (rows, paging, server-side sorting, hidden columns,
 * table format, refresh after login and logout, cancelling its tasks) against the stand-in server.
 */
public class ResultsJobsTest {

    private static UIHsa app;

    private static ResultsView view;

    @BeforeClass
    public static void setUp() throws Exception {
        app = newApp();
    }

    /** Each test works on a new tab of the default search. */
    @Before
    public void search() throws Exception {
        view = JobFixture.search(app);
    }

    @AfterClass
    public static void tearDown() {
        dispose(app);
    }

    /** J27: the tab shows a page of rows; rows the guest may not access are disabled. */
    @Test
    public void resultTabShowsRows() throws Exception {
        assertTrue(table(view) instanceof JTableObservationResultsView);
        assertEquals(25, jtable().getRowCount());
        assertEquals("1342185536", obs(view).get(0).getObservationId());
        assertNotNull(waitFor(() -> find(view, JLabel.class, "Page 1 of 2")));
        assertFalse("proprietary row", jtable().getModel().isCellEditable(obs(view).indexOf(row(view, "1342238932")), 0));
    }

    /** J28: after logging in and after logging out, the tab's proprietary row has the user's access. */
    @Test
    public void refreshAfterLoginAndLogout() throws Exception {
        final UserTO jdoe = ActionHandler.doLoginUser(new UserTO("jdoe", "secret1"));
        try {
            requeried(app, () -> edt(() -> app.setCurrentUser(jdoe)));
            assertEquals("true", row(view, "1342238932").getHasAccess());
        } finally {
            requeried(app, () -> edt(() -> app.setCurrentUser(new UserTO("guest", ""))));
        }
        assertEquals("false", row(view, "1342238932").getHasAccess());
    }

    /** J29: next page and a new page size re-query the same tab. */
    @Test
    public void pagingAndPageSize() throws Exception {
        page(">");
        assertNotNull(waitFor(() -> find(view, JLabel.class, "Page 2 of 2")));
        assertEquals(5, obs(view).size());
        final JComboBox size = find(view, JComboBox.class, "25");
        requery(() -> size.setSelectedItem(Integer.valueOf(10)));
        assertNotNull(find(view, JLabel.class, "Page 1 of 3"));
        assertEquals(10, obs(view).size());
        assertEquals(Integer.valueOf(10), app.getPageSize());
        app.setPageSize(Integer.valueOf(25));
    }

    /** J30: a header click orders the rows on the server (over all pages); twice reverses. */
    @Test
    public void sortByColumnHeader() throws Exception {
        requery(() -> header("OD", MouseEvent.MOUSE_CLICKED));
        requery(() -> header("OD", MouseEvent.MOUSE_CLICKED));
        assertEquals(Long.valueOf(1396), obs(view).get(0).getOdNumber());
        assertEquals(30, count(view));
    }

    /** J31: a column hidden from the header menu stays hidden after paging and sorting. */
    @Test
    public void hiddenColumnsKeptAcrossPageAndSort() throws Exception {
        edt(() -> header("AOR", MouseEvent.MOUSE_PRESSED));
        final JCheckBoxMenuItem aor = waitFor(() -> inWindows(JCheckBoxMenuItem.class, "AOR"));
        edt(() -> aor.doClick());
        assertFalse(columns().contains("|AOR|"));
        page(">");
        assertFalse(columns().contains("|AOR|"));
        requery(() -> header("OD", MouseEvent.MOUSE_CLICKED));
        assertFalse(columns().contains("|AOR|"));
        assertTrue(columns().contains("|OD|"));
    }

    /** J32: the table-format button rebuilds the tab as the other table, without a new query. */
    @Test
    public void switchTableFormat() throws Exception {
        Object results = view.getResults();
        edt(() -> view.changeTabularFormat((ActionEvent) null));
        assertTrue(table(view) instanceof TableObservationResultsView);
        assertSame(results, view.getResults());
        edt(() -> view.changeTabularFormat((ActionEvent) null));
        assertTrue(table(view) instanceof JTableObservationResultsView);
    }

    /**
     * J36: while a postcard request of the tab waits for the server, the tab's stop button is
     * enabled; pressing it and confirming cancels that task: no postcard window, button disabled.
     */
    @Test
    public void stopButtonCancelsTheTabsTasks() throws Exception {
        final JButton stop = (JButton) view.getTopStopTasksButton().getComponent();
        assertTrue(stop.isShowing() && !stop.isEnabled());
        try (ServerSocket held = new ServerSocket(0)) {
            StandInServer.route(held.getLocalPort());
            edt(() -> table(view).doShowWindowPostCard(obs(view).get(0)));
            try (Socket call = held.accept()) {
                StandInServer.route(null);
                waitFor(() -> stop.isEnabled());
                SwingUtilities.invokeLater(() -> stop.doClick());
                assertTrue(answer("Yes").contains("There are 1 active tasks"));
                waitFor(() -> !stop.isEnabled());
            }
        } finally {
            StandInServer.route(null);
        }
        waitFor(() -> UITaskHandler.getInstance().getTasks(view).isEmpty());
        edt(() -> { });
        assertNull(dialog());
        assertFalse(app.getPostCardView() != null && app.getPostCardView().isShowing());
    }

    /** Runs the step on the event thread and waits for the tab to be rebuilt from new results. */
    private static void requery(JobFixture.Step step) throws Exception {
        final Object results = view.getResults();
        final AbstractResultContentsView old = table(view);
        edt(step);
        waitFor(() -> view.getResults() != results && table(view) != null && table(view) != old
                && ((PaginationItem) view.getTopPaginationItem().getComponent()).getPagination() == view.getResults().getPaginationRB());
        edt(() -> { });
    }

    /** Presses a button of the top pagination bar. */
    private static void page(String text) throws Exception {
        final JButton b = find(view.getTopPaginationItem().getComponent(), JButton.class, text);
        requery(() -> b.doClick());
    }

    private static JTable jtable() {
        return find(((HsaArchiveJTable) table(view).getTable()).getComponent(), JTable.class, null);
    }

    private static String columns() {
        StringBuilder titles = new StringBuilder("|");
        for (int i = 0; i < jtable().getColumnCount(); i++) {
            titles.append(jtable().getColumnName(i)).append('|');
        }
        return titles.toString();
    }

    /** Sends a left click (or a popup-trigger press) to the title of a column. */
    private static void header(String title, int id) {
        JTableHeader header = jtable().getTableHeader();
        int column = jtable().getColumnModel().getColumnIndex(title);
        Rectangle r = header.getHeaderRect(column);
        boolean popup = id == MouseEvent.MOUSE_PRESSED;
        header.dispatchEvent(new MouseEvent(header, id, System.currentTimeMillis(),
                popup ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK, r.x + r.width / 2, r.y + 5,
                1, popup, popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
    }
}
