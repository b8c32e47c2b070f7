/*
 * Tests that drive the real UIHsa frame through direct downloads of result rows and check what
 * reaches disk and the server. One frame is built for the whole class and is reset after each
 * test. Each download test runs a search and starts the download from the results table. save()
 * then answers the file chooser and waits until the RetrievalDialog progress bar reads "Download
 * finished". The saved tar is then read as text to look for entry paths. The failure test routes
 * StandInServer to a closed port, and the deletion test polls the HTTP status of the retrieval
 * URL.
 */
package esac.archive.hsa.cl.ui.view;

import static esac.archive.hsa.cl.ui.JobFixture.answer;
import static esac.archive.hsa.cl.ui.JobFixture.button;
import static esac.archive.hsa.cl.ui.JobFixture.choose;
import static esac.archive.hsa.cl.ui.JobFixture.dialog;
import static esac.archive.hsa.cl.ui.JobFixture.dispose;
import static esac.archive.hsa.cl.ui.JobFixture.edt;
import static esac.archive.hsa.cl.ui.JobFixture.find;
import static esac.archive.hsa.cl.ui.JobFixture.inWindows;
import static esac.archive.hsa.cl.ui.JobFixture.login;
import static esac.archive.hsa.cl.ui.JobFixture.newApp;
import static esac.archive.hsa.cl.ui.JobFixture.obs;
import static esac.archive.hsa.cl.ui.JobFixture.popupButton;
import static esac.archive.hsa.cl.ui.JobFixture.row;
import static esac.archive.hsa.cl.ui.JobFixture.search;
import static esac.archive.hsa.cl.ui.JobFixture.showing;
import static esac.archive.hsa.cl.ui.JobFixture.table;
import static esac.archive.hsa.cl.ui.JobFixture.tick;
import static esac.archive.hsa.cl.ui.JobFixture.waitFor;
import static esac.archive.hsa.cl.ui.JobFixture.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.hsa.cl.ui.StandInServer;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.ActionHandler;
import esac.archive.hsa.cl.ui.view.panel.ResultsView;
import esac.archive.hsa.cl.ui.view.panel.RetrievalDialog;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J51: direct download of result rows at chosen product levels through the file chooser and the
 * download dialog, in the real frame against the stand-in server.
 */
public class RetrievalJobsTest {

    /**
     * Shared by every test, so the user and open result tabs carry over between tests unless
     * reset() undoes them.
     */
    private static UIHsa app;

    @BeforeClass
    public static void setUp() throws Exception {
        app = newApp();
    }

    @AfterClass
    public static void tearDown() {
        dispose(app);
    }

    @After
    public void reset() throws Exception {
        // Runs on the event thread, like every Swing change here.
        edt(() -> {
            // Ends each test with no result tabs and as guest, which guestSelectedRowsAfterLogin
            // relies on to start logged out.
            app.doCloseAllResults();
            app.setCurrentUser(new UserTO("guest", ""));
        });
    }

