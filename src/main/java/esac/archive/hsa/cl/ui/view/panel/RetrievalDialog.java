package esac.archive.hsa.cl.ui.view.panel;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.thread.SwingWorker;
import esac.archive.absi.interfaces.cl.uiskeleton.controller.thread.ThreadPool;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.DataDownloadHandler;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.HttpWrapper;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.Utils;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observable;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.Observer;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ViewUtils;
import esac.archive.absi.interfaces.common.model.exceptions.UnavailableThreadsException;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.hsa.cl.ui.helper.ActionHandler;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * The Class RetrievalDialog creates a dialog to download data.
 */
public class RetrievalDialog extends JFrame implements Observer {
	// inner data
	private static final long serialVersionUID = 7183095907580972169L;
	private static Logger logger = Utils.getLogger(RetrievalDialog.class);
	private SwingWorker workerTask;
	private JButton cancelButton;
	private JProgressBar progress;
	private String srcFile = null;
	private String destFile = null;
	private String login;
	private String pwd;
	private DataDownloadHandler dataHandler;
	private RetrievalResultbean retrievalResultbean;

	/**
	 * Instantiates a new retrieval dialog.
	 * 
	 * @param fileToRetrieve
	 *            the file to retrieve
	 * @param fileToSave
	 *            the file to save
	 * @param login
	 *            the login
	 * @param pwd
	 *            the pwd
	 */
	public RetrievalDialog(String fileToRetrieve, String fileToSave,
			String login, String pwd) {
		this.srcFile = fileToRetrieve;
		this.destFile = fileToSave;
		this.login = login;
		this.pwd = pwd;
		initComponents();
		// The download starts only after the components exist, because the worker's init() and
		// update() write to the progress bar and cursor.
		initDownload();
	}

	/**
	 * Instantiates a new retrieval dialog.
	 * 
	 * @param fileToRetrieve
	 *            the file to retrieve
	 * @param fileToSave
	 *            the file to save
	 * @param login
	 *            the login
	 * @param pwd
	 *            the pwd
	 * @param retrievalResultbean
	 *            the retrieval resultbean
	 */
	public RetrievalDialog(String fileToRetrieve, String fileToSave,
			String login, String pwd, RetrievalResultbean retrievalResultbean) {
		this.srcFile = fileToRetrieve;
		this.destFile = fileToSave;
		this.retrievalResultbean = retrievalResultbean;
		this.login = login;
		this.pwd = pwd;
		this.retrievalResultbean = retrievalResultbean;
		initComponents();
		initDownload();
	}

	/**
	 * Instantiates a new retrieval dialog.
	 * 
	 * @param fileToRetrieve
	 *            the file to retrieve
	 * @param fileToSave
	 *            the file to save
	 * @param retrievalResultbean
	 *            the retrieval resultbean
	 */
	public RetrievalDialog(String fileToRetrieve, String fileToSave,
			RetrievalResultbean retrievalResultbean) {
		// No credentials are set here, so login and pwd stay null and are passed to downloadData
		// as null.
		this.srcFile = fileToRetrieve;
		this.destFile = fileToSave;
		this.retrievalResultbean = retrievalResultbean;
		initComponents();
		initDownload();
	}

	/**
	 * Instantiates a new retrieval dialog without login and password.
	 * 
	 * @param fileToRetrieve
	 *            The file to be retrieved
	 * @param fileToSave
	 *            The local path.
	 */
	public RetrievalDialog(String fileToRetrieve, String fileToSave) {
		this(fileToRetrieve, fileToSave, null, null);
	}

