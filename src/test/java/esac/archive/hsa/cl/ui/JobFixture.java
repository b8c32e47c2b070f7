package esac.archive.hsa.cl.ui;

import static org.junit.Assert.assertTrue;

import esac.archive.absi.interfaces.cl.uiskeleton.view.components.PaginationItem;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.cl.ui.view.panel.AbstractResultContentsView;
import esac.archive.hsa.cl.ui.view.panel.LoginView;
import esac.archive.hsa.cl.ui.view.panel.ResultsView;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.ServiceManagerStub;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Test helper: the fixture the job tests share. It builds the real frame against the stand-in
 * server (File > Exit only counts, and the Java Web Start BasicService records the URLs it is
 * asked to show), runs work on the event thread, polls for what worker threads change, and finds,
 * presses and answers the components, menus and dialogs of the showing windows.
 */
public final class JobFixture {

    /** URLs handed to the JNLP BasicService. */
    public static final List<URL> SHOWN = new CopyOnWriteArrayList<URL>();

    /** How often File > Exit closed an application. */
    public static volatile int exits;

    private JobFixture() {
    }

    /** Work run on the event thread. */
    public interface Step {
        void run() throws Exception;
    }

    /** Builds the application on the event thread against the stand-in server. */
    public static UIHsa newApp() throws Exception {
        StandInServer.start();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT0"));
        final Object basic = Proxy.newProxyInstance(BasicService.class.getClassLoader(),
                new Class<?>[] { BasicService.class }, (proxy, method, args) -> {
                    if (method.getName().equals("showDocument")) {
                        SHOWN.add((URL) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        ServiceManager.setServiceManagerStub(new ServiceManagerStub() {
            public Object lookup(String name) {
                return basic;
            }

            public String[] getServiceNames() {
                return new String[] { "javax.jnlp.BasicService" };
            }
        });
        return onEdt(() -> new UIHsa() {
            @Override
            public void closeFrame() {
                exits++;
            }
        });
    }

    /** Closes the frame and the windows it owns. */
    public static void dispose(final UIHsa app) {
        if (app != null) {
            SwingUtilities.invokeLater(() -> app.getAssociatedFrame().dispose());
        }
    }

    /** Runs the step on the event thread and waits for it. */
    public static void edt(final Step step) throws Exception {
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                step.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** @return the value computed on the event thread */
    public static <T> T onEdt(final Callable<T> call) throws Exception {
        final List<T> value = new ArrayList<T>();
        edt(() -> value.add(call.call()));
        return value.get(0);
    }

    /**
     * Polls until the value is neither null nor false (20 s at most). A runtime failure counts as
     * "not yet": the tabs are changed by the worker threads while they are read here.
     */
    public static <T> T waitFor(Callable<T> value) throws Exception {
        RuntimeException last = null;
        for (int i = 0; i < 400; i++, Thread.sleep(50)) {
            try {
                T v = value.call();
                if (v != null && !Boolean.FALSE.equals(v)) {
                    return v;
                }
            } catch (RuntimeException e) {
                last = e;
            }
        }
        throw new AssertionError("timed out", last);
    }

    /** Presses Query and returns the new result tab once it is built and the search has ended. */
    public static ResultsView search(final UIHsa app) throws Exception {
        final List<ResultsView> before = waitFor(() -> views(app));
        edt(() -> app.searchView.executeQuery());
        ResultsView view = waitFor(() -> {
            for (ResultsView v : views(app)) {
                if (!before.contains(v) && v.getResults() != null && table(v) != null
                        && ((PaginationItem) v.getTopPaginationItem().getComponent()).getPagination() != null) {
                    return v;
                }
            }
            return null;
        });
        // the toolbar stays frozen while the search task runs
        waitFor(() -> button(app, "Search").isEnabled());
        edt(() -> { });
        return view;
    }

    /** @return the result tabs of the frame */
    public static List<ResultsView> views(UIHsa app) {
        return HsaUtils.findResultViewList(app.mainTab, null);
    }

    /** @return the table view of a result tab, null while it is built */
    public static AbstractResultContentsView table(ResultsView view) {
        return find(view, AbstractResultContentsView.class, null);
    }

    /** @return the number of rows the tab's query matches */
    public static int count(ResultsView view) {
        return view.getResults().getPaginationRB().getCountItems().intValue();
    }

    /** @return the observations of the tab's page */
    public static List<ObservationTO> obs(ResultsView view) {
        return new ArrayList<ObservationTO>((List) HsaUtils.getOldResultBean(view.getResults()).getResultBeanItems());
    }

    /** @return the observation with that id on the tab's page */
    public static ObservationTO row(ResultsView view, String observationId) {
        return obs(view).stream().filter(o -> observationId.equals(o.getObservationId())).findFirst().get();
    }

    /** Ticks exactly the given rows of the tab's table, as their check boxes do. */
    public static void tick(final ResultsView view, final int... rows) throws Exception {
        edt(() -> {
            JTable table = find(view, JTable.class, null);
            for (int r = 0; r < table.getRowCount(); r++) {
                table.setValueAt(Boolean.FALSE, r, 0);
            }
            for (int r : rows) {
                table.setValueAt(Boolean.TRUE, r, 0);
            }
        });
    }

    /** @return the first component of that type in the tree, menus included (with that text, if given), or null */
    public static <T> T find(Component root, Class<T> type, String text) {
        for (T c : all(root, type)) {
            if (text == null || text.equals(textOf((Component) c))) {
                return c;
            }
        }
        return null;
    }

    /** @return the components of that type in the tree, menus included, in order */
    public static <T> List<T> all(Component root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (Component c : root instanceof JMenu ? ((JMenu) root).getMenuComponents()
                : root instanceof Container ? ((Container) root).getComponents() : new Component[0]) {
            found.addAll(all(c, type));
        }
        return found;
    }

    /** @return the showing components of that type (with that text) in the showing windows */
    public static <T> List<T> showing(Class<T> type, String text) {
        return Arrays.stream(Window.getWindows()).filter(Window::isShowing).flatMap(w -> all(w, type).stream())
                .filter(c -> ((Component) c).isShowing() && text.equals(textOf((Component) c)))
                .collect(Collectors.toList());
    }

    /** @return the first such component of a showing window, or null */
    public static <T> T inWindows(Class<T> type, String text) {
        return Arrays.stream(Window.getWindows()).filter(Window::isShowing).map(w -> find(w, type, text))
                .filter(c -> c != null).findFirst().orElse(null);
    }

    private static String textOf(Component c) {
        return c instanceof AbstractButton ? ((AbstractButton) c).getText()
                : c instanceof JLabel ? ((JLabel) c).getText()
                : c instanceof JTextComponent ? ((JTextComponent) c).getText()
                : c instanceof JComboBox ? String.valueOf(((JComboBox) c).getSelectedItem()) : null;
    }

    /** @return the showing modal dialog, or null */
    public static JDialog dialog() {
        return (JDialog) Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()).findFirst().orElse(null);
    }

    /**
     * Waits for a dialog, presses its button with that text, lets the action that showed it go on
     * and returns the dialog's texts.
     */
    public static String answer(String button) throws Exception {
        final JDialog d = waitFor(() -> dialog());
        StringBuilder texts = new StringBuilder();
        for (JComponent c : all(d, JComponent.class)) {
            texts.append(c instanceof JOptionPane ? ((JOptionPane) c).getMessage() : textOf(c)).append(' ');
        }
        final AbstractButton b = find(d, AbstractButton.class, button);
        edt(() -> b.doClick());
        edt(() -> { });
        waitFor(() -> !d.isShowing());
        return texts.toString();
    }

    /**
     * Types the user and password into the showing login window, signs in, closes the welcome and
     * waits for the re-query of the result tabs.
     */
    public static void login(UIHsa app, String user, String password) throws Exception {
        final LoginView loginView = waitFor(() -> inWindows(LoginView.class, null));
        requeried(app, () -> {
            edt(() -> {
                all(loginView, JTextField.class).get(0).setText(user);
                find(loginView, JPasswordField.class, null).setText(password);
                find(loginView, JButton.class, "Sign in").doClick();
            });
            assertTrue(answer("OK").contains("Welcome to HSA!"));
        });
    }

    /**
     * Runs the step, which changes the user, and waits until every result tab open before it has
     * the results of the re-query that the change starts and that re-query has ended.
     */
    public static void requeried(UIHsa app, Step change) throws Exception {
        final List<ResultsView> tabs = onEdt(() -> views(app));
        final List<ResultBean> before = onEdt(() -> tabs.stream().map(ResultsView::getResults).collect(Collectors.toList()));
        change.run();
        for (ResultsView tab : tabs) {
            waitFor(() -> tab.getResults() != before.get(tabs.indexOf(tab)));
        }
        edt(() -> { });
    }

    /** @return a showing window of that type (holding a component of the content type, if given), or null */
    public static <W extends Window> W window(Class<W> type, Class<?> content) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing() && (content == null || find(w, content, null) != null)) {
                return type.cast(w);
            }
        }
        return null;
    }

    /** Chooses the menu bar's item with that text (later, on the event thread). */
    public static void menu(UIHsa app, String text) {
        final AbstractButton item = find(app.getAssociatedFrame().getJMenuBar(), AbstractButton.class, text);
        SwingUtilities.invokeLater(() -> item.doClick());
    }

    /** Presses the left mouse button on the component (as on the buttons that open a menu). */
    public static void press(final Component c) throws Exception {
        edt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON1_DOWN_MASK, 2, 2, 1, false, MouseEvent.BUTTON1)));
    }

    /** Chooses the item with that text of the showing popup menu (later, on the event thread) and closes the menu. */
    public static void pick(String text) throws Exception {
        final JMenuItem item = waitFor(() -> find(inWindows(JPopupMenu.class, null), JMenuItem.class, text));
        SwingUtilities.invokeLater(() -> {
            item.doClick();
            MenuSelectionManager.defaultManager().clearSelectedPath();
        });
    }

    /** Waits for the file chooser, approves it with that file and returns the name it proposed. */
    public static String choose(final File file) throws Exception {
        final JFileChooser chooser = waitFor(() -> inWindows(JFileChooser.class, null));
        String proposed = chooser.getSelectedFile().getName();
        edt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        return proposed;
    }

    /** @return the toolbar button with that name */
    public static JButton button(UIHsa app, String name) {
        for (Component c : app.getCastedToolBar().getComponents()) {
            if (name.equals(c.getName())) {
                return (JButton) c;
            }
        }
        return null;
    }

    /** @return the showing button with that tooltip */
    public static JButton popupButton(String tooltip) {
        for (Window w : Window.getWindows()) {
            for (JButton b : w.isShowing() ? all(w, JButton.class) : new ArrayList<JButton>()) {
                if (tooltip.equals(b.getToolTipText()) && b.isShowing()) {
                    return b;
                }
            }
        }
        throw new AssertionError("no button " + tooltip);
    }

    /** @return the text of the status bar's user label */
    public static String statusText(UIHsa app) {
        return find(app.getCastedStatusBar(), JLabel.class, null).getText();
    }

    /** @return the VOTable (or other XML) at the URL, parsed */
    public static Document parse(URL url) throws Exception {
        try (InputStream in = url.openStream()) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
    }
}
