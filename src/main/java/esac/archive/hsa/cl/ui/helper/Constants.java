/*
 * Gathers the fixed values that the Swing archive client's other classes read: window, menu and
 * button labels, tooltips, icon file names, help-anchor ids, confirmation and error message texts,
 * resource paths, interoperability message keys and parameter names, number and date formats,
 * combo-box option lists, coordinate bounds and two enums. Nothing is computed on request, since
 * every member is static and set once when the class is initialised, in textual order. Many texts
 * are MessageFormat-style patterns with {0} or {1} placeholders for the caller to fill. Several
 * arrays pair up by index with other arrays or single constants, and a few values are built by
 * joining earlier constants, so a change to one of these values can ripple into others.
 */
package esac.archive.hsa.cl.ui.helper;

import esac.archive.absi.modules.common.querybean.geometry.AngleUnit;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

import javax.swing.plaf.ColorUIResource;

/**
 * Static holder with no behaviour. Each static final String or primitive set from a literal or
 * from other such constants is a compile-time constant that javac copies into the classes that use
 * it, so after changing one of those values the users must be recompiled too. Fields built from
 * method calls or from new, such as the arrays, the AngleUnit names, the formats and RESULTS_FILE,
 * are only set when this class is first initialised.
 */
public class Constants {

	public static final String ARCHIVE_NAME = "HSA";
	public static final String ARCHIVE_NAME_SAMP = "HerschelArchiveUI";
	public static final String ARCHIVE_DESCRIPTION = "HSA Science Archive";
	public static final String HSA_LOGGER = "hsa";
	/**
	 * Plain user-name text; which callers treat it as the default user is decided outside this
	 * class.
	 */
	public static final String DEF_USER = "guest";
	public static final String LOG_LEVEL_SYSTEM_PROPERTY = "log.level";

	public static final double RATIO = 1.168;
	/**
	 * Boxed bound, paired with MINIMUM_COUNTER_VIEW below, giving the range 1 to 1000. As a boxed
	 * Integer it should be compared by value (equals or intValue) rather than with ==.
	 */
	public static final Integer MAXIMUM_COUNTER_VIEW = new Integer(1000);
	public static final Integer MINIMUM_COUNTER_VIEW = new Integer(1);
	/**
	 * The text "All" also opens INSTRUMENTS, both retrieval-element lists and
	 * ON_DEMAND_DISPLAY_STATUS (through ON_DEMAND_STATUS_ALL), so a check against this value also
	 * matches the first entry of those lists.
	 */
	public static final String DEF_COMBO_VALUE = "All";
	public static final String NONE_COMBO_VALUE = "None";

	/**
	 * Index 0 holds the same text as ASCENDING below, so a selection can be tested either by index
	 * 0 or by equality with ASCENDING.
	 */
	public static final String[] ASCENDING_COMBO = {
		"Ascending",
		"Descending"
	};

	/**
	 * Icon entries are bare file names with no folder. Joined to IMAGES_PATH, this one gives
	 * "/esac/archive/hsa/cl/ui/resource/image/export.png".
	 */
	public static final String ICON_EXPORT_XS = "export-xs.png";
	public static final String ICON_EXPORT = "export.png";
	public static final String ICON_SEND_XS = "send-xs.png";
	public static final String ICON_SEND = "send.png";
	public static final String SAVE_SELECTED_BUTTON_TOOLTIP = "Save Selected Results (VOTable/CSV)";
	
	public static final String RETRIEVE_BUTTON_TOOLTIP = "Retrieve Products";
	public static final String RETRIEVE_SELECTED_BUTTON_TOOLTIP = "Retrieve Selected Products";
	/**
	 * Same text as ASCENDING_COMBO[0].
	 */
	public static final String ASCENDING = "Ascending";
	
	/**
	 * UNITS
	 */
	public static final String[] RADIUS_UNIT_COMBO = { AngleUnit.ARCMINUTES.getName(),AngleUnit.ARCSECONDS.getName(),AngleUnit.DEGREES.getName()};
	/**
	 * Parallel to RADIUS_UNIT_COMBO by index: entry 0 pairs with AngleUnit.ARCMINUTES, entry 1
	 * with ARCSECONDS and entry 2 with DEGREES. Reordering either array alone breaks the pairing.
	 */
	public static final String[] RADIUS_UNIT_COMBO_SHORT_VALUES = {"arcmin","arcsec","deg"};
	/**
	 * Same value as RADIUS_UNIT_COMBO[0]. Because it comes from AngleUnit at class initialisation,
	 * loading this class also initialises AngleUnit.
	 */
	public static final String DEFAULT_RADIUS_UNIT = AngleUnit.ARCMINUTES.getName();
	/**
	 * Kept as text rather than a number, as a form field would hold it. Parsing it gives 5, in
	 * DEFAULT_RADIUS_UNIT.
	 */
	public static final String DEFAULT_RADIUS_VALUE = "5";
	
	/*******************
	 * Buttons
	 * ******************/
	public static final String ICON_TABLE_TYPE = "table-select.png";
	/**
	 * Pressed-state companion to ICON_TABLE_TYPE, used when the table-type button is shown as
	 * pressed.
	 */
	public static final String ICON_TABLE_TYPE_PRESSED = "table-select-pressed.png";
	public static final String TABLE_TYPE_BUTTON_TOOLTIP = "Change tabular format";
	public static final String TABULAR_FORMAT_CHANGE_TITLE = "Changing tabular format";

	public static final String CLOSE_ALL_RESULTS_BUTTON = "Close All Results";
	public static final String CHECK_OUT_SHOPPING_BASKET_BUTTON = "Submit Request";
	public static final String REMOVE_ALL_BUTTON = "Remove All";
	
	public static final String CHECK_OUT_SHOPPING_BASKET_BUTTON_TOOLTIP = "Submit Shopping Basket Request";

	/** Result Table columns **/
	public static final String OBSID = "Observation ID";
	public static final String INSTRUMENT = "Instrument";
	public static final String LEVEL = "Level";
	public static final String SW_VERSION = "Sw. Version";
	public static final String STATE = "Status";
	
	public static final String ACTION ="Action";
	
	public static final String FLAG = "FLAG";
	public static final String COMMENTS ="Comments";
	
