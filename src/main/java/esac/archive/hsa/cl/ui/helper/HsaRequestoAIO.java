package esac.archive.hsa.cl.ui.helper;

import esac.archive.absi.interfaces.cl.uiskeleton.view.components.AuthenticatedComponent;
import esac.archive.absi.modules.cl.samp.Interop;
import esac.archive.absi.modules.cl.samp.MessageSenderListener;
import esac.archive.hsa.cl.ui.controller.UIHsa;

import java.util.Vector;

import org.astrogrid.samp.Message;
import org.astrogrid.samp.client.SampException;

/**
 * Sends HSA result tables to SAMP clients.
 */
public class HsaRequestoAIO extends MessageSenderListener implements
		AuthenticatedComponent {

	/**
	 * Main object corresponding to the main controller of the component.
	 */
	protected Object mainObject;
	/**
	 * SAMP message to be sent.
	 */
	protected Message message;
	/**
	 * Variable to store the current thread, to unblock it after
	 * authentication.
	 */
	protected Thread currentThread;

	protected Interop interop;
	protected String urlData;

	/**
	 * The accessor is also kept here because sendVOTables notifies through it directly.
	 */
	public HsaRequestoAIO(String messageType, Interop interopAccessor,
			Object mainObject, String urlData) {
		super(messageType, interopAccessor);
		this.mainObject = mainObject;
		this.urlData = urlData;
		interop = interopAccessor;
	}

	/**
	 * Return the cast of the mainObject variable.
	 * 
	 * @see #mainObject
	 * @return mainObject as UIHsa
	 */
	public UIHsa getCastedMainObject() {
		// Throws ClassCastException when the main object is not a UIHsa.
		return (UIHsa) mainObject;
	}

	/**
	 * Sends a VOTable to SAMP.
	 * 
	 * @param votable
	 *            VOTable string to send to SAMP
	 * @throws SampException
	 *             when the message could not be sent to SAMP.
	 */
	public void sendVOTable(String votable) throws SampException {
		/* Creates a vector with all the votables to be sent */
		Vector votables = new Vector();
		votables.add(votable);

		/* Sends the votables */
		sendVOTables(votables);
	}

	/**
	 * Notifies all SAMP clients once per entry of the given vector.
	 * 
	 * @param votables
	 *            A vector containing the VOTables 'converted' to string
	 * @throws SampException
	 *             when the message could not be sent to SAMP.
	 */
	public void sendVOTables(Vector votables) throws SampException {

		for (int i = 0; i < votables.size(); i++) {
			// Each pass rebuilds the message through fillMessage and notifies every client with
			// it.
			interop.notifyAll(buildMessage());
		}

	}

	/**
	 * Build the VOTable message to be sent to the SAMP.
	 * 
	 * @return the filled SAMP message
	 */
	protected Message buildMessage() {
		/* Actually fill the SAMP message */
		fillMessage();
		/* Returns the message */
		return message;
	}

	/**
	 * Creates a table.load.votable message pointing to the results URL.
	 */
	protected void fillMessage() {
		try {
			HsaUtils.getLogger().info("Building SAMP message: " + urlData);
			message = new Message("table.load.votable");
			message.addParam("url", urlData);
			// Fixed id, so every message built carries the same table-id.
			message.addParam("table-id", "hsa-results-votable#1338");
			message.addParam("name", "HSA results");
		} catch (Exception e) {
			HsaUtils.getLogger().error(
					"Exception when preparing/building SAMP message", e);
		}

	}

	/**
	 * Only logs the call; nothing is sent.
	 */
	protected void sendToAll() {
		HsaUtils.getLogger().info("sendToAll");
	}

	/**
	 * Only logs the call; nothing is sent.
	 * 
	 * @param recipientId
	 */
	protected void sendTo(String recipientId) {
		HsaUtils.getLogger().info("sendTo(String recipientId)");
	}

	/**
	 * @see esac.archive.absi.interfaces.cl.uiskeleton.view.components.AuthenticatedComponent#postAuthentication()
	 */
	public void postAuthentication() {
		// Only a thread that waits for the login is woken; with no user it is interrupted.
		if (currentThread == null) {
			return;
		}
		if (getCastedMainObject().getCurrentUser() == null) {
			currentThread.interrupt();
		} else {
			// notify() requires holding the thread's monitor; without it
			// IllegalMonitorStateException is thrown.
			synchronized (currentThread) {
				currentThread.notify();
			}
		}
	}

}
