package esac.archive.hsa.cl.ui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.UIConfig;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.hsa.cl.ui.StandInServer;
import esac.archive.hsa.cl.ui.helper.Constants;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.cl.ui.view.panel.ResultsView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.ServiceManagerStub;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import net.infonode.docking.View;
import net.infonode.docking.WindowBar;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J1-J7, J9: start-up, docking, menus and toolbar of the frame, against the stand-in server.
 * Holds the fixture shared with LoginJobsTest and ToolsJobsTest: one application (whose Exit
 * only counts instead of ending the JVM) and a Java Web Start BasicService that records the URLs.
 */
public class FrameJobsTest {

    /** URLs handed to the JNLP BasicService. */
    public static final List<URL> SHOWN = new CopyOnWriteArrayList<URL>();

    private static UIHsa app;
    private static volatile int exits;

    /** Selected tab, console in the bottom window bar, status text: as the frame was built. */
    private static List<Object> startState;

    @BeforeClass
    public static void setUp() throws Exception {
        app();
    }

    /** J1: the frame with menus, toolbar, Search tab, console docked at the bottom, guest. */
    @Test
    public void startUpBuildsTheFrame() throws Exception {
        List<String> menus = new ArrayList<String>();
        for (MenuElement m : app.getAssociatedFrame().getJMenuBar().getSubElements()) {
            menus.add(((JMenu) m).getText());
        }
        assertEquals(Arrays.asList("File", "View", "Windows", "Account", "Tools", "Help"), menus);
        assertNotNull(button("Help Desk"));
        assertEquals(Arrays.asList("Search", true, "User: guest"), startState);
    }

    /** J1: credentials from the jnlp.* properties or from a file URL log in; a failure gives guest. */
    @Test
    public void startUpCredentials() throws Exception {
        try {
            System.setProperty("jnlp.esa.ldap.username", "jdoe");
            System.setProperty("jnlp.esa.ldap.password", "secret1");
            assertEquals("jdoe", app.readCredentials().getUserName());
            File file = File.createTempFile("credentials", ".properties");
            file.deleteOnExit();
            Files.write(file.toPath(), "jnlp.esa.ldap.username=asmith\njnlp.esa.ldap.password=pacs2010\n".getBytes());
            System.setProperty("jnlp.esa.ldap.credentials.file", file.toURI().toString());
            assertEquals("asmith", app.readCredentials().getUserName());
            System.clearProperty("jnlp.esa.ldap.credentials.file");
            System.setProperty("jnlp.esa.ldap.password", "wrong");
            final UserTO[] user = new UserTO[1];
            Thread start = new Thread(() -> user[0] = app.readCredentials());
            start.start();
            assertEquals("Login Error - User logged as guest", answer("OK"));
            start.join(5000);
            assertEquals("guest", user[0].getUserName());
        } finally {
            System.clearProperty("jnlp.esa.ldap.username");
            System.clearProperty("jnlp.esa.ldap.password");
            System.clearProperty("jnlp.esa.ldap.credentials.file");
        }
    }

    /** J2: a result tab enables "Close All Results"; undocked it still counts; closing the last disables it. */
    @Test
    public void dockingFollowsTheResultTabs() throws Exception {
        edt(() -> app.doCloseAllResults());
        final ResultsView view = search();
        assertTrue(button("Close All Results").isEnabled());
        edt(() -> view.undock(new Point(50, 50)));
        assertTrue(button("Close All Results").isEnabled());
        edt(() -> view.close());
        assertFalse(button("Close All Results").isEnabled());
        assertSame(app.searchView, onEdt(() -> app.mainTab.getSelectedWindow()));
    }

    /** J3: File > Exit asks and closes the frame. */
    @Test
    public void exitClosesTheFrame() throws Exception {
        int before = exits;
        menu("Exit");
        answer("Yes");
        waitFor(() -> exits > before ? true : null);
    }

    /** J4: View > Default View removes the saved colours and restores layout, colours and size. */
    @Test
    public void defaultViewRestoresTheLayout() throws Exception {
        String home = System.getProperty("user.home");
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        try {
            final View console = (View) field("consoleView");
            UIConfig.INSTANCE.getColorsArchive().setDark(Color.RED);
            UIConfig.INSTANCE.saveUIConfigFile();
            edt(() -> console.close());
            menu("Default View");
            answer("OK");
            assertTrue(console.getWindowParent() instanceof WindowBar);
            assertFalse(UIConfig.INSTANCE.getUIConfigFile().exists());
            assertEquals(new UIConfig.ColorsArchiveModel().getDark(), UIConfig.INSTANCE.getColorsArchive().getDark());
            assertEquals(UIConfig.INSTANCE.getScreenSize(), app.getAssociatedFrame().getSize());
            assertSame(app.searchView, onEdt(() -> app.mainTab.getSelectedWindow()));
        } finally {
            System.setProperty("user.home", home);
        }
    }

    /** J5: Windows menu and toolbar view buttons. */
    @Test
    public void windowsMenuAndViewButtonsShowViews() throws Exception {
        edt(() -> app.doCloseAllResults());
        menu("Results");
        assertEquals("No results to show!", answer("OK"));
        SwingUtilities.invokeLater(() -> button("Shopping Basket").doClick());
        assertEquals("Shopping Basket is empty!", answer("OK"));
        final View console = (View) field("consoleView");
        edt(() -> console.close());
        menu("Log Console");
        waitFor(() -> console.isShowing() ? true : null);
    }