	/**
	 * Dotted keys all under the "template." prefix, one per Quality Control Report column above.
	 * The two quality-flag keys extend "template.qualityflags" with ".concept" and ".value".
	 */
	public static final String QCR_TEMPLATE_FIELD_OBSID ="template.obsid";
	public static final String QCR_TEMPLATE_FIELD_INSTRUMENT ="template.instrument";
	public static final String QCR_TEMPLATE_FIELD_LEVEL ="template.level";
	public static final String QCR_TEMPLATE_FIELD_SWVERSION ="template.swversion";
	public static final String QCR_TEMPLATE_FIELD_STATE ="template.state";
	public static final String QCR_TEMPLATE_FIELD_ACTION ="template.action";
	public static final String QCR_TEMPLATE_FIELD_QFLAGS ="template.qualityflags";
	public static final String QCR_TEMPLATE_FIELD_QFLAGS_CONCEPT ="template.qualityflags.concept";
	public static final String QCR_TEMPLATE_FIELD_QFLAGS_VALUE ="template.qualityflags.value";
	public static final String QCR_TEMPLATE_FIELD_COMMENTS ="template.comments";
	
	public static final String DETACHED_PATTERN_VIEWS = "detached";

	/**
	 * With {0} filled by MessageFormat using 25 the text reads "Select all (25 items)". A Number
	 * argument is formatted with the locale's grouping, so 1000 becomes "1,000" in an English
	 * locale.
	 */
	public static final String SELECT_ALL_ITEMS_FORMAT = "Select all ({0} items)";
	public static final String SELECTED_ITEMS_FORMAT = "{0} selected items";

	public static final String ICON_SELECT_ALL = "checkbox_checked.png";
	public static final String ICON_UNSELECT_ALL = "checkbox_unchecked.png";
	public static final String SELECT_ALL_ITEMS_TOOLTIP = "Select all items";
	public static final String UNSELECT_ALL_ITEMS_TOOLTIP = "Clear selection ";

	/** 
	 * Preferences 
	 */

	public static final String[] RETRIEVAL_ELEMENTS_COMBO_VALUES = { "All", "Auxiliary", "Calibration", "Level0", "Level0_5", "Level1", "Level2", "Level2_5"};
	
	/**
	 * Same eight entries, in the same order, as RETRIEVAL_ELEMENTS_COMBO_VALUES, plus "Multiple"
	 * at index 8. Indexes 0 to 7 therefore mean the same thing in both arrays.
	 */
	public static final String[] RETRIEVAL_ELEMENTS_COMBO_VALUES_WITH_MULTIPLE = { "All", "Auxiliary", "Calibration", "Level0", "Level0_5", "Level1", "Level2", "Level2_5", "Multiple"};
	
	/**
	 * Single-entry list, so a combo built from it offers exactly one choice.
	 */
	public static final String[] ON_DEMAND_LEVEL_COMBO_VALUES = {"Systematic"};

	/**
	 * Paired with DEFAULT_PAGE_NUMBER below, which starts at 1, the same value as
	 * MINIMUM_COUNTER_VIEW.
	 */
	public static final Integer DEFAULT_PAGE_SIZE = new Integer(25);

	public static final Integer DEFAULT_PAGE_NUMBER = new Integer(1);

	public static final String FILTER_MAP = "filterMap";
	public static final String TYPE_OBSERVATIONS = "Observations";

	/** 
	 * Menu "Help" 
	 */
	public static final String MENU_HELP_NAME = "Help";
	/**
	 * Menu mnemonics are chars. Swing's setMnemonic(char) turns a lower-case a–z into the matching
	 * key code, so 'h' and 'H' select the same key.
	 */
	public static final char MENU_HELP_MNEMONIC = 'H';
	public static final String MENU_HELPDESK = "Contact HelpDesk";
	public static final String MENU_LOGIN = "Register As New User";
	public static final String MENU_LOGIN_URL = "http://herschel.esac.esa.int/registration.shtml";
	/**
	 * Not final, unlike most members, so its value is whatever was last assigned to it at run time
	 * and it is not inlined into callers. The same holds for the other non-final fields in this
	 * class.
	 */
	public static String  HELPDESK_URL = "http://herschel.esac.esa.int/esupport/";
	
	/** HelpDesk reset password link **/
	public static String MENU_LOST_PASSWORD_URL =  "http://www.sciops.esa.int/index.php?project=SYS&page=password_problems&reset_me=auto";

	/**
	 * Non-final label for the password-reset menu entry, paired with MENU_LOST_PASSWORD_URL above.
	 */
	public static String MENU_LOST_PASSWORD ="Lost Password";
	
	public static final String MENU_TOOLS_ITEM_ALADIN_NAME = "Launch Aladin";
	public static final String MENU_TOOLS_ITEM_TOPCAT_NAME = "Launch Topcat";
	/**
	 * Absolute addresses of .jnlp launch descriptors, one for each tool named by the *_NAME labels
	 * alongside them.
	 */
	public static final String MENU_TOOLS_ITEM_ALADIN_URL = "http://aladin.u-strasbg.fr/java/nph-aladin.pl?frame=get&id=aladin.jnlp";
	public static final String MENU_TOOLS_ITEM_TOPCAT_URL = "http://www.star.bris.ac.uk/~mbt/topcat/topcat-lite.jnlp";
	public static final String MENU_TOOLS_ITEM_VOSPEC_NAME = "Launch VOSpec";	
	public static final String MENU_TOOLS_ITEM_VOSPEC_URL = "http://esavo.esac.esa.int/webstart/VOSpec.jnlp";

	/**
	 * Helpset file name, given without a folder.
	 */
	public static final String HELPSET_NAME = "HSAHelp.hs";

	public static final String HELP_ANCHOR = "HelpAnchor";
	public static final String HELP_TOOLBAR_ITEM = "HelpContents";
	public static final String HELP_TOOLBAR_BUTTON_NAME = "helpToolbarButton";

	/** SEARCH VIEW HELP ANCHOR */
	public static final String OBSERVATION_HELP_TARGET = "search.observation";
	/**
	 * Built from OBSERVATION_HELP_TARGET, giving "search.observation.observationlist". Help
	 * anchors nest by dot-separated segments.
	 */
	public static final String OBSERVATION_LIST_HELP_TARGET = OBSERVATION_HELP_TARGET + ".observationlist";
	public static final String DURATION_HELP_TARGET = "search.duration";
	public static final String OBSERVER_HELP_TARGET = "search.observer";
	public static final String INSTRUMENT_HELP_TARGET = "search.instrument";
	public static final String PROPRIETARY_STATUS_HELP_TARGET = "search.proprietarystatus";


