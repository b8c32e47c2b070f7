package esac.archive.hsa.cl.ui.view;

import static esac.archive.hsa.cl.ui.JobFixture.answer;
import static esac.archive.hsa.cl.ui.JobFixture.count;
import static esac.archive.hsa.cl.ui.JobFixture.dialog;
import static esac.archive.hsa.cl.ui.JobFixture.dispose;
import static esac.archive.hsa.cl.ui.JobFixture.edt;
import static esac.archive.hsa.cl.ui.JobFixture.find;
import static esac.archive.hsa.cl.ui.JobFixture.newApp;
import static esac.archive.hsa.cl.ui.JobFixture.obs;
import static esac.archive.hsa.cl.ui.JobFixture.search;
import static esac.archive.hsa.cl.ui.JobFixture.views;
import static esac.archive.hsa.cl.ui.JobFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jgoodies.forms.layout.FormLayout;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.thread.UITaskHandler;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.DateRangeItem;
import esac.archive.hsa.cl.ui.StandInServer;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.model.geometry.CircleModel;
import esac.archive.hsa.cl.ui.model.geometry.CoordinatesModel;
import esac.archive.hsa.cl.ui.model.search.SearchModel;
import esac.archive.hsa.cl.ui.view.panel.ResultsView;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J15-J22 and the rules of the mended search slips (S3, S10, S54): the Search tab of the real
 * frame against the stand-in server.
 */
public class SearchJobsTest {

    private static UIHsa app;

    @BeforeClass
    public static void setUp() throws Exception {
        app = newApp();
    }

    @AfterClass
    public static void tearDown() {
        dispose(app);
    }

    /** J15, J20: the default query covers all four instruments; one instrument gives only its own. */
    @Test
    public void queryCoversAllInstrumentsOrTheChosenOne() throws Exception {
        ResultsView all = search(app);
        assertEquals(30, count(all));
        assertEquals("[HIFI, PACS, SPIRE]", column(all, false));
        final JList list = find(app.searchView, JList.class, null);
        edt(() -> list.setSelectedValue("PACS", false));
        ResultsView pacs = search(app);
        assertEquals("[PACS]", column(pacs, false));
        assertEquals(9, count(pacs));
        final AbstractButton standardData = find(app.searchView, AbstractButton.class, "Standard  Data");
        edt(() -> {
            standardData.doClick();
            list.setSelectedValue("HIFI", false);
        });
        assertEquals("[HIFI]", column(search(app), false));
        clear();
    }

    /**
     * The report of a search over several targets (UIHsa.showReportView, as the search calls it):
     * a later report holds none of the rows of the one it replaces.
     */
    @Test
    public void laterReportDropsTheEarlierRows() throws Exception {
        edt(() -> app.showReportView(Map.of("M 31", "Observations #1")));
        JLabel old = find(app.getReportView(), JLabel.class, "M 31");
        edt(() -> app.showReportView(Map.of("M 51", "Observations #2")));
        JLabel row = find(app.getReportView(), JLabel.class, "M 51");
        assertTrue(row.isShowing());
        try {
            ((FormLayout) row.getParent().getLayout()).getConstraints(old);
            fail("the new report's layout holds a row of the old one");
        } catch (NullPointerException expected) {
        }
        edt(() -> app.getReportView().close());
    }

