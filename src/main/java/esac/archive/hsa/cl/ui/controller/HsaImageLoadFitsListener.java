/*
 * Turns an observation's RGB image product into a SAMP message that points at a local,
 * uncompressed FITS copy. buildMessage first makes sure a user is logged in, parking the calling
 * thread on its own monitor until postAuthentication notifies or interrupts it; that thread is
 * shared through currentThread. fillMessage then queries the archive for the product's location,
 * URN and OID, asks for a retrieval URL for that product, downloads the data to a temporary file
 * and gunzips it into a temporary .fits file. The message carries that file's URL and name, and
 * each failure it handles ends in a null result, so no message is sent.
 */
package esac.archive.hsa.cl.ui.controller;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.thread.UITaskThreadAdapter;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.DataDownloadHandler;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.Utils;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.AuthenticatedComponent;
import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.modules.cl.samp.Interop;
import esac.archive.absi.modules.cl.samp.NotificationSenderListener;
import esac.archive.absi.modules.common.querybean.AttributeItem;
import esac.archive.absi.modules.common.querybean.Condition;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.SelectionItem;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.hsa.cl.ui.helper.ActionHandler;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.cl.ui.helper.QueryBeanFactory;
import esac.archive.hsa.cl.ui.view.HsaViewUtils;
import esac.archive.hsa.common.entitymodel.EHSAModel;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.astrogrid.samp.Message;

/**
 * Sends the FITS file of one observation; the observation and the main UI object are fixed at
 * construction, while the user is read from the main object each time a message is built.
 */
public class HsaImageLoadFitsListener extends NotificationSenderListener implements AuthenticatedComponent{

	private static final Logger logger = Utils.getLogger(HsaImageLoadFitsListener.class);
	
	/**
	 * Kept as Object and cast to UIHsa on each use, so a main object of another type fails with
	 * ClassCastException at first use, not at construction.
	 */
	protected Object mainObject;

	/**
	 * Null until buildMessage needs a login; postAuthentication uses it both as the monitor to
	 * notify and as the thread to interrupt, so it must be set before performLogin is called.
	 */
	protected Thread currentThread;
	/**
	 * Its observation id filters the product query and prefixes the temporary FITS file name.
	 */
	protected ObservationTO observation;
	protected ResultBeanItem item;
	
	public HsaImageLoadFitsListener(String mType, Interop inter, ObservationTO observation, Object mainObject) {
		super(mType, inter);
		
		this.observation = observation;
		this.mainObject = mainObject;

	}

	public UIHsa getCastedMainObject() {
		return (UIHsa) mainObject;
	}

	/**
	 * Returns null, and so sends nothing, when the login ends without a user, because
	 * postAuthentication then interrupts the waiting thread; with a user already present the wait
	 * is skipped entirely.
	 */
	@Override
	protected Message buildMessage() {
		if (getCastedMainObject().getCurrentUser() == null ) {
			// postAuthentication wakes or interrupts the thread stored here, so it is stored first.
			currentThread = Thread.currentThread();
			getCastedMainObject().performLogin(this);

			synchronized (currentThread) {
				try {
					// A login that ended before this point has set the user, so nothing is waited for.
					while (getCastedMainObject().getCurrentUser() == null) {
						currentThread.wait();
					}
				} catch (InterruptedException e) {
					return null;
				}
			}
		}
		return fillMessage();
	}


