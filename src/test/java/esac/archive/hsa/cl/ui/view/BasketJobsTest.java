package esac.archive.hsa.cl.ui.view;

import static esac.archive.hsa.cl.ui.JobFixture.all;
import static esac.archive.hsa.cl.ui.JobFixture.answer;
import static esac.archive.hsa.cl.ui.JobFixture.dispose;
import static esac.archive.hsa.cl.ui.JobFixture.edt;
import static esac.archive.hsa.cl.ui.JobFixture.find;
import static esac.archive.hsa.cl.ui.JobFixture.inWindows;
import static esac.archive.hsa.cl.ui.JobFixture.login;
import static esac.archive.hsa.cl.ui.JobFixture.newApp;
import static esac.archive.hsa.cl.ui.JobFixture.obs;
import static esac.archive.hsa.cl.ui.JobFixture.popupButton;
import static esac.archive.hsa.cl.ui.JobFixture.search;
import static esac.archive.hsa.cl.ui.JobFixture.showing;
import static esac.archive.hsa.cl.ui.JobFixture.table;
import static esac.archive.hsa.cl.ui.JobFixture.tick;
import static esac.archive.hsa.cl.ui.JobFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.ActionHandler;
import esac.archive.hsa.cl.ui.view.panel.ResultsView;
import esac.archive.hsa.cl.ui.view.panel.ShoppingBasketView;
import esac.archive.hsa.cl.ui.view.panel.ShoppingObservationsView;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J33, J34, J52-J55: filling the shopping basket from a result tab and checking it out, in the
 * real frame against the stand-in server.
 */
public class BasketJobsTest {

    private static UIHsa app;
    private static UserTO jdoe;

    @BeforeClass
    public static void setUp() throws Exception {
        app = newApp();
        jdoe = ActionHandler.doLoginUser(new UserTO("jdoe", "secret1"));
    }

    @AfterClass
    public static void tearDown() {
        dispose(app);
    }

    /** Each test starts as guest with an empty basket and no result tab. */
    @After
    public void reset() throws Exception {
        edt(() -> {
            app.doCloseAllResults();
            app.setCurrentUser(new UserTO("guest", ""));
            ShoppingBasketView basket = inWindows(ShoppingBasketView.class, null);
            if (basket != null) {
                basket.doRemoveAllWithNoConfirmation();
            }
        });
    }

    /** J33: a guest adding one row logs in first; then the row is in the basket and its overview. */
    @Test
    public void guestAddsOneRowAfterLogin() throws Exception {
        ResultsView view = search(app);
        SwingUtilities.invokeLater(() -> table(view).addToShoppingList(obs(view).get(0)));
        login(app, "jdoe", "secret1");
        edt(() -> app.showView("Shopping Basket"));
        ShoppingBasketView basket = basket();
        assertTrue(basket.isShowing());
        assertTrue(find(basket, JLabel.class, "[1 Observations]").isShowing());
        assertEquals(Set.of(obs(view).get(0).getObservationId()), shown(basket));
    }

    /** J34: the ticked rows (or, with none ticked, all loaded rows) go to the basket. */
    @Test
    public void selectedRowsGoToTheBasket() throws Exception {
        ResultsView view = loggedInSearch();
        tick(view, 1, 2);
        edt(() -> {
            table(view).addItemsToShoppingList(null);
            app.showView("Shopping Basket");
        });
        assertEquals(Set.of(obs(view).get(1).getObservationId(), obs(view).get(2).getObservationId()), shown(basket()));
        tick(view);
        edt(() -> {
            table(view).addItemsToShoppingList(null);
            app.showShoppingBasketView();
        });
        int accessible = 0;
        for (int r = 0; r < obs(view).size(); r++) {
            accessible += find(view, JTable.class, null).getModel().isCellEditable(r, 0) ? 1 : 0;
        }
        assertEquals(accessible, shown(basket()).size());
    }

    /** J52, J53: ticked rows at their own levels are submitted; the id and e-mail are shown, the basket emptied. */
    @Test
    public void submitTickedRowsAtTheirLevels() throws Exception {
        ShoppingObservationsView sov = fill(3);
        final ShoppingBasketView basket = basket();
        edt(() -> {
            tickItem(sov, 0);
            tickItem(sov, 2);
            rowCombo(sov, 2).setSelectedItem("Level1");
            assertEquals("[[All], [Level1]]", levels(sov));
        });
        SwingUtilities.invokeLater(() -> find(basket, JButton.class, "Submit Request").doClick());
        String message = answer("OK");
        assertTrue(message, message.matches("(?s).*Your Product Request ID is \\d+\\..*at jdoe@example.org.*"));
        waitFor(() -> basket.isShoppingBasketEmpty());
    }

