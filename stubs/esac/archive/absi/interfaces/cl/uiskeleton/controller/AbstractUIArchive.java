// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.controller: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.controller;

import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveRuntimeException;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.GlobalComponent;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.TabObservable;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.TabObserver;
import esac.archive.absi.modules.cl.widgets.splash.SplashWindow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.FloatingWindow;
import net.infonode.docking.RootWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.View;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.ViewMap;
import net.infonode.util.Direction;

import org.apache.log4j.Logger;

/**
 * Skeleton of an archive client: builds the main frame with its menu bar, toolbar, docking area
 * (InfoNode root window over a view map) and status bar, and offers view and floating-window
 * handling. The constructor runs the start-up template; subclasses supply the parts through the
 * hooks:
 * <ol>
 * <li>frame and empty {@link #viewMap} created;</li>
 * <li>{@link #configureUI()};</li>
 * <li>{@link #statusBar} = {@link #createStatusBar()};</li>
 * <li>menu bar = {@link #createMenuBar()};</li>
 * <li>{@link #toolBar} = {@link #createToolBar()};</li>
 * <li>{@link #tabWindowListener} created;</li>
 * <li>{@link #createViewMap()} fills {@link #viewMap};</li>
 * <li>{@link #rootWindow} created over the view map, its bottom window bar enabled;</li>
 * <li>{@link #setDefaultView(Boolean) setDefaultView(TRUE)} lays the views out;</li>
 * <li>{@link #createDockingWindowAdapter()} registered on the root window;</li>
 * <li>toolbar (north), root window (centre) and status bar (south) added; closing the frame calls
 * {@link #closeFrame()};</li>
 * <li>frame shown and splash window removed.</li>
 * </ol>
 */
public abstract class AbstractUIArchive implements IUIArchive {

    private static final Logger LOGGER = Logger.getLogger(AbstractUIArchive.class);

    /** Views shown in floating windows (not docked in the main layout); may hold nulls. */
    protected List floatingViews;

    /** Docking area of the main frame; null until the views are created. */
    protected RootWindow rootWindow;

    /** Status bar of the main frame; null until created. */
    protected Component statusBar;

    /** Notifies the toolbar view buttons of the selected tab. */
    protected TabObservable tabWindowListener;

    /** Toolbar of the main frame; null until created. */
    protected JToolBar toolBar;

    /** The docked views of the application. */
    protected ViewMap viewMap;

    /** The main frame. */
    private final JFrame frame;

    /** Freezes the toolbar buttons while background tasks run; created with the toolbar. */
    private GlobalComponent toolBarGlobalComponent;

