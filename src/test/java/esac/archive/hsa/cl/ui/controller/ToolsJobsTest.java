/*
 * Checks the colour configuration, log console, help, About box, memory monitor and cache clearing
 * of one shared application, opening each from a menu, the toolbar or a view title. Tests find the
 * opened windows, act on their components on the event thread and close message dialogs with
 * answer, then assert on global state: UIConfig.INSTANCE, UIManager colours, CacheHandler entries
 * and system properties. Tests that change such state undo it in a finally block, and the
 * colour-saving test points user.home to a temporary folder so the saved UI config file lands
 * there and is deleted afterwards.
 */
package esac.archive.hsa.cl.ui.controller;

import static esac.archive.hsa.cl.ui.JobFixture.answer;
import static esac.archive.hsa.cl.ui.JobFixture.button;
import static esac.archive.hsa.cl.ui.JobFixture.dispose;
import static esac.archive.hsa.cl.ui.JobFixture.edt;
import static esac.archive.hsa.cl.ui.JobFixture.find;
import static esac.archive.hsa.cl.ui.JobFixture.inWindows;
import static esac.archive.hsa.cl.ui.JobFixture.menu;
import static esac.archive.hsa.cl.ui.JobFixture.newApp;
import static esac.archive.hsa.cl.ui.JobFixture.waitFor;
import static esac.archive.hsa.cl.ui.JobFixture.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.UIConfig;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.CacheHandler;
import esac.archive.absi.modules.cl.widgets.console.LogConsolePane;
import esac.archive.absi.modules.cl.widgets.memorymonitor.MemoryMonitor;
import esac.archive.hsa.cl.ui.view.HsaViewUtils;
import esac.archive.hsa.cl.ui.view.panel.ConfigSkinView;
import esac.archive.hsa.cl.ui.view.panel.ConsoleView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.nio.file.Files;
import java.util.Arrays;

import javax.help.JHelp;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J61-J66: colours, log console, help, about, memory monitor and cache of the application.
 */
public class ToolsJobsTest {

