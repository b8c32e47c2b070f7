// Stand-in for the archive framework's esac.archive.absi.modules.cl.samp: a small working replacement written from its callers.
package esac.archive.absi.modules.cl.samp;

import java.awt.Image;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.astrogrid.samp.Client;

/**
 * Status menu of the SAMP connection: its icon is greyed while not registered, and on opening it
 * lists the hub state and the other registered clients, with an item opening the JSAMP monitor.
 */
public class InteropStatusMenu extends JMenu implements MenuListener {

    private static final long serialVersionUID = 1L;

    /** Icon size in the menu, in pixels. */
    private static final int ICON_SIZE = 16;

    /** The application's SAMP client. */
    private final Interop interop;

    /** Menu icon while registered. */
    private final Icon connectedIcon;

    /** Menu icon while not registered. */
    private final Icon disconnectedIcon;

    /**
     * @param interop the application's SAMP client
     * @param title menu text
     * @param icon application image, shown greyed while not registered; may be null
     */
    public InteropStatusMenu(Interop interop, String title, Image icon) {
        super(title);
        this.interop = interop;
        if (icon != null) {
            Image small = icon.getScaledInstance(ICON_SIZE, ICON_SIZE, Image.SCALE_SMOOTH);
            connectedIcon = new ImageIcon(small);
            disconnectedIcon = new ImageIcon(GrayFilter.createDisabledImage(small));
        } else {
            connectedIcon = null;
            disconnectedIcon = null;
        }
        addMenuListener(this);
        interop.getConnector().addConnectionListener(e -> SwingUtilities.invokeLater(this::updateState));
        updateState();
    }

    /** Shows the connection state in the menu icon and tool tip. */
    private void updateState() {
        boolean connected = interop.isConnected();
        setIcon(connected ? connectedIcon : disconnectedIcon);
        setToolTipText(connected ? "Registered with a SAMP hub" : "Not registered with a SAMP hub");
    }

    /** Rebuilds the status items each time the menu opens. */
    @Override
    public void menuSelected(MenuEvent e) {
        removeAll();
        updateState();
        if (!interop.isConnected()) {
            addInfo("Not registered with a SAMP hub");
        } else {
            addInfo("Registered with a SAMP hub as " + interop.getSelfId());
            addSeparator();
            addInfo("Registered clients:");
            for (Client client : interop.getOtherClients()) {
                addInfo("   " + Interop.getClientName(client));
            }
        }
        addSeparator();
        JMenuItem monitor = new JMenuItem(interop.getConnector().createShowMonitorAction());
        monitor.setText("Show SAMP Monitor");
        add(monitor);
    }

    /** Nothing to do. */
    @Override
    public void menuDeselected(MenuEvent e) {
    }

    /** Nothing to do. */
    @Override
    public void menuCanceled(MenuEvent e) {
    }

    /**
     * Adds a disabled, text-only item.
     *
     * @param text the item text
     */
    private void addInfo(String text) {
        JMenuItem item = new JMenuItem(text);
        item.setEnabled(false);
        add(item);
    }
}
