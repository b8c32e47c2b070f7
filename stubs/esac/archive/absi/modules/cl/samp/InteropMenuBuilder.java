// Stand-in for the archive framework's esac.archive.absi.modules.cl.samp: a small working replacement written from its callers.
package esac.archive.absi.modules.cl.samp;

import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * The interoperability menu: holds the given menu blocks (registration, status ...) in order;
 * its tool tip tells whether the application is registered with a SAMP hub.
 */
public class InteropMenuBuilder extends JMenu {

    private static final long serialVersionUID = 1L;

    /**
     * @param title menu text
     * @param interop the application's SAMP client
     * @param menuBlocks menu items or sub-menus (JMenuItem) to add, in order
     */
    public InteropMenuBuilder(String title, final Interop interop, List menuBlocks) {
        super(title);
        for (Object block : menuBlocks) {
            add((JMenuItem) block);
        }
        interop.getConnector().addConnectionListener(
                e -> SwingUtilities.invokeLater(() -> updateToolTip(interop)));
        updateToolTip(interop);
    }

    /**
     * @param interop the application's SAMP client
     */
    private void updateToolTip(Interop interop) {
        setToolTipText(interop.isConnected() ? "Registered with a SAMP hub"
                : "Not registered with a SAMP hub");
    }
}