    /**
     * J16: Cancel of a search waiting for the server, whose answer arrives while the confirmation
     * is open: after Yes the form is ready again and the answer opens no tab and no error.
     */
    @Test
    public void cancelStopsTheRunningSearch() throws Exception {
        int before = views(app).size();
        final AbstractButton query = find(app.searchView, AbstractButton.class, "Query");
        final AbstractButton cancel = find(app.searchView, AbstractButton.class, "Cancel");
        try (ServerSocket held = new ServerSocket(0)) {
            StandInServer.route(held.getLocalPort());
            edt(() -> app.searchView.executeQuery());
            try (Socket call = held.accept(); Socket server = new Socket("localhost", StandInServer.start())) {
                StandInServer.route(null);
                SwingUtilities.invokeLater(() -> app.searchView.cancelQuery((ActionEvent) null));
                waitFor(() -> dialog());
                pipe(call, server);
                pipe(server, call);
                // the answer has been read: the worker waits for the view the confirmation holds
                waitFor(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> t.getKey().getState()
                        == Thread.State.BLOCKED && t.getValue()[0].getMethodName().equals("addResultToMap")));
                answer("Yes");
                waitFor(() -> query.isEnabled());
                assertFalse(cancel.isEnabled());
                waitFor(() -> UITaskHandler.getInstance().getTasks(app.searchView).isEmpty());
            }
        } finally {
            StandInServer.route(null);
        }
        edt(() -> { });
        assertEquals(before, views(app).size());
        assertNull(dialog());
    }

    /** J19: a criterion that makes no condition (OD "abc") stops the search with a message. */
    @Test
    public void unreadableCriterionStopsTheSearch() throws Exception {
        int before = views(app).size();
        edt(() -> app.searchView.getCastedModel().setOdNumber("abc"));
        SwingUtilities.invokeLater(() -> app.searchView.executeQuery());
        assertTrue(answer("Close").contains("A search field holds a value of the wrong type."));
        assertEquals(before, views(app).size());
        clear();
    }

    /** J17, J19: the form's fields and the proprietary choice filter the query; Clear resets them. */
    @Test
    public void formFieldsFilterAndClearResets() throws Exception {
        final SearchModel model = app.searchView.getCastedModel();
        edt(() -> {
            model.setObserver("mlopez");
            model.setProposalId("KPGT");
            model.setProposalAor("Orion");
            model.setOdNumber("280..300");
            model.setDurationTime("3214.5..3215.5");
            find(app.searchView, DateRangeItem.class, null).setDates(Timestamp.valueOf("2010-01-01 00:00:00"), null);
        });
        assertEquals("[1342191493]", column(search(app), true));
        final JComboBox proprietary = find(app.searchView, JComboBox.class, "Any");
        clear();
        edt(() -> proprietary.setSelectedItem("Private"));
        assertEquals(9, count(search(app)));
        edt(() -> proprietary.setSelectedItem("Public"));
        assertEquals(21, count(search(app)));
        clear();
        assertEquals("Any", proprietary.getSelectedItem());
        assertEquals("", model.getObserver());
        assertEquals(30, count(search(app)));
    }

    /** J18: an observation-list file restricts the search to its ids. */
    @Test
    public void observationListFileRestrictsTheSearch() throws Exception {
        File list = File.createTempFile("obs", ".txt");
        Files.write(list.toPath(), Arrays.asList("1342191493", "", "1342188090"));
        edt(() -> app.searchView.getCastedModel().setObservationFile(list.getPath()));
        assertEquals("[1342188090, 1342191493]", column(search(app), true));
        clear();
        list.delete();
    }

    /** J21: cone searches in equatorial, galactic and ecliptic coordinates; a bad RA blocks Query. */
    @Test
    public void coneSearchesAndABadCoordinate() throws Exception {
        final CoordinatesModel centre = centre();
        AbstractButton query = find(app.searchView, AbstractButton.class, "Query");
        click("Equatorial");
        edt(() -> centre.setRa("abc"));
        assertTrue(app.getCastedStatusBar().isAnyError());
        assertFalse(query.isEnabled());
        edt(() -> {
            centre.setRa("05:35:14.5");
            centre.setDec("-05:22:30");
        });
        assertTrue(query.isEnabled());
        assertEquals(3, count(search(app)));
        edt(() -> {
            centre.setRa("13:27:46.3");
            centre.setDec("47:27:10");
            centre.setEpoch("B1950");
        });
        assertEquals("[1342187080, 1342187081, 1342201201]", column(search(app), true));
        edt(() -> centre.setEpoch("J2000"));
        click("Galactic");
        edt(() -> {
            centre.setLongit("209.01");
            centre.setLat("-19.38");
        });
        assertEquals(3, count(search(app)));
        click("Ecliptic");
        edt(() -> {
            centre.setLongit("82.973");
            centre.setLat("-28.6634");
        });
        ResultsView ecliptic = search(app);
        assertEquals(3, count(ecliptic));
        assertTrue(obs(ecliptic).get(0).getDistance() != null);
        click("Resolve Name");
        clear();
    }

    /** J22: a target name resolved by the resolver, and one "Given By Proposer". */
    @Test
    public void targetNameResolvedOrGivenByProposer() throws Exception {
        final CoordinatesModel centre = centre();
        edt(() -> centre.setTarget("M 31"));
        assertEquals("[1342188090, 1342188091]", column(search(app), true));
        assertEquals("0.712314", centre.getRa());
        edt(() -> {
            centre.setTarget("Orion*");
            centre.setResolver("P");
        });
        assertEquals("[1342191493, 1342191578]", column(search(app), true));
        clear();
    }

    /** S3: after a resolved name, an unknown one is reported once and no search runs around the old one. */
    @Test
    public void unresolvedNameAbortsTheQuery() throws Exception {
        final CoordinatesModel centre = centre();
        edt(() -> centre.setTarget("M 31"));
        assertEquals(2, count(search(app)));
        int before = views(app).size();
        edt(() -> centre.setTarget("Nowhere Galaxy"));
        SwingUtilities.invokeLater(() -> app.searchView.executeQuery());
        assertTrue(answer("Close").contains("Target Name not found"));
        edt(() -> { });
        assertNull(dialog());
        assertEquals(before, views(app).size());
        clear();
    }

    /** S10: an observation list that cannot be read stops the search with an error. */
    @Test
    public void unreadableObservationListStopsTheSearch() throws Exception {
        int before = views(app).size();
        edt(() -> app.searchView.getCastedModel().setObservationFile("/nonexistent/obs.txt"));
        SwingUtilities.invokeLater(() -> app.searchView.executeQuery());
        assertTrue(answer("Close").contains("A search field holds a value of the wrong type."));
        assertEquals(before, views(app).size());
        clear();
    }

    /** S54: Default View resets the dates of the model and of the date range on the form alike. */
    @Test
    public void defaultViewClearsTheDateRange() throws Exception {
        final DateRangeItem dates = find(app.searchView, DateRangeItem.class, null);
        edt(() -> dates.setDates(Timestamp.valueOf("2012-01-01 00:00:00"), null));
        edt(() -> app.setDefaultView(Boolean.TRUE));
        assertNull(app.searchView.getCastedModel().getStartTime());
        assertNull(dates.getBeginDate());
    }

    /** Copies what one socket reads to the other, on a thread of its own. */
    private static void pipe(final Socket from, final Socket to) {
        new Thread(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException e) {
                // the test closed the sockets
            }
        }).start();
    }

    private static void clear() throws Exception {
        edt(() -> app.searchView.clean((ActionEvent) null));
    }

    private static void click(String text) throws Exception {
        final AbstractButton button = find(app.searchView, AbstractButton.class, text);
        edt(() -> button.doClick());
    }

    /** @return the sorted observation ids (or instruments) of the tab's page */
    private static String column(ResultsView view, boolean ids) {
        return obs(view).stream().map(o -> ids ? o.getObservationId() : o.getInstrumentName())
                .collect(Collectors.toCollection(TreeSet::new)).toString();
    }

    /** @return the centre of the cone (the model the coordinate fields are bound to) */
    private static CoordinatesModel centre() {
        return ((CircleModel) app.searchView.getCastedModel().getGeometryPanelModel().getCoordinatesPanelModel())
                .getCenterCoordinates();
    }
}
