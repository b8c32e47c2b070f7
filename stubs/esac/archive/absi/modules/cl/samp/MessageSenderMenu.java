// Stand-in for the archive framework's esac.archive.absi.modules.cl.samp: a small working replacement written from its callers.
package esac.archive.absi.modules.cl.samp;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.astrogrid.samp.Client;

/**
 * Menu of the SAMP clients a message type can be sent to: one item per other registered client
 * subscribed to the mtype (action command = the client's id) and a broadcast item (action command
 * {@link #BROADCAST_COMMAND}). Items fire the listener given to {@link #setActionListener}.
 */
public class MessageSenderMenu extends JMenu {

    private static final long serialVersionUID = 1L;

    /** Action command of the broadcast item. */
    public static final String BROADCAST_COMMAND = "samp.broadcast";

    /** The application's SAMP client. */
    private final Interop interop;

    /** Label of the broadcast item. */
    private final String broadcastLabel;

    /** Message type the menu sends. */
    private final String mtype;

    /** Listener fired by the items; may be null. */
    private ActionListener actionListener;

    /** Items built by the last {@link #reconfigureMenu()}. */
    private final List<JMenuItem> menuItems = new ArrayList<JMenuItem>();

    /**
     * @param interop the application's SAMP client
     * @param title menu text
     * @param broadcastLabel label of the broadcast item
     * @param mtype message type the menu sends
     */
    public MessageSenderMenu(Interop interop, String title, String broadcastLabel, String mtype) {
        super(title);
        this.interop = interop;
        this.broadcastLabel = broadcastLabel;
        this.mtype = mtype;
    }

    /**
     * @param listener listener fired by the items built from now on
     */
    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Rebuilds the items from the clients now subscribed to the mtype. The broadcast item is
     * disabled (with a tool tip saying why) when there is no such client.
     */
    public void reconfigureMenu() {
        removeAll();
        menuItems.clear();
        List<Client> clients = interop.getSubscribedClients(mtype);
        for (Client client : clients) {
            JMenuItem item = new JMenuItem(Interop.getClientName(client));
            item.setActionCommand(client.getId());
            item.setToolTipText("Send to " + Interop.getClientName(client));
            menuItems.add(item);
        }
        JMenuItem broadcast = new JMenuItem(broadcastLabel);
        broadcast.setActionCommand(BROADCAST_COMMAND);
        if (!clients.isEmpty()) {
            broadcast.setToolTipText("Send to all SAMP clients that accept " + mtype);
        } else {
            broadcast.setEnabled(false);
            broadcast.setToolTipText(interop.isConnected()
                    ? "No SAMP client accepts " + mtype : "Not registered with a SAMP hub");
        }
        menuItems.add(broadcast);
        for (JMenuItem item : menuItems) {
            if (actionListener != null) {
                item.addActionListener(actionListener);
            }
            add(item);
        }
    }

    /**
     * @return the items built by the last {@link #reconfigureMenu()}, clients first, broadcast last
     */
    public Collection<JMenuItem> getMenuItems() {
        return menuItems;
    }
}
