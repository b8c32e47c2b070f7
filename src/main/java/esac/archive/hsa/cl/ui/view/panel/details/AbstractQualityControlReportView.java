package esac.archive.hsa.cl.ui.view.panel.details;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ComponentFactory;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ViewUtils;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.Constants;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.cl.ui.view.HsaViewUtils;
import esac.archive.hsa.common.model.transferobjects.controls.QControlReportTO;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 *
 * Abstract class for creating each type of details for showing.
 *
 *  Should to be a JPanel with a function to create its content.
 *
 */
public abstract class AbstractQualityControlReportView extends JPanel {

	private static final long serialVersionUID = -6081234349927022314L;

	/**
	 * Map to contain the metadata to create the quality control report
	 */
	protected Map data = new HashMap();

	/**
	 * Object that contains the Quality control report html template
	 */
	protected String contents;

	/**
	 * The main controller of the application.
	 */
	protected UIHsa mainObject = null;

	/**
	 * The current state we want to show.
	 */
	private ResultBeanItem itemToShow;

	/**
	 * The constraints used for placing the components.
	 */
	protected final static CellConstraints cc = new CellConstraints();

	/**
	 * The item and the controller are stored before initViewComponent runs, because it calls the
	 * subclass getters, which may need them. Subclass fields are not initialized yet during this
	 * call.
	 */
	public AbstractQualityControlReportView(final UIHsa mainObject,
	        final ResultBeanItem item) {
		setItemToShow(item);
		this.mainObject = mainObject;
		initViewComponent();
	}

	public void initViewComponent() {

		// A single growing column. The builder appends one row per panel, so getRowCount is always
		// the index of the next panel.
		final FormLayout layout = new FormLayout("pref:grow", "pref:grow");
		final DefaultFormBuilder builder = new DefaultFormBuilder(layout, this);
		this.setBorder(ViewUtils.createPanelBorder(getQControlReportTitle()));

		addCommonDetails(builder, builder.getRowCount());
		builder.append(HsaViewUtils
		               .createColouredBoldLabelL("Common Data"));

		// 2. Add metadata details
		// Call to the abstract class to load all the metadata.
		final List commonData = getCommonDataDetails();
		// setting data values
		int cont = builder.getRowCount();
		// Each entry is drawn and also copied into data, keyed by its attribute label. A later
		// entry with the same label overwrites an earlier one. saveToFile looks values up by the
		// exact labels "Observation ID", "Instrument", "Level", "Sw. Version", "Status", "Action",
		// "Comments" and "FLAG", so subclasses must use these labels for those fields to reach the
		// report.
		for (final Iterator it = commonData.iterator(); it.hasNext();) {
			final CommonDataItemDetailsModel dataUnit = (CommonDataItemDetailsModel) it
			        .next();
			builder.append(createCommonDataItemPanel(dataUnit, cont++));
			data.put(dataUnit.getAttribute(), dataUnit.getValue());
		}
		builder.append(HsaViewUtils
		               .createColouredBoldLabelL("Quality Flags"));
		builder.append(createFlagTitle());
		final List qualityFlagsData = getQualityFlagData();
		// Each section restarts cont from the builder's current row count. This keeps the row
		// indexes continuous across sections and the section titles.
		cont = builder.getRowCount();
		for (final Iterator it = qualityFlagsData.iterator(); it.hasNext();) {
			final CommonDataItemDetailsModel dataUnit = (CommonDataItemDetailsModel) it
			        .next();
			builder.append(createQualityFlagsItemPanel(dataUnit, cont++));
			data.put(dataUnit.getAttribute(), dataUnit.getValue());
		}

		// 3. Add Quality flags
		// Call to the abstract class to load all the quality flags.
		final List qualityFlagsDataMap = getQualityFlagDataMap();
		cont = builder.getRowCount();
		for (final Iterator it = qualityFlagsDataMap.iterator(); it.hasNext();) {
			final CommonDataItemDetailsModel dataUnit = (CommonDataItemDetailsModel) it
			        .next();
			builder.append(createQualityFlagsItemPanel(dataUnit, cont++));
			// These entries are stored with their Map, not their string value. saveToFile turns
			// the Map under "FLAG" into the flag table rows.
			data.put(dataUnit.getAttribute(), dataUnit.getMapValue());
		}

		// 4. Add comments
		builder.append(HsaViewUtils.createColouredBoldLabelL("Comments"));
		final List commnentsData = getComments();
		// setting comments values
		cont = builder.getRowCount();
		for (final Iterator it = commnentsData.iterator(); it.hasNext();) {
			final CommonDataItemDetailsModel dataUnit = (CommonDataItemDetailsModel) it
			        .next();
			builder.append(createCommentsPanel(dataUnit, cont++));
			data.put(dataUnit.getAttribute(), dataUnit.getValue());
		}

		setData(data);

		// create save panel
		builder.append(createSavePanel());

	}

