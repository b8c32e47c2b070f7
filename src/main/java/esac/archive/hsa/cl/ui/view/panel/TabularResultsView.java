/*
 * Builds the Swing buttons and status labels for an archive results table and runs the actions
 * behind them: adding to the shopping basket, reprocessing, direct download, and sending data to
 * external applications over SAMP. Most buttons are made by passing this view, a method name and
 * an argument array to ComponentFactory or ProxyListener. Actions that need a logged-in user start
 * a login and store a status string in POST_AUTH_STATUS, and postAuthentication later reads it to
 * resume the action. Downloads and SAMP sends run as SwingWorker tasks on the HsaUtils thread
 * pool: work() gets a data URL from ActionHandler, then update() checks whether the URL is public
 * and either sends a VOTable or opens a save dialog.
 */
package esac.archive.hsa.cl.ui.view.panel;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.thread.SwingWorker;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveException;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.DataDownloadHandler;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.ProxyListener;
import esac.archive.absi.interfaces.cl.uiskeleton.view.AbstractTabularResultsView;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observer;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ComponentFactory;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.ActionHandler;
import esac.archive.hsa.cl.ui.helper.Constants;
import esac.archive.hsa.cl.ui.helper.HsaRequestoAIO;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.cl.ui.view.HsaViewUtils;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;

import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.astrogrid.samp.client.SampException;

/**
 * HSA-specific tabular results view, used instead of the provided
 * AbstractTabularResultsView class.
 *
 */
public abstract class TabularResultsView extends AbstractTabularResultsView {
 
	/**
	 * Holds the most recently created background task; each download or external-app send replaces
	 * it.
	 */
	private SwingWorker workerTask;
	/**
	 * Set just before returning from a login request and read by postAuthentication, so it must be
	 * non-null before that method runs, because equals is called on it.
	 */
	public String POST_AUTH_STATUS;

	/**
	 * Keeps the pending download request so that it can be resumed after login, when
	 * doDirectDownloadData is called again with this bean.
	 */
	private RetrievalBean retrievalBean = null;

	public TabularResultsView(UIHsa mainObject, ResultBean results,
			Observer resultsViewContainer, List orderByList) {
		super(mainObject, results, resultsViewContainer, orderByList);
	}

	/**
	 * Button for the whole table, using the full-size icons; its array of bound arguments is
	 * empty.
	 */
	protected JButton createShoppingButton() {
		return ComponentFactory.createIconButton(
				HsaUtils.getPathImage("shopping-cart.png"),
				HsaUtils.getPathImage("shopping-cart-add.png"), "",
				"Add this Observation to the Shopping Basket", this,
				"doAddToShoppingList", new Object[] {});

	}

	/**
	 * Per-row variant using the "-xs" icons, with inputItem bound as the argument for
	 * "addToShoppingList"; enable only sets the initial state.
	 */
	protected JButton createShoppingButton(
			final ResultBeanItem inputItem, Boolean enable) {
		JButton button = ComponentFactory.createIconButton(
				HsaUtils.getPathImage("shopping-cart-xs.png"),
				HsaUtils.getPathImage("shopping-cart-add-xs.png"), "",
				"Add this Observation to the Shopping Basket", this,
				"addToShoppingList", new Object[] { inputItem });
		
		button.setEnabled(enable);
		return button;
	}

	protected JButton createSaveSendButton(ResultBeanItem inputItem, Boolean enable) {
		JButton button = ComponentFactory.createIconButton(
				HsaUtils.getPathImage("download.png"),
				"Retrieve Selected Products");

		// The listener proxy is built from this view, the method name doSaveSendItem and the row
		// item, and is created even when it is never attached.
		MouseListener listener =
			(MouseListener) (ProxyListener.makeProxy(
				this,
				"doSaveSendItem",
				MouseListener.class,
				new Object[] { inputItem }));
		
		// The listener is only attached when the button is enabled.
		button.setEnabled(enable);
		if (enable) {
			button.addMouseListener(listener);
		}
		
		return button;
	}

	
	/**
	 * Table-level save button: with no enable flag, its listener is attached unconditionally and
	 * bound with no extra arguments.
	 */
	protected JButton createSaveSendButton() {
		JButton button = ComponentFactory.createIconButton(
				HsaUtils.getPathImage("download.png"),
				"Retrieve Selected Products");
	
		MouseListener listener =
			(MouseListener) (ProxyListener.makeProxy(
				this,
				"doSaveSendSelectedResults",
				MouseListener.class,
				new Object[] {}));
		button.addMouseListener(listener);
		
		return button;
	}
	
