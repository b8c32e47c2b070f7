/*
 * Exports a query or a result as a VOTable into a temporary XML file and builds a SAMP message
 * that points at it. Each public constructor fills either the query or the result and leaves the
 * other null; both are passed to the export, and the message carries the file's URL, with the file
 * name as both table-id and name.
 */
package esac.archive.hsa.cl.ui.controller;

import esac.archive.absi.interfaces.cl.uiskeleton.helper.Utils;
import esac.archive.absi.modules.cl.samp.Interop;
import esac.archive.absi.modules.cl.samp.NotificationSenderListener;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.hsa.cl.ui.helper.HsaUtils;

import java.io.File;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.astrogrid.samp.Message;

/**
* Capable of load generated votable into application via SAMP. 
*/
public class HsaTableLoadVotableListener extends NotificationSenderListener
{
	private static final Logger logger = Utils.getLogger(HsaTableLoadVotableListener.class);

	
	
	protected Object mainObject;
	
	protected QueryBean query ;
	
	protected ResultBean resultBean;

	/**
	 * Shared setup for both public constructors; being private, it keeps every listener tied to
	 * either a query or a result.
	 */
	private HsaTableLoadVotableListener(String mType, Interop inter, Object mainObject) {
		super(mType, inter);
		this.mainObject = mainObject;
	}
	
	public HsaTableLoadVotableListener(String mType, Interop inter, Object mainObject, QueryBean query) {
		this(mType, inter, mainObject);
		this.query = query;
	}
	public HsaTableLoadVotableListener(String mType, Interop inter, Object mainObject, ResultBean resultBean) {
		this(mType, inter, mainObject);
		this.resultBean = resultBean;
	}
	

	public UIHsa getCastedMainObject() {
		return (UIHsa)this.mainObject;
	}
	
	protected Message buildMessage() {
		try
		{	
			//Create file
			File file = File.createTempFile("HsaVOTable", ".xml");
			file.deleteOnExit();
			
			String destFile =file.getAbsolutePath();
			
			//Get   URL associated..
			String destUrl =  HsaUtils.getUrlAssociated(destFile);
			
			
			//Export to file
			HsaUtils.exportResultToFile(resultBean, query, (UIHsa)this.mainObject, file, false);
			// A failed or cancelled export has shown its message and left no table, so nothing is sent.
			if (file.length() == 0) {
				return null;
			}
			
			return fillMessage(destUrl, file);
		}
		catch (Exception e)
		{
			// Any failure, including one inside the export, is logged and shown to the user, and
			// the null return means no message is sent.
			logger.error("Exception when preparing/building SAMP message", e);
			JOptionPane.showMessageDialog(getCastedMainObject().getAssociatedFrame(), "Exception when preparing/building SAMP message", "Error preparing SAMP message", JOptionPane.ERROR_MESSAGE);
		}
		return null;
	}

	
	/**
	 * The table-id and name are the same temporary file name, e.g. HsaVOTable followed by random
	 * digits and .xml.
	 */
	protected Message fillMessage(String destUrl, File file) {

		logger.info("Building SAMP message: " + destUrl + " " +  file.getName() + " " + file.getName() );
		Message message = new Message(getMType());
		message.addParam("url", destUrl);
		message.addParam("table-id", file.getName());
		message.addParam("name", file.getName());
		return message;
	}
}
