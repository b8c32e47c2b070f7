/*
 * Exercises on-demand reprocessing requests through the real frame, sharing one app that is
 * created for the class and disposed at the end. After each test, reset closes every result tab
 * and monitor tab on the event thread and sets a guest user, so each test starts logged out. Tests
 * open the monitor through the basket, the toolbar button or showOnDemandMonitorView. They then
 * poll with shown until a monitor holds results, and compare request IDs gathered by ids. Actions
 * that raise a message are queued with invokeLater, so the test thread can answer the message.
 */
package esac.archive.hsa.cl.ui.view;

import static esac.archive.hsa.cl.ui.JobFixture.all;
import static esac.archive.hsa.cl.ui.JobFixture.answer;
import static esac.archive.hsa.cl.ui.JobFixture.button;
import static esac.archive.hsa.cl.ui.JobFixture.dispose;
import static esac.archive.hsa.cl.ui.JobFixture.edt;
import static esac.archive.hsa.cl.ui.JobFixture.find;
import static esac.archive.hsa.cl.ui.JobFixture.inWindows;
import static esac.archive.hsa.cl.ui.JobFixture.login;
import static esac.archive.hsa.cl.ui.JobFixture.newApp;
import static esac.archive.hsa.cl.ui.JobFixture.obs;
import static esac.archive.hsa.cl.ui.JobFixture.popupButton;
import static esac.archive.hsa.cl.ui.JobFixture.search;
import static esac.archive.hsa.cl.ui.JobFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.ActionHandler;
import esac.archive.hsa.cl.ui.view.panel.OnDemandMonitorView;
import esac.archive.hsa.cl.ui.view.panel.ReprocessingObservationsView;
import esac.archive.hsa.cl.ui.view.panel.ResultsView;
import esac.archive.hsa.cl.ui.view.panel.ShoppingBasketView;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;
import esac.archive.hsa.common.model.transferobjects.controls.OnDemandResultTO;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J12, J57-J59: on-demand reprocessing requests from the basket and the On Demand Monitor, in
 * the real frame against the stand-in server (jdoe has requests 1001 Finished, 1002 Error, 1003
 * Working; asmith only 1004 Finished; the guest none).
 */
public class OnDemandJobsTest {

    private static UIHsa app;

    @BeforeClass
    public static void setUp() throws Exception {
        app = newApp();
    }

    @AfterClass
    public static void tearDown() {
        dispose(app);
    }

    /** Each test starts as guest with no result or monitor tab. */
    @After
    public void reset() throws Exception {
        edt(() -> {
            app.doCloseAllResults();
            // all collects every monitor tab in the frame, so a monitor opened by any route during
            // the test is closed.
            for (OnDemandMonitorView monitor : all(app.getAssociatedFrame(), OnDemandMonitorView.class)) {
                monitor.close();
            }
            // The guest is set directly, with an empty password and no login call.
            app.setCurrentUser(new UserTO("guest", ""));
        });
    }

    /** J57: ticked basket rows (OD shown) are sent for reprocessing; the request is listed as Working. */
    @Test
    public void reprocessingRequestFromTheBasket() throws Exception {
        // Logged in inside the test because reset leaves every test as guest.
        UserTO mlopez = ActionHandler.doLoginUser(new UserTO("mlopez", "spire350"));
        edt(() -> app.setCurrentUser(mlopez));
        ResultsView view = search(app);
        ObservationTO first = obs(view).get(0);
        edt(() -> {
            app.doShopping(first, false);
            app.doShopping(obs(view).get(1), false);
            app.showView("Shopping Basket");
        });
        ShoppingBasketView basket = inWindows(ShoppingBasketView.class, null);
        edt(() -> {
            // Index 1 selects the basket's second tab, where the reprocessing panel is looked up.
            find(basket, JTabbedPane.class, null).setSelectedIndex(1);
            ReprocessingObservationsView panel = find(basket, ReprocessingObservationsView.class, null);
            assertNotNull("OD shown", find(panel, JLabel.class, String.valueOf(first.getOdNumber())));
            // Boxes 1 and 2 are ticked and box 0 is left alone; these two ticks match the two
            // Working entries expected at the end.
            all(panel, JCheckBox.class).get(1).doClick();
            all(panel, JCheckBox.class).get(2).doClick();
        });
        SwingUtilities.invokeLater(() -> find(basket, JButton.class, "Submit Request").doClick());
        // Submitting is queued so the test can press OK; the message must carry the new request
        // ID, captured for the count below.
        Matcher id = Pattern.compile("Request ID is (\\d+)").matcher(answer("OK"));
        assertTrue(id.find());
        waitFor(() -> basket.isShoppingBasketEmpty());
        int working = 0;
        // The requests are read straight from the action handler, not the UI. Each entry whose ID
        // equals the captured one and whose status is Working adds 1. For example, (ID, Working),
        // (ID, Working), (other, Finished) give 2.
        for (Object item : ActionHandler.doGetOnDemandMonitorResults(mlopez).getResultBeanItems()) {
            OnDemandResultTO request = (OnDemandResultTO) item;
            working += id.group(1).equals(request.getRequestId()) && "Working".equals(request.getStatusValues()) ? 1 : 0;
        }
        assertEquals(2, working);
    }