    /** J6: "Close All Results" closes every result tab and disables itself. */
    @Test
    public void closeAllResultsClosesEveryResultTab() throws Exception {
        search();
        search();
        edt(() -> button("Close All Results").doClick());
        assertTrue(onEdt(() -> HsaUtils.findResultViewList(app.mainTab, null)).isEmpty());
        assertFalse(button("Close All Results").isEnabled());
    }

    /** J7: the web pages and tools of the menus go to the Java Web Start BasicService. */
    @Test
    public void menuUrlsGoToBasicService() throws Exception {
        SHOWN.clear();
        for (String item : new String[] { "Register As New User", Constants.MENU_LOST_PASSWORD, "Contact HelpDesk",
                "Launch Aladin", "Launch Topcat", "Launch VOSpec" }) {
            menu(item);
        }
        waitFor(() -> SHOWN.size() == 6 ? true : null);
        assertEquals(Arrays.asList("http://herschel.esac.esa.int/registration.shtml", Constants.MENU_LOST_PASSWORD_URL,
                Constants.HELPDESK_URL, "http://aladin.u-strasbg.fr/java/nph-aladin.pl?frame=get&id=aladin.jnlp",
                "http://www.star.bris.ac.uk/~mbt/topcat/topcat-lite.jnlp", "http://esavo.esac.esa.int/webstart/VOSpec.jnlp"),
                Arrays.asList(SHOWN.stream().map(URL::toString).toArray()));
    }

    /** J9: the help-desk button's message. */
    @Test
    public void helpDeskButtonGivesItsMessage() throws Exception {
        SwingUtilities.invokeLater(() -> button("Help Desk").doClick());
        assertEquals("Sorry.  This  feature  is  still  not  available", answer("OK"));
    }

    // ---- fixture shared with LoginJobsTest and ToolsJobsTest ----

    /** @return the application, built once (with the stand-in server and a recording BasicService) */
    public static synchronized UIHsa app() throws Exception {
        if (app == null) {
            StandInServer.start();
            // the Java Web Start host's BasicService, recording the documents it is asked to show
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
            SwingUtilities.invokeAndWait(() -> app = new UIHsa() {
                @Override
                public void closeFrame() {
                    exits++;
                }
            });
            final View console = (View) field("consoleView");
            startState = onEdt(() -> Arrays.asList(app.mainTab.getSelectedWindow().getTitle(),
                    console.getWindowParent() instanceof WindowBar && console.getWindowParent().getHeight() > 0,
                    statusText()));
        }
        return app;
    }

    /** Runs the default search and returns its new result tab once the search has ended. */
    public static ResultsView search() throws Exception {
        final int before = onEdt(() -> HsaUtils.findResultViewList(app.mainTab, null)).size();
        edt(() -> app.searchView.executeQuery());
        ResultsView view = waitFor(() -> onEdt(() -> {
            List<ResultsView> views = HsaUtils.findResultViewList(app.mainTab, null);
            return views.size() > before ? views.get(views.size() - 1) : null;
        }));
        // the toolbar stays frozen while the search task runs
        waitFor(() -> button("Search").isEnabled() ? true : null);
        edt(() -> { });
        return view;
    }

    /** Chooses the menu item with that text (later, on the event thread). */
    public static void menu(String text) throws Exception {
        final AbstractButton item = find(app.getAssociatedFrame().getJMenuBar(), AbstractButton.class, text);
        SwingUtilities.invokeLater(() -> item.doClick());
    }

    /** @return the toolbar button with that name */
    public static JButton button(String name) {
        for (Component c : app.getCastedToolBar().getComponents()) {
            if (name.equals(c.getName())) {
                return (JButton) c;
            }
        }
        return null;
    }

    /** @return the text of the status bar's user label */
    public static String statusText() {
        return find(app.getCastedStatusBar(), JLabel.class, null).getText();
    }

    /** @return a private field of the application */
    public static Object field(String name) throws Exception {
        java.lang.reflect.Field f = UIHsa.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(app);
    }

    /**
     * Waits for a message or confirm dialog, presses its button, lets the action that showed it go
     * on, and returns its message.
     */
    public static String answer(final String buttonText) throws Exception {
        final JOptionPane pane = waitFor(() -> {
            for (Window w : Window.getWindows()) {
                JOptionPane p = w instanceof JDialog && w.isShowing() ? find((Container) w, JOptionPane.class, null) : null;
                if (p != null) {
                    return p;
                }
            }
            return null;
        });
        String message = String.valueOf(pane.getMessage());
        edt(() -> find(pane, JButton.class, buttonText).doClick());
        // the action goes on after its dialog: wait for it (or for its next dialog)
        edt(() -> { });
        return message;
    }

    /** Runs on the event thread and waits. */
    public static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** @return the value computed on the event thread */
    public static <T> T onEdt(final Callable<T> call) throws Exception {
        final List<T> value = new ArrayList<T>();
        edt(() -> {
            try {
                value.add(call.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return value.get(0);
    }

    /** Polls (up to 20 s) until the call returns non-null; a runtime failure counts as "not yet". */
    public static <T> T waitFor(Callable<T> call) throws Exception {
        return esac.archive.hsa.cl.ui.view.SearchJobsTest.waitFor(call);
    }

    /** @return the first component of the type (with that text, if given) in the tree, menus included */
    public static <T> T find(Container container, Class<T> type, String text) {
        Component[] children = container instanceof JMenu ? ((JMenu) container).getMenuComponents()
                : container.getComponents();
        for (Component c : children) {
            if (type.isInstance(c) && (text == null || text.equals(c instanceof AbstractButton
                    ? ((AbstractButton) c).getText() : c instanceof JLabel ? ((JLabel) c).getText() : null))) {
                return type.cast(c);
            }
            T found = c instanceof Container ? find((Container) c, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