    /**
     * Created once in setUp and disposed in tearDown; all tests share its frame and menus.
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

    /** J61: a colour picked and applied is taken by the UI and saved when asked. */
    @Test
    public void configUiAppliesAndSavesColours() throws Exception {
        // Kept so the finally block can put the real home folder back.
        String home = System.getProperty("user.home");
        // A temporary home makes the saved UI config file land outside the user's real home.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        try {
            final ConfigSkinView view = openConfigUi();
            // Queued rather than waited on because setDarkColor opens the colour chooser, which
            // would block the thread until closed.
            SwingUtilities.invokeLater(() -> view.setDarkColor(null));
            // The chooser's dialog is found as the JDialog that contains a JColorChooser.
            final JDialog chooser = waitFor(() -> window(JDialog.class, JColorChooser.class));
            edt(() -> {
                find(chooser, JColorChooser.class, null).setColor(Color.RED);
                find(chooser, JButton.class, "OK").doClick();
            });
            // An empty task on the event thread lets the events queued by the OK click be handled
            // before the colours are applied.
            edt(() -> { });
            // Applying raises two message dialogs in turn, each answered with OK below.
            SwingUtilities.invokeLater(() -> view.doApplyColors(null));
            answer("OK");
            answer("OK");
            assertEquals(Color.RED, UIConfig.INSTANCE.getColorsArchive().getDark());
            // The picked dark colour is also pushed into UIManager as the titled border colour.
            assertEquals(Color.RED, javax.swing.UIManager.getColor("TitledBorder.titleColor"));
            assertFalse(view.isShowing());
            // Reset then configureUI reloads from the saved file; red surviving this proves the
            // colour was written.
            UIConfig.INSTANCE.reset();
            UIConfig.INSTANCE.configureUI();
            assertEquals(Color.RED, UIConfig.INSTANCE.getColorsArchive().getDark());
        } finally {
            // Deleting the file, resetting and restoring user.home leaves default colours for the
            // other tests.
            UIConfig.INSTANCE.deleteUIConfigFile();
            UIConfig.INSTANCE.reset();
            System.setProperty("user.home", home);
        }
    }

    /** J61: Cancel goes back to the default colours. */
    @Test
    public void configUiCancelRestoresDefaults() throws Exception {
        // Red is set first so Cancel has a change to undo.
        UIConfig.INSTANCE.getColorsArchive().setDark(Color.RED);
        final ConfigSkinView view = openConfigUi();
        SwingUtilities.invokeLater(() -> view.doCancel(null));
        answer("OK");
        waitFor(() -> !view.isShowing());
        // A fresh ColorsArchiveModel gives the default dark colour that Cancel must restore.
        assertEquals(new UIConfig.ColorsArchiveModel().getDark(), UIConfig.INSTANCE.getColorsArchive().getDark());
    }

    /** J61: the Config UI view is among the frame's views, so its title finds and shows it. */
    @Test
    public void configUiIsShownByItsTitle() throws Exception {
        // Shows the view by its title alone, without the menu.
        edt(() -> app.showView("Config UI"));
        final ConfigSkinView view = waitFor(() -> inWindows(ConfigSkinView.class, null));
        edt(() -> view.close());
    }

    /** J62: the Log Console shows the program's log as it runs. */
    @Test
    public void logConsoleShowsTheLog() throws Exception {
        // The console pane is looked up inside the Console view's window.
        final LogConsolePane pane = find(inWindows(ConsoleView.class, null), LogConsolePane.class, null);
        edt(() -> app.doInsertAccessLog());
        // The log text may reach the pane after doInsertAccessLog returns, so the test waits for
        // it.
        waitFor(() -> pane.getText().contains("Access  log  written  Ok"));
    }

    /** J63: help from the menu and the toolbar opens at HelpAnchor, a label's help icon at its id. */
    @Test
    public void helpOpensAtItsPage() throws Exception {
        menu(app, "Help Contents");
        // The help window is found as the window that contains a JHelp, whose model gives the
        // current page id.
        final JHelp help = find(waitFor(() -> window(Window.class, JHelp.class)), JHelp.class, null);
        assertEquals("HelpAnchor", help.getModel().getCurrentID().id);
        // The label is built with the help id results.radius; its second child is the clickable
        // help icon.
        final Component icon = ((Container) HsaViewUtils.createLabelWithHelpIcon("Radius", "results.radius"))
                .getComponent(1);
        edt(() -> {
            // Each mouse listener of the icon gets a synthetic single click, as a real click would
            // deliver it.
            for (MouseListener l : icon.getMouseListeners()) {
                l.mouseClicked(new MouseEvent(icon, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            }
        });
        assertEquals("results.radius", help.getModel().getCurrentID().id);
        // The toolbar help button moves the help back to HelpAnchor.
        edt(() -> button(app, "helpToolbarButton").doClick());
        assertEquals("HelpAnchor", help.getModel().getCurrentID().id);
        // The help window is disposed so it does not stay open for later tests.
        edt(() -> SwingUtilities.getWindowAncestor(help).dispose());
    }

    /** J64: About shows the version property. */
    @Test
    public void aboutShowsTheVersion() throws Exception {
        // The version shown in About is read from this property, which is cleared afterwards.
        System.setProperty("jnlp.local.version", "7.7");
        try {
            menu(app, "About HUI");
            assertTrue(answer("OK").contains("7.7"));
        } finally {
            System.clearProperty("jnlp.local.version");
        }
    }

    /** J65: the memory monitor window, made once. */
    @Test
    public void memoryMonitorIsShownOnce() throws Exception {
        // Selected twice to show that the second selection reuses the first window.
        menu(app, "Memory Monitor");
        menu(app, "Memory Monitor");
        final Window monitor = waitFor(() -> window(MemoryMonitor.class, null));
        // Hidden only; Window.getWindows still lists hidden windows, so the count below still sees
        // it.
        edt(() -> monitor.setVisible(false));
        assertEquals(1, Arrays.stream(Window.getWindows()).filter(w -> w instanceof MemoryMonitor).count());
    }

    /** J66: Clear Cache empties the cache and says so. */
    @Test
    public void clearCacheEmptiesTheCache() throws Exception {
        // A known entry, so its absence afterwards shows the cache was emptied.
        CacheHandler.put("ToolsJobsTest", "cached");
        menu(app, "Clear Cache");
        assertTrue(answer("OK").contains("Cache memory has been cleared!"));
        assertNull(CacheHandler.get("ToolsJobsTest"));
    }

    /** Opens View > Config UI and returns its view once shown. */
    private static ConfigSkinView openConfigUi() throws Exception {
        menu(app, "Config UI");
        // Returns once the Config UI view is found among the open windows.
        return waitFor(() -> inWindows(ConfigSkinView.class, null));
    }
}
