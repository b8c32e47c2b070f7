// Stand-in for the archive framework's esac.archive.absi.modules.cl.samp: a small working replacement written from its callers.
package esac.archive.absi.modules.cl.samp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.astrogrid.samp.Client;
import org.astrogrid.samp.Message;
import org.astrogrid.samp.Metadata;
import org.astrogrid.samp.client.DefaultClientProfile;
import org.astrogrid.samp.client.HubConnection;
import org.astrogrid.samp.client.SampException;
import org.astrogrid.samp.gui.GuiHubConnector;

/**
 * The application's SAMP client: a JSAMP hub connector that declares the application's metadata,
 * keeps track of the other registered clients and connects to a running hub automatically.
 */
public class Interop {

    private static final Logger logger = Logger.getLogger(Interop.class);

    /** Seconds between attempts to find a hub while not connected. */
    private static final int AUTOCONNECT_SECONDS = 10;

    /** The JSAMP connector. */
    private final GuiHubConnector connector;

    /**
     * Creates the connector and starts looking for a hub.
     *
     * @param name application name shown to other clients
     * @param description one-line description of the application
     * @param iconUrl URL of the application icon
     * @param documentationUrl URL of the application documentation
     */
    public Interop(String name, String description, String iconUrl, String documentationUrl) {
        connector = new GuiHubConnector(DefaultClientProfile.getProfile());
        Metadata metadata = new Metadata();
        metadata.setName(name);
        metadata.setDescriptionText(description);
        if (iconUrl != null) {
            metadata.setIconUrl(iconUrl);
        }
        if (documentationUrl != null) {
            metadata.setDocumentationUrl(documentationUrl);
        }
        connector.declareMetadata(metadata);
        connector.declareSubscriptions(connector.computeSubscriptions());
        connector.setAutoconnect(AUTOCONNECT_SECONDS);
        logger.info("SAMP client '" + name + "' created");
    }

    /**
     * @return the JSAMP connector, for the SAMP menus
     */
    GuiHubConnector getConnector() {
        return connector;
    }

    /**
     * @return true while registered with a hub
     */
    boolean isConnected() {
        return connector.isConnected();
    }

    /**
     * Sends a notification to every client subscribed to its mtype.
     *
     * @param message the message
     * @throws SampException if not registered with a hub or the hub refuses the message
     */
    public void notifyAll(Message message) throws SampException {
        getConnection().notifyAll(message);
        logger.info("SAMP " + message.getMType() + " broadcast");
    }

    /**
     * Sends a notification to one client.
     *
     * @param clientId public id of the receiving client
     * @param message the message
     * @throws SampException if not registered with a hub or the hub refuses the message
     */
    void notify(String clientId, Message message) throws SampException {
        getConnection().notify(clientId, message);
        logger.info("SAMP " + message.getMType() + " sent to " + clientId);
    }

    /**
     * @param mtype a message type
     * @return the other registered clients subscribed to mtype; empty when not registered
     */
    List<Client> getSubscribedClients(String mtype) {
        List<Client> clients = new ArrayList<Client>();
        if (!connector.isConnected()) {
            return clients;
        }
        for (Client client : getOtherClients()) {
            if (client.getSubscriptions() != null && client.getSubscriptions().isSubscribed(mtype)) {
                clients.add(client);
            }
        }
        return clients;
    }

    /**
     * @return the other clients registered with the hub (the hub itself included); empty when
     *         not registered
     */
    Collection<Client> getOtherClients() {
        List<Client> clients = new ArrayList<Client>();
        String selfId = getSelfId();
        for (Object value : connector.getClientMap().values()) {
            Client client = (Client) value;
            if (!client.getId().equals(selfId)) {
                clients.add(client);
            }
        }
        return clients;
    }

    /**
     * @param client a registered client
     * @return the client's declared name, or its id when it declared none
     */
    static String getClientName(Client client) {
        Metadata metadata = client.getMetadata();
        return metadata != null && metadata.getName() != null ? metadata.getName() : client.getId();
    }

    /**
     * @return this application's public id on the hub, or null when not registered
     */
    String getSelfId() {
        try {
            HubConnection connection = connector.isConnected() ? connector.getConnection() : null;
            return connection == null ? null : connection.getRegInfo().getSelfId();
        } catch (SampException e) {
            return null;
        }
    }

    /**
     * @return the live hub connection
     * @throws SampException if no hub connection can be made
     */
    private HubConnection getConnection() throws SampException {
        HubConnection connection = connector.getConnection();
        if (connection == null) {
            throw new SampException("Not registered with a SAMP hub");
        }
        return connection;
    }
}
