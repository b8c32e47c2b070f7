// Stand-in for the archive framework's esac.archive.absi.modules.cl.samp: a small working replacement written from its callers.
package esac.archive.absi.modules.cl.samp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.astrogrid.samp.Message;
import org.astrogrid.samp.client.SampException;

/**
 * Listener of {@link MessageSenderMenu} items that sends a SAMP notification: off the event
 * thread it asks the subclass for the message ({@link #buildMessage()}, which may block) and
 * notifies the chosen client, or all subscribed clients for the broadcast item. Nothing is sent
 * when the message is null.
 */
public abstract class NotificationSenderListener implements ActionListener {

    private static final Logger logger = Logger.getLogger(NotificationSenderListener.class);

    /** Message type sent. */
    private final String mType;

    /** The application's SAMP client. */
    private final Interop interop;

    /**
     * @param mType message type sent
     * @param interop the application's SAMP client
     */
    public NotificationSenderListener(String mType, Interop interop) {
        this.mType = mType;
        this.interop = interop;
    }

    /**
     * @return the message type sent
     */
    public String getMType() {
        return mType;
    }

    /**
     * Builds the message to send. Runs off the event thread.
     *
     * @return the message, or null to send nothing
     */
    protected abstract Message buildMessage();

    /**
     * Builds and sends the message in a new thread; the item's action command names the receiver.
     *
     * @param e the menu item event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        final String recipient = e.getActionCommand();
        new Thread("samp-" + mType) {
            @Override
            public void run() {
                send(recipient);
            }
        }.start();
    }

    /**
     * @param recipient a client id, or {@link MessageSenderMenu#BROADCAST_COMMAND}
     */
    private void send(String recipient) {
        Message message = buildMessage();
        if (message == null) {
            logger.info("No SAMP message built; nothing sent");
            return;
        }
        try {
            if (MessageSenderMenu.BROADCAST_COMMAND.equals(recipient)) {
                interop.notifyAll(message);
            } else {
                interop.notify(recipient, message);
            }
        } catch (final SampException ex) {
            logger.error("Error sending SAMP message " + mType, ex);
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null,
                    "The SAMP message could not be sent: " + ex.getMessage(),
                    "SAMP error", JOptionPane.ERROR_MESSAGE));
        }
    }
}