	/**
	 * Each instrument anchor extends INSTRUMENT_HELP_TARGET: this one is "search.instrument.hifi",
	 * and the next ones end in ".pacs", ".spire" and ".spirepacs".
	 */
	public static final String INSTRUMENT_HIFI_HELP_TARGET = INSTRUMENT_HELP_TARGET + ".hifi";
	public static final String INSTRUMENT_PACS_HELP_TARGET = INSTRUMENT_HELP_TARGET + ".pacs";
	public static final String INSTRUMENT_SPIRE_HELP_TARGET = INSTRUMENT_HELP_TARGET + ".spire";
	public static final String INSTRUMENT_SPIRE_PACS_HELP_TARGET = INSTRUMENT_HELP_TARGET + ".spirepacs";


	public static final String PROPOSAL_ID_HELP_TARGET = "search.proposalId";
	public static final String AOR_HELP_TARGET = "search.aor";
	public static final String OD_NUMBER_HELP_TARGET = "search.odNumber";

	/** RESULTS VIEW HELP ANCHOR */
	public static final String START_TIME_HELP_TARGET = "results.starttime";
	/**
	 * Result-view anchors share the "results." prefix, while the search anchors use "search.".
	 */
	public static final String STOP_TIME_HELP_TARGET = "results.stoptime";
	public static final String OBS_MODE_HELP_TARGET = "results.obsmode";
	public static final String OBS_TYPE_HELP_TARGET = "results.obstype";
	public static final String URN_VERSION_HELP_TARGET = "results.urnversion";
	public static final String EXPIRATION_DATE_HELP_TARGET = "results.expirationdate";
	public static final String TARGET_NAME_HELP_TARGET = "results.targetname";
	public static final String TARGETS_FILE_HELP_TARGET = "results.targetsfile";
	public static final String RA_HELP_TARGET = "results.ra";
	public static final String DEC_HELP_TARGET = "results.dec";
	public static final String LATITUDE_HELP_TARGET = "results.latitude";
	public static final String LONGITUDE_HELP_TARGET = "results.longitude";
	public static final String RADIUS_HELP_TARGET = "results.radius";
	public static final String SPG_HELP_TARGET = "results.spg";
	public static final String PROCESSING_LEVEL_HELP_TARGET = "results.processinglevel";
	public static final String PROCESSING_STATUS_HELP_TARGET = "results.processingstatus";

	/** USER NOT AUTHORIZED **/
	public static final String USER_NOT_AUTHORIZED = "User not authorized";

	/** 
	 * Menu "Result Table" POPUP
	 */
	public static final String POPUPMENU_SAVE_NAME = "Save ALL Results As";
	public static final String POPUPMENU_SAVE_SELECTED_NAME = "Save Selected As";
	public static final String POPUPMENU_AS_VOTABLE_NAME = "VOTABLE";
	public static final String POPUPMENU_AS_CSV_NAME = "CSV";

	public static final String POPUPMENU_SEND_SELECTED_DATA_NAME = "Send Selected Metadata To";
	public static final String POPUPMENU_SEND_SELECTED_PC_NAME = "Send Selected Postcards To";
	public static final String SEND_SELECTED_VOTABLE_BUTTON_TOOLTIP = "Send Selected Results to External Application";
	public static final String POPUPMENU_SEND_ALL_DATA_NAME = "Send ALL as VOTable";

	public static final String SAMP_SEND_SCRIPT = "script.aladin.send";

	public static final String SEND_BUTTON_TOOLTIP = "Send all results";
	public static final String SAVE_BUTTON_TOOLTIP = "Save all results";

	public static final String SHOPPING_ALL_BUTTON_TOOLTIP = "Send All to Shopping Basket";
	
	public static final String ICON_CANCEL = "stop.png";
	public static final String ICON_CANCEL_XS = "cancel-xs.png";
	public static final String CANCEL_TASKS_BUTTON_TOOLTIP = "Cancel current tasks";

	/**
	 * Further "search." anchors, kept apart from the ones declared above.
	 */
	public static final String RESULTS_HELP_TARGET = "search.results";
	public static final String MAIN_QUERY_HELP_TARGET = "search.mainquery";
	public static final String PROPOSAL_QUERY_HELP_TARGET = "search.proposalquery";
	public static final String TIMING_QUERY_HELP_TARGET = "search.timingquery";
	public static final String GEOMETRY_HELP_TARGET = "search.geometry";

	public static final String GEOMETRY = "GEOMETRY";

	/** Get the PodCard Samp Services **/
	public static final String SAMP_URL_PARAM = "url";
	/**
	 * Keys of interoperability messages for loading FITS images and spectra. The address is sent
	 * under SAMP_URL_PARAM ("url").
	 */
	public static final String SAMP_IMAGE_LOAD_FITS = "image.load.fits";
	public static final String SAMP_SPECTRUM_LOAD_FITS = "spectrum.load.fits";


	public static final String POPUPMENU_SAVEPOSTCARD_NAME = "Save Postcard...";

	/**
	 * Relative, already URL-encoded request path. The "+" characters stand for spaces, %27 for a
	 * single quote and %25 for a percent sign. It ends with "observation_oid=", so the observation
	 * id must be appended directly, with no further separator.
	 */
	public static final String AIO_GET_METHOD = "jsp/metadata.jsp?QUERY=HCSS_CLASS_TYPE+like+%27%25ObservationContext%27&RESOURCE_CLASS=PRODUCT&RETURN_TYPE=VOTABLE&observation_oid=";

	/** SAMP application ID **/
	public static final String APPLICATION_ID = "eHerschelArchiveUI";

	/** Messages **/
	public static final String LOAD_VOTABLE_MESSAGE = "table.load.votable";
	public static final String SAMP_TABLE_ID_PARAM ="table-id";
	/**
	 * Ends with "#", so anything appended to it follows that character directly.
	 */
	public static final String SAMP_RESULTS_VO_PARAM ="hsa-results-votable#";
	public static final String SAMP_NAME_PARAM ="name";
	public static final String SAMP_ICON_PROPERTY ="samp.icon";
	public static final String SAMP_DOC_PROPERTY ="samp.documentation.url";
	/**
	 * Same text as LOAD_VOTABLE_MESSAGE; both name the table-load message.
	 */
	public static final String SAMP_TABLE_LOAD_VOTABLE ="table.load.votable";
	public static final String SAMP_IMAGE_ID_PARAM ="image-id";