	/**
	 * Initializes the graphical components.
	 */
	private void initComponents() {
		cancelButton = new JButton("Cancel Operation");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		// build the layout with JGoodies library
		PanelBuilder buttonsPanel = new PanelBuilder(new FormLayout(
				"fill:default:grow", "m"));
		buttonsPanel.add(ButtonBarFactory.buildCenteredBar(cancelButton));

		JTextField srcField = new JTextField(250);
		srcField.setText(srcFile);
		srcField.setEditable(false);
		JTextField destField = new JTextField(250);
		destField.setText(destFile);
		destField.setEditable(false);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				closeDialog(evt);
			}
		});

		progress = new JProgressBar(0, 100);
		progress.setStringPainted(true);
		progress.setIndeterminate(false);

		JPanel containerPanel = new JPanel(new FormLayout("pref", "pref"));
		containerPanel
				.setBorder(ViewUtils.createDefaultPanelBorder("Direct Download"));

		FormLayout layout = new FormLayout(
				"left:120:grow, 5px, left:420:grow",
				"top:20:grow, 5px, top:20:grow, 5px, top:20:grow, 5px, center:30:grow, 5px");
		PanelBuilder builder = new PanelBuilder(layout);
		builder.setDefaultDialogBorder();

		CellConstraints cc = new CellConstraints();

		builder.addLabel("Source", cc.xy(1, 1));
		builder.add(srcField, cc.xy(3, 1));
		builder.addLabel("Destination", cc.xy(1, 3));
		builder.add(destField, cc.xy(3, 3));
		builder.add(progress, cc.xyw(1, 5, 3));
		builder.add(buttonsPanel.getPanel(),
				cc.xy(3, 7, CellConstraints.RIGHT, CellConstraints.CENTER));
		containerPanel.add(builder.getPanel(), new CellConstraints(1, 1, 1, 1,
				CellConstraints.CENTER, CellConstraints.DEFAULT, new Insets(5,
						5, 5, 5)));
		this.getContentPane().add(containerPanel);

		setTitle("Direct Download");
		setResizable(false);
		this.pack();
	}

	/**
	 * Initiates the download.
	 */
	private void initDownload() {
		try {
			this.dataHandler = new DataDownloadHandler();
			// Attached before the worker is assigned, so progress events from the very first bytes
			// reach update().
			this.dataHandler.attach(this);
			this.workerTask = this
					.createSwingWorkerAssociatedToDownloadFile();
			// If no pool thread is free, the error is shown but the dialog stays open with no
			// download running.
			ThreadPool.getInstance().assign(workerTask);
		} catch (UnavailableThreadsException exc) {
			RetrievalDialog.logger.error("Error in initDownload", exc);
			ViewUtils.showErrorMessage("Error downloading the data",
					"Data Retrieval", this);
		}
	}

	/**
	 * Responds to an action performed event. Stops downloading when cancel
	 * button was clicked.
	 * 
	 * @param evt
	 *            the action event.
	 */
	private void cancelButtonActionPerformed(ActionEvent evt) {
		// The button text is the dialog's state. It reads "Cancel Operation" while downloading and
		// "Close" once finish() has run, and only the first state asks for confirmation.
		if ("Cancel Operation".equals(cancelButton.getText())) {
			// Only the No answer (1) keeps the download going. Closing the confirmation window
			// returns -1 and goes on to cancel.
			if (JOptionPane.showConfirmDialog(this,
					"Please, confirm you want to cancel the data retrieval.",
					"Cancel Data Retrieval", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
				return;
			}
		}

		// Detach first so the handler stops pushing progress into a frame that is about to be
		// disposed.
		this.detachObserver();

		if (this.dataHandler != null) {
			this.dataHandler.stopDownloading();
		}

		// The worker is interrupted at most once, and the reference is dropped so a second click
		// does not touch it again.
		if ((this.workerTask != null) && (!this.workerTask.workInterrupted())) {
			this.workerTask.interrupt();
			this.workerTask = null;
		}
		this.dispose();
	}

	/**
	 * Closes the dialog.
	 * 
	 * @param evt
	 *            the window event.
	 */
	private void closeDialog(WindowEvent evt) {
		// Unlike the cancel button, this neither stops the handler nor interrupts the worker; it
		// only stops progress updates reaching this frame.
		this.detachObserver();
		this.dispose();
	}

	/**
	 * Removes the attach association between the Data Handler and this object
	 * so that it no longer gets updated with the download status.
	 */
	private void detachObserver() {
		if (this.dataHandler != null) {
			this.dataHandler.detach(this);
		}
	}

	/**
	 * Creates the swing worker associated and assigned to download the file.
	 * 
	 * @return The swing worker.
	 */
	private SwingWorker createSwingWorkerAssociatedToDownloadFile() {
		return new SwingWorker() {
			public void init() {
				RetrievalDialog.this
						.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// Stays indeterminate until update() sees a positive total size.
				RetrievalDialog.this.progress.setIndeterminate(true);
			}

			public void finish() {
				// Detach before writing the final state so a late progress event cannot overwrite
				// 100% and "Download finished".
				RetrievalDialog.this.detachObserver();
				RetrievalDialog.this.progress
						.setValue(RetrievalDialog.this.progress.getMaximum());
				RetrievalDialog.this.progress.setString("Download finished");
				// Switches the button into close mode, so the next click disposes without asking
				// for confirmation.
				RetrievalDialog.this.cancelButton.setText("Close");
				RetrievalDialog.this
						.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				RetrievalDialog.this.progress.setIndeterminate(false);
                RetrievalDialog.logger.info("Into RetrieveDialog: Delete FTP directories");
				try {
					ActionHandler.doDeleteRetrieval(RetrievalDialog.this.retrievalResultbean);
				} catch (Exception exc) {
					// already logged by ActionHandler
				}
			}

			public void work() throws Exception {
				RetrievalDialog.this.dataHandler.downloadData(
						RetrievalDialog.this.srcFile,
						RetrievalDialog.this.destFile, RetrievalDialog.this.login,
						RetrievalDialog.this.pwd);
			}

			public void update() {
			}

			public void showError(Exception exc) {
				RetrievalDialog.logger.error(
						"Error in createSwingWorkerAssociatedToDownloadFile: ", exc);
				ViewUtils.showDataDownloadErrorMessage(exc,
						RetrievalDialog.this.srcFile, RetrievalDialog.this);
				RetrievalDialog.this.detachObserver();
				// On error the dialog is dropped after the message; there is no retry path.
				RetrievalDialog.this.dispose();
			}
		};
	}

	/**
	 * Updates itself with the status of the observed Data Download Handler by
	 * getting the Http Wrapper and its corresponding size and bytes written.
	 * 
	 * @param subject
	 *            The observed subject instance.
	 */
	public void update(Observable subject) {
		// Notifications from any other Observable are ignored.
		if (subject instanceof HttpWrapper) {
			HttpWrapper wrapper = (HttpWrapper) subject;

			// Known size gives a percentage, with the multiply done before the divide to keep
			// integer precision. For example, 512 bytes written of 2048 gives 512*100/2048 = 25.
			if (wrapper.getSize() > 0) {
				this.progress.setIndeterminate(false);
				this.progress
						.setValue(new Long(wrapper.getBytesWritten() * 100
								/ wrapper.getSize()).intValue());
			} else {
				// Unknown size shows whole megabytes written, with the remainder dropped. For
				// example, 3,500,000 bytes shows "3 MB".
				String text = Long.toString(wrapper.getBytesWritten() / (1024 * 1024))
						+ " MB";
				this.progress.setString(text);
			}
		}
	}
}
