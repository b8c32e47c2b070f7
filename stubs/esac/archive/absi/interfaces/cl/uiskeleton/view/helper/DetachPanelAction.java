// Stand-in for the archive framework's uiskeleton.view.helper: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.view.helper;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.IUIArchive;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.ActionException;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.BuildingException;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.Icon;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.FloatingWindow;
import net.infonode.docking.RootWindow;
import net.infonode.docking.View;
import net.infonode.docking.action.DockingWindowAction;
import net.infonode.docking.action.UndockWindowAction;

import org.apache.log4j.Logger;

/**
 * Undock action that leaves the original view in place and floats a copy of it instead: the
 * copy comes from {@link #getViewClone()}, then {@link #postAction()} runs.
 */
public abstract class DetachPanelAction extends DockingWindowAction {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = Logger.getLogger(DetachPanelAction.class);

    /** The application controller (parent of error dialogs). */
    private final IUIArchive mainObject;

    /**
     * @param mainObject the application controller
     */
    public DetachPanelAction(IUIArchive mainObject) {
        this.mainObject = mainObject;
    }

    /**
     * @return the action name shown in tooltips and menus
     */
    public String getName() {
        return "Detach";
    }

    /**
     * @return the undock icon of InfoNode
     */
    public Icon getIcon() {
        return UndockWindowAction.INSTANCE.getIcon();
    }

    /**
     * @param window the window the action would apply to
     * @return true when the window sits in a root window
     */
    public boolean isPerformable(DockingWindow window) {
        return window.getRootWindow() != null;
    }

    /**
     * Floats a copy of the window, placed where the window is, then calls {@link #postAction()}.
     *
     * @param window the window whose undock button was pressed
     */
    public void perform(DockingWindow window) {
        RootWindow rootWindow = window.getRootWindow();
        if (rootWindow == null) {
            return;
        }
        View clone;
        try {
            clone = getViewClone();
        } catch (ActionException e) {
            showError(e);
            return;
        } catch (BuildingException e) {
            showError(e);
            return;
        }
        Point location = window.isShowing() ? window.getLocationOnScreen() : null;
        Dimension size = window.isShowing() ? window.getSize() : null;
        FloatingWindow floatingWindow = rootWindow.createFloatingWindow(location, size, clone);
        floatingWindow.getTopLevelAncestor().setVisible(true);
        postAction();
    }

    private void showError(Exception e) {
        LOGGER.error("Error detaching the view", e);
        ViewUtils.showErrorMessage("The view cannot be detached: " + e.getMessage(), "Detach",
                mainObject == null ? null : mainObject.getAssociatedFrame());
    }

    /**
     * Runs after the copy is shown (e.g. to close the original). Does nothing by default.
     */
    public void postAction() {
    }

    /**
     * @return the copy of the view to float
     * @throws ActionException   when the copy cannot be made
     * @throws BuildingException when the copy cannot be built
     */
    public abstract View getViewClone() throws ActionException, BuildingException;
}
