// Stand-in for the archive framework's esac.archive.absi.modules.cl.samp: a small working replacement written from its callers.
package esac.archive.absi.modules.cl.samp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;
import org.astrogrid.samp.Message;

/**
 * Listener of {@link MessageSenderMenu} items whose sending is left to the subclass: off the
 * event thread it calls {@link #sendToAll()} for the broadcast item and {@link #sendTo(String)}
 * with the client id for a client item; the subclass builds its message with
 * {@link #buildMessage()} and sends it there.
 */
public abstract class MessageSenderListener implements ActionListener {

    private static final Logger logger = Logger.getLogger(MessageSenderListener.class);

    /** Message type sent. */
    private final String mType;

    /** The application's SAMP client. */
    private final Interop interop;

    /**
     * @param mType message type sent
     * @param interop the application's SAMP client
     */
    public MessageSenderListener(String mType, Interop interop) {
        this.mType = mType;
        this.interop = interop;
    }

    /**
     * Builds the message to send.
     *
     * @return the message
     */
    protected abstract Message buildMessage();

    /** Sends the message to every client subscribed to it. */
    protected abstract void sendToAll();

    /**
     * Sends the message to one client.
     *
     * @param recipientId public id of the receiving client
     */
    protected abstract void sendTo(String recipientId);

    /**
     * Dispatches, in a new thread, to {@link #sendToAll()} or {@link #sendTo(String)} according
     * to the item's action command.
     *
     * @param e the menu item event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        final String recipient = e.getActionCommand();
        logger.debug("SAMP " + mType + " requested for " + recipient
                + (interop.isConnected() ? "" : " while not registered"));
        new Thread("samp-" + mType) {
            @Override
            public void run() {
                if (MessageSenderMenu.BROADCAST_COMMAND.equals(recipient)) {
                    sendToAll();
                } else {
                    sendTo(recipient);
                }
            }
        }.start();
    }
}