	public static final String SAVING_VOTABLE_TITLE="Saving the VOTable";
	public static final String SEND_VOTABLE_TITLE="Send to External Application";
	public static final String POPUPMENU_SAVEVOTABLE_NAME ="Save ALL Results As...";
	public static final String POPUPMENU_SAVEVOTABLE_CURRENT_PAGE_NAME ="Save Current Results Page As...";
	public static final String VOTABLE_CREATION_ERROR_MSG ="There has been an error while generating the VOTable";
	public static final String VOTABLE_CREATION_MSG ="VOTable sucessfully created!";

	/**
	 * Evaluated once, when the class is initialised, and joined with a forward slash. If the
	 * user.home property were absent, getProperty would return null and the path would read
	 * "null/results.xml".
	 */
	public static final String RESULTS_FILE = System.getProperty("user.home")+"/results.xml";

	/**
	 * These *St values are status keys, kept separate from the display texts; each one ends in
	 * "St".
	 */
	public static final String DIRECT_DOWNLOAD_STATUS ="directDownloadSt";
	
	public static final String ADD_ITEM_TO_SHOPPING_LIST_STATUS ="addItemToShoppingListSt";
	
	public static final String ADD_ALL_ITEMS_TO_SHOPPING_LIST_STATUS ="addAllItemsToShoppingListSt";
	
	public static final String SEND_ITEM_TO_EXTERNAL_APP ="sendToExternalAppSt";
	
	public static final String SEND_ITEMS_TO_EXTERNAL_APP ="sendAllToExternalAppSt";	

	public static final String ON_DEMAND_MONITOR_STATUS ="onDemandMonitorSt";
	
	public static final String TITLE_RESULT_OBSERVATIONS = "Observations";
	public static final String TITLE_ON_DEMAND_MONITOR = "On Demand Monitor";

	public static final String CANCEL_TASKS_BUTTON ="Cancel current tasks";

	/**
	 * Ends in a space, so an identifier appended to it is separated from "Dataset".
	 */
	public static final String RESULT_OBS_EXPOSURES_ID = "Products for Dataset ";

	// Main Tabs: Search View State, Results View State and Shopping Basket View State
	public static final String SEARCH_VIEW = "Search";
	/**
	 * The tab names "Search", "Results" and "Shopping Basket" are the same texts as the matching
	 * MENU_WINDOWS_ITEM_*_NAME entries.
	 */
	public static final String RESULTS_VIEW = "Results";
	public static final String SHOPPING_BASKET_VIEW = "Shopping Basket";
	public static final String SHOPPING_BASKET_RETRIEVE = "Retrieve";
	public static final String ON_DEMAND_MONITOR_VIEW ="On-Demand Monitor";
	/**
	 * Equals TITLE_ON_DEMAND_MONITOR converted to lower case, but not ON_DEMAND_MONITOR_VIEW,
	 * whose hyphen stays after lower-casing.
	 */
	public static final String ON_DEMAND_MONITOR_VIEW_LOWERCASE ="on demand monitor";

	public static final String RESULT_DETAILS_VIEW = "Details";
	
	public static final String QUALITY_CONTROL_REPORT_VIEW = "Quality Control Report";

	// View State
	public static final String CONSOLE_VIEW = "Log Console";
	public static final String REGISTER_VIEW = "Register";

	// Detached Products Details View
	public static final String DETACHED_PRODUCT_DETAILS_VIEW = "Detached Details for Item {0}";

	// Main folders
	public static final String RESOURCE_BASE_NAME = "esac.archive.hsa.cl.ui.resource.";
	/**
	 * Slash form of the same package as RESOURCE_BASE_NAME. The leading slash makes a name resolve
	 * from the classpath root. The dotted form, used by CONFIG_FILE_PATH and ERROR_MAP_PATH, is
	 * the shape that ResourceBundle base names take.
	 */
	public static final String RESOURCE_PATH = "/esac/archive/hsa/cl/ui/resource/";

	// Resource files
	public static final String CONFIG_FILE_PATH = RESOURCE_BASE_NAME + "Config";

	/**
	 * Bare base name with no package or extension, unlike CONFIG_FILE_PATH.
	 */
	public static final String UI_PROPERTIES_FILE = "archive";

	public static final String ORIGIN = "UI";

	// Subfolders
	public static final String IMAGES_PATH = RESOURCE_PATH + "image/";

	/**
	 * Resolves to "esac.archive.hsa.cl.ui.resource.ErrorMap".
	 */
	public static final String ERROR_MAP_PATH = RESOURCE_BASE_NAME + "ErrorMap";

	/**
	 * Resolves to "/esac/archive/hsa/cl/ui/resource/toolBarDescriptor.xml", an absolute classpath
	 * resource.
	 */
	public static final String MAIN_TOOLBAR_DESCRIPTOR = RESOURCE_PATH + "toolBarDescriptor.xml";

	/**
	 * File name with a leading dot, which marks it as hidden on Unix-like systems. No folder is
	 * given here.
	 */
	public static final String UI_CONFIG_FILE = ".hsaUILayout";

	// Menu with its items
	public static final String MENU_FILE_NAME = "File";
	/**
	 * Within each menu below, the item mnemonics differ from each other. The same letter may
	 * repeat across menus, as 'L' does for Login and Log Console.
	 */
	public static final char MENU_FILE_MNEMONIC = 'F';
	public static final String MENU_FILE_ITEM_EXIT_NAME = "Exit";
	public static final char MENU_FILE_ITEM_EXIT_MNEMONIC = 'E';

	public static final String MENU_VIEW_NAME = "View";
	public static final char MENU_VIEW_MNEMONIC = 'V';
	public static final String MENU_VIEW_ITEM_DEFAULT_NAME = "Default View";
	public static final char MENU_VIEW_ITEM_DEFAULT_MNEMONIC = 'O';
	/**
	 * Accelerators use the KeyStroke.getKeyStroke string form, a modifier word followed by a key
	 * name. "control D" means Ctrl+D.
	 */
	public static final String MENU_VIEW_ITEM_DEFAULT_ACELERATOR = "control D";
	public static final String MENU_VIEW_ITEM_CONFIG_NAME = "Config UI";
	public static final char MENU_VIEW_ITEM_CONFIG_MNEMONIC = '1';
	public static final String MENU_VIEW_ITEM_CONFIG_ACELERATOR = "control C";

