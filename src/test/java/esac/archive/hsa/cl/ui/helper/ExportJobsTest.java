package esac.archive.hsa.cl.ui.helper;

import static esac.archive.hsa.cl.ui.JobFixture.answer;
import static esac.archive.hsa.cl.ui.JobFixture.choose;
import static esac.archive.hsa.cl.ui.JobFixture.count;
import static esac.archive.hsa.cl.ui.JobFixture.dialog;
import static esac.archive.hsa.cl.ui.JobFixture.dispose;
import static esac.archive.hsa.cl.ui.JobFixture.newApp;
import static esac.archive.hsa.cl.ui.JobFixture.obs;
import static esac.archive.hsa.cl.ui.JobFixture.parse;
import static esac.archive.hsa.cl.ui.JobFixture.pick;
import static esac.archive.hsa.cl.ui.JobFixture.popupButton;
import static esac.archive.hsa.cl.ui.JobFixture.press;
import static esac.archive.hsa.cl.ui.JobFixture.search;
import static esac.archive.hsa.cl.ui.JobFixture.tick;
import static esac.archive.hsa.cl.ui.JobFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.thread.UITaskHandler;
import esac.archive.absi.modules.common.producerconsumer.DefaultBlockingQueue;
import esac.archive.absi.modules.common.querybean.PaginationQB;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.hsa.cl.ui.StandInServer;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.controller.producerconsumer.HsaVOTableManager;
import esac.archive.hsa.cl.ui.view.panel.ResultsView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * J44, J45: saving the ticked rows and all results of a results tab as VOTable and CSV, through
 * the tab's save buttons, their menus and the file chooser, against the stand-in server.
 */
public class ExportJobsTest {

    private static final String SELECTED = "Save Selected Results (VOTable/CSV)";
    private static final String ALL = "Save all results";

    private static UIHsa app;
    private static ResultsView view;

    @BeforeClass
    public static void setUp() throws Exception {
        app = newApp();
        view = search(app);
    }

    @AfterClass
    public static void tearDown() {
        dispose(app);
    }

    /** J44: the ticked rows, as VOTable and as CSV. */
    @Test
    public void savesSelectedRows() throws Exception {
        tick(view, 0, 2);
        Document votable = parse(written(save(SELECTED, "VOTABLE")).toURI().toURL());
        List<String> lines = Files.readAllLines(written(save(SELECTED, "CSV")).toPath());

        assertEquals(2, votable.getElementsByTagName("TR").getLength());
        assertEquals(obs(view).get(0).getObservationId(), votable.getElementsByTagName("TD").item(0).getTextContent());
        assertEquals(3, lines.size());
        assertTrue(lines.get(0).startsWith("OBSERVATION_ID,"));
        assertTrue(lines.get(2).startsWith(obs(view).get(2).getObservationId() + ","));
    }

    /** J44 with no row ticked: the message, and no file. */
    @Test
    public void nothingSelectedGivesItsMessage() throws Exception {
        tick(view);
        File file = save(SELECTED, "VOTABLE");
        assertTrue(answer("OK").contains("Please select one/more observations."));
        assertFalse(file.exists());
    }

    /** J45: all results (every page) as VOTable and CSV; the tab keeps its own pages. */
    @Test
    public void savesAllResults() throws Exception {
        PaginationQB pages = view.getQuery().getPaginationQB();
        Document votable = parse(written(save(ALL, "VOTABLE")).toURI().toURL());
        List<String> lines = Files.readAllLines(written(save(ALL, "CSV")).toPath());

        assertTrue(count(view) > obs(view).size());
        assertTrue(votable.getElementsByTagName("FIELD").getLength() > 0);
        assertEquals(count(view), votable.getElementsByTagName("TR").getLength());
        assertEquals(count(view) + 1, lines.size());
        assertEquals(pages, view.getQuery().getPaginationQB());
    }

    /** J45: a page of no rows, as a query may return, adds no row and the VOTable is ended. */
    @Test
    public void emptyPageAddsNoRow() throws Exception {
        File file = File.createTempFile("export", ".xml");
        HsaVOTableManager manager = new HsaVOTableManager(new DefaultBlockingQueue<ResultBean>(1), 1,
                file.getAbsolutePath(), "VOTable", HsaUtils.getScalarItemsToExport(view.getQuery()));
        manager.createConsumer().consume(new ResultBean());
        manager.finalizeConsumer();
        assertEquals(0, parse(file.toURI().toURL()).getElementsByTagName("TR").getLength());
    }

    /** S20: cancelling a save-all (the task handler stops its thread) removes the partial file. */
    @Test
    public void cancellingSaveAllRemovesThePartialFile() throws Exception {
        final File file = File.createTempFile("export", ".xml");
        Thread save = new Thread(() -> HsaUtils.exportResultToFile(null, view.getQuery(), app, file, false));
        save.start();
        while (UITaskHandler.getInstance().getTasks(null).isEmpty() && save.isAlive()) {
            Thread.sleep(1);
        }
        UITaskHandler.getInstance().stopCurrentTasks(null);
        save.join(10000);
        assertFalse(save.isAlive());
        assertFalse(file.exists());
    }

    /** J45 with no server to answer: the save ends with its error shown. */
    @Test
    public void saveAllWithoutServerShowsTheError() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            StandInServer.route(closed.getLocalPort());
        }
        try {
            save(ALL, "CSV");
            assertEquals("Error saving results", waitFor(() -> dialog()).getTitle());
            assertTrue(answer("OK").contains("archive server cannot be reached"));
        } finally {
            StandInServer.route(null);
        }
    }

    /** Presses the button with that tooltip, picks the format and names a new file in the file chooser. */
    private static File save(String button, String format) throws Exception {
        press(popupButton(button));
        pick(format);
        File file = new File(Files.createTempDirectory("export").toFile(), "saved");
        assertEquals(format.equals("CSV") ? "results.csv" : "results.xml", choose(file));
        return file;
    }

    /** @return the file, once the save task writing it has ended */
    private static File written(File file) throws Exception {
        waitFor(() -> file.exists() && UITaskHandler.getInstance().getTasks(null).isEmpty());
        return file;
    }
}