	/**
	 * Runs the whole lookup and download on the calling thread, which is registered as a UI task
	 * here and unregistered in the finally block even after an early return.
	 */
	@SuppressWarnings("unchecked" )
	protected Message fillMessage() {
		UITaskThreadAdapter threadAdapter = null;
		RetrievalBean retrievalBean = null;
		String hcss_urn = "";
		Integer product_oid = 0;
		String destFile="";
		URL url = null;
		File filetmp= null;
		try{
			HsaViewUtils.activateStatusBar(getCastedMainObject());
			// Wraps the current thread; the interrupt check after doRetrieveData looks at this
			// same thread.
			threadAdapter = new UITaskThreadAdapter( getCastedMainObject().getGlobalComponents(),Thread.currentThread());
			HsaUtils.registerUITask(threadAdapter, null);
			QueryBean queryBean = createQueryBeanAssociatedToLocation();
			
			if(queryBean.getSelectionItems()==null||queryBean.getSelectionItems().size() == 0){	
				logger.error("No Fits File associated to this image");
				JOptionPane.showMessageDialog(getCastedMainObject().getAssociatedFrame(),
						"No Fits File associated to this image", "No Fits File associated to this image", JOptionPane.ERROR_MESSAGE);
				HsaViewUtils.deactivateStatusBar(getCastedMainObject());
				return null;
			}
			ResultBean resultBean = ActionHandler.doExecuteQuery(queryBean, getCastedMainObject().getCurrentUser());
			if(resultBean.getResultBeanItems()==null||resultBean.getResultBeanItems().size() == 0){
				
				// Here we need to warn users there is no fits file associated to the image
				logger.error("No Fits File associated to this image");
				JOptionPane.showMessageDialog(getCastedMainObject().getAssociatedFrame(),
						"No Fits File associated to this image", "No Fits File associated to this image", JOptionPane.ERROR_MESSAGE);
				HsaViewUtils.deactivateStatusBar(getCastedMainObject());
				return null;
			}
			HsaUtils.printResultBean(resultBean);
			List<ResultBeanItem> rbItems = resultBean.getResultBeanItems();
			Iterator<ResultBeanItem> it = rbItems.iterator();
			// If several rows come back, each later row overwrites the OID and URN of earlier
			// ones, so the last row wins; rows without those columns leave the defaults 0 and the
			// empty string.
			while(it.hasNext()){
				ResultBeanItem resultBeanItem = it.next();
				Map<AttributeItem, Object> attributes = resultBeanItem.getAttributes();
				Set<AttributeItem> keySet = attributes.keySet();
				if(keySet!= null){
					for(AttributeItem key: keySet){
						HsaUtils.getLogger().info("Attribute: ["+key+"]->["+attributes.get(key)+"]");
						String name = key.getCompleteName();
						if(name.equals("PRODUCT.PRODUCT_OID")){
							// A value that is not an Integer throws ClassCastException, which ends
							// in the generic catch below.
							product_oid = (Integer)attributes.get(key);
						}
						if(name.equals("PRODUCT.HCSS_URN")){
							// The URN is wrapped in single quotes before it goes into the
							// retrieval IDs, e.g. abc becomes 'abc'.
							hcss_urn = "'" + (String)attributes.get(key) + "'";
						}
					}
				}
			}
			HashSet retrievalElementSet = createRetrievalElement(product_oid,hcss_urn);
			// The retrieval is made in the current user's name with the format string TAR and one
			// element for the found product.
			retrievalBean = new RetrievalBean(getCastedMainObject().getCurrentUser().getUserName(),"TAR",retrievalElementSet);

			String urlForRetrieval = ActionHandler.doRetrieveData(retrievalBean, getCastedMainObject().getCurrentUser());

			// Checked after the possibly long retrieval call so a cancelled task stops before any
			// file is written.
			if(Thread.currentThread().isInterrupted()){
				HsaViewUtils.deactivateStatusBar(getCastedMainObject());
				return null;
			}
			if(Utils.isEmpty(urlForRetrieval)){
				HsaUtils.getLogger().error("Empty Results");
				HsaViewUtils.deactivateStatusBar(getCastedMainObject());
				return null;
			}	
			HsaUtils.getLogger().info("Opening  File  Chooser...");
			JFileChooser fc = new JFileChooser();

			fc.setSelectedFile(new File(new File(new URL(urlForRetrieval).getFile()).getCanonicalPath()));
			// The download target and the FITS copy are both temporary and are removed when the
			// JVM exits.
			File file = File.createTempFile("hsa", ".tmp");
			file.deleteOnExit();
			
			// The data is written to a temporary file of this call using the user's name and
			// password, then read back as a gzip stream. A file that is not gzip raises an
			// IOException, handled below.
			DataDownloadHandler.getInstance().downloadData(urlForRetrieval, file.getPath(), getCastedMainObject().getCurrentUser().getUserName(), getCastedMainObject().getCurrentUser().getPassword());
			url = file.toURI().toURL();			
			// File.createTempFile rejects prefixes shorter than three characters with
			// IllegalArgumentException, so a very short observation id ends in the generic catch.
			filetmp= File.createTempFile(observation.getObservationId(), ".fits");
			filetmp.deleteOnExit();
			destFile =filetmp.getAbsolutePath();

			// try-with-resources closes the output and both input streams even when the gunzip
			// fails part-way.
			try (InputStream is = url.openStream(); GZIPInputStream in = new GZIPInputStream(is);
					OutputStream out = new FileOutputStream(destFile)) {
				byte[] buf = new byte[1024];
				int len;
				// read returns -1 at the end of the stream, which ends the copy; each chunk is at
				// most 1024 bytes.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			}
			String destUrl =  HsaUtils.getUrlAssociated(destFile);
			HsaUtils.getLogger().info("URL to send " + destUrl);
			// image-id and name both carry the temporary file's name, e.g. the observation id plus
			// random digits and .fits.
			Message message = new Message(getMType());
			message.addParam("url", destUrl);
			message.addParam("image-id", filetmp.getName());
			message.addParam("name",filetmp.getName());
			
			return message;
		}catch (MalformedURLException e) {
			logger.error("Malformed URL Exception",e);
			e.printStackTrace();
			JOptionPane.showMessageDialog(getCastedMainObject().getAssociatedFrame(),
					"Malformed URL Exception", "Malformed URL Exception", JOptionPane.ERROR_MESSAGE);
			HsaViewUtils.deactivateStatusBar(getCastedMainObject());
			return null;
		}catch (IOException e1) {	
			logger.error("IO Exception",e1);
			e1.printStackTrace();
			JOptionPane.showMessageDialog(getCastedMainObject().getAssociatedFrame(),
					"IO Exception", "IO Exception", JOptionPane.ERROR_MESSAGE);
			HsaViewUtils.deactivateStatusBar(getCastedMainObject());
		}catch (Exception e2) {
			logger.error("Exception when preparing/building SAMP message", e2);
			e2.printStackTrace();
			JOptionPane.showMessageDialog(getCastedMainObject().getAssociatedFrame(),
					"Exception when preparing/building SAMP message", "Error preparing SAMP message", JOptionPane.ERROR_MESSAGE);
			HsaViewUtils.deactivateStatusBar(getCastedMainObject());
		}finally{
			HsaUtils.unregisterUITask(threadAdapter, null);
			HsaViewUtils.deactivateStatusBar(getCastedMainObject());
		}
		HsaViewUtils.deactivateStatusBar(getCastedMainObject());
		return null;

	}

	/**
	 * Builds a query selecting LOCATION, HCSS_URN and PRODUCT_OID of products whose observation id
	 * equals this observation's and whose HCSS class type is the RGB simple image class;
	 * fillMessage reads only the URN and OID columns.
	 */
	public QueryBean createQueryBeanAssociatedToLocation(){
		QueryBean queryBean = new QueryBean();
		
		Attribute oidAttribute = EHSAModel.getInstance().PRODUCT.PRODUCT_OID;
		AttributeItem oidItem = new AttributeItem(oidAttribute);
		
		Attribute locationAttribute = EHSAModel.getInstance().PRODUCT.LOCATION;
		AttributeItem locationItem = new AttributeItem(locationAttribute);
		
		Attribute urnAttribute = EHSAModel.getInstance().PRODUCT.HCSS_URN;
		AttributeItem urnItem = new AttributeItem(urnAttribute);
		
		// PRODUCT.LOCATION, PRODUCT.HCSS_URN, PRODUCT.PRODUCT_OID
		SelectionItem[] selectionItems = new SelectionItem[3];
		selectionItems[0] = locationItem;
		selectionItems[1] = urnItem;
		selectionItems[2] = oidItem;
		//Set the attribute items as selection items ot the query
		queryBean.setSelectionItems(selectionItems);

		List<Condition> conditions = new ArrayList<Condition>();
		
		//Build condition 
		Attribute observationIdAttribute = EHSAModel.getInstance().OBSERVATION.OBSERVATION_ID;
		AttributeItem observationIdAttributeItem = new AttributeItem(observationIdAttribute);
		Condition observationIdCondition = null;
		try {
			// If the literal is rejected the stack trace is printed and a null condition is still
			// added to the list.
			observationIdCondition = QueryBeanFactory.createEqCondition(observationIdAttributeItem, this.observation.getObservationId());
		} catch (InvalidLiteralItemException e) {
			e.printStackTrace();
		}
		conditions.add(observationIdCondition);
		
		//Build condition
		final String hcss_class_type = "herschel.ia.dataset.image.RgbSimpleImage";
		Attribute productHcssClassTypeAttribute = EHSAModel.getInstance().PRODUCT.HCSS_CLASS_TYPE;
		AttributeItem productHcssClassTypeAttributeItem = new AttributeItem(productHcssClassTypeAttribute);
		Condition productHcssClassTypeAttributeCondition = null;
		try {
			productHcssClassTypeAttributeCondition = QueryBeanFactory.createEqCondition(productHcssClassTypeAttributeItem, hcss_class_type);
		} catch (InvalidLiteralItemException e) {
			e.printStackTrace();
		}
		conditions.add(productHcssClassTypeAttributeCondition);

		queryBean.setSearchFilter(QueryBeanFactory.convertConditionListToCondition(conditions,true));

		return queryBean;
	}

	@SuppressWarnings("unchecked")
	protected HashSet createRetrievalElement(Integer oid, String hcss_urn) {
		HashSet retRetrievalElement = new HashSet();
		Hashtable IDs = new Hashtable();
		IDs.put("RetrievalType","PRODUCT");
		IDs.put("PRODUCT.PRODUCT_OID", oid);
		IDs.put("PRODUCT.HCSS_URN", hcss_urn);
		RetrievalElement elementRetrieval = new RetrievalElement(IDs);
		retRetrievalElement.add(elementRetrieval);
		return retRetrievalElement;
	}

	/** @see esac.archive.absi.interfaces.cl.uiskeleton.view.components.AuthenticatedComponent#postAuthentication() */
	public void postAuthentication() {
		// preparing message after login is done
		if (getCastedMainObject().getCurrentUser() == null) {
			// An interrupt makes the wait in buildMessage throw InterruptedException, even if the
			// thread has not started waiting yet, so buildMessage returns null.
			currentThread.interrupt();
		} else {
			// wake up the threads waiting for the end of the login
			synchronized (currentThread) {
				// Wakes the thread blocked in buildMessage, which rechecks the user and goes on to
				// fillMessage.
				currentThread.notify();
			}
		}
	}


}
