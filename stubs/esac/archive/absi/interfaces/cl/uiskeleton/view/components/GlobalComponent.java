// Stand-in for the archive framework's uiskeleton.view.components: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.view.components;

import java.awt.Component;

/**
 * A component that background tasks freeze while they run: {@link #doStart()} when a task
 * starts, {@link #doStop()} when it ends.
 */
public interface GlobalComponent {

    /**
     * @return the Swing component to show
     */
    Component getComponent();

    /**
     * Called when a background task starts.
     */
    void doStart();

    /**
     * Called when the background task ends.
     */
    void doStop();

    /**
     * @return true between {@link #doStart()} and {@link #doStop()}
     */
    boolean isActive();
}