	/**
	 * Table-wide reprocess button, the counterpart of the per-row createReprocessButton(item).
	 */
	protected JButton createReprocessButton() {
		return ComponentFactory.createIconButton(
				HsaUtils.getPathImage("reprocess.png"),
				HsaUtils.getPathImage("reprocess-add.png"),
				"",
				"Reprocess all Results", this,
				"doReprocessShoppingList", new Object[] {});
	}
	

	protected JButton createRemoveFromShoppingButton() {
		return ComponentFactory.createIconButton(
				HsaUtils.getPathImage("shopping-cart-remove.png"),
				"Remove All Selected from Shopping Basket?", this,
				"doRemoveItemsFromShoppingBasket", new Object[] {});
	}

	/**
	 * The three on-demand labels differ only in icon, one each for the working, error and finished
	 * states.
	 */
	protected JLabel createOnDemandWorkingLabel() {
		return ComponentFactory
				.createLabelWithIcon(HsaUtils
						.getPathImage("OnDemand_Working_xs.png"));
	}

	protected JLabel createOnDemandErrorLabel() {
		return ComponentFactory.createLabelWithIcon(HsaUtils
				.getPathImage("OnDemand_Error_xs.png"));
	}

	protected JLabel createOnDemandFinishedLabel() {
		return ComponentFactory.createLabelWithIcon(HsaUtils
				.getPathImage("OnDemand_Finished_xs.png"));
	}

	protected JButton createInteropButton(final ResultBeanItem item) {
		
		 return ComponentFactory.createIconButton(
				 HsaUtils.getPathImage("interop_xs.png"),
				"Send this Result to External Application", 
				this, "sendToExternalApp", new Object[] { item });
	}

	protected JButton createReprocessButton(final ResultBeanItem item) {
		return ComponentFactory.createIconButton(
				HsaUtils.getPathImage("reprocess-xs.png"),
				HsaUtils.getPathImage("reprocess-add-xs.png"),
				"",
				"Reprocess this Result", this,
				"reprocessItemShoppingList", new Object[] { item });
	}

	/**
	 * The item is made current first, because the main object's reprocessItemShoppingList takes no
	 * argument and acts on the current item.
	 */
	public void reprocessItemShoppingList(ActionEvent e, ObservationTO item) {
		setCurrentResultBeanItem(item);
		getCastedMainObject().reprocessItemShoppingList();
	}
	
	protected JButton createQualityControlButton(
			ResultBeanItem item, Boolean enable) {
	
	    // Unlike the other buttons, this uses the labelled factory method, with empty label text.
	    JButton button = ComponentFactory.createIconButtonWithLabel(
	    			HsaUtils.getPathImage("Quality_Control_Report.png"), 
	    			"",
	    			"Quality Control Report Summary", 
	    			this,
	    			"doShowQualityControlReport", 
	    			new Object[] { item });
	   
		button.setEnabled(enable);
		return button;
	}
	
	protected JButton createDetailsButton(
			final ResultBeanItem item) {
		return ComponentFactory.createIconButton(
				HsaUtils.getPathImage("search.png"), 
				"Details", 
				this, 
				"getDetails",
				new Object[] { item });
	}
	
	/**
	 * The constructor accepts only a UIHsa as main object, so this cast matches what was passed to
	 * the superclass.
	 */
	protected UIHsa getCastedMainObject() {
		return (UIHsa) getMainObject();
	}

	/**
	 * The current item is set before the user check, so addtoShopping uses the same item whether
	 * it runs now or from postAuthentication after login.
	 */
	public void doAddToShoppingList(final ResultBeanItem resultbeanItem) {
		setCurrentResultBeanItem(resultbeanItem);
		
		if (getCastedMainObject().getCurrentUser() == null) {
			getCastedMainObject().performLogin(this);
			POST_AUTH_STATUS="addItemToShoppingListSt";
			return;
		}
		addtoShopping();
	}
	
	/**
	 * Intentionally empty: this view adds nothing to a row's overview panel.
	 */
	@Override
	public void createOverviewDataPanel(JPanel itemPanel, ResultBeanItem item, 
			int index) {
	}	

	
	 /**
	  * Each call builds a new worker and hands it to the thread pool with the frame and a task
	  * title.
	  */
	 public void sendToExternalApp(final String observationOid, final String retrievalLevel) {
	    workerTask = createSwingWorkerAssociatedToSendToExternalApp(observationOid, retrievalLevel);
	    HsaUtils.assignTaskToThreadPool(workerTask, getCastedMainObject().getAssociatedFrame(), "Direct  Download");
	  }
	    
