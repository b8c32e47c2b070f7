// Stand-in for the archive framework's esac.archive.absi.modules.cl.samp: a small working replacement written from its callers.
package esac.archive.absi.modules.cl.samp;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * "SAMP Registration" menu: register with the hub (offering to start one when none is running)
 * and unregister. Each item is enabled only when it applies.
 */
public class RegistrationMenu extends JMenu {

    private static final long serialVersionUID = 1L;

    /**
     * @param interop the application's SAMP client
     * @param frame parent of the dialogs shown when no hub is running
     */
    public RegistrationMenu(Interop interop, JFrame frame) {
        super("SAMP Registration");
        JMenuItem register = new JMenuItem(interop.getConnector().createRegisterOrHubAction(frame, null));
        register.setText("Register with Hub");
        JMenuItem unregister = new JMenuItem(interop.getConnector().createUnregisterAction());
        unregister.setText("Unregister from Hub");
        add(register);
        add(unregister);
    }
}