    /**
     * Builds and shows the main frame (see the class description for the order of the steps).
     * A failing step ends the construction with a {@link UIArchiveRuntimeException}
     * ("unexpected.error") holding the cause.
     */
    public AbstractUIArchive() {
        frame = new JFrame();
        viewMap = new ViewMap();
        try {
            configureUI();
            statusBar = createStatusBar();
            JMenuBar menuBar = createMenuBar();
            frame.setJMenuBar(menuBar);
            toolBar = createToolBar();
            tabWindowListener = new TabWindowListener();
            createViewMap();
            rootWindow = DockingUtil.createRootWindow(viewMap, true);
            rootWindow.getWindowBar(Direction.DOWN).setEnabled(true);
            setDefaultView(Boolean.TRUE);
            DockingWindowAdapter adapter = createDockingWindowAdapter();
            if (adapter != null) {
                rootWindow.addListener(adapter);
            }
        } catch (RuntimeException e) {
            LOGGER.error("Error building the user interface", e);
            throw e;
        } catch (Exception e) {
            LOGGER.error("Error building the user interface", e);
            throw new UIArchiveRuntimeException(e, "unexpected.error");
        }
        Container content = frame.getContentPane();
        content.setLayout(new BorderLayout());
        if (toolBar != null) {
            content.add(toolBar, BorderLayout.NORTH);
        }
        content.add(rootWindow, BorderLayout.CENTER);
        if (statusBar != null) {
            content.add(statusBar, BorderLayout.SOUTH);
        }
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                closeFrame();
            }
        });
        frame.setVisible(true);
        SplashWindow.disposeSplash();
    }

    // ------------------------------------------------------------------ hooks

    /**
     * Sets colours and frame properties; runs first, before any component is created.
     *
     * @throws Exception any failure (start-up stops)
     */
    public abstract void configureUI() throws Exception;

    /**
     * @return the status bar, placed at the bottom of the frame
     * @throws Exception any failure (start-up stops)
     */
    public abstract Component createStatusBar() throws Exception;

    /**
     * @return the menu bar of the frame
     * @throws Exception any failure (start-up stops)
     */
    public abstract JMenuBar createMenuBar() throws Exception;

    /**
     * @return the toolbar, placed at the top of the frame
     * @throws Exception any failure (start-up stops)
     */
    public abstract JToolBar createToolBar() throws Exception;

    /**
     * Creates the views and adds the docked ones to {@link #viewMap}.
     *
     * @throws Exception any failure (start-up stops)
     */
    public abstract void createViewMap() throws Exception;

    /**
     * Lays the views out in {@link #rootWindow}; called with TRUE once at start-up.
     *
     * @param repaint true to also refresh the views
     */
    public abstract void setDefaultView(Boolean repaint);

    /**
     * @return the listener of docking events registered on the root window, may be null
     * @throws Exception any failure (start-up stops)
     */
    public abstract DockingWindowAdapter createDockingWindowAdapter() throws Exception;

    // ------------------------------------------------------------------ frame

    /** @return the main frame */
    public JFrame getAssociatedFrame() {
        return frame;
    }

    /** @return the status bar (null before it is created) */
    public Component getStatusBar() {
        return statusBar;
    }

    /** @return the UI settings */
    public UIConfig getUIConfig() {
        return UIConfig.INSTANCE;
    }

    /**
     * Closes the main frame and ends the application.
     */
    public void closeFrame() {
        LOGGER.info("Closing the application");
        frame.dispose();
        System.exit(0);
    }

    /**
     * Components that background tasks freeze while they run: the toolbar buttons.
     *
     * @return a new list (empty before the toolbar exists), never null
     */
    public List<GlobalComponent> getGlobalComponents() {
        List<GlobalComponent> list = new ArrayList<GlobalComponent>();
        if (toolBar != null) {
            if (toolBarGlobalComponent == null) {
                toolBarGlobalComponent = new ButtonsFreezer(toolBar);
            }
            list.add(toolBarGlobalComponent);
        }
        return list;
    }

    // ------------------------------------------------------------------ views

    /**
     * Refreshes the look of every view of the view map and of the floating views (after a colour
     * change); null entries are skipped. The views are not reset.
     */
    public void rePaintViews() {
        for (int i = 0; i < viewMap.getViewCount(); i++) {
            refresh(viewMap.getViewAtIndex(i));
        }
        if (floatingViews != null) {
            for (Object view : floatingViews) {
                if (view instanceof Component) {
                    refresh((Component) view);
                }
            }
        }
    }

    /*
     * Re-installs the UI delegates of the component tree and repaints it.
     */
    private static void refresh(Component component) {
        if (component != null) {
            SwingUtilities.updateComponentTreeUI(component);
            component.repaint();
        }
    }

    /**
     * Shows a view: puts a closed view back into the root window (where it was, or next to the
     * other views), restores a minimized one, brings its floating window to front and gives it
     * the focus.
     *
     * @param view the view to show
     */
    public void showView(View view) {
        if (view == null) {
            return;
        }
        if (rootWindow != null) {
            DockingUtil.addWindow(view, rootWindow);
        }
        if (view.isMinimized()) {
            view.restore();
        }
        toFront(DockingUtil.getFloatingWindowFor(view));
        view.restoreFocus();
    }

    /**
     * Shows the view with the given title, looked up in the view map and then in the floating
     * views; an unknown title is only logged.
     *
     * @param nameView title of the view
     */
    public void showView(String nameView) {
        View view = findView(nameView);
        if (view == null) {
            LOGGER.warn("No view titled '" + nameView + "'");
            return;
        }
        showView(view);
    }

    /*
     * View of the view map or of the floating views with that title, or null.
     */
    private View findView(String title) {
        for (int i = 0; i < viewMap.getViewCount(); i++) {
            View view = viewMap.getViewAtIndex(i);
            if (view != null && view.getTitle() != null && view.getTitle().equals(title)) {
                return view;
            }
        }
        if (floatingViews != null) {
            for (Object view : floatingViews) {
                if (view instanceof View && title != null && title.equals(((View) view).getTitle())) {
                    return (View) view;
                }
            }
        }
        return null;
    }

    /**
     * Makes the tab observers follow the tabs of the given tab window.
     *
     * @param tabWindow the tab window whose selected tab is tracked
     */
    public void setTabListeners(TabWindow tabWindow) {
        ((TabWindowListener) tabWindowListener).listenTo(tabWindow);
    }

    // ------------------------------------------------------------------ floating windows

    /**
     * Shows a view in a floating window of default size, centred on the frame.
     *
     * @param window ignored: the view's current floating window is found from the view
     * @param view the view to show
     * @return the floating window holding the view
     */
    public FloatingWindow createArchiveFloatingWindow(FloatingWindow window, View view) {
        return createArchiveFloatingWindow(window, view, null, null);
    }

    /**
     * Shows a view in a floating window. When the view already sits in a floating window, that
     * window is brought to front; otherwise a new one is created at the location with the size
     * (null location: centred on the frame; null size: the view's preferred size).
     *
     * @param window ignored: the view's current floating window is found from the view
     * @param view the view to show
     * @param location top-left corner on screen, may be null
     * @param size size of the window, may be null
     * @return the floating window holding the view
     */
    public FloatingWindow createArchiveFloatingWindow(FloatingWindow window, View view,
            Point location, Dimension size) {
        FloatingWindow existing = DockingUtil.getFloatingWindowFor(view);
        if (existing != null && existing.getTopLevelAncestor() != null) {
            toFront(existing);
            view.restoreFocus();
            return existing;
        }
        Dimension windowSize = size;
        if (windowSize == null) {
            Dimension preferred = view.getPreferredSize();
            windowSize = new Dimension(Math.max(preferred.width, 200) + 20,
                    Math.max(preferred.height, 100) + 40);
        }
        Point windowLocation = location;
        if (windowLocation == null) {
            windowLocation = centredOnFrame(windowSize);
        }
        FloatingWindow floating = rootWindow.createFloatingWindow(windowLocation, windowSize, view);
        toFront(floating);
        view.restoreFocus();
        return floating;
    }

    /*
     * Top-left corner placing a window of that size in the middle of the frame (or of the screen
     * when the frame is not shown).
     */
    private Point centredOnFrame(Dimension size) {
        if (frame.isShowing()) {
            Point origin = frame.getLocationOnScreen();
            return new Point(Math.max(0, origin.x + (frame.getWidth() - size.width) / 2),
                    Math.max(0, origin.y + (frame.getHeight() - size.height) / 2));
        }
        Dimension screen = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        return new Point(Math.max(0, (screen.width - size.width) / 2),
                Math.max(0, (screen.height - size.height) / 2));
    }

    /*
     * Shows the dialog of a floating window in front of the others.
     */
    private static void toFront(FloatingWindow floating) {
        if (floating != null && floating.getTopLevelAncestor() instanceof Window) {
            Window dialog = (Window) floating.getTopLevelAncestor();
            dialog.setVisible(true);
            dialog.toFront();
        }
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Tells the tab observers which tab of the tracked tab window is selected: an observer gets
     * true when the selected tab has one of the titles it was attached under, false otherwise.
     */
    private static class TabWindowListener extends DockingWindowAdapter implements TabObservable {

        /** Observer to the titles it was attached under (attach order kept). */
        private final Map<TabObserver, Set<String>> observers = new LinkedHashMap<TabObserver, Set<String>>();

        /** The tab window whose selected tab is tracked (the latest one given). */
        private TabWindow tabWindow;

        /*
         * Tracks the tab window from now on and tells the observers its current selection.
         */
        void listenTo(TabWindow window) {
            if (tabWindow != null) {
                tabWindow.removeListener(this);
            }
            tabWindow = window;
            if (window != null) {
                window.addListener(this);
            }
            notifyObservers();
        }

        /** {@inheritDoc} Attaching the same pair again has no effect. */
        public void attach(String viewTitle, TabObserver observer) {
            Set<String> titles = observers.get(observer);
            if (titles == null) {
                titles = new HashSet<String>();
                observers.put(observer, titles);
            }
            titles.add(viewTitle);
            observer.updateTabState(viewTitle != null && viewTitle.equals(selectedTitle()));
        }

        /*
         * Title of the selected tab of the tracked tab window, or null.
         */
        private String selectedTitle() {
            if (tabWindow == null) {
                return null;
            }
            DockingWindow selected = tabWindow.getSelectedWindow();
            return selected == null ? null : selected.getTitle();
        }

        /*
         * Tells every observer whether the selected tab is one of its titles.
         */
        private void notifyObservers() {
            String title = selectedTitle();
            for (Map.Entry<TabObserver, Set<String>> entry : observers.entrySet()) {
                entry.getKey().updateTabState(title != null && entry.getValue().contains(title));
            }
        }

        public void windowShown(DockingWindow window) {
            notifyObservers();
        }

        public void windowHidden(DockingWindow window) {
            notifyObservers();
        }

        public void windowRemoved(DockingWindow removedFromWindow, DockingWindow removedWindow) {
            notifyObservers();
        }

        public void windowClosed(DockingWindow window) {
            notifyObservers();
        }
    }

    /**
     * Global component over a container: while at least one task runs, its enabled buttons are
     * disabled; when the last task ends, the buttons it disabled are enabled again.
     */
    private static class ButtonsFreezer implements GlobalComponent {

        private final Container container;

        /** Number of running tasks. */
        private int running;

        /** Buttons disabled by the freeze. */
        private final List<Component> disabled = new ArrayList<Component>();

        ButtonsFreezer(Container container) {
            this.container = container;
        }

        public Component getComponent() {
            return container;
        }

        public void doStart() {
            if (running++ == 0) {
                for (Component c : container.getComponents()) {
                    if (c instanceof AbstractButton && c.isEnabled()) {
                        c.setEnabled(false);
                        disabled.add(c);
                    }
                }
            }
        }

        public void doStop() {
            if (running > 0 && --running == 0) {
                for (Component c : disabled) {
                    c.setEnabled(true);
                }
                disabled.clear();
            }
        }

        public boolean isActive() {
            return running > 0;
        }
    }
}