	public static final String MENU_WINDOWS_NAME = "Windows";
	public static final char MENU_WINDOWS_MNEMONIC = 'W';
	public static final String MENU_WINDOWS_ITEM_SEARCH_NAME = "Search";
	public static final char MENU_WINDOWS_ITEM_SEARCH_MNEMONIC = 'S';
	public static final String MENU_WINDOWS_ITEM_RESULTS_NAME = "Results";
	public static final char MENU_WINDOWS_ITEM_RESULTS_MNEMONIC = 'R';
	public static final String MENU_WINDOWS_ITEM_SHOPPING_NAME = "Shopping Basket";
	public static final char MENU_WINDOWS_ITEM_SHOPPING_MNEMONIC = 'B';
	public static final String MENU_WINDOWS_ITEM_LOG_NAME = "Log Console";
	public static final char MENU_WINDOWS_ITEM_LOG_MNEMONIC = 'L';
	public static final String MENU_WINDOWS_ITEM_MONITOR_NAME = "On Demand Monitor";
	/**
	 * The Windows-menu label "On Demand Monitor" matches TITLE_ON_DEMAND_MONITOR but not
	 * ON_DEMAND_MONITOR_VIEW, which spells it "On-Demand Monitor".
	 */
	public static final char MENU_WINDOWS_ITEM_MONITOR_MNEMONIC = 'M';

	public static final String MENU_ACTIONS_NAME = "Account";
	public static final char MENU_ACTIONS_MNEMONIC = 'A';
	public static final String MENU_ACTIONS_ITEM_LOGIN_NAME = "Login";
	public static final char MENU_ACTIONS_ITEM_LOGIN_MNEMONIC = 'L';
	public static final String MENU_ACTIONS_ITEM_REGISTER_NAME = "Register";
	public static final char MENU_ACTIONS_ITEM_REGISTER_MNEMONIC = 'R';
	public static final String MENU_ACTIONS_ITEM_LOGOUT_NAME = "Logout";
	/**
	 * Lower-case 'o' maps to the same key as 'O' through setMnemonic(char).
	 */
	public static final char MENU_ACTIONS_ITEM_LOGOUT_MNEMONIC = 'o';
	public static final String MENU_ACTIONS_ITEM_CLEAR_NAME = "Clear Cache";

	public static final String MENU_TOOLS_NAME = "Tools";
	public static final char MENU_TOOLS_MNEMONIC = 'T';
	public static final String MENU_TOOLS_ITEM_MEMORY_NAME = "Memory Monitor";
	public static final char MENU_TOOLS_ITEM_MEMORY_MNEMONIC = 'M';

	public static final String MENU_INTEROP_NAME = "Interoperability";
	public static final char MENU_INTEROP_MNEMONIC = 'I';
	public static final String MENU_INTEROP_ITEM_REGISTER_NAME = "Register Hub";
	public static final char MENU_INTEROP_ITEM_REGISTER_MNEMONIC = 'R';
	public static final String MENU_INTEROP_ITEM_UNREGISTER_NAME = "Unregister Hub";
	public static final char MENU_INTEROP_ITEM_UNREGISTER_MNEMONIC = 'U';

	/**
	 * Image file name, resolvable under IMAGES_PATH like the icons.
	 */
	public static final String IMG_MIN_APP = "logo.gif";

	// Icons
	public static final String ICON_ACCEPT = "accept.png";
	public static final String ICON_CHECK = "check.png";
	/**
	 * Same file name as ICON_CANCEL, so the two show the same image.
	 */
	public static final String ICON_STOP = "stop.png";
	public static final String ICON_TRASH = "trash.png";
	public static final String ICON_DETAILS = "search.png";

	public static final String ICON_DOWNLOAD = "download.png";
	public static final String ICON_DOWNLOAD_XS = "download-xs.png";

	public static final String ICON_ADD = "add.png";

	public static final String ICON_SHOPPING_ADD = "shopping-cart-add.png";
	public static final String ICON_SHOPPING_ADD_XS = "shopping-cart-add-xs.png";
	public static final String ICON_SHOPPING_PRESSED = "shopping-cart-pressed.png";
	public static final String ICON_SHOPPING_PRESSED_XS = "shopping-cart-pressed-xs.png";
	public static final String ICON_SHOPPING = "shopping-cart.png";
	public static final String ICON_SHOPPING_XS = "shopping-cart-xs.png";
	public static final String ICON_SHOPPING_REMOVE = "shopping-cart-remove.png";
	public static final String ICON_SHOPPING_REMOVE_XS = "shopping-cart-remove-xs.png";

	public static final String ICON_REPROCESS = "reprocess.png";
	public static final String ICON_REPROCESS_ADD = "reprocess-add.png";
	public static final String ICON_REPROCESS_XS = "reprocess-xs.png";
	public static final String ICON_REPROCESS_ADD_XS = "reprocess-add-xs.png";

	public static final String ICON_INTEROP = "interop.png";
	public static final String ICON_INTEROP_XS = "interop_xs.png";
	public static final String ICON_INTEROP_ADD = "interop_add.png";
	public static final String ICON_INTEROP_ADD_XS = "interop_add_xs.png";

	public static final String LOGO_LEFT_TOOLBAR = "logo-toolbar_left.png";
	public static final String LOGO_RIGHT_TOOLBAR = "logo-toolbar_right.png";

	// Confirm Messages
	public static final String LOGOUT_MSG = "Please, confirm you want to logout";
	public static final String QUERY_CANCEL_MSG = "Please, confirm you want to cancel the query.";
	public static final String REGISTER_MSG = "Please, confirm you want to register in HSA";
	public static final String REGISTER_OK_MSG = "Congratulations! You have been successfully registered in HSA";
	public static final String LOGIN_OK_MSG = "Welcome to HSA!";
	public static final String REGISTER_PAGE = "Register page opened!";

	/**
	 * Opaque code string; its meaning is defined by whatever receives it.
	 */
	public static final String ALL_RESOLVER = "SN";

	public static final String CLEAR_CACHE_MSG = "Cache memory has been cleared!";

	public static final String UICONFIG_CANCEL_MSG = "Please, confirm you want to recover the default colours, or just cancel.";
	public static final String UICONFIG_DEFAULT_MSG = "Please, confirm you want to set the default colours. Views will be reseted!";
	public static final String UICONFIG_OK_MSG = "Please, confirm you want to apply the new colours to the Archive. Views will be reseted!";
	public static final String UICONFIG_SAVE_CONFIG_MSG = "Please, confirm you want to save the new UI Layout.";