		private SwingWorker createSwingWorkerAssociatedToSendToExternalApp(
				 final String observationOid, final String productLevel) {
			return new SwingWorker() {

				// Written by work() on the worker and read by update() afterwards.
				private String urlData = null;

				@Override
				public void activateProgressBar(boolean status) {
    			getCastedMainObject().getCastedStatusBar().showProgressBar(status);
				}

				@Override
				public void work() throws Exception {
					try {
						urlData = 
			            	ActionHandler.doSendToExternalApplication(observationOid,
			            		getCastedMainObject().getCurrentUser(),
			            		productLevel);
					} catch (Exception e) {
		        		// Any failure is rethrown, wrapped, so the worker can report it.
		        		throw new Exception(e);
					}
				}

				@Override
				public void update() {

					 boolean isURLPublic = false;
					 
					 // A URL counts as public when "_public/" or "/pub/" appears anywhere in it;
					 // for example, a path containing "hsa_public/obs.xml" matches the first test.
					 if (urlData.indexOf("_public/") != -1 || urlData.indexOf("/pub/") != -1) {
						 isURLPublic = true;
					 }
					
					// Only public URLs are sent to external applications.
					if (isURLPublic) {
						/// Send the VOTable URL to external applications via SAMP.
						try {
							// "table.load.votable" is the SAMP message type for loading a VOTable;
							// the request is sent through the main object's interop connection.
							HsaRequestoAIO request = new HsaRequestoAIO("table.load.votable", 
									getCastedMainObject().getInterop(), getMainObject(), urlData);				
							request.sendVOTable(urlData);
						} catch (SampException e) {
							// SAMP failures are both printed and shown to the user through the
							// worker's own showError dialog.
							e.printStackTrace();
							showError(e);
						}
					}
				}

				@Override
				public void showError(Exception e) {
					HsaViewUtils.showError(e, "Data  Retrieval",
							getCastedMainObject().getAssociatedFrame());
				}
			};
		}	   
	
	/**
	 * Creates a retrieval element for the given observation oid.
	 */
	protected RetrievalElement createRetrievalElement(String obsOid) {
		
		// Keyed by qualified column name; new Integer(obsOid) throws NumberFormatException if the
		// oid is not a decimal integer.
		Hashtable observationHashtable = new Hashtable();
		
		// Add the observation oid to the retrieval element
		observationHashtable.put("OBSERVATION.OBSERVATION_OID", 
				new Integer(obsOid));
		
		return new RetrievalElement(observationHashtable);
	}
	  
	public void doDirectDownloadData(final RetrievalBean retrievalBean) {
		
		// Stored before the login check so that postAuthentication can pass the same bean back in.
		setRetrievalBean(retrievalBean);
		
		// No current user, as on the shopping path, or the "guest" user is sent to log in first.
		if (getCastedMainObject().getCurrentUser() == null
				|| "guest".equals(getCastedMainObject().getCurrentUser().getUserName())) {
			// A "guest" user is treated as not logged in for downloads, although the shopping path
			// checks only for null.
			getCastedMainObject().performLogin(this);
			POST_AUTH_STATUS="directDownloadSt";
			return;
		}
		
	    // Runs only for an authenticated, non-guest user.
	    workerTask = createSwingWorkerAssociatedToDownloadData(retrievalBean);
	    HsaUtils.assignTaskToThreadPool(workerTask, getCastedMainObject().getAssociatedFrame(), "Direct  Download");
	  }

	public RetrievalBean getRetrievalBean() {
		return retrievalBean;
	}

	public void setRetrievalBean(RetrievalBean retrievalBean) {
		this.retrievalBean = retrievalBean;
	}
	    
	private SwingWorker createSwingWorkerAssociatedToDownloadData(
			 final RetrievalBean retrievalBean) {
		return new SwingWorker() {

			private String urlData = null;

			@Override
			public void activateProgressBar(boolean status) {
    			getCastedMainObject().getCastedStatusBar().showProgressBar(status);
			}

			@Override
			public void work() throws Exception {
				try {
                    // Blocks on the worker thread until ActionHandler returns the data URL for the
                    // request and user.
                    urlData = ActionHandler.doRetrieveData(retrievalBean,
                       	getCastedMainObject().getCurrentUser()
                    );
					
				} catch (Exception e) {
		        	throw new Exception(e);
				}
			}

			@Override
			public void update() {
				
				 boolean isURLPublic = false;
				 
				 // Same public-URL test as in the SAMP worker: either substring marks the data as
				 // public.
				 if (urlData.indexOf("_public/") != -1 ||
						 urlData.indexOf("/pub/") != -1) {
					 isURLPublic = true;
				 }
				 
				 // Public data is fetched as "anonymous" with an empty password; otherwise the
				 // current user's name and password are passed to the downloader.
				 if (isURLPublic) {
					/// Public data is downloaded anonymously.
					showFileChooser(urlData, "anonymous", "");
				} else {
					showFileChooser(  urlData,  getCastedMainObject().getCurrentUser().getUserName(), 
							getCastedMainObject().getCurrentUser().getPassword());
				}
			}

			@Override
			public void showError(Exception e) {
				HsaViewUtils.showError(e, "Data  Retrieval",
						getCastedMainObject().getAssociatedFrame());
			}
		};
	}
	
