// Stand-in for the archive framework's esac.archive.absi.modules.cl.samp: a small working replacement written from its callers.
package esac.archive.absi.modules.cl.samp;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * "SAMP Registration" menu: one item that reads "Register with Hub" while not registered (offering
 * to start a hub when none is running) and "Unregister from Hub" while registered.
 */
public class RegistrationMenu extends JMenu {

    private static final long serialVersionUID = 1L;

    /**
     * @param interop the application's SAMP client
     * @param frame parent of the dialogs shown when no hub is running
     */
    public RegistrationMenu(Interop interop, JFrame frame) {
        super("SAMP Registration");
        add(new JMenuItem(interop.getConnector().createRegisterOrHubAction(frame, null)));
    }
}