	/**
	 * This method allows creating a map with all the data to be conainted in the quality report
	 * @param data
	 */
	public void setData(final Map data) {
		// saveToFile reads whatever map is current here. A null or empty map makes saving log an
		// error and write nothing.
		this.data = data;
	}

	/**
	 * Returns the map of metadata
	 *
	 * @return
	 */
	public Map getData() {
		return this.data;
	}

	/**
	 * Create save panel
	 * @return a panel with the save button
	 */
	public JPanel createSavePanel() {
		final JPanel itemPanel = new JPanel(new FormLayout(
		        "1dlu, right:50dlu, 2dlu, left:pref:grow, 1dlu",
		        "pref"));
		// The button sits in column 2, the same right-aligned 50dlu column the attribute labels
		// use.
		itemPanel.add(createSaveButton(), cc.xy(2, 1));
		return itemPanel;
	}

	/**
	 *
	 * @return JButton
	 */
	public JButton createSaveButton() {
		final JButton jButton = new JButton();
		jButton.setText("Save");
		jButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				saveToFile();
			}
		});

		return jButton;

	}

	/**
	 *  Fill the template and save it to the file the quality control report
	 *
	 */
	public void saveToFile() {
		if (data != null && !data.isEmpty()) {
			File selectedFile = null;
			String userHome = "";
			try {
				// The file goes in the user's home directory and is named after the observation
				// ID. For example, an ID of 1342 gives "qualityReport_1342.html". With no ID in
				// the map, string concatenation produces "qualityReport_null.html".
				userHome = System.getProperty("user.home");
				// putting observation ID
				selectedFile = new File(userHome + "/qualityReport_"
				                        + data.get("Observation ID") + ".html");
				// An existing file is not recreated here. FileWriter below truncates and
				// overwrites it. If this step throws, the error is only printed and the method
				// carries on.
				if (!selectedFile.exists())
					selectedFile.createNewFile();
			} catch (final IOException e) {
				e.printStackTrace();
			}

			try {
				// The template is read from the classpath as UTF-8. Each line is rejoined with
				// "\n", so the output uses "\n" line endings whatever the template had.
				final String resource = HsaUtils
				                        .getResource(Constants.QCR_SUMMARY_TEMPLATE);

				final URL urlResource = AbstractQualityControlReportView.class
				                        .getResource(resource);

				final InputStream is = urlResource.openStream();
				final BufferedReader br = new BufferedReader(
				    new InputStreamReader(is, "UTF-8"));
				final StringBuffer sb = new StringBuffer();
				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line).append("\n");
				}
				br.close();

				contents = sb.toString();

				// putting observation ID

				Object val = data.get("Observation ID");
				if (val != null) {
					// replaceAll treats the placeholder as a regular expression, so each "." in it
					// matches any character. quoteReplacement keeps "$" and "\" in the value
					// literal, so they are not read as group references.
					contents = contents.replaceAll("template.obsid", Matcher
					                               .quoteReplacement(val.toString()));
				} else {
					// A missing value removes the placeholder, leaving the text empty.
					contents = contents.replaceAll("template.obsid", "");
				}

				// putting instrument
				val = data.get("Instrument");
				if (val != null) {
					contents = contents.replaceAll("template.instrument", Matcher
					                               .quoteReplacement(val.toString()));
				} else {
					contents = contents.replaceAll("template.instrument", "");
				}

				// putting level
				val = data.get("Level");
				if (val != null) {
					contents = contents.replaceAll("template.level", Matcher
					                               .quoteReplacement(val.toString()));
				} else {
					contents = contents.replaceAll("template.level", "");
				}

				// putting software version
				val = data.get("Sw. Version");
				if (val != null) {
					contents = contents.replaceAll("template.swversion", Matcher
					                               .quoteReplacement(val.toString()));
				} else {
					contents = contents.replaceAll("template.swversion", "");
				}

				// putting status
				val = data.get("Status");
				if (val != null) {
					contents = contents
					           .replaceAll("template.state", Matcher.quoteReplacement(val.toString()));
				} else {
					contents = contents.replaceAll("template.state", "");
				}

				// putting action
				val = data.get("Action");
				if (val != null) {
					contents = contents.replaceAll("template.action", Matcher
					                               .quoteReplacement(val.toString()));
				} else {
					contents = contents.replaceAll("template.action", "");
				}

				// putting comments

				val = data.get("Comments");
				if (val != null) {
					// Comments are trimmed before insertion, unlike the other fields.
					contents = contents.replaceAll("template.comments", Matcher
					                               .quoteReplacement(val.toString().trim()));
				} else {
					contents = contents.replaceAll("template.comments", "");
				}

				// putting the quality flags
				val = data.get("FLAG");

				// Only a Map under "FLAG" produces rows. Any other non-null value replaces the
				// placeholder with an empty string. Rows follow the map's own iteration order. For
				// example, {"Pointing" -> "OK"} gives <tr><td>Pointing</td><td
				// align="right">OK</td></tr>, and a null value gives an empty second cell.
				if (val != null) {
					String qFlagsHTML = "";
					if (val instanceof Map) {
						final Map qFlagsMap = (Map) val;
						for (final Iterator it = qFlagsMap.keySet()
						                         .iterator(); it.hasNext();) {
							final String qFlagConcept = it.next()
							                            .toString();
							final Object qFlagValue = qFlagsMap
							                          .get(qFlagConcept);
							qFlagsHTML += "<tr>" + "<td>" + qFlagConcept
							              + "</td>";

							if (qFlagValue != null) {
								qFlagsHTML += "<td align=\"right\">"
								              + qFlagValue.toString() + "</td>"
								              + "</tr>";

							} else {
								qFlagsHTML += "<td>"
								              + "</td>"
								              + "</tr>";

							}

						}
					}
					contents = contents.replaceAll("template.qualityflags",
					                               Matcher.quoteReplacement(qFlagsHTML));
				}

				else {
					contents = contents.replaceAll("template.qualityflags", "");
				}

				try {
					// Create file
					final BufferedWriter out = new BufferedWriter(
					    new FileWriter(selectedFile));
					out.write(contents);
					// Close the output stream
					out.close();
				} catch (final IOException e) {
					// A write failure is logged and shown, and the confirmation dialog below is not.
					HsaUtils.getLogger().error("IO Exception", e);
					HsaViewUtils.showError(e, "Quality Control Report", null);
					return;
				}

				// display in a window the location the of the file is saved
				JOptionPane.showMessageDialog(null, "qualityReport_"
				                              + data.get("Observation ID")
				                              + ".html saved in " + userHome);

			} catch (final UnsupportedEncodingException e) {
				HsaUtils.getLogger().error("UnsupportedEncodingException", e);

			} catch (final FileNotFoundException e) {
				HsaUtils.getLogger().error("FileNotFoundException", e);
				e.printStackTrace();
			} catch (final IOException e) {
				HsaUtils.getLogger().error("IOException", e);
				e.printStackTrace();
			}
		}

		else {
			// This branch runs only when data is null or empty.
			HsaUtils
			.getLogger()
			.error(
			    "Quality Control Report Summary file is missing or "
			    + "could not be read for this observation");

		}

	}

	/**
	 * abstract method that allows to set the q control report title to the panel
	 */
	abstract public String getQControlReportTitle();

	/**
	 * This method allows organizing the metadata to show by placing each parameter
	 * in a position of a List (pair of string). The view will put them in the correct place.
	 *
	 * @return A List with all the common data to be shown in the view.
	 */
	abstract protected List getCommonDataDetails();

	/**
	 * This method provides the quality flags of the quality control report
	 *
	 * @return A List with all the Quality flags to be shown in the view.
	 */
	abstract protected List getQualityFlagData();

	/**
	 * This method provides the quality flags given as a map of concept and value
	 *
	 * @return A List with the quality flag maps to be shown in the view.
	 */
	abstract protected List getQualityFlagDataMap();

	/**
	 * This method provides the comments of the quality control report
	 *
	 * @return A List with all the comments to be shown in the view.
	 */
	abstract protected List getComments();

	/**
	 * @param builder
	 * @param cont
	 */
	private void addCommonDetails(final DefaultFormBuilder builder, int cont) {
		final List data = new ArrayList();

		for (final Iterator it = data.iterator(); it.hasNext();) {
			final CommonDataItemDetailsModel dataUnit = (CommonDataItemDetailsModel) it
			        .next();
			builder.append(createCommonDataItemPanel(dataUnit, cont++));
		}
	}

	/**
	 * Create a panel that contains the common data for each item.
	 *
	 * @param item
	 * @return
	 */
	private JPanel createCommonDataItemPanel(final CommonDataItemDetailsModel item,
	        final int index) {
		final JPanel itemPanel = new JPanel(new FormLayout(
		                                         "1dlu, right:50dlu, 2dlu, left:pref:grow, 1dlu",
		                                         "pref"));
		itemPanel.add(HsaViewUtils.createColouredLabel(item.getAttribute(),
		              item.getToolTip()), cc.xy(2, 1));

		itemPanel.add(ComponentFactory.createLabel(item.getValue()), cc.xy(4,
		              1));

		itemPanel.setBackground(ViewUtils.getColorBackgroundItemPanel(index));
		return itemPanel;
	}

	/**
	 * This method creates the title part in the panel for showing the quality flags information
	 *
	 * @return
	 */
	public JPanel createFlagTitle() {
		// Uses the same column specification as createQualityFlagsItemPanel, so the "Concept" and
		// "Value" headers line up over columns 2 and 4 of the flag rows. All three panels use the
		// background for index 0.
		final JPanel itemPanel = new JPanel(
		    new FormLayout(
		        "2dlu, 100dlu:grow, 4dlu, left:30dlu, 2dlu ",
		        "1dlu, pref,1dlu"));
		final JPanel conceptPanel = new JPanel(new FormLayout(
		                                           "2dlu, left:80dlu, 2dlu",
		                                           "2dlu, pref, 2dlu"));
		conceptPanel.add(ComponentFactory.createBoldItalicLabel("Concept"),
		                 cc.xy(2, 2));

		conceptPanel.setBackground(ViewUtils.getColorBackgroundItemPanel(0));

		final JPanel valuePanel = new JPanel(new FormLayout(
		                                         "2dlu, left:40dlu, 2dlu",
		                                         "2dlu, pref, 2dlu"));
		valuePanel.add(ComponentFactory.createBoldItalicLabel("Value"), cc.xy(
		                   2, 2));

		valuePanel.setBackground(ViewUtils.getColorBackgroundItemPanel(0));

		itemPanel.add(conceptPanel, cc.xy(2, 2));

		itemPanel.add(valuePanel, cc.xy(4, 2));

		itemPanel.setBackground(ViewUtils.getColorBackgroundItemPanel(0));

		return itemPanel;
	}

	/**
	 * This methods creates a panel that contains the Quality flags available for the quality report
	 *
	 * @param item
	 * @return
	 */
	private JPanel createQualityFlagsItemPanel(
	    final CommonDataItemDetailsModel item, final int index) {
		final JPanel itemPanel = new JPanel(
		    new FormLayout(
		        "2dlu, 100dlu:grow, 4dlu, left:30dlu, 2dlu ",
		        "1dlu, pref,1dlu"));

		final String attribute = item.getAttribute();
		// An item labelled "FLAG" still adds a row, but the panel is empty and keeps its default
		// background. Its Map appears only in the saved report.
		if (!attribute.equals("FLAG")) {
			itemPanel.add(HsaViewUtils.createTextAreaWithScrollBar(item
			              .getAttribute(), ViewUtils
			              .getColorBackgroundItemPanel(index), 0, 0), cc.xy(2,
			                                                          2));

			itemPanel.add(ComponentFactory.createLabel(item.getValue()), cc
			              .xy(4, 2));

			itemPanel.setBackground(ViewUtils
			                        .getColorBackgroundItemPanel(index));
		}
		return itemPanel;
	}

	/**
	 * Create a panel that contains the comments for each quality control report.
	 *
	 * @param item
	 * @return
	 */

	private JPanel createCommentsPanel(final CommonDataItemDetailsModel item,
	                                   final int index) {
		final JPanel itemPanel = new JPanel(new FormLayout(
		                                        "1dlu, left:150dlu, 2dlu, right:20dlu, 1dlu",
		                                        "pref:grow, pref"));
		JPanel titlePanel = null;
		// The "Comments" header is added only when the row index equals 27. Adding or removing
		// rows earlier in initViewComponent changes the index the comments section gets.
		if (index == 27) {

			titlePanel = new JPanel(new FormLayout(
			                            "5dlu, center:150dlu, 2dlu, right:20dlu, 5dlu",
			                            "pref"));
			titlePanel.add(ComponentFactory.createLabel("Comments"), cc
			               .xywh(2, 1, 3, 1));

			titlePanel.setBackground(UIManager
			                         .getColor("TableHeader.background"));

			itemPanel.add(titlePanel, cc.xywh(1, 1, 5, 1));

		}

		// cc.xywh(2, 2, 4, 1) spans columns 2 to 5 of row 2, below the optional header in row 1.
		itemPanel.add(HsaViewUtils.createTextAreaWithScrollBar(
		                  item.getValue(),
		                  ViewUtils.getColorBackgroundItemPanel(index), 10, 100),
		              cc.xywh(2, 2, 4, 1));

		itemPanel.setBackground(ViewUtils.getColorBackgroundItemPanel(index));

		return itemPanel;
	}

	public ResultBeanItem getItemToShow() {
		return itemToShow;
	}

	public void setItemToShow(final ResultBeanItem itemToShow) {
		this.itemToShow = itemToShow;
	}

	public QControlReportTO getQControlReportAssociated() {
		return null;
	}

	/**
	 * Class defining an Item to show in the view. Store a tuple < attribute,
	 * value>
	 */
	protected class CommonDataItemDetailsModel {
		String attribute;

		String value;

		String toolTip;

		/**
		 * The value and flagMap fields are independent. The Map constructor leaves the value null,
		 * so getValue returns null for those items, and the string constructors leave flagMap
		 * null.
		 */
		Map flagMap;

		/**
		 * Constructor without tooltip
		 *
		 * @param attribute
		 * @param value
		 */
		public CommonDataItemDetailsModel(final String attribute,
		                                  final String value) {
			setAttribute(attribute);
			setValue(value);
			setToolTip(null);
		}

		/**
		 * Constructor without tooltip and Map as an input value
		 *
		 * @param attribute
		 * @param flagMap
		 */
		public CommonDataItemDetailsModel(final String attribute, final Map flagMap) {
			setAttribute(attribute);
			setMapValue(flagMap);
			setToolTip(null);
		}

		/**
		 * Constructor with tooltip
		 *
		 * @param attribute
		 * @param value
		 * @param tooltip
		 */
		public CommonDataItemDetailsModel(final String attribute,
		                                  final String value, final String tooltip) {
			setAttribute(attribute);
			setValue(value);
			setToolTip(tooltip);
		}

		public String getAttribute() {
			return this.attribute;
		}

		public void setAttribute(final String attribute) {
			this.attribute = attribute;
		}

		public String getValue() {
			return this.value;
		}

		public void setValue(final String value) {
			this.value = value;
		}

		public Map getMapValue() {
			return this.flagMap;
		}

		public void setMapValue(final Map value) {
			this.flagMap = value;
		}

		public String getToolTip() {
			return this.toolTip;
		}

		public void setToolTip(final String toolTip) {
			this.toolTip = toolTip;
		}

	}
}