	 /**
	  * Helper method to get the main frame of the GUI.
	  */
	  public  JFrame getParentFrame() {
		  // Returns null when no main object is set, instead of failing on the call.
		  if (getMainObject() == null) {
			  return null;
		  } else {
			  return getMainObject().getAssociatedFrame();
		  }
	  }

	  /**
	   * This methods saves a data stream to disk with the the possibility to
	   * supply username/password for archive access.
	   * 
	   * @param urlData URL of the data to download
	   * @param userName user name for the archive access
	   * @param password password for the archive access
	   */
	  private void showFileChooser(String urlData, String userName, String password) {
		 // A null URL ends the method silently, with no dialog and no error.
		 if (urlData == null) {
			 return;
		 }
	
		 try {
			 HsaUtils.getLogger().info("Opening  File  Chooser...");
			 JFileChooser fc = new JFileChooser();
			 fc.setSelectedFile(new File(new File(new URL(urlData).getFile())
			 .getCanonicalPath()));
			 // showSaveDialog returns 0 for approve and 1 for cancel, so a cancel returns here
			 // without downloading.
			 if (fc.showSaveDialog(getCastedMainObject().getAssociatedFrame()) > 0) {
				 	return;
			 }
			 // Hands the URL, the chosen local path and the credentials to the shared download
			 // handler.
			 DataDownloadHandler.getInstance().downloadData(urlData,
			 fc.getSelectedFile()
			 .getPath(), userName, password);
		 } catch (IOException ioe) {
			 // A malformed URL or failed path resolution is an IOException and gets the same
			 // "direct.download.error" key as any other failure.
			 HsaViewUtils.showError( new UIArchiveException(ioe, "direct.download.error"),
					 	"Data  Retrieval", 
			 	getCastedMainObject().getAssociatedFrame());
		} catch (Exception e) {
			 HsaViewUtils.showError(new UIArchiveException(e, "direct.download.error"),
					 "Data  Retrieval", 
					 getCastedMainObject().getAssociatedFrame());
		 }
  }

  /**
   * Shopping basket actions
   */	
	protected void addtoShopping() {
		// Uses the item that doAddToShoppingList made current.
		getCastedMainObject().doShopping(getCurrentResultBeanItem(), true);
	}

	public void postAuthentication() {
		
		// The "addAllItemsToShoppingListSt" status is skipped entirely, so no action follows in
		// that case.
		if( !POST_AUTH_STATUS.equals("addAllItemsToShoppingListSt")) {	
			if (POST_AUTH_STATUS.equals("addItemToShoppingListSt")) {
				/// Add item to shopping basket.
				addtoShopping();
			} else if (POST_AUTH_STATUS.equals("directDownloadSt")) {
				/// Download the observation.
				doDirectDownloadData(this.getRetrievalBean());
		    } else if (POST_AUTH_STATUS.equals("sendAllToExternalAppSt")) {
		    	// JOptionPane returns the chosen value from
		    	// Constants.RETRIEVAL_ELEMENTS_COMBO_VALUES, or null on cancel; "All" is
		    	// preselected.
		    	String productLevel = (String)JOptionPane.showInputDialog(
		    	    getCastedMainObject().getAssociatedFrame(),
		    	    "Select  Retrieval  Level:\n",
		    	    "Retrieval  Level",
		    	    JOptionPane.PLAIN_MESSAGE,
		    	    null,
		    	    Constants.RETRIEVAL_ELEMENTS_COMBO_VALUES,
		    	    "All"
		    	);
		    	if ((productLevel != null) && (productLevel.length() > 0)) {
		    	   return;
		    	}
			} else {
				// An unknown status is only logged at debug level, and no action is resumed.
				HsaUtils.getLogger().debug(
					"[postAuthentication]  Unkonwn  panel  status:  "
							+ POST_AUTH_STATUS);
			}
		   }
		 }

	
}