	public static final String NONE_RESULTS_VIEW_MSG = "No results to show!";
	public static final String NONE_ITEMS_IN_SHOPPING_CART_MSG = "Shopping Basket is empty!";
	public static final String NONE_ITEMS_FOR_REPROCESS = "No Reprocessed Items to show";

	public static final String CONFIRM_REMOVE_ALL_MSG = "Please, confirm you want to remove all items from the Shopping Cart.";
	public static final String CONFIRM_REMOVE_SELECTED_MSG = "Please, confirm you want to remove all selected items from the Shopping Cart.";
	/**
	 * One placeholder for a count; with 3 it reads "remove the 3 items from the Shopping Cart."
	 */
	public static final String CONFIRM_REMOVE_ITEMS_MSG = "Please, confirm you want to remove the {0} items from the Shopping Cart.";
	public static final String CONFIRM_REMOVE_DATASET_MSG = "Please, confirm you want to remove the dataset {0} from the Shopping Cart.";
	public static final String CONFIRM_REMOVE_PRODUCT_MSG = "Please, confirm you want to remove the product {0} from the Shopping Cart.";
	public static final String CONFIRM_REMOVE_NOTIFICATION_MSG = "Please, confirm you want to remove the selected notification.";
	public static final String CONFIRM_REMOVE_ALL_NOTIFICATIONS_MSG = "Please, confirm you want to remove all your notifications.";
	public static final String CLOSE_VIEW_MSG = "Please, confirm you want to close this view.";
	public static final String CONFIRM_OVERWRITE_FILE = "The file already exists. Confirm you want to overwrite it.";
	/**
	 * The {0} count fills the number of active tasks; CONFIRM_CANCEL_TASKS below is the same
	 * sentence without "associated to this view".
	 */
	public static final String CONFIRM_CANCEL_TASKS_VIEW ="There are {0} active tasks associated to this view. Confirm you want to cancel them.";
	public static final String CONFIRM_CANCEL_TASKS ="There are {0} active tasks. Confirm you want to cancel them.";
	public static final String CONFIRM_TABULAR_FORMAT_CHANGE ="Please, confirm you want to change the tabular format.";



	public static final String CONFIRM_OVERWRITE_FILE_TITLE = "File already exists";

	// Error messages
	public static final String FLOAT_ERROR_MSG = "must be a float";
	/**
	 * The validation texts start in lower case and have no subject, so they read as the end of a
	 * sentence about a field rather than as a full message.
	 */
	public static final String INT_ERROR_MSG = "must be a integer";
	public static final String INVALID_INTERVAL_MSG = "is an invalid interval";
	public static final String INVALID_LAT_MSG = "is an invalid latitude";
	public static final String INVALID_LONG_MSG = "is an invalid longitude";
	public static final String NEGATIVE_FLOAT_ERROR_MSG = "must be a negative float";
	public static final String POSITIVE_FLOAT_ERROR_MSG = "must be a positive float";
	/**
	 * With {0} set to 50 this reads "string of length [0, 50]"; NUMBER_LENGTH_ERROR_MSG follows
	 * the same pattern for numbers.
	 */
	public static final String STRING_LENGTH_ERROR_MSG = "string of length [0, {0}]";
	public static final String LOW_LIMIT_ERROR_MSG = "invalid constraint ([{=|>|>=}] [-] NUMBER)";
	public static final String UP_LIMIT_ERROR_MSG = "invalid constraint ([{<|<=}] [-] NUMBER)";
	/**
	 * Placeholder for the lower bound; with 10 it reads "must be equals or greater than 10".
	 */
	public static final String INVALID_RANGE_ERROR_MSG = "must be equals or greater than {0}";

	/**
	 * RGB (255, 215, 215), a pale red used as a fixed background colour.
	 */
	public static final Color ERROR_COLOR = new Color(255, 215, 215);

	// Success messages
	public static final String SHOPPING_OK_MSG = "Your Product Request ID is {0}.\nOnce the requested data is ready for download,\nyou will receive an email with follow on instructions at {1}";
	/**
	 * Same text as SHOPPING_OK_MSG except for one word. {0} takes the request id and {1} the mail
	 * address. A Number passed for {0} through MessageFormat gets grouping separators, so 12345
	 * shows as "12,345".
	 */
	public static final String REPROCESSING_OK_MSG = "Your Product Request ID is {0}.\nOnce the requested data is ready for download,\nyou will receive an email with follow on intructions at {1}";

	public static final String LOGIN_MSG = "You must login in first in order to retrieve observations";

	/**
	 * Color.decode("#555555") gives RGB (85, 85, 85). Wrapping it in ColorUIResource marks it as a
	 * UIResource, which Swing treats as look-and-feel supplied and may replace when the look and
	 * feel is reinstalled.
	 */
	public static final ColorUIResource DARK_GREY_COLOR = new ColorUIResource(Color.decode("#555555"));

	// Formats
	public static final SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * The zero digits set a minimum width: 42 prints as "0042", while 12345 keeps all five digits.
	 */
	public static final NumberFormat INT_FORMAT = new DecimalFormat("0000");
	/**
	 * No integer digit is required, so 0.5 prints as ".5000". Four fraction digits are always
	 * shown, and 3.14159 prints as "3.1416" under DecimalFormat's default half-even rounding.
	 */
	public static final NumberFormat FLOAT_FORMAT = new DecimalFormat(".0000");
	/**
	 * Same pattern with two fraction digits: 3.14159 prints as "3.14" and 0.5 as ".50".
	 */
	public static final NumberFormat SHORT_FLOAT_FORMAT = new DecimalFormat(".00");

	public static final String ANGULAR_DISTANCE_BASIC_FORMAT_HTML = "Distance";

	/**
	 * Text starting with "<html>" is rendered as HTML by Swing components, so the <br> tags give a
	 * centred three-line header. {0} and {1} fill the second line.
	 */
	public static final String ANGULAR_DISTANCE_FORMAT_HTML = "<html><center>Angular Distance<br>({0}, {1})<br>( rad )</center></html>";

	/**
	 * Holds exactly the same text as ANGULAR_DISTANCE_FORMAT_HTML.
	 */
	public static final String ANGULAR_DISTANCE_FORMAT = "<html><center>Angular Distance<br>({0}, {1})<br>( rad )</center></html>";

	/**
	 * No space between the value and the unit: with 3 it reads "3hrs".
	 */
	public static final String DATA_IN_HOURS_FORMAT = "{0}hrs";

	// Used as a format in the log.
	public static final String HEADER_LOG_FORMAT = "[{0}.{1}]";

