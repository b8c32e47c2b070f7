// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.controller: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.controller;

import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observer;

import javax.swing.JFrame;

/**
 * The application controller as the views see it: it owns the main frame and observes the views
 * that notify it.
 */
public interface IUIArchive extends Observer {

    /** @return the main frame of the application */
    JFrame getAssociatedFrame();
}