    /**
     * J54: header level "Multiple" (picked twice: one popup stays), levels ticked in its popup,
     * accepted: request made, basket emptied.
     */
    @Test
    public void multipleLevelsPopupChecksOut() throws Exception {
        ShoppingObservationsView sov = fill(2);
        final ShoppingBasketView basket = basket();
        edt(() -> {
            tickItem(sov, 0);
            tickItem(sov, 1);
            find(sov, JComboBox.class, null).setSelectedItem("Multiple");
            find(sov, JComboBox.class, null).setSelectedItem("Level1");
            find(sov, JComboBox.class, null).setSelectedItem("Multiple");
        });
        assertEquals(1, showing(JCheckBox.class, "Level0").size());
        edt(() -> {
            inWindows(JCheckBox.class, "Level0").doClick();
            inWindows(JCheckBox.class, "Level2").doClick();
        });
        SwingUtilities.invokeLater(() -> popupButton("Select Element(s) and Continue").doClick());
        assertTrue(answer("OK").contains("Your Product Request ID is"));
        waitFor(() -> basket.isShoppingBasketEmpty());
    }

    /** J55: ticked rows are removed, Remove All empties (after Yes), Close closes (after Yes). */
    @Test
    public void removeTickedRemoveAllAndClose() throws Exception {
        ShoppingObservationsView sov = fill(25);
        final ShoppingBasketView basket = basket();
        Rectangle frame = app.getAssociatedFrame().getBounds();
        JButton close = find(basket, JButton.class, "Close");
        assertTrue("Close reachable with a full basket", frame.contains(
                new Rectangle(close.getLocationOnScreen(), close.getSize())));
        edt(() -> {
            tickItem(sov, 0);
            popupButton("Remove All Selected from Shopping Basket?").doClick();
        });
        assertEquals(24, shown(basket).size());
        SwingUtilities.invokeLater(() -> find(basket, JButton.class, "Remove All").doClick());
        answer("Yes");
        waitFor(() -> basket.isShoppingBasketEmpty());
        SwingUtilities.invokeLater(() -> find(basket, JButton.class, "Close").doClick());
        answer("Yes");
        waitFor(() -> !basket.isShowing());
    }

    /** Logs in as jdoe and searches; returns the new result tab. */
    private static ResultsView loggedInSearch() throws Exception {
        edt(() -> app.setCurrentUser(jdoe));
        return search(app);
    }

    /** Puts the first n rows of a new search in the basket and shows it; returns its Retrieve panel. */
    private static ShoppingObservationsView fill(int n) throws Exception {
        ResultsView view = loggedInSearch();
        edt(() -> {
            for (int i = 0; i < n; i++) {
                app.doShopping(obs(view).get(i), false);
            }
            app.showView("Shopping Basket");
        });
        edt(() -> { });
        return (ShoppingObservationsView) basket().standardShoppingPanel;
    }

    /** @return the Shopping Basket tab of the frame */
    private static ShoppingBasketView basket() {
        return inWindows(ShoppingBasketView.class, null);
    }

    /** @return the observation ids of the rows of the basket's Retrieve panel */
    private static Set<String> shown(ShoppingBasketView b) {
        Set<String> ids = new TreeSet<String>();
        for (ResultBeanItem item : ((ShoppingObservationsView) b.standardShoppingPanel).getComboBoxItem().values()) {
            ids.add(((ObservationTO) item).getObservationId());
        }
        return ids;
    }

    /** Ticks the box of a basket row (row 0 is the first item). */
    private static void tickItem(ShoppingObservationsView sov, int row) {
        all(sov, JCheckBox.class).get(row + 1).doClick();
    }

    private static JComboBox rowCombo(ShoppingObservationsView sov, int row) {
        return all(sov, JComboBox.class).get(row + 1);
    }

    /** @return the product levels of the elements the Submit button would send, by row order */
    private static String levels(ShoppingObservationsView sov) {
        List<String> levels = new ArrayList<String>();
        for (Object e : sov.getPopulatedRetrievalBean().getRetrievalElementSet()) {
            levels.add(String.valueOf(((RetrievalElement) e).getHashtable().get("PRODUCT_LEVEL")));
        }
        levels.sort(null);
        return levels.toString();
    }
}