	/**
	 * Button captions; CHOOSE_COLOUR_BUTTON and CHOOSE_COLOUR_BUTTON_TOOLTIP hold the same text.
	 */
	public static final String APPLY_BUTTON = "Apply";
	public static final String CLEAR_BUTTON = "Clear";
	public static final String CANCEL_BUTTON = "Cancel";
	public static final String QUERY_BUTTON = "Query";
	public static final String CHOOSE_COLOUR_BUTTON = "Choose Color";
	public static final String REFRESH_BUTTON = "Refresh";
	public static final String CHOOSE_BUTTON = "Choose";

	public static final String CANCEL_BUTTON_TOOLTIP = "Cancel Task";
	public static final String CHOOSE_COLOUR_BUTTON_TOOLTIP = "Choose Color";
	public static final String CLEAR_BUTTON_TOOLTIP = "Clear Form";
	public static final String DOWNLOAD_BUTTON_TOOLTIP = "Retrieve Observation";
	public static final String QUERY_BUTTON_TOOLTIP = "Execute Query";

	public static final String SHOPPING_ADD_BUTTON_TOOLTIP = "Add this Observation to the Shopping Basket";
	public static final String SHOPPING_REMOVE_BUTTON_TOOLTIP = "Remove from Shopping Basket";
	public static final String SHOPPING_REMOVE_ALL_BUTTON_TOOLTIP = "Remove All Selected from Shopping Basket?";

	public static final String APPLY_COLORS_BUTTON_TOOLTIP = "Apply Colours";

	public static final String CHOOSE_BUTTON_TOOLTIP = "Choose Targets File";

	public static final String RETRIEVE_SEND_SELECTED_BUTTON_TOOLTIP = "Retrieve/Send Selected Products";
	public static final String RETRIEVE_SEND_BUTTON_TOOLTIP = "Retrieve/Send Products";

	public static final String RADIUS_TOOLTIP = "Radius: floating-point number.";

	public static final String LIST_ADD_BUTTON_TOOLTIP = "Add all list items to Search Criteria"; 
	public static final String LIST_REMOVE_BUTTON_TOOLTIP = "Remove all list items from Search Criteria"; 

	public static final String REPROCESS_ADD_BUTTON_TOOLTIP = "Reprocess this Result";
	public static final String INTEROP_ADD_BUTTON_TOOLTIP = "Send this Result to External Application";
	public static final String INTEROP_ADD_ALL_BUTTON_TOOLTIP = "Send All Results to External Application";
	public static final String REPROCESS_ALL_RESULTS_BUTTON_TOOLTIP = "Reprocess all Results";

	public static final String REFRESH_ON_DEMAND_BUTTON_TOOLTIP = "Refresh On-Demand Monitor"; 
	
	public static final String QUALITY_CONTROL_BUTTON_TOOLTIP = "Quality Control Report Summary"; 
	
	public static final String CLOSE_POPUP_WINDOW_TOOLTIP = "Close Window";
	public static final String ACCEPT_POPUP_WINDOW_TOOLTIP = "Select Element(s) and Continue";

	/******************************
	 * 	SPACECRAFT INSTRUMENTS MODES
	 ******************************/

	public static final String HIFI = "HIFI";
	/**
	 * Instrument codes in upper case. They are reused in the INSTRUMENTS array, so a change here
	 * also changes that list.
	 */
	public static final String PACS = "PACS";
	public static final String SPIRE = "SPIRE";
	public static final String NONE = "NONE";
	public static final String PUBLIC_DATA = "Public";
	public static final String PROPRIETARY_DATA = "Private";
	public static final String ANY_PROP_DATA = "Any";
	/**
	 * Listed last in INSTRUMENTS, after "All", HIFI, PACS and SPIRE, so its index there is 4.
	 */
	public static final String SPIREPACS = "SPIREPACS";

	/** 
	 * INSTRUMENTS
	 */
	public static final String[] INSTRUMENTS = { 
		"All", HIFI, PACS, SPIRE, SPIREPACS
	};


	/** 
	 * PROPRIETARY STATUS
	 */
	public static final String[] PROPRIETARY_STATUS = { 
		ANY_PROP_DATA, PUBLIC_DATA, PROPRIETARY_DATA
	};

	/** 
	 * HIFI INSTRUMENT 
	 */
	public static final String HIFI_SINGLE_POINT = "Single Point";
	/**
	 * Mode labels for each instrument, grouped under the instrument headings above.
	 */
	public static final String HIFI_MAPPING = "Mapping";
	public static final String HIFI_SPECTRAL_SCAN = "Spectral Scan";

	/** 
	 * PACS INSTRUMENT 
	 */
	public static final String PACS_PHOTOMETER = "Pacs Photometer";
	public static final String PACS_RANGE_SPECTROSCOPY = "Range Spectroscopy";
	public static final String PACS_LINE_SPECTROSCOPY = "Line Spectroscopy";

	/** 
	 * SPIRE INSTRUMENT 
	 */
	public static final String SPIRE_PHOTOMETER = "Photometer";
	public static final String SPIRE_SPECTROMETER = "Spectrometer";

	/** 
	 * SPIREPACS INSTRUMENT 
	 */
	public static final String SPIREPACS_PARALELL_MODE = "Parallel Mode";

	public static final String ICON_LIST_ADD = "list_add.png";
	public static final String ICON_LIST_ADD_XS = "list_add_xs.png";
	public static final String ICON_LIST_REMOVE = "list_remove.png";
	public static final String ICON_LIST_REMOVE_XS = "list_remove_xs.png";

	public static final String ICON_ON_DEMAND_WORKING_XS  = "OnDemand_Working_xs.png";
	public static final String ICON_ON_DEMAND_WORKING_XXS  = "OnDemand_Working_xxs.png";
	public static final String ICON_ON_DEMAND_ERROR_XS  = "OnDemand_Error_xs.png";
	public static final String ICON_ON_DEMAND_ERROR_XXS  = "OnDemand_Error_xxs.png";
	public static final String ICON_ON_DEMAND_FINISHED_XS  = "OnDemand_Finished_xs.png";
	public static final String ICON_ON_DEMAND_FINISHED_XXS  = "OnDemand_Finished_xxs.png";	
	
	public static final String ICON_QUALITY_CONTROL_REPORT ="Quality_Control_Report.png";

	public static final String ICON_REFRESH = "Refresh_icon.png";