    /**
     * J12, J58: the toolbar monitor button makes a guest log in, then opens the monitor once, with
     * the user's requests.
     */
    @Test
    public void guestOpensTheMonitorFromTheToolbar() throws Exception {
        // Clicked while the guest is current; login then answers the prompt, and the monitor must
        // appear without a second click.
        edt(() -> button(app, "On Demand Monitor").doClick());
        login(app, "jdoe", "secret1");
        OnDemandMonitorView monitor = waitFor(() -> shown());
        // A count of exactly one monitor tab shows the login path did not open a duplicate.
        assertEquals(1, all(app.getAssociatedFrame(), OnDemandMonitorView.class).size());
        // containsAll accepts extra request IDs beyond these three.
        assertTrue(ids(monitor.getResults()).containsAll(List.of("1001", "1002", "1003")));
        assertNotNull(find(monitor, JLabel.class, "1002"));
    }

    /** J59: the status filter shows one status from the last load; Refresh reloads them all. */
    @Test
    public void statusFilterAndRefresh() throws Exception {
        edt(() -> app.setCurrentUser(ActionHandler.doLoginUser(new UserTO("jdoe", "secret1"))));
        edt(() -> app.showOnDemandMonitorView());
        OnDemandMonitorView monitor = waitFor(() -> shown());
        // Choosing Error must narrow the results to exactly request 1002, compared as a set.
        edt(() -> find(monitor, JComboBox.class, null).setSelectedItem("Error"));
        waitFor(() -> ids(monitor.getResults()).equals(Set.of("1002")));
        edt(() -> { });
        assertNotNull(find(monitor, JLabel.class, "1002"));
        assertNull(find(monitor, JLabel.class, "1001"));
        // Refresh is reached through popupButton; reloading must bring back other statuses, such
        // as request 1001.
        edt(() -> popupButton("Refresh On-Demand Monitor").doClick());
        waitFor(() -> ids(monitor.getResults()).contains("1001"));
    }

    /** S4: no requests at all, or none with the chosen status, say "No Reprocessed Items to show". */
    @Test
    public void noRequestsSaySo() throws Exception {
        // As guest there are no requests, so a message appears instead of a table; queueing the
        // call leaves the test thread free to press OK.
        SwingUtilities.invokeLater(() -> app.showOnDemandMonitorView());
        assertTrue(answer("OK").contains("No Reprocessed Items to show"));
        edt(() -> app.setCurrentUser(ActionHandler.doLoginUser(new UserTO("asmith", "pacs2010"))));
        edt(() -> app.showOnDemandMonitorView());
        // The wait requires request 1004, so a monitor without this user's data is not accepted.
        OnDemandMonitorView monitor = waitFor(() -> shown() != null && ids(shown().getResults()).contains("1004")
                ? shown() : null);
        // This user has only a Finished request, so filtering on Error must raise the same
        // message.
        SwingUtilities.invokeLater(() -> find(monitor, JComboBox.class, null).setSelectedItem("Error"));
        assertTrue(answer("OK").contains("No Reprocessed Items to show"));
    }

    /** @return the monitor tab once it shows a table, else null */
    private static OnDemandMonitorView shown() {
        OnDemandMonitorView monitor = inWindows(OnDemandMonitorView.class, null);
        // Returns null for a tab that exists but has no results yet, so waitFor keeps polling.
        return monitor != null && monitor.isShowing() && monitor.getResults() != null ? monitor : null;
    }

    private static Set<String> ids(ResultBean results) {
        // A TreeSet keeps the IDs sorted and drops duplicates, so set comparisons ignore order and
        // repeats.
        Set<String> ids = new TreeSet<String>();
        for (Object item : results.getResultBeanItems()) {
            ids.add(((OnDemandResultTO) item).getRequestId());
        }
        return ids;
    }
}
