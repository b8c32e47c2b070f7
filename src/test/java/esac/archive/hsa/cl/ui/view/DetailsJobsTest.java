/*
 * Drives the real application frame through result details, postcards and the quality report, with
 * one app, one logged-in user and one search shared by every test. Each test reaches a pane
 * through the details or report helper. The helper triggers the table's own action on the event
 * thread, then polls until the pane shows the requested observation. Assertions then read Swing
 * components found in the pane's tree or in any open window. The frame is disposed once, after all
 * tests.
 */
package esac.archive.hsa.cl.ui.view;

import static esac.archive.hsa.cl.ui.JobFixture.all;
import static esac.archive.hsa.cl.ui.JobFixture.answer;
import static esac.archive.hsa.cl.ui.JobFixture.choose;
import static esac.archive.hsa.cl.ui.JobFixture.dispose;
import static esac.archive.hsa.cl.ui.JobFixture.edt;
import static esac.archive.hsa.cl.ui.JobFixture.find;
import static esac.archive.hsa.cl.ui.JobFixture.inWindows;
import static esac.archive.hsa.cl.ui.JobFixture.newApp;
import static esac.archive.hsa.cl.ui.JobFixture.obs;
import static esac.archive.hsa.cl.ui.JobFixture.row;
import static esac.archive.hsa.cl.ui.JobFixture.search;
import static esac.archive.hsa.cl.ui.JobFixture.table;
import static esac.archive.hsa.cl.ui.JobFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.ActionHandler;
import esac.archive.hsa.cl.ui.view.component.jtable.HsaArchiveJTable;
import esac.archive.hsa.cl.ui.view.panel.ResultsView;
import esac.archive.hsa.cl.ui.view.panel.details.AbstractQualityControlReportView;
import esac.archive.hsa.cl.ui.view.panel.details.ObservationDetailsView;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import net.infonode.docking.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J38-J43: details with postcards, the postcard window and "Save Postcard...", the quality report
 * and its HTML file, undocking either pane; a logged-in user against the stand-in server.
 */
public class DetailsJobsTest {

    /**
     * Created once in setUp and never reset between tests, so panes opened by one test can still
     * be showing in the next.
     */
    private static UIHsa app;

    /**
     * The result tab from the single search in setUp; every row lookup by observation ID goes
     * through it.
     */
    private static ResultsView view;

    @BeforeClass
    public static void setUp() throws Exception {
        app = newApp();
        // Login runs on the test thread, and only the returned user object is handed to the frame
        // on the event thread.
        final UserTO jdoe = ActionHandler.doLoginUser(new UserTO("jdoe", "secret1"));
        edt(() -> app.setCurrentUser(jdoe));
        // Searching after the user is set builds the shared tab with that user in place.
        view = search(app);
    }

    @AfterClass
    public static void tearDown() {
        dispose(app);
    }

    /** J38: the row's Details button shows its metadata (RA in hours) and postcard thumbnails. */
    @Test
    public void detailsShowMetadataAndPostcards() throws Exception {
        details("1342191493");
        ObservationDetailsView panel = find(app.getResultDetailsView(), ObservationDetailsView.class, null);
        // value pairs an attribute label with the label right after it, so this expects RA in
        // hours:minutes:seconds form.
        assertEquals("05:35:14.50", value(panel, "RA:"));
        assertEquals("-05:22:30.0", value(panel, "DEC:"));
        assertEquals(1, app.getResultDetailsView().getPostcards().size());
    }