	/** 
	 * ON DEMAND 
	 */
	public static final String ON_DEMAND_STATUS_ALL ="All";
	/**
	 * The status texts make up ON_DEMAND_DISPLAY_STATUS in the order All, Working, Error,
	 * Finished.
	 */
	public static final String ON_DEMAND_STATUS_WORKING ="Working";
	public static final String ON_DEMAND_STATUS_ERROR ="Error";
	public static final String ON_DEMAND_STATUS_FINISHED ="Finished";

	/**
	 * Index 0 is "All", the same text as DEF_COMBO_VALUE, followed by the three concrete statuses.
	 */
	public static final String[] ON_DEMAND_DISPLAY_STATUS = {
		ON_DEMAND_STATUS_ALL, ON_DEMAND_STATUS_WORKING, ON_DEMAND_STATUS_ERROR, ON_DEMAND_STATUS_FINISHED
	};

	/** 
	 * Epoch
	 */
	public static final String EPOCH_B1950 = "B1950";
	/**
	 * EPOCH_MAP is an array, not a map, and lists J2000 before B1950.
	 */
	public static final String EPOCH_J2000 = "J2000";

	public static final String[] EPOCH_MAP = {
		EPOCH_J2000, EPOCH_B1950
	};

	// Error messages
	public static final String INVALID_NUMBER_ERROR_MSG = "is an invalid number";
	/**
	 * Same "[0, {0}]" shape as STRING_LENGTH_ERROR_MSG: with 8 it reads "number of length [0, 8]".
	 */
	public static final String NUMBER_LENGTH_ERROR_MSG = "number of length [0, {0}]";
	public static final String ALL_FIELD_OR_NONE_ERROR_MSG = "must be all filled or none";
	public static final String DUPLICATED_ERROR_MSG = "are duplicated";
	public static final String NULL_VALUE_ERROR_MSG = "is null";

	/**
	 * Built from strings, then unboxed to primitives when the class is initialised: right
	 * ascension 0 to 24 hours, declination −90 to 90 degrees, longitude 0 to 360 degrees. Whether
	 * the ends count as inside is left to the code that checks against them.
	 */
	public static final double MAX_RA_HOURS = new Double("24");
	public static final double MIN_RA_HOURS = new Double("0");
	public static final double MAX_DEC_DEGREES = new Double("90");
	public static final double MIN_DEC_DEGREES = new Double("-90");
	public static final double MAX_LONGITUD_DEGREES = new Double("360");
	public static final double MIN_LONGITUD_DEGREES = new Double("0");

	/** 
	 * Geometry 
	 */
	public static final String SHAPES_COMBO[] = { "Circle", "Box", "Polygnon" };
	/**
	 * Order of the options in the target-name combo; a selection read by index relies on this
	 * order.
	 */
	public static final String TARGET_NAME_COMBO[] = { "Resolve Name", "Equatorial", "Galatic", "Ecliptic" };

	/** 
	 * Browser and platform identifiers
	 */
	public static String NETSCAPE = "Netscape Communicator";
	/**
	 * Identifier texts held in non-final fields, like REGISTER_URL and QCR_SUMMARY_TEMPLATE below.
	 */
	public static String EXPLORER = "ActiveX Scripting Host";
	public static String MRJ = "JMAppletViewer";
	public static String ACME = "Acme.MainFrame";
	public static String MACINTOSH = "Mac OS";
	public static String SUN_PLUGIN = "sun.plugin";
	public static String WINDOWS95 = "Windows 95";
	/**
	 * Same text as MENU_LOGIN_URL, but held in a separate, non-final field, so the two can drift
	 * apart if either is reassigned.
	 */
	public static String REGISTER_URL = "http://herschel.esac.esa.int/registration.shtml";

	public static String QCR_SUMMARY_TEMPLATE ="QCRSummaryTemplate.html";
	
	/**
	 * Producer / Consumer for Postcards
	 */
	public static final Integer  PRODUCER_CONSUMER_PAGE_SIZE = 20000;

	/**
	 * Declared as Object although it holds a String. Joining it with + calls toString, which gives
	 * the prefix text, so appending an id yields a key such as the prefix followed by that id.
	 * CACHE_PRODUCT_POSTCARDS_RETRIEVAL below works the same way.
	 */
	public static final Object CACHE_OBSERVATION_POSTCARDS_RETRIEVAL = "postCardsObservation_";

	public static final Object CACHE_PRODUCT_POSTCARDS_RETRIEVAL = "postCardsProduct_";


	/**
	 * Six states in a fixed order. ordinal() and values() follow the declaration order, so
	 * inserting or reordering constants shifts every later ordinal.
	 */
	public enum ResultsViewStatus {

		DIRECT_DOWNLOAD, ADD_ITEM_TO_SHOPPING_LIST, ADD_ALL_ITEMS_TO_SHOPPING_LIST, QUALITY_CONTROL_REPORT_VIEW, RESULT_DETAILS_VIEW,SEND_ITEM_TO_EXTERNAL_APP
	}

	public  static final String CANCEL_ACTIVE_TASKS ="Cancel active task(s)";

	public static final String CLOSE_BUTTON ="Close";

	public static final String EXIT_SHOPPING_BASKET_BUTTON_TOOLTIP = "Exit without shopping";
	
	/** Shopping Summary**/
	public static final String SHOPPING_SUMMARY_MSG = "[{0} {1}]";
		
	/** New View Shopping Overview*/
	
	public static final String SHOPPING_BASKET_OVERVIEW_VIEW ="Shopping Basket Overview";

	/** Tabular format **/
	public enum TabularFormat {
		/**
		 * Two formats; as with ResultsViewStatus, ordinal() follows declaration order.
		 */
		JTABLE, TABLE
	}

	/**
	 * Regex separators for grouped values ("||") and ranges ("..")
	 */
	public static final String SEPARATOR_GROUP_VALUES = "\\|\\|";
	/**
	 * In the Java source each "\\" becomes one backslash, so the regexes are \|\| and \.\. and
	 * match the literal "||" and "..". For example, "A||B".split(SEPARATOR_GROUP_VALUES) gives
	 * ["A", "B"], and "10..20".split(SEPARATOR_RANGE_VALUES) gives ["10", "20"]. Unescaped, "|"
	 * would be alternation of empty patterns and "." would match any character.
	 */
	public static final String SEPARATOR_RANGE_VALUES = "\\.\\.";

	/**
	 * Text of the menu entry for the application's About item.
	 */
	public static final String MENU_ABOUT= "About HUI";
}