    /**
     * J51, one row: the row's "Multiple" popup (opened twice: one stays, within the frame on a
     * page of 25 rows), two levels ticked, accepted: the popup closes, the archive of the
     * proprietary row is saved where chosen (with the user's credentials).
     */
    @Test
    public void oneRowAtSeveralLevels() throws Exception {
        edt(() -> app.setCurrentUser(ActionHandler.doLoginUser(new UserTO("jdoe", "secret1"))));
        ResultsView view = search(app);
        ObservationTO own = row(view, "1342238932");
        edt(() -> {
            // The popup is opened twice on purpose: the count of one Level1 check box below proves
            // the second call does not stack a second popup.
            for (int i = 0; i < 2; i++) {
                table(view).displayPopupWithMultipleLevels(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0,
                        InputEvent.BUTTON1_MASK, 0, 0, 1, false), 0, 0, own);
            }
        });
        assertEquals(1, showing(JCheckBox.class, "Level1").size());
        // The popup's accept button must lie on screen inside the frame's bounds.
        assertTrue(app.getAssociatedFrame().getBounds().contains(
                popupButton("Select Element(s) and Continue").getLocationOnScreen()));
        edt(() -> {
            inWindows(JCheckBox.class, "Level1").doClick();
            inWindows(JCheckBox.class, "Level2").doClick();
        });
        // Kept before the click so the same check box can be asked afterwards whether it still
        // shows.
        JCheckBox level1 = inWindows(JCheckBox.class, "Level1");
        // Queued with invokeLater rather than run through edt, so the test thread stays free to
        // answer the file chooser inside save().
        SwingUtilities.invokeLater(() -> popupButton("Select Element(s) and Continue").doClick());
        File saved = save();
        assertFalse("popup closed", level1.isShowing());
        // Tar headers hold entry names as plain text, so a contains check on the text finds each
        // observation/level directory.
        assertTrue(tar(saved).contains("1342238932/Level1/") && tar(saved).contains("1342238932/Level2/"));
        assertFalse(tar(saved).contains("1342238932/Level0/"));
        // source() also disposes the finished download dialog.
        assertFalse(source().contains("/pub/"));
    }

    /** J51 for a guest (S7): the rows ticked before logging in are downloaded after it. */
    @Test
    public void guestSelectedRowsAfterLogin() throws Exception {
        ResultsView view = search(app);
        String first = obs(view).get(0).getObservationId();
        String second = obs(view).get(1).getObservationId();
        // Rows 0 and 1 are ticked while still a guest. The download below passes null instead of a
        // row, so it works from the ticked rows.
        tick(view, 0, 1);
        // Queued so that login() can run on the test thread while the download is pending.
        SwingUtilities.invokeLater(() -> table(view).doDirectDownloadData(null,
                new Vector<String>(Collections.singleton("Level2"))));
        login(app, "jdoe", "secret1");
        File saved = save();
        assertTrue(tar(saved).contains(first + "/Level2/") && tar(saved).contains(second + "/Level2/"));
    }

    /** J51 with no server to answer: the failure is shown once; no file chooser or second error follows. */
    @Test
    public void failedRetrievalShownOnce() throws Exception {
        edt(() -> app.setCurrentUser(ActionHandler.doLoginUser(new UserTO("jdoe", "secret1"))));
        ResultsView view = search(app);
        ObservationTO own = row(view, "1342238932");
        // Port 0 picks a free port, and the try closes the socket at once, so connections routed
        // there are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            StandInServer.route(closed.getLocalPort());
        }
        try {
            edt(() -> table(view).doDirectDownloadData(null, new Vector<String>(Collections.singleton("Level1")), own));
            waitFor(() -> dialog());
        } finally {
            // Routing is reset to null even when waitFor fails, so later tests reach the server
            // again.
            StandInServer.route(null);
        }
        // answer() presses Close on the error and returns its text.
        assertTrue(answer("Close").contains("Data Retrieval"));
        // Waits for either a second dialog or a re-enabled Search button, so the assertions below
        // cannot pass before a second error has had its chance to appear.
        waitFor(() -> dialog() != null || button(app, "Search").isEnabled());
        assertNull(dialog());
        assertNull(inWindows(JFileChooser.class, null));
    }

    /** S55: once the download dialog has finished, the server no longer holds the retrieval. */
    @Test
    public void retrievalDeletedAfterDownload() throws Exception {
        // One retrieval element built from its raw keys: observation OID 1, type OBSERVATION,
        // product level Level1 only.
        Hashtable<String, Object> element = new Hashtable<String, Object>();
        element.put("OBSERVATION.OBSERVATION_OID", 1);
        element.put("RetrievalType", "OBSERVATION");
        element.put("PRODUCT_LEVEL", new Vector<String>(Collections.singleton("Level1")));
        RetrievalResultbean result = ActionHandler.doRetrieveData(new RetrievalBean("guest", "TAR",
                new HashSet<RetrievalElement>(Collections.singleton(new RetrievalElement(element)))),
                new UserTO("guest", ""), true);
        String url = result.getDataLocation().toString();
        // The retrieval must be reachable (HTTP 200) before the dialog downloads it.
        assertEquals(200, status(url));
        File file = File.createTempFile("retrieval", ".tar");
        edt(() -> new RetrievalDialog(url, file.getAbsolutePath(), result).setVisible(true));
        waitFor(() -> window(RetrievalDialog.class, null) != null && "Download finished".equals(
                find(window(RetrievalDialog.class, null), JProgressBar.class, null).getString()));
        // Deletion may lag behind the finished progress bar, so the status is polled until it
        // turns 404.
        waitFor(() -> status(url) == 404);
        edt(() -> window(RetrievalDialog.class, null).dispose());
    }

    /** Approves the file chooser with a new temporary file and waits for the download to finish. */
    private static File save() throws Exception {
        // A fresh directory makes sure data.tar does not exist before the download.
        File file = new File(Files.createTempDirectory("j51").toFile(), "data.tar");
        // The string choose() reports for the chooser must start with "hsa_retrieval_".
        assertTrue(choose(file).startsWith("hsa_retrieval_"));
        waitFor(() -> window(RetrievalDialog.class, null) != null && "Download finished".equals(
                find(window(RetrievalDialog.class, null), JProgressBar.class, null).getString()));
        return file;
    }

    /** @return the URL the download dialog fetched (its Source field); closes the dialog */
    private static String source() throws Exception {
        // Assumes a RetrievalDialog is still open, as save() leaves it.
        RetrievalDialog d = window(RetrievalDialog.class, null);
        String url = find(d, JTextField.class, null).getText();
        edt(() -> d.dispose());
        return url;
    }

    /** @return the tar's bytes as text (entry names are plain ASCII) */
    private static String tar(File file) throws Exception {
        // ISO-8859-1 maps each byte to exactly one char, so binary content never fails to decode
        // and ASCII names stay searchable.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    private static int status(String url) throws Exception {
        // Opens a fresh connection for each call, so a polled status reflects the server's current
        // state.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            return c.getResponseCode();
        } finally {
            // Disconnects in finally so repeated polling does not keep connections open.
            c.disconnect();
        }
    }
}
