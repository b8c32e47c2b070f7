/*
 * Static helpers for the HSA Swing client. They read configuration, format values for display,
 * convert query and result beans, drive file choosers and retrieval dialogs, and export results to
 * VOTable or CSV files. The logger, the help factory and two resource bundles are static fields.
 * Each is built on first use and reused afterwards, with no locking. Property reads form a chain:
 * getProperty feeds getStringProperty, which feeds the int and boolean readers and
 * getWidth(String). An export starts in exportResultToFile, which registers a UI task and picks
 * the columns through getScalarItemsToExport. It then hands a queue and a consumer manager to
 * saveResults (a paged query feeding producers) or saveSelectedResults (a queue already filled),
 * and unregisters the task in its finally block.
 */
package esac.archive.hsa.cl.ui.helper;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.thread.SwingWorker;
import esac.archive.absi.interfaces.cl.uiskeleton.controller.thread.ThreadPool;
import esac.archive.absi.interfaces.cl.uiskeleton.controller.thread.UITask;
import esac.archive.absi.interfaces.cl.uiskeleton.controller.thread.UITaskHandler;
import esac.archive.absi.interfaces.cl.uiskeleton.controller.thread.UITaskThreadAdapter;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveException;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.helper.ExceptionHandler;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.Utils;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ViewUtils;
import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.entitymodel.IFunction;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.interfaces.common.model.exceptions.RuntimeArchiveNestedException;
import esac.archive.absi.interfaces.common.model.exceptions.UnavailableThreadsException;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.widgets.help.HelpFactory;
import esac.archive.absi.modules.common.producerconsumer.AbstractConsumerManager;
import esac.archive.absi.modules.common.producerconsumer.AbstractProducerManager;
import esac.archive.absi.modules.common.producerconsumer.DefaultBlockingQueue;
import esac.archive.absi.modules.common.producerconsumer.IBlockingQueue;
import esac.archive.absi.modules.common.producerconsumer.resultbean.CSVManager;
import esac.archive.absi.modules.common.querybean.AttributeItem;
import esac.archive.absi.modules.common.querybean.EntityItem;
import esac.archive.absi.modules.common.querybean.FunctionItem;
import esac.archive.absi.modules.common.querybean.LiteralItem;
import esac.archive.absi.modules.common.querybean.PaginationQB;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.ScalarItem;
import esac.archive.absi.modules.common.querybean.SelectionItem;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;
import esac.archive.absi.modules.common.querybean.geometry.Angle;
import esac.archive.absi.modules.common.querybean.geometry.EquatorialCoordinates;
import esac.archive.absi.modules.common.querybean.geometry.GalacticCoordinates;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.absi.modules.common.resultbean.ScalarTO;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.absi.modules.common.skycoords.AngleUnit;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.controller.producerconsumer.HsaCSVManager;
import esac.archive.hsa.cl.ui.controller.producerconsumer.HsaResultBeanManager;
import esac.archive.hsa.cl.ui.controller.producerconsumer.HsaVOTableManager;
import esac.archive.hsa.cl.ui.model.geometry.CoordinatesType;
import esac.archive.hsa.cl.ui.model.search.SearchModel;
import esac.archive.hsa.cl.ui.view.panel.ResultsView;
import esac.archive.hsa.cl.ui.view.panel.RetrievalDialog;
import esac.archive.hsa.common.entitymodel.EHSAModel;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import net.infonode.docking.DockingWindow;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class HsaUtils {

	/**
	 * Both bundles stay null until the first getProperty or getUIProperty call, which loads them
	 * once through loadConfigFile and caches them.
	 */
	private static ResourceBundle generalProps = null;
	private static ResourceBundle uiProps = null;

	private static Logger logger = null;

	/**
	 * Filled by the first successful getHelpFactory call; it stays null after a failed load, so
	 * the next call tries again.
	 */
	private static HelpFactory helpFactory = null;

	protected String netscapeUrl;

	public static Logger getLogger() {
		if (logger == null) {
			// The "log.level" system property overrides the level; Level.toLevel returns the given
			// default when the property is absent or unrecognised, so the logger then keeps its
			// current level.
			logger = Logger.getLogger("hsa");
			logger.setLevel(Level.toLevel(System.getProperty("log.level"), logger.getLevel()));
		}
		return logger;
	}

	/**
	 * Scans the selection items in order and returns the first entity found: either an EntityItem
	 * itself or an EntityItem that is the first operand of a FunctionItem. It returns null for a
	 * null query, an empty selection or no match.
	 */
	public static IEntity getEntityAssociatedTOSelectionItems(QueryBean query) {
		if (query == null || query.getSelectionItems().isEmpty()) {
			return null;
		} else {
			for (Object selectionItem : query.getSelectionItems()) {
				SelectionItem item = (SelectionItem) selectionItem;
				if (item instanceof EntityItem) {
					return (EntityItem) item;
				} else if (item instanceof FunctionItem) {
					// Only operand 0 is inspected. A function whose first operand is not an entity
					// is skipped and the scan goes on; a function with no operands makes get(0)
					// throw.
					SelectionItem operand = (SelectionItem) ((FunctionItem) item).getOperands().get(0);
					if (operand instanceof EntityItem) {
						return (IEntity) operand;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Strips leading comparison operators recursively, one character per call, then parses the
	 * rest as a double. For ">=5.2", the first call drops ">" leaving "=5.2", and the next call
	 * drops "=" leaving "5.2".
	 */
	public static java.lang.Double getDouble(String textField) {

		if (textField.startsWith("=") || textField.startsWith(">=") || textField.startsWith(">")
				|| textField.startsWith("<=") || textField.startsWith("<")) {
			return getDouble(textField.substring(1));
		}
		// Anything other than a plain number after stripping, such as "abc" or "", throws
		// NumberFormatException from Double.valueOf.
		return Double.valueOf(textField);
	}

	/**
	 * Rebuilds each row of a generic result bean as an ObservationTO. The values come from the
	 * attribute whose key name contains OBSERVATION, plus string copies of the HAS_ACCESS and
	 * DISTANCE attributes. A null input yields an empty bean.
	 */
	public static ResultBean getOldResultBean(ResultBean inputResultBean) {
		ResultBean newResultBean = new ResultBean();
		ResultBeanItem resultBeanItem = new ResultBeanItem();
		ObservationTO newObservationTO = null;
		if (inputResultBean != null) {
			List<ResultBeanItem> resultBeanItems = inputResultBean.getResultBeanItems();
			for (Iterator iter = resultBeanItems.iterator(); iter.hasNext();) {
				resultBeanItem = (ResultBeanItem) iter.next();
				// As soon as an item is already an ObservationTO, the input bean is returned
				// unchanged and anything built for earlier items is dropped.
				if (resultBeanItem instanceof ObservationTO) {
					return inputResultBean;
				}
				Map attributes = resultBeanItem.getAttributes();
				Set keySet = attributes.keySet();
				if (keySet != null) {
					for (Object key : keySet) {
						// Key names are matched case-insensitively by substring. HAS_ACCESS and
						// DISTANCE are set on the object built for the most recent OBSERVATION
						// key, so that key must be met first in the key set's iteration order.
						if (key.toString().toUpperCase().indexOf("OBSERVATION") > -1) {
							ObservationTO observationTO = (ObservationTO) attributes.get(key);
							newObservationTO = new ObservationTO();
							newObservationTO.setObservationOid(observationTO.getObservationOid());
							// toString is called on the id, target name and mode name, so these
							// must be non-null. Aor, Ra and Dec are copied only when present.
							newObservationTO.setObservationId(observationTO.getObservationId().toString());
							newObservationTO.setTargetName(observationTO.getTargetName().toString());
							newObservationTO.setObservingModeName(observationTO.getObservingModeName().toString());
							newObservationTO.setUrnVersion(observationTO.getUrnVersion());
							if (observationTO.getAor() != null) {
								newObservationTO.setAor(observationTO.getAor());
							}
							newObservationTO.setInstrumentName(observationTO.getInstrumentName());
							newObservationTO.setStartTime(observationTO.getStartTime());
							if (observationTO.getRa() != null) {
								newObservationTO.setRa(observationTO.getRa());
							}
							if (observationTO.getDec() != null) {
								newObservationTO.setDec(observationTO.getDec());
							}
							newObservationTO.setDuration(observationTO.getDuration());
							newObservationTO.setOdNumber(observationTO.getOdNumber());
							newObservationTO.setQualityReportLocation(observationTO.getQualityReportLocation());
							newObservationTO.setPropEnd(observationTO.getPropEnd());
							newObservationTO.setSpgId(observationTO.getSpgId());
							newObservationTO.setObserver(observationTO.getObserver());
							newObservationTO.setProposalId(observationTO.getProposalId());
							newObservationTO.setImageLocation(observationTO.getImageLocation());
							newObservationTO.setIconLocation(observationTO.getIconLocation());
							newObservationTO.setIconImage(observationTO.getIconImage());
							newObservationTO.setStatus(observationTO.getStatus());
							newObservationTO.setObsState(observationTO.getObsState());
						} else if (key.toString().toUpperCase().indexOf("HAS_ACCESS") > -1) {
							newObservationTO.setHasAccess(attributes.get(key).toString());
						} else if (key.toString().toUpperCase().indexOf("DISTANCE") > -1) {
							newObservationTO.setDistance(attributes.get(key).toString());
						}
					}
				}
				// Exactly one entry is added per input item, in input order.
				newResultBean.addItem(newObservationTO);
			}
		}
		return newResultBean;
	}

	/**
	 * Logs the row count, then each row's ScalarTO children (value and type) and its attributes.
	 * Each line goes both to the debug log and to standard output, and rows are numbered from 0.
	 */
	public static final void printResultBean(ResultBean inputResultBean) {
		int numberOfRows = 0;
		if (inputResultBean != null) {
			getLogger().debug("Number of Results [" + inputResultBean.size() + "]");
			List<ResultBeanItem> resultBeanItems = inputResultBean.getResultBeanItems();
			ResultBeanItem resultBeanItem = null;
			for (Iterator iter = resultBeanItems.iterator(); iter.hasNext();) {
				resultBeanItem = (ResultBeanItem) iter.next();
				getLogger().debug("Row [" + numberOfRows + "] ->");
				List children = resultBeanItem.getChildren();
				for (Iterator child_it = children.iterator(); child_it.hasNext();) {
					// Every child must be a ScalarTO, or the cast throws ClassCastException.
					ScalarTO result = (ScalarTO) child_it.next();
					logger.debug("Child: [" + result.getValue() + "]->[" + result.getType() + "]");
					System.out.println("Child: [" + result.getValue() + "]->[" + result.getType() + "]");
				}

				Map attributes = resultBeanItem.getAttributes();
				Set keySet = attributes.keySet();
				if (keySet != null) {
					for (Object key : keySet) {
						logger.debug("Attribute: [" + key + "]->[" + attributes.get(key) + "]");
						System.out.println("Attribute: [" + key + "]->[" + attributes.get(key) + "]");
					}
				}
				numberOfRows++;
			}
		}
	}

	/**
	 * Returns the first FunctionItem in the list whose function equals inputFunction, or null when
	 * none matches. Items of other kinds are ignored.
	 */
	public static FunctionItem getFunctionFromItems(List selectionItems, IFunction inputFunction) {
		FunctionItem functionItem = null;
		for (Object item : selectionItems) {
			if (item instanceof FunctionItem) {
				functionItem = (FunctionItem) item;
				if (functionItem.getFunction().equals(inputFunction)) {
					return functionItem;
				}
			}
		}
		return null;
	}

	/**
	 * Reads operands 0 and 1 as Double literals holding RA and Dec, and formats both with the
	 * RA/DEC pattern. For example, 83.82208 and -5.39111 become "83.822" and "-5.391". A null item
	 * yields an empty array.
	 */
	public static Object[] getAngularDistanceCoord(FunctionItem functionItem) {
		if (functionItem == null) {
			return new Object[] {};
		}

		Double ra = (Double) ((LiteralItem) functionItem.getOperands().get(0)).getLiteral();
		Double dec = (Double) ((LiteralItem) functionItem.getOperands().get(1)).getLiteral();
		return new Object[] { getFormattedValue(EHSAModel.getInstance().OBSERVATION.RA, ra),
				getFormattedValue(EHSAModel.getInstance().OBSERVATION.DEC, dec) };
	}

	/**
	 * Returns "N/A" for a null value. An attribute item is sent to the Attribute overload, and the
	 * observation distance function is shown with at most two decimals. Every other value is
	 * trimmed toString text.
	 */
	public static String getFormattedValue(ScalarItem scalarItem, Object value) {

		if (value == null)
			return "N/A";

		if (scalarItem instanceof AttributeItem) {
			// If the item is an Attribute
			return getFormattedValue((Attribute) scalarItem, value);
		} else if (scalarItem instanceof FunctionItem) {
			// If the item is a Function
			IFunction field = ((FunctionItem) scalarItem).getFunction();
			if (field.equals(EHSAModel.getInstance().OBSERVATION.DISTANCE)) {
				// If is a distance
				final DecimalFormat fieldFormatter = new DecimalFormat("#.##");
				return fieldFormatter.format(value);
			} else
				return value.toString().trim();
		}

		return value.toString().trim();
	}

	/**
	 * RA and Dec are shown with at most three decimals: 10.12345 gives "10.123" and 10.5 gives
	 * "10.5". Any other attribute gives its trimmed toString text, and a null value gives "N/A".
	 */
	public static String getFormattedValue(Attribute attr, Object value) {
		if (value == null)
			return "N/A";

		if (attr.equals(EHSAModel.getInstance().OBSERVATION.RA)
				|| attr.equals(EHSAModel.getInstance().OBSERVATION.DEC)) {
			final DecimalFormat fieldFormatter = new DecimalFormat("#.###");
			return fieldFormatter.format(value);
		}
		return value.toString().trim();
	}

	/**
	 * Loads the help set on first use. Any failure is printed, logged and rethrown as a
	 * UIArchiveException with the "missing.help.contents" key.
	 */
	public static HelpFactory getHelpFactory() throws UIArchiveException {
		if (helpFactory == null) {
			try {
				helpFactory = HelpFactory.getInstance("HSAHelp.hs", "HelpAnchor");
			} catch (Exception e) {
				System.out.print("+++++++++++++++++++++++++++");
				e.printStackTrace();
				getLogger().debug(HsaUtils.getPathMethod("getHelpFactory", HelpFactory.class), e);
				getLogger().debug("Error requesting HelpFactory");
				throw new UIArchiveException(e, "missing.help.contents");
			}
		}
		return helpFactory;
	}

	/**
	 * Loads an icon from the classpath image folder. Any exception raised while resolving or
	 * building it yields null instead of propagating.
	 */
	public static ImageIcon readImageIcon(String filename) {
		ImageIcon icon = null;
		try {
			String pathImg = "/esac/archive/hsa/cl/ui/resource/image/" + filename;
			URL url = HsaUtils.class.getResource(pathImg);

			icon = new ImageIcon(url);
		} catch (Exception e) {
			return null;
		}
		return icon;
	}

	/**
	 * Loads the bundle for the default locale. A failure, such as a missing bundle, is wrapped as
	 * "file.missing" with the bundle name as the message argument.
	 */
	private static ResourceBundle loadConfigFile(String propsFile) throws UIArchiveException {
		try {
			return ResourceBundle.getBundle(propsFile, Locale.getDefault());
		} catch (Exception exc) {
			throw new UIArchiveException(exc, "file.missing", new Object[] { propsFile });
		}
	}

	/**
	 * Method to know width depending to the image proportion and its height
	 * 
	 * @param height
	 * @return int
	 */
	public static int getWidth(int height) {
		// Divides the height by Constants.RATIO and keeps the absolute value truncated to an int,
		// so a negative height still gives a non-negative width.
		return (int) Math.abs(new Double(height).doubleValue() / Constants.RATIO);
	}

	/**
	 * Method to return the string value of a property
	 * 
	 * @param key
	 * @return String
	 * @throws UIArchiveException
	 */
	public static String getStringProperty(String key) throws UIArchiveException {
		// A key absent from the bundle makes ResourceBundle.getObject throw
		// MissingResourceException, which this method does not wrap.
		return getProperty(key) != null ? getProperty(key).toString() : null;
	}

	/**
	 * Method to return the integer value of a property
	 * 
	 * @param key
	 * @return int
	 * @throws UIArchiveException
	 */
	public static int getIntProperty(String key) throws UIArchiveException {
		try {
			// Every failure is caught and becomes "prop.type.invalid" with the key as argument.
			// This covers a missing bundle or key and text that Integer.parseInt rejects, such as
			// "12px" or null.
			return Integer.parseInt(getStringProperty(key));
		} catch (Exception e) {
			throw new UIArchiveException(e, "prop.type.invalid", new Object[] { key });
		}
	}

	/**
	 * Returns an ObservationTO as it is. Otherwise it returns the value of the first attribute
	 * keyed by an EntityItem, cast to ResultBeanItem. It returns null when the item has no
	 * attribute map or no entity key.
	 */
	public static ResultBeanItem getEntityFromResultBeanItem(ResultBeanItem item) {
		if (item instanceof ObservationTO) {
			return item;
		}

		if (item.getAttributes() == null) {
			return null;
		}
		Iterator it = item.getAttributes().keySet().iterator();
		while (it.hasNext()) {
			Object attributeName = it.next();
			if (attributeName instanceof EntityItem) {
				return (ResultBeanItem) item.getAttribute(attributeName);
			}
		}
		return null;
	}

	/**
	 * Method to return the boolean value of a property
	 * 
	 * @param key
	 * @return boolean
	 * @throws UIArchiveException
	 */
	public static boolean getBooleanProperty(String key) throws UIArchiveException {
		try {
			// Boolean.valueOf yields true only for "true" in any letter case; any other text, or
			// null, gives false. So an exception here can only come from loading the bundle or
			// key.
			return Boolean.valueOf(getStringProperty(key)).booleanValue();
		} catch (Exception e) {
			throw new UIArchiveException(e, "prop.type.invalid", new Object[] { key });
		}
	}

	/**
	 * The item must be an ObservationTO. The access text counts as true only when it reads "true"
	 * ignoring case; null or any other text means not authorised.
	 */
	public static boolean isAuthorized(ResultBeanItem item) {
		return new Boolean(((ObservationTO) item).getHasAccess()).booleanValue();
	}

	/**
	 * Shows a save dialog preset to selectedFile. It returns null if the user cancels or refuses
	 * to overwrite an existing file; otherwise it returns the chosen absolute file.
	 */
	public static File getFileChosen(File selectedFile, Component associatedFrame) {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setVisible(true);
		fileChooser.setSelectedFile(selectedFile);
		int ret = fileChooser.showSaveDialog(associatedFrame);
		if (ret == JFileChooser.APPROVE_OPTION) {
			File file = new File(fileChooser.getSelectedFile().getAbsolutePath());
			if (file.exists()) {
				int option = JOptionPane.showConfirmDialog(associatedFrame,
						"The file already exists. Do you want to overwrite it?", "File already exists",
						JOptionPane.YES_NO_OPTION);
				if (option != JOptionPane.YES_OPTION) {
					return null;
				}
			}
			return file;
		}
		return null;
	}

	/**
	 * Lets the user pick a target file, then opens a retrieval dialog for the URL. User name and
	 * password are passed only when a user is given. Nothing happens when no file is chosen.
	 */
	public static void showFileChooser(URL urlData, UserTO user, File defaultSelectedFile,
			Component associatedFrame) {
		File selectedFile = getFileChosen(defaultSelectedFile, associatedFrame);
		if (selectedFile != null) {
			if (user == null) {
				RetrievalDialog dialog = new RetrievalDialog(urlData.toExternalForm(), selectedFile.getAbsolutePath());
				dialog.setVisible(true);
			} else {
				RetrievalDialog dialog = new RetrievalDialog(urlData.toExternalForm(), selectedFile.getAbsolutePath(),
						user.getUserName(), user.getPassword());
				dialog.setVisible(true);
			}
		}
	}

	/**
	 * Same flow as the overload above, but the retrieval result bean is also handed to the dialog.
	 */
	public static void showFileChooser(URL urlData, UserTO user, File defaultSelectedFile,
			Component associatedFrame, RetrievalResultbean retrievalResultbean) {
		File selectedFile = getFileChosen(defaultSelectedFile, associatedFrame);
		if (selectedFile != null) {
			if (user == null) {
				RetrievalDialog dialog = new RetrievalDialog(urlData.toExternalForm(), selectedFile.getAbsolutePath(),
						retrievalResultbean);
				dialog.setVisible(true);
			} else {
				RetrievalDialog dialog = new RetrievalDialog(urlData.toExternalForm(), selectedFile.getAbsolutePath(),
						user.getUserName(), user.getPassword(), retrievalResultbean);
				dialog.setVisible(true);

			}
		}
	}

	/**
	 * Returns the last '/'-separated segment of the URL's file part; StringTokenizer skips empty
	 * tokens. For example, "/a/b/" gives "b" and "/data/x.tar?id=1" gives "x.tar?id=1", because
	 * getFile includes the query. An empty file part gives null.
	 */
	public static String getFileName(URL url) {
		String file = url.getFile();
		StringTokenizer st = new StringTokenizer(file, "/");
		String fileName = null;
		while (st.hasMoreTokens()) {
			fileName = st.nextToken();
		}
		return fileName;
	}

	/**
	 * Method to return the value of a user interface property. It uses the
	 * 'archive' resource bundle
	 * 
	 * @param key
	 * @return Object
	 * @throws UIArchiveException
	 */
	public static Object getUIProperty(String key) throws UIArchiveException {
		if (uiProps == null) {
			uiProps = loadConfigFile("archive");
		}
		return uiProps.getObject(key);
	}

	/**
	 * Method to return the value of a proprty. It uses the
	 * 'esac.archive.hsa.cl.ui.resource.Config'
	 * 
	 * @param key
	 * @return Object
	 * @throws UIArchiveException
	 */
	public static Object getProperty(String key) throws UIArchiveException {
		if (generalProps == null) {
			generalProps = loadConfigFile("esac.archive.hsa.cl.ui.resource.Config");
		}
		return generalProps.getObject(key);
	}

	/**
	 * Method to return the width depending to the property height
	 * 
	 * @param height_property
	 * @return int
	 * @throws UIArchiveException
	 */
	public static int getWidth(String height_property) throws UIArchiveException {
		// Reads the height as an int property, so the errors of getIntProperty apply, then
		// converts it with getWidth(int).
		int heigth = getIntProperty(height_property);
		return getWidth(heigth);
	}

	/**
	 * Method getErrorMesssage
	 * 
	 * @param exceptionResult return java.lang.String
	 */
	public static String getErrorMesssage(Exception exceptionResult) {
		// A null exception gives null. Otherwise the ErrorMap bundle's handler turns the exception
		// into its user-facing text.
		if (exceptionResult == null) {
			return null;
		}
		ExceptionHandler errorHandler = ExceptionHandler.getInstance("esac.archive.hsa.cl.ui.resource.ErrorMap");
		return errorHandler.getMessageUser(exceptionResult);
	}

	public static String formatDate(Date date) {
		if (date == null) {
			return "N/A";
		} else {
			// A null date gives "N/A"; any other date is shown with Constants.FULL_DATE_FORMAT.
			return Constants.FULL_DATE_FORMAT.format(date);
		}
	}

	public static String formatString(Object text) {
		// Whatever Utils.isEmpty reports as empty becomes "", so null never reaches toString.
		return Utils.isEmpty(text) ? "" : text.toString();
	}

	public static String formatString(Object text, String format) {
		// The text fills placeholder {0} of the pattern: "({0})" with "abc" gives "(abc)". Empty
		// input gives "" without using the pattern.
		return Utils.isEmpty(text) ? "" : MessageFormat.format(format, text.toString());
	}

	public static String getArchiveName() {
		try {
			// Only a UIArchiveException, such as a missing bundle, falls back to "". A missing key
			// still throws MissingResourceException.
			return getStringProperty("archive.name");
		} catch (UIArchiveException e) {
			return "";
		}
	}

	public static String formatFloat(Number number) {
		// A null number gives "" rather than "N/A".
		return number == null ? "" : Constants.FLOAT_FORMAT.format(number);
	}

	public static String formatInteger(Number number) {
		return number == null ? "" : Constants.INT_FORMAT.format(number);
	}

	/**
	 * Computes begin minus end, so begin must be the later date for a positive result. The whole
	 * hours are cut before formatting: begin 10:30 and end 09:00 give 5,400,000 ms, then 1 hour.
	 */
	public static String getDiffTimeInHours(Date begin, Date end) {
		if (begin == null || end == null) {
			return "";
		}
		long diff = begin.getTime() - end.getTime();
		Long diffInHours = new Long(diff / (1000 * 60 * 60));
		return Constants.SHORT_FLOAT_FORMAT.format(diffInHours);
	}

	/**
	 * When no thread is free, the task does not run and the user is told so under errorTitle.
	 */
	public static void assignTaskToThreadPool(SwingWorker workerTask, Frame parentFrame, String errorTitle) {
		try {
			ThreadPool.getInstance().assign(workerTask);
		} catch (UnavailableThreadsException e) {
			ViewUtils.showErrorMessage("No thread is free to run this task. Please try again later.", errorTitle,
					parentFrame);
		}
	}

	/**
	 * With addAnyValue the array is one longer than the range, with "All" first; 1 to 3 gives
	 * ["All", "1", "2", "3"], or ["1", "2", "3"] without it. end equal to begin - 1 gives just
	 * ["All"] or [], and a smaller end throws.
	 */
	public static String[] createNumbersArray(int begin, int end, boolean addAnyValue) {
		int index = 0;
		String[] theArray = new String[(end - begin + (addAnyValue ? 2 : 1))];
		if (addAnyValue) {
			theArray[index++] = "All";
		}
		for (int i = begin; i <= end; i++) {
			theArray[index++] = new Integer(i).toString();
		}
		return theArray;
	}

	public static String getPathImage(String imageFileName) {
		return "/esac/archive/hsa/cl/ui/resource/image/" + imageFileName;
	}

	public static String getResource(String resourceFileName) {
		return "/esac/archive/hsa/cl/ui/resource/" + resourceFileName;
	}

	/**
	 * Builds a "[class.method]" tag for log lines. For example, "getHelpFactory" with HelpFactory
	 * gives "[esac.archive.absi.modules.cl.widgets.help.HelpFactory.getHelpFactory]".
	 */
	public static String getPathMethod(String method, Class inputClass) {
		return MessageFormat.format("[{0}.{1}]", new Object[] { inputClass.getName(), method });
	}

	/**
	 * Lists every key and value of every retrieval element, one per line, each indented two spaces
	 * and led by a newline. The keys must be Strings, and the order is that of each Hashtable's
	 * iteration.
	 */
	public static String getRetrievalBeanToString(RetrievalBean retrievalBean) {
		StringBuffer text = new StringBuffer();
		Iterator it = retrievalBean.getRetrievalElementSet().iterator();

		while (it.hasNext()) {
			RetrievalElement element = (RetrievalElement) it.next();
			Hashtable table = element.getHashtable();
			Iterator tableKeys = table.keySet().iterator();

			while (tableKeys.hasNext()) {
				String key = (String) tableKeys.next();
				text.append("\n  " + key + " = " + table.get(key));
			}
		}

		return text.toString();
	}

	/**
	 * Converts the RA to hours and the Dec to degrees by multiplying each value by the factor that
	 * convert returns for its unit. It builds a skycoords equatorial point with the mapped epoch,
	 * converts it to galactic, and returns longitude and latitude as query-bean angles in degrees.
	 */
	public static GalacticCoordinates equatorialToGalactic(EquatorialCoordinates eqCoords) {

		double raInHours = eqCoords.getRa().getValue()
				* HsaUtils.getSkyCoordsAngleUnit(eqCoords.getRa().getUnit()).convert(AngleUnit.HOURS);
		double decInDegrees = eqCoords.getDec().getValue()
				* HsaUtils.getSkyCoordsAngleUnit(eqCoords.getDec().getUnit()).convert(AngleUnit.DEGREES);
		esac.archive.absi.modules.common.skycoords.EquatorialCoordinates eqSkyCoords = new esac.archive.absi.modules.common.skycoords.EquatorialCoordinates(
				raInHours, decInDegrees, HsaUtils.getSkyCoordsEpoch(eqCoords.getEpoch()));
		esac.archive.absi.modules.common.skycoords.GalacticCoordinates galSkyCoords = eqSkyCoords.toGalactic();

		Angle longitude = new Angle(galSkyCoords.getLongitude(AngleUnit.DEGREES),
				esac.archive.absi.modules.common.querybean.geometry.AngleUnit.DEGREES);
		Angle latitude = new Angle(galSkyCoords.getLatitude(AngleUnit.DEGREES),
				esac.archive.absi.modules.common.querybean.geometry.AngleUnit.DEGREES);

		GalacticCoordinates galCoords = new GalacticCoordinates(longitude, latitude);
		return galCoords;
	}

	/**
	 * Passes epoch codes 0 and 1 through unchanged; any other code throws
	 * IllegalArgumentException.
	 */
	protected static int getSkyCoordsEpoch(int queryBeanEpoch) {
		switch (queryBeanEpoch) {
		case 0:
			return 0;

		case 1:
			return 1;

		default:
			throw new IllegalArgumentException("Epoch is not valid: " + queryBeanEpoch);
		}
	}

	/**
	 * Maps each of the seven query-bean angle units to the skycoords unit of the same name by
	 * equality. An unknown unit throws IllegalArgumentException naming it.
	 */
	protected static AngleUnit getSkyCoordsAngleUnit(
			esac.archive.absi.modules.common.querybean.geometry.AngleUnit angleUnit) {
		if (angleUnit.equals(esac.archive.absi.modules.common.querybean.geometry.AngleUnit.RADIANS))
			return AngleUnit.RADIANS;
		else if (angleUnit.equals(esac.archive.absi.modules.common.querybean.geometry.AngleUnit.DEGREES))
			return AngleUnit.DEGREES;
		else if (angleUnit.equals(esac.archive.absi.modules.common.querybean.geometry.AngleUnit.ARCMINUTES))
			return AngleUnit.ARCMINUTES;
		else if (angleUnit.equals(esac.archive.absi.modules.common.querybean.geometry.AngleUnit.ARCSECONDS))
			return AngleUnit.ARCSECONDS;
		else if (angleUnit.equals(esac.archive.absi.modules.common.querybean.geometry.AngleUnit.HOURS))
			return AngleUnit.HOURS;
		else if (angleUnit.equals(esac.archive.absi.modules.common.querybean.geometry.AngleUnit.MINUTES))
			return AngleUnit.MINUTES;
		else if (angleUnit.equals(esac.archive.absi.modules.common.querybean.geometry.AngleUnit.SECONDS))
			return AngleUnit.SECONDS;
		else
			throw new IllegalArgumentException("Angle unit not valid: " + angleUnit.getName());
	}

	public static boolean isEquatorialCoordinates(Object coordinates) {
		// Returns false for empty input; otherwise compares the text exactly, case included, with
		// the type string of EQUATORIAL.
		return Utils.isEmpty(coordinates) ? false
				: CoordinatesType.EQUATORIAL.getType().equals(coordinates.toString());
	}

	public static boolean isGalacticCoordinates(Object coordinates) {
		// Same test as isEquatorialCoordinates, but against the type string of GALACTIC.
		return Utils.isEmpty(coordinates) ? false
				: CoordinatesType.GALACTIC.getType().equals(coordinates.toString());
	}

	/**
	 * Method to know the cache key where the image locations are cached
	 * 
	 * @param retrievalBean
	 * @return
	 */

	public static String getKeyCacheForRetrievingPostcards(RetrievalBean retrievalBean) {
		// Only the first retrieval element is read. Its "observation" entry wins over "product",
		// and each key gets its own cache prefix; if neither entry is present the result is null.
		try {
			Object[] retrievalElements = retrievalBean.getRetrievalElementSet().toArray();
			RetrievalElement element = (RetrievalElement) retrievalElements[0];
			Hashtable hashtable = element.getHashtable();
			if (hashtable.containsKey("observation")) {
				return Constants.CACHE_OBSERVATION_POSTCARDS_RETRIEVAL + (String) hashtable.get("observation");
			} else if (hashtable.containsKey("product")) {
				return Constants.CACHE_PRODUCT_POSTCARDS_RETRIEVAL + (String) hashtable.get("product");
			} else {
				return null;
			}
		} catch (Exception e) {
			logger.warn("Error getting the cache key for retrieving postcards ", e);
			return null;
		}
	}

	/**
	 * Adds the task to the shared handler, then runs its init tasks. unregisterUITask undoes this
	 * in the reverse order.
	 */
	public static void registerUITask(UITask task, Object container) {
		UITaskHandler.getInstance().addTask(task, container);
		UITaskHandler.getInstance().doInitTasks(task);
	}

	public static String getUrlAssociated(String file) {
		while (file.indexOf("\\") != -1) {
			file = file.substring(0, file.indexOf("\\")) + "/"
					+ file.substring(file.indexOf("\\") + 1, file.length());
		}
		if (file.startsWith("/")) {
			file = file.substring(1, file.length());
		}
		try {
			String destUrl = URLEncoder.encode(file, "UTF-8");
			// Only encoded spaces appear as "+" here, because a literal plus was already encoded
			// as %2B, so this replacement cannot alter real plus signs.
			destUrl = destUrl.replace("+", "%20").replace("%2F", "/").replace("%3A", ":");

			destUrl = "file://localhost/" + destUrl;
			return destUrl;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeArchiveNestedException("Encoding specified is not supported", e);
		}
	}

	/**
	 * Finish tasks run before the task is removed, the mirror of registerUITask. Both calls must
	 * use the same task and container.
	 */
	public static void unregisterUITask(UITask task, Object container) {
		UITaskHandler.getInstance().doFinishTasks(task);
		UITaskHandler.getInstance().removeTask(task, container);
	}

	/**
	 * Keeps, in selection order, only the selection items that are Attribute instances.
	 */
	public static List<Attribute> getVOTableAttrs(QueryBean query) {
		List<Attribute> attrs = new LinkedList<Attribute>();
		Object selectionItem = null;
		for (Iterator it = query.getSelectionItems().iterator(); it.hasNext();) {
			selectionItem = it.next();
			if (selectionItem instanceof Attribute) {
				attrs.add((Attribute) selectionItem);
			}
		}
		return attrs;
	}

	/**
	 * Walks the docking tree depth first. A window with children is searched; a childless window
	 * is collected when it is a ResultsView. The same list is appended to and returned, and a null
	 * list is replaced by a new one.
	 */
	public static List<ResultsView> findResultViewList(DockingWindow dockingWindow, List<ResultsView> resultList) {
		if (resultList == null) {
			resultList = new ArrayList<ResultsView>();
		}
		if (dockingWindow != null) {
			for (int j = 0; j < dockingWindow.getChildWindowCount(); j++) {
				if (dockingWindow.getChildWindow(j).getChildWindowCount() > 0) {
					findResultViewList(dockingWindow.getChildWindow(j), resultList);
				} else if (dockingWindow.getChildWindow(j) instanceof ResultsView) {
					resultList.add((ResultsView) dockingWindow.getChildWindow(j));
				}
			}
		}

		return resultList;
	}

	/**
	 * Returns the first result view whose title exactly equals the name, or null when none does.
	 */
	public static ResultsView findResultView(DockingWindow dockingWindow, String nameResultView) {
		List<ResultsView> views = HsaUtils.findResultViewList(dockingWindow, null);

		for (ResultsView view : views) {

			if (view.getTitle().equals(nameResultView)) {
				return view;
			}
		}

		return null;
	}

	/**
	 * Writes results to a file as VOTable or CSV on the calling thread, which is wrapped as a
	 * registered UI task for the whole operation. With a query, every page is fetched again
	 * through saveResults; without one, only the given bean is written.
	 */
	public static void exportResultToFile(ResultBean resultBean, QueryBean queryBean, UIHsa mainObject, File file,
			boolean isCsv) {
		AbstractConsumerManager<ResultBean> manager = null;
		UITask threadAdapter = null;

		try {
			threadAdapter = new UITaskThreadAdapter(mainObject.getGlobalComponents(), Thread.currentThread());
			// Registered with a null container; the finally block unregisters it the same way on
			// every exit, including the early returns.
			registerUITask(threadAdapter, null);
			if (queryBean != null) {
				try {
					System.out.println("");
					// A bounded queue of 300 beans lets the producers run ahead of the single
					// consumer while capping the memory held.
					IBlockingQueue<ResultBean> queue = new DefaultBlockingQueue<ResultBean>(
							300);
					Set<ScalarItem> items = HsaUtils.getScalarItemsToExport(queryBean);
					manager = !isCsv
							? new HsaVOTableManager(queue, 1,
									file.getAbsolutePath(), "VOTable", items)
							: new HsaCSVManager(queue, 1, file, items, null);

					HsaUtils.saveResults(queryBean, mainObject.getCurrentUser(), queue, manager, true);
				} catch (Exception e) {
					throw e;
				}
			} else {
				// A capacity of 1 is enough: the single bean is put into the empty queue without
				// blocking. producersEnded then marks the end of data, so the consumer stops after
				// this bean.
				IBlockingQueue<ResultBean> queue = new DefaultBlockingQueue<ResultBean>(
						1);
				queue.put(resultBean);
				queue.producersEnded();
				Set<ScalarItem> selectedItems = HsaUtils.getScalarItemsToExport(resultBean);
				manager = !isCsv
						? new HsaVOTableManager(queue, 1,
								file.getAbsolutePath(), "VOTable", selectedItems)
						: new CSVManager(queue, 1, file, selectedItems, null);
				// Runs the consumer and waits for it, because the queue is already complete.
				HsaUtils.saveSelectedResults(manager, true);
			}
		} catch (InterruptedException e) {
			// If this happens the operation has been cancelled.
			try {
				// On cancellation, the consumer is waited for before the partial file is deleted,
				// so the deletion does not race a writer still open on it.
				manager.join();
			} catch (InterruptedException ie) {
			}
			file.delete();
			logger.info("Save selected results operation canceled.");
			return;
		} catch (Exception e) {
			logger.error("Error saving results", e);
			// An archive error, e.g. no server for a save-all, is told in its own words.
			ViewUtils.showErrorMessage(e instanceof UIArchiveException ? getErrorMesssage(e)
					: "Please select one/more observations.", "Error saving results", mainObject.getAssociatedFrame());
			return;

		} finally {
			unregisterUITask(threadAdapter, null);

		}

	}

	/**
	 * Takes the export columns from the attribute keys of the first row only. ScalarItem keys are
	 * kept as they are and Attribute keys are wrapped in AttributeItem. The LinkedHashSet keeps
	 * key order and drops duplicates. An empty bean makes get(0) throw, which exportResultToFile
	 * reports as a selection error.
	 */
	public static Set<ScalarItem> getScalarItemsToExport(ResultBean resultBean) {
		Set<ScalarItem> scalarItems = new LinkedHashSet<ScalarItem>();
		// Get attributes from searched entity
		ResultBeanItem firstRbItem = resultBean.getResultBeanItems().get(0);
		for (Object key : firstRbItem.getAttributes().keySet()) {
			if (key instanceof ScalarItem) {
				scalarItems.add((ScalarItem) key);
			} else if (key instanceof Attribute) {
				scalarItems.add(new AttributeItem((Attribute) key));
			}
		}
		return scalarItems;
	}

	/**
	 * Returns attributes to export according with search panel requirements.
	 * 
	 * @param queryBean
	 * @return
	 */
	public static Set<ScalarItem> getScalarItemsToExport(QueryBean queryBean) {

		// Only the first EntityItem in selection order decides, since both of its branches return.
		// The observation entity gets a copy of SearchModel.SCALAR_ITEMS_TO_SHOW; any other entity
		// gets all its attributes, wrapped as AttributeItems.
		for (Object item : queryBean.getSelectionItems()) {
			if (item instanceof EntityItem && ((EntityItem) item).getEntityName()
					.equals(EHSAModel.getInstance().OBSERVATION.getEntityName())) {
				return new LinkedHashSet<ScalarItem>(SearchModel.SCALAR_ITEMS_TO_SHOW);
			} else if (item instanceof EntityItem) {
				Set<ScalarItem> scalarItems = new LinkedHashSet<ScalarItem>();
				for (Object attr : ((EntityItem) item).getAttributes()) {
					scalarItems.add(new AttributeItem((Attribute) attr));
				}
				return scalarItems;
			}
		}

		// No entity selected: export the selected scalar items
		Set<ScalarItem> scalarItems = new LinkedHashSet<ScalarItem>();
		// Reached only when no EntityItem is selected; the selected scalar items are then kept in
		// order.
		for (Object key : queryBean.getSelectionItems()) {
			if (key instanceof ScalarItem) {
				scalarItems.add((ScalarItem) key);
			}
		}
		return scalarItems;
	}

	/**
	 * Builds an export row with a fixed set of observation columns in a fixed order, followed by a
	 * string literal column named "DISTANCE". Its key order becomes the column order when
	 * getScalarItemsToExport reads this row.
	 */
	public static ResultBeanItem convertObservationTOToBeExported(ObservationTO observation, Boolean csvFormat)
			throws InvalidLiteralItemException {
		ResultBeanItem item = new ResultBeanItem();
		item.setAttribute(new AttributeItem(EHSAModel.getInstance().OBSERVATION.OBSERVATION_ID),
				observation.getObservationId());
		item.setAttribute(new AttributeItem(EHSAModel.getInstance().OBSERVATION.TARGET_NAME), observation.getTargetName());
		item.setAttribute(new AttributeItem(EHSAModel.getInstance().OBSERVATION.START_TIME), observation.getStartTime());
		item.setAttribute(new AttributeItem(EHSAModel.getInstance().OBSERVATION.INSTRUMENT_NAME),
				observation.getInstrumentName());
		item.setAttribute(new AttributeItem(EHSAModel.getInstance().OBSERVATION.RA), observation.getRa());
		item.setAttribute(new AttributeItem(EHSAModel.getInstance().OBSERVATION.DEC), observation.getDec());
		item.setAttribute(new AttributeItem(EHSAModel.getInstance().OBSERVATION.OBSERVER), observation.getObserver());
		item.setAttribute(new AttributeItem(EHSAModel.getInstance().OBSERVATION.PROPOSAL_ID), observation.getProposalId());
		item.setAttribute(new AttributeItem(EHSAModel.getInstance().OBSERVATION.AOR), observation.getAor());
		item.setAttribute(new AttributeItem(EHSAModel.getInstance().OBSERVATION.PROP_END), observation.getPropEnd());
		item.setAttribute(new AttributeItem(EHSAModel.getInstance().OBSERVATION.OBSSTATE), observation.getObsState());
		item.setAttribute(new AttributeItem(EHSAModel.getInstance().OBSERVATION.DURATION), observation.getDuration());
		item.setAttribute(new AttributeItem(EHSAModel.getInstance().OBSERVATION.OBSERVING_MODE_NAME),
				observation.getObservingModeName());
		item.setAttribute(new AttributeItem(EHSAModel.getInstance().OBSERVATION.SPG_ID), observation.getSpgId());
		item.setAttribute(new AttributeItem(EHSAModel.getInstance().OBSERVATION.OD_NUMBER), observation.getOdNumber());
		item.setAttribute(new AttributeItem(EHSAModel.getInstance().OBSERVATION.STATUS), observation.getStatus());

		item.setAttribute(new LiteralItem("DISTANCE", LiteralType.STRING), observation.getDistance());
		return item;
	}

	public static ResultBeanItem convertObservationTOToBeExported(ObservationTO observation)
			throws InvalidLiteralItemException {
		// Delegates with csvFormat set to false.
		return convertObservationTOToBeExported(observation, Boolean.valueOf(false));
	}

	/**
	 * Copies a row, keying each value by a fresh AttributeItem for the same attribute. A null row
	 * gives an empty row. The first key that is not an AttributeItem aborts the copy and returns
	 * the original row unchanged.
	 */
	public static ResultBeanItem convertRBItemTOToBeExported(ResultBeanItem rbItem) {
		ResultBeanItem newRbItem = new ResultBeanItem();
		if (rbItem == null) {
			return newRbItem;
		}

		for (Object attr : rbItem.getAttributes().keySet()) {

			if (!(attr instanceof AttributeItem)) {
				return rbItem;
			}
			newRbItem.setAttribute(new AttributeItem((Attribute) attr), rbItem.getAttributes().get(attr));

		}
		return newRbItem;
	}

	public static void saveResults(QueryBean query, UserTO user, IBlockingQueue<ResultBean> queue,
			AbstractConsumerManager<ResultBean> consumerManager, boolean waitToFinish)
					throws UIArchiveException, InterruptedException {
		// Making pagination from results,maximum page size allowed:
		// Constants.PRODUCER_CONSUMER_PAGE_SIZE
		PaginationQB pagination = new PaginationQB(Constants.DEFAULT_PAGE_NUMBER,
				Constants.PRODUCER_CONSUMER_PAGE_SIZE);
		// A copy is paginated, so the caller's query (e.g. a results view's) keeps its own pages.
		query = (QueryBean) query.clone();
		// A one-page request of PRODUCER_CONSUMER_PAGE_SIZE items is enough to learn the total
		// count and the page size the server applied.
		query.setPaginationQB(pagination);
		ResultBean resultBean = null;
		try {
			// Archive errors pass through as they are; any other failure becomes
			// "unexpected.server.error".
			resultBean = ActionHandler.doExecuteInTwoStepsQuery(query,
					EHSAModel.getInstance().OBSERVATION, user);
		} catch (UIArchiveException e1) {
			throw e1;
		} catch (Exception e1) {
			throw new UIArchiveException(e1, "unexpected.server.error");
		}

		// The page count is the ceiling of count divided by page size. For example, 2500 items at
		// 1000 per page give 2 full pages plus a remainder of 500, so 3 pages. A count of 0 gives
		// 0 pages, and a page size of 0 throws ArithmeticException.
		int remainingItems = resultBean.getPaginationRB().getCountItems().intValue()
				% resultBean.getPaginationRB().getPageSize().intValue();
		int numPages = resultBean.getPaginationRB().getCountItems().intValue()
				/ resultBean.getPaginationRB().getPageSize().intValue();
		if (remainingItems > 0) {
			numPages++;
		}

		int pageSize = resultBean.getPaginationRB().getPageSize();
		// The producers fetch the numPages pages of the cloned query into the shared queue, and
		// the consumer manager passed in drains it.
		AbstractProducerManager<ResultBean> prodManager = new HsaResultBeanManager(queue,
				5, query, numPages, pageSize, user);
		// Running producers and consumers.
		prodManager.runProducers();
		// Consumers start after the producers and run concurrently with them. With waitToFinish
		// false, this method returns while both are still running.
		consumerManager.runConsumers();

		if (waitToFinish) {
			try {
				// An interrupt during the wait cancels the producers before rethrowing. The caller
				// can then stop the consumer and discard the output.
				consumerManager.join();
			} catch (InterruptedException e) {
				// Operation canceled. Impossible to continue.
				prodManager.cancelProducers();
				throw e;
			}
		}

	}

	/**
	 * Runs the consumers that store the selected results.
	 * 
	 * @param consumerManager
	 *            Consumers to run.
	 * @param waitToFinish
	 *            Whether to wait until the consumers finish.
	 * @throws FileNotFoundException
	 * @throws InterruptedException
	 */
	public static void saveSelectedResults(AbstractConsumerManager<ResultBean> consumerManager,
			boolean waitToFinish) throws FileNotFoundException, InterruptedException {
		// Running consumers.
		consumerManager.runConsumers();

		if (waitToFinish) {
			consumerManager.join();
		}
	}

	/**
	 * Turns user wildcards into SQL LIKE form: '*' becomes '%', '?' becomes '_', and both quote
	 * characters are removed. For example, "M*31?'" becomes "M%31_".
	 */
	public static String setWildCards(String text) {
		String result = text;
		result = replaceAll(result, "*", "%");
		if ((result.indexOf('%') == -1) && (result.indexOf('?') == -1) && (result.indexOf("'") == -1)
				&& (result.indexOf('"') == -1)) {
			// Nothing to do
		}
		result = replaceAll(result, "?", "_");
		result = replaceAll(result, "'", "");
		result = replaceAll(result, "\"", "");
		return result;
	}

	/**
	 * Replaces occurrences one at a time, rescanning from the start each time, so newly formed
	 * matches are replaced too: "aab" with "ab" to "b" gives "ab" then "b". value1 must be
	 * non-empty and must not occur in value2, or the loop never ends.
	 */
	public static String replaceAll(String contents, String value1, String value2) {
		while (contents.indexOf(value1) != -1) {
			contents = replace(contents, value1, value2);
		}
		return contents;
	}

	/**
	 * Replaces only the first occurrence. If value1 is absent, indexOf returns -1 and substring
	 * throws; that is caught, and the text comes back unchanged.
	 */
	public static String replace(String contents, String value1, String value2) {
		try {
			return contents.substring(0, contents.indexOf(value1)) + value2
					+ contents.substring(contents.indexOf(value1) + value1.length(), contents.length());
		} catch (Exception e) {
			return contents;
		}
	}
}