    /** J39: one click (press and release) on a row's postcard thumbnail opens the postcard window. */
    @Test
    public void thumbnailOpensThePostcardWindow() throws Exception {
        // The result table is a wrapper, so the inner JTable is dug out to get cell geometry and
        // to receive the mouse events.
        final JTable table = find(((HsaArchiveJTable) table(view).getTable()).getComponent(), JTable.class, null);
        // The row index is the observation's position in the tab's list, which matches the table
        // row only while the view keeps list order.
        int row = obs(view).indexOf(row(view, "1342191578"));
        final Rectangle cell = table.getCellRect(row, table.getColumnModel().getColumnIndex("Postcards"), false);
        edt(() -> {
            // A press then a release at the cell centre, left button, click count 1, not a popup
            // trigger, make one ordinary click, dispatched on the event thread.
            for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
                table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), 0, (int) cell.getCenterX(),
                        (int) cell.getCenterY(), 1, false, MouseEvent.BUTTON1));
            }
        });
        // The window fills in later, so this polls; String.valueOf turns a null postcard into
        // "null", which fails the check until one is set.
        waitFor(() -> String.valueOf(app.getPostCardView().getCurrentPostcard()).endsWith("1342191578_postcard1.png"));
        assertTrue(app.getPostCardView().isShowing());
    }

    /** J40: a postcard of the details opens its window; its menu's "Save Postcard..." saves it. */
    @Test
    public void detailsPostcardWindowAndSave() throws Exception {
        details("1342191493");
        final String url = (String) app.getResultDetailsView().getPostcards().get(0);
        edt(() -> app.getResultDetailsView().doShowWindowPostCard(url));
        assertTrue(app.getPostCardView().isShowing());
        // A right-button press with the popup-trigger flag, at (5, 5) on the details view, is
        // passed straight to the popup method.
        final MouseEvent right = new MouseEvent(app.getResultDetailsView(), MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3);
        edt(() -> app.getResultDetailsView().doShowPopuMenuPostCard(right, url));
        final JMenuItem save = waitFor(() -> inWindows(JMenuItem.class, "Save Postcard..."));
        // Queued rather than run through edt, so the test thread is free to answer the file
        // chooser through choose.
        SwingUtilities.invokeLater(() -> save.doClick());
        // The target is the temp path plus ".png", a file that does not exist yet, so its length
        // stays 0 until the save writes it.
        final File target = new File(File.createTempFile("postcard", "").getPath() + ".png");
        choose(target);
        waitFor(() -> target.length() > 0);
        // ISO-8859-1 maps each byte to one char, so the first four chars are byte 0x89 then "PNG",
        // the start of the PNG file signature.
        assertEquals("\u0089PNG", new String(Files.readAllBytes(target.toPath()), "ISO-8859-1").substring(0, 4));
        target.delete();
    }

    /** J41, J42: the quality report shows its flags and comments and is saved as HTML. */
    @Test
    public void qualityReportShownAndSaved() throws Exception {
        AbstractQualityControlReportView report = report("1342191493");
        Map data = report.getData();
        // Comparing keySet().toString() fixes the flag order, so this holds only while the FLAG
        // map keeps its insertion order.
        assertEquals("[BAND_COVERAGE, LO_PURITY, SPUR_DETECTED, BASELINE_RIPPLE]", ((Map) data.get("FLAG")).keySet().toString());
        assertEquals("Nominal observation; all bands within specification.", data.get("Comments"));
        File file = new File(System.getProperty("user.home"), "qualityReport_1342191493.html");
        // Deleting first ensures that the file read below was written by this save.
        file.delete();
        SwingUtilities.invokeLater(() -> report.saveToFile());
        // answer presses OK on the confirmation and returns its message, which must name the saved
        // file.
        assertTrue(answer("OK").contains("qualityReport_1342191493.html"));
        String html = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(html.contains("SPUR_DETECTED") && html.contains("Nominal observation"));
        file.delete();
    }

    /** J43: undocking details (of an observation without postcards) and the report floats copies. */
    @Test
    public void undockDetailsAndReport() throws Exception {
        details("1342191154");
        // The details title uses the observation OID, read from the row, while the report title
        // below uses the observation ID.
        undock(app.getResultDetailsView(), "Detached Details for Item " + row(view, "1342191154").getObservationOid());
        report("1342191493");
        undock(app.getQualityControlReportView(), "Detached Details for Item 1342191493");
    }

    /** Presses the row's Details button and waits for the details of that observation. */
    private static void details(final String observationId) throws Exception {
        final ObservationTO o = row(view, observationId);
        edt(() -> table(view).getDetails((ActionEvent) null, o));
        // The pane may still show an earlier item, so the wait also requires an ObservationTO with
        // the requested ID.
        waitFor(() -> app.getResultDetailsView().isShowing()
                && app.getResultDetailsView().getItemToShow() instanceof ObservationTO
                && observationId.equals(((ObservationTO) app.getResultDetailsView().getItemToShow()).getObservationId()));
        // An empty step through edt after the wait lets pending event-thread work finish before
        // callers read components.
        edt(() -> { });
    }

    /** Presses the row's quality report button and waits for that report. */
    private static AbstractQualityControlReportView report(final String observationId) throws Exception {
        final ObservationTO o = row(view, observationId);
        edt(() -> table(view).doShowQualityControlReport((ActionEvent) null, o));
        // Returning null keeps waitFor polling, so an older report still on screen is not taken
        // for this observation's.
        return waitFor(() -> {
            AbstractQualityControlReportView r = find(app.getQualityControlReportView(), AbstractQualityControlReportView.class, null);
            return r != null && r.isShowing() && observationId.equals(r.getData().get("Observation ID")) ? r : null;
        });
    }

    /** @return the text of the label following the given attribute label */
    private static String value(Container panel, String attribute) {
        List<JLabel> labels = all(panel, JLabel.class);
        // Stops one short of the end so that i + 1 stays in range; no match, or a match on the
        // last label, gives null.
        for (int i = 0; i < labels.size() - 1; i++) {
            if (attribute.equals(labels.get(i).getText())) {
                return labels.get(i + 1).getText();
            }
        }
        return null;
    }

    /** Presses the undock button of the pane's tab and waits for the floating copy's window. */
    private static void undock(final View pane, final String title) throws Exception {
        // Runs the undock action from the pane's normal tab-button properties and passes the pane
        // itself.
        edt(() -> pane.getWindowProperties().getTabProperties().getNormalButtonProperties()
                .getUndockButtonProperties().getAction().perform(pane));
        // Window.getWindows also lists hidden windows, so only a showing Dialog with exactly this
        // title counts as the floating copy.
        waitFor(() -> Arrays.stream(Window.getWindows())
                .anyMatch(w -> w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle())));
    }
}
