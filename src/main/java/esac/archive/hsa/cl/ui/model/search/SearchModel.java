/*
 * Holds the observation search form as bean properties, and turns that form into query beans for
 * the archive. Each setter fires a property-change event under its public name constant. The
 * constructor builds four per-instrument sub-models, a geometry model, a results-display map and a
 * listener on the results display. createQueryBeanListAssociated builds its conditions in this
 * order: filter-map fields, an uploaded observation-ID file, a LIKE or geometric target condition,
 * and an access function for the user. It then splits the bean by target list or by instrument.
 * The listener writes into the filter map, so createFilterMap (or setFilterMap) must run before
 * the results display first changes.
 */
package esac.archive.hsa.cl.ui.model.search;

import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveException;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveRuntimeException;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.Utils;
import esac.archive.absi.interfaces.cl.uiskeleton.model.AbstractSearchModel;
import esac.archive.absi.interfaces.cl.uiskeleton.model.FormField;
import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.interfaces.ifcs.model.querytarget.QueryTargetCoordinatesItem;
import esac.archive.absi.interfaces.ifcs.model.querytarget.QueryTargetItem;
import esac.archive.absi.interfaces.ifcs.model.querytarget.QueryTargetNameItem;
import esac.archive.absi.modules.common.querybean.AttributeItem;
import esac.archive.absi.modules.common.querybean.ComparisonType;
import esac.archive.absi.modules.common.querybean.Condition;
import esac.archive.absi.modules.common.querybean.EntityItem;
import esac.archive.absi.modules.common.querybean.FunctionItem;
import esac.archive.absi.modules.common.querybean.LiteralItem;
import esac.archive.absi.modules.common.querybean.OrderBy;
import esac.archive.absi.modules.common.querybean.PaginationQB;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.ScalarItem;
import esac.archive.absi.modules.common.querybean.SelectionItem;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;
import esac.archive.absi.modules.common.querybean.geometry.Angle;
import esac.archive.absi.modules.common.querybean.geometry.Circle;
import esac.archive.absi.modules.common.querybean.geometry.Coordinates2D;
import esac.archive.absi.modules.common.querybean.geometry.GeometricalCondition;
import esac.archive.absi.modules.common.querybean.geometry.GeometricalOperator;
import esac.archive.hsa.cl.ui.helper.ActionHandler;
import esac.archive.hsa.cl.ui.helper.Constants;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.cl.ui.helper.QueryBeanFactory;
import esac.archive.hsa.cl.ui.model.ResultDisplayItem;
import esac.archive.hsa.cl.ui.model.geometry.CircleModel;
import esac.archive.hsa.cl.ui.model.geometry.CoordinateHandler;
import esac.archive.hsa.cl.ui.model.geometry.CoordinatesModel;
import esac.archive.hsa.cl.ui.model.geometry.GeometryModel;
import esac.archive.hsa.common.entitymodel.EHSAModel;
import esac.archive.hsa.common.entitymodel.EObservation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Search-form model whose string constants serve both as property-change names and, for many of
 * them, as keys of the filter map read by createAssociatedCondition.
 */
public class SearchModel extends AbstractSearchModel {

	private static final long serialVersionUID = 8321267511445192790L;
	/**
	 * Shared singleton entity model; its OBSERVATION and INSTRUMENT attributes are the columns
	 * every filter and selection item points at.
	 */
	private static final EHSAModel EHSAMODEL = EHSAModel.getInstance();

	public static final String RESULTS_DISPLAY = "resultsDisplay";
	public static final String RESULTS_DISPLAY_MAP = "resultsDisplayMap";
	public static final String RESULTS_SORT_DISPLAY = "resultsSortDisplay";
	public static final String RESULTS_SORT_LIST_DISPLAY = "resultsSortListDisplay";
	public static final String RESULTS_ASCENDING_DISPLAY = "resultsAscendingDisplay";
    public static final String RESULT_DISPLAY_OBSERVATIONS = "Observations";
    public static final String INSTRUMENT = "instrument";

    public static final String PRODUCT_TYPE_IMAGE = "Image";
    public static final String PRODUCT_TYPE_SPECTRUM = "Spectrum";
    public static final String PRODUCT_TYPE_LIGHT_CURVE = "Lightcurve";
    public static final String PRODUCT_TYPE_RESPONSE_MATRIX = "Response  matrix";

    /**
     * Options offered in the product-type combo: "All" plus three of the four product-type
     * constants; the response-matrix constant is not among them.
     */
    public static final String[] PRODUCT_TYPE_COMBO = {"All",PRODUCT_TYPE_IMAGE,
                                                       PRODUCT_TYPE_SPECTRUM,
                                                       PRODUCT_TYPE_LIGHT_CURVE};

    public static final String GEOMETRY_PANEL_MODEL = "geometryPanelModel";

    public static final String[] RESULTS_COMBO = { RESULT_DISPLAY_OBSERVATIONS };

	public static final String[] PROPRIETARY_STATUS = { "Any", "Public",
			"Private" };
	public static final String[] CLOCK_RESET_COMBO = HsaUtils
			.createNumbersArray(1, 10, true);

    /**
     * Property names below double as filter-map keys where createFilterMap uses them, so renaming
     * one changes both the event name and the form-to-query binding.
     */
    public static final String INSTRUMENT_MODEL_MAP = "instrumentModelMap";
	public static final String OBSERVATION_ID = "observationId";
	public static final String OBSERVATION_FILE = "observationFile";
	public static final String START_TIME = "startTime";
	public static final String STOP_TIME = "stopTime";
	public static final String DURATION_TIME = "durationTime";
	public static final String OBS_TYPE = "obsType";
	public static final String OBSERVER = "observer";
	public static final String OD_NUMBER = "odNumber";
	public static final String PROPOSAL_ID = "proposalId";
	public static final String INSTRUMENTS = "instruments";
	public static final String AOR = "proposalAor";
	/**
	 * Event name fired by setobsmodesearchkey; the four list keys that follow belong to the
	 * per-instrument list setters.
	 */
	public static final String OBS_MODE_SEARCH_KEY = "obsmodesearchkeyList";
	public static final String PACS_OBS_MODE_SEARCH_KEY_LIST = "pacsobsmodesearchkeyList";
	public static final String SPIRE_OBS_MODE_SEARCH_KEY_LIST = "spireobsmodesearchkeyList";
	public static final String SPIREPACS_OBS_MODE_SEARCH_KEY_LIST = "spirepacsobsmodesearchkeyList";
	public static final String HIFI_OBS_MODE_SEARCH_KEY_LIST = "hifiobsmodesearchkeyList";
    public static final String PRODUCT_TYPE = "productType";

	/**
	 * PROPRIETARY and PUBLICO both bind to PROP_END, as a lower and an upper bound, in
	 * createFilterMap.
	 */
	public static final String PROPRIETARY = "proprietary";
	public static final String PUBLICO = "publico";
    
    
	public static final String ANY = "any";

	private String observationId;
	private String observationFile;
	private Date startTime;
	private Date stopTime;
	private String durationTime;
	private String instrument;
	private String obsType;
	private String observer;
	private String odNumber;
	private String obsmodesearchkey;
	private String proposalId;
	private String proposalAor;
	/**
	 * Lower bound on proprietary end: matched as PROP_END >= this date through the PROPRIETARY
	 * filter field.
	 */
	private Date proprietary;
	/**
	 * Upper bound on proprietary end: matched as PROP_END <= this date through the PUBLICO filter
	 * field.
	 */
	private Date publico;

    /**
     * Per-instrument observing-mode selections; this class only stores them and fires events, and
     * no method here reads them back.
     */
    private String[] hifiObsmodesearchkeyList;
	private String[] pacsObsmodesearchkeyList;
	private String[] spireObsmodesearchkeyList;
	private String[] spirepacsObsmodesearchkeyList;

    private String productType;

	/**
	 * Instrument name ("HIFI", "PACS", "SPIRE", "SPIREPACS") to that instrument's sub-model,
	 * looked up by getInstrumentModelAssociated.
	 */
	private Map instrumentModelMap;
	private List instruments;
    // Results
	private String resultsDisplay;
	/**
	 * Display label to ResultDisplayItem; createResultDisplayMap fills it with the single
	 * "Observations" entry.
	 */
	private Map resultsDisplayMap;
	private String resultsSortDisplay;
	/**
	 * Sort labels of the currently selected display item, replaced whenever the results display
	 * changes.
	 */
	private List resultsSortListDisplay;
	private String resultsAscendingDisplay;
	/**
	 * Filled by checkIfObsModeSelectedWithAllOption; createConditionAssociatedToInstrumentList
	 * replaces it with a new map on each call.
	 */
	private Map conditionList = new HashMap();
	private GeometryModel geometryPanelModel;

	/**
	 * Static and reassigned by init in every constructor call, so all instances share the list set
	 * by the most recent construction.
	 */
	public static List<ScalarItem> SCALAR_ITEMS_TO_SHOW;
    
	/**
	 * Non-final static prefix used by formatPropertyName; changing it affects every instance.
	 */
	public static String ERROR_PREFIX = "Search";
    public static final String REFERENCE_PROP = "Reference";

	/**
	 * Order matters: the geometry model must be set before geometryPanelModel.reset(). Listeners
	 * are added only after the display map exists, so building the map does not trigger them. No
	 * RESULTS_DISPLAY change happens here, so the filter-map listener does not run during
	 * construction.
	 */
	public SearchModel() {

		createInstrumentModelMap();
        setGeometryPanelModel(new GeometryModel());
		createResultDisplayMap();
        geometryPanelModel.reset();
        initListeners();
        init();
    }

	/**
	 * Fills the shared column list: fourteen observation attributes followed by a string literal
	 * "DISTANCE" column. If the literal cannot be built, the trace is printed and the list keeps
	 * its earlier value, which is null on the first construction.
	 */
	private void init() {
		try {
		    // Arrays.asList gives a fixed-size list, so callers cannot add or remove columns from
		    // it.
		    SCALAR_ITEMS_TO_SHOW = Arrays.asList(new ScalarItem[] { 
		    		new AttributeItem(EHSAMODEL.OBSERVATION.OBSERVATION_ID),
					new AttributeItem(EHSAMODEL.OBSERVATION.TARGET_NAME),
					new AttributeItem(EHSAMODEL.OBSERVATION.RA),
					new AttributeItem(EHSAMODEL.OBSERVATION.DEC),
					new AttributeItem(EHSAMODEL.OBSERVATION.INSTRUMENT_NAME),
					new AttributeItem(EHSAMODEL.OBSERVATION.OBSERVING_MODE_NAME), 
					new AttributeItem(EHSAMODEL.OBSERVATION.OD_NUMBER), 
					new AttributeItem(EHSAMODEL.OBSERVATION.PROPOSAL_ID),
					new AttributeItem(EHSAMODEL.OBSERVATION.PROP_END),
					new AttributeItem(EHSAMODEL.OBSERVATION.AOR),
					new AttributeItem(EHSAMODEL.OBSERVATION.SPG_ID),
					new AttributeItem(EHSAMODEL.OBSERVATION.OBSSTATE),
					new AttributeItem(EHSAMODEL.OBSERVATION.START_TIME),
					new AttributeItem(EHSAMODEL.OBSERVATION.DURATION),
					new LiteralItem("DISTANCE", LiteralType.STRING) });
	
		}
		catch (InvalidLiteralItemException e) {
			e.printStackTrace();
		}
	}

	public String getObservationId() {
		return observationId;
	}

	/**
	 * Every setter in this class reads the old value through its getter, assigns, then fires under
	 * its constant. A listener therefore sees the old and new values, and the field already holds
	 * the new one.
	 */
	public void setObservationId(String newInput) {
		String oldText = getObservationId();
		this.observationId = newInput;
		firePropertyChange(OBSERVATION_ID, oldText, newInput);
	}

	public String getProposalId() {
		return proposalId;
	}

	public void setProposalId(String newInput) {
		String oldText = getProposalId();
		this.proposalId = newInput;
		firePropertyChange(PROPOSAL_ID, oldText, newInput);
	}

	public String getProposalAor() {
		return proposalAor;
	}

	public void setProposalAor(String newInput) {
		String oldText = getProposalAor();
		this.proposalAor = newInput;
		firePropertyChange(AOR, oldText, newInput);
	}

	public String getOdNumber() {
		return odNumber;
	}

	public void setOdNumber(String newInput) {
		String oldText = getOdNumber();
		this.odNumber = newInput;
		firePropertyChange(OD_NUMBER, oldText, newInput);
	}

	public String getObserver() {
		return observer;
	}

	public void setObserver(String newInput) {
		String oldText = getObserver();
		this.observer = newInput;
		firePropertyChange(OBSERVER, oldText, newInput);
	}

	/**
	 * Getter and setter use lower-case "obsmodesearchkey" in their names and fire under
	 * OBS_MODE_SEARCH_KEY.
	 */
	public String getobsmodesearchkey() {
		return obsmodesearchkey;
	}

	public void setobsmodesearchkey(String newInput) {
		String oldText = getobsmodesearchkey();
		this.obsmodesearchkey = newInput;
		firePropertyChange(SearchModel.OBS_MODE_SEARCH_KEY, oldText, newInput);
	}

	public String getObservationFile() {
		return observationFile;
	}

	public void setObservationFile(String newInput) {
		String oldText = getObservationFile();
		this.observationFile = newInput;
		firePropertyChange(OBSERVATION_FILE, oldText, newInput);
	}

    /**
     * A null or empty file name gives an empty list and no file is opened. Otherwise every
     * non-blank line is trimmed and collected as an observation ID, and all IDs go into a single
     * condition. A file with only blank lines still yields one condition built from an empty list.
     * A file that cannot be read stops the search.
     */
    public List<Condition> getObservationsList() throws InvalidLiteralItemException{

        List<Condition> conditions = new ArrayList<Condition>();
        if (Utils.isEmpty(getObservationFile())){
            return conditions;
        }         
		String currentLine = null;

        try {
            BufferedReader filein = new BufferedReader(
                    new FileReader(getObservationFile()));
            List<String> observationList = new ArrayList<String>();
            while ((currentLine = filein.readLine()) != null) {

                // Lines that Utils.isEmpty treats as empty add no ID; only the trimmed remaining
                // lines are kept.
                if (Utils.isEmpty(currentLine)) continue;

                observationList.add(currentLine.trim());

                // Logs the untrimmed line as read, while the list receives the trimmed form.
                HsaUtils.getLogger().debug(
                        "Observation" + currentLine
                                + "  added  to  Search  Criteria");
            }
            filein.close();
            // All IDs go into one condition, so the file acts as a single list filter rather than
            // one condition per line.
            conditions.add(QueryBeanFactory.createObservationListCondition(observationList));

        } catch (IOException e) {
            HsaUtils.getLogger().error(
                    "Error  processing  the  Observations  file:  "
                            + currentLine);
            HsaUtils.getLogger().debug(
                    HsaUtils.getPathMethod("getObservationsList",
                            GeometryModel.class), e);
            // The IOException is rethrown unchecked with the "invalid.literal.type" key;
            // createQueryBeanListAssociated catches it and wraps it again as a UIArchiveException.
            throw new UIArchiveRuntimeException(e, "invalid.literal.type");
        }
        return conditions;
    }

	public String[] getPacsObsModeSearchKeyList() {
		return pacsObsmodesearchkeyList;
	}

	public void setPacsObsModeSearchKeyList(String[] obsmodesearchkeyList) {
		String[] old = getPacsObsModeSearchKeyList();
		this.pacsObsmodesearchkeyList = obsmodesearchkeyList;
		firePropertyChange(PACS_OBS_MODE_SEARCH_KEY_LIST, old,
				obsmodesearchkeyList);
	}

	public String[] getSpireObsModeSearchKeyList() {
		return spireObsmodesearchkeyList;
	}

	public void setHifiObsModeSearchKeyList(String[] obsmodesearchkeyList) {
		String[] old = getHifiObsModeSearchKeyList();
		this.hifiObsmodesearchkeyList = obsmodesearchkeyList;
		firePropertyChange(HIFI_OBS_MODE_SEARCH_KEY_LIST, old,
				obsmodesearchkeyList);
	}

	public String[] getHifiObsModeSearchKeyList() {
		return hifiObsmodesearchkeyList;
	}

	public void setSpireObsModeSearchKeyList(String[] obsmodesearchkeyList) {
		String[] old = getSpireObsModeSearchKeyList();
		this.spireObsmodesearchkeyList = obsmodesearchkeyList;
		firePropertyChange(SPIRE_OBS_MODE_SEARCH_KEY_LIST, old,
				obsmodesearchkeyList);
	}

	public String[] getSpirePacsObsModeSearchKeyList() {
		return spirepacsObsmodesearchkeyList;
	}

	public void setSpirePacsObsModeSearchKeyList(String[] obsmodesearchkeyList) {
		String[] old = getSpirePacsObsModeSearchKeyList();
		this.spirepacsObsmodesearchkeyList = obsmodesearchkeyList;
		firePropertyChange(SPIREPACS_OBS_MODE_SEARCH_KEY_LIST, old,
				obsmodesearchkeyList);
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		Date oldText = getStartTime();
		this.startTime = startTime;
		firePropertyChange(START_TIME, oldText, startTime);
	}

	public Date getStopTime() {
		return stopTime;
	}

	public void setStopTime(Date newInput) {
		Date oldText = getStopTime();
		this.stopTime = newInput;
		firePropertyChange(STOP_TIME, oldText, newInput);
	}

	public String getDurationTime() {
		return durationTime;
	}

	public void setDurationTime(String newInput) {
		String oldText = getDurationTime();
		this.durationTime = newInput;
		firePropertyChange(DURATION_TIME, oldText, newInput);
	}

	public String getInstrument() {
		return instrument;
	}

	public void setInstrument(String newInput) {
		String oldText = getInstrument();
		this.instrument = newInput;
		firePropertyChange(INSTRUMENT, oldText, newInput);
	}

	public String getObsType() {
		return obsType;
	}

	public void setObsType(String newInput) {
		String oldText = getObsType();
		this.obsType = newInput;
		firePropertyChange(OBS_TYPE, oldText, newInput);
	}

	public String getResultsAscendingDisplay() {
		return resultsAscendingDisplay;
	}

	public void setResultsAscendingDisplay(String resultsAscendingDisplay) {
		String oldText = getResultsAscendingDisplay();
		this.resultsAscendingDisplay = resultsAscendingDisplay;
		firePropertyChange(RESULTS_ASCENDING_DISPLAY, oldText,
				resultsAscendingDisplay);
	}

	public String getResultsDisplay() {
		return resultsDisplay;
	}

	public void setResultsDisplay(String resultsDisplay) {
		String oldText = getResultsDisplay();
		this.resultsDisplay = resultsDisplay;
		firePropertyChange(RESULTS_DISPLAY, oldText, resultsDisplay);
	}

	public String getResultsSortDisplay() {
		return resultsSortDisplay;
	}

	public void setResultsSortDisplay(String resultsSortDisplay) {
		String old = getResultsSortDisplay();
		this.resultsSortDisplay = resultsSortDisplay;
		firePropertyChange(RESULTS_SORT_DISPLAY, old, resultsSortDisplay);
	}

	public List getResultsSortListDisplay() {
		return resultsSortListDisplay;
	}

	public void setResultsSortListDisplay(List resultsSortListDisplay) {
		List old = getResultsSortListDisplay();
		this.resultsSortListDisplay = resultsSortListDisplay;
		firePropertyChange(RESULTS_SORT_LIST_DISPLAY, old,
				resultsSortListDisplay);
	}

	/**
	 * Resolves the entity of the selected display label; a label with no entry in the map leaves
	 * item null, and the call then throws NullPointerException.
	 */
	public IEntity getCoreEntity() {
		ResultDisplayItem item = (ResultDisplayItem) getResultsDisplayMap()
				.get(getResultsDisplay());
		return item.getEntity();
	}

	public Map getResultsDisplayMap() {
		return resultsDisplayMap;
	}

	public void setResultsDisplayMap(Map resultsDisplayMap) {
		Map old = getResultsDisplayMap();
		this.resultsDisplayMap = resultsDisplayMap;
		firePropertyChange(RESULTS_DISPLAY_MAP, old, resultsDisplayMap);
	}

	public List getInstruments() {
		return instruments;
	}

	public void setInstruments(List instruments) {
		List old = getInstruments();
		this.instruments = instruments;
		firePropertyChange(INSTRUMENTS, old, instruments);
	}

	public Map getInstrumentModelMap() {
		return instrumentModelMap;
	}

	public void setInstrumentModelMap(Map instrumentModelMap) {
		Map old = getInstrumentModelMap();
		this.instrumentModelMap = instrumentModelMap;

		firePropertyChange(INSTRUMENT_MODEL_MAP, old, instrumentModelMap);

	}

	/**
	 * Returns null for a null or empty name, when no map is set, or for a name with no entry;
	 * callers cast the result to the concrete sub-model type.
	 */
	public AbstractSearchModel getInstrumentModelAssociated(String instrument) {

		return (!Utils.isEmpty(instrument) && getInstrumentModelMap() != null) ? (AbstractSearchModel) getInstrumentModelMap()
				.get(instrument)
				: null;
	}

	/**
	 * Registers "Observations" with one sort option labelled "Start Time" on START_TIME.
	 * setResultsDisplayMap fires RESULTS_DISPLAY_MAP, not RESULTS_DISPLAY, so the sort listener
	 * does not run here.
	 */
	private void createResultDisplayMap() {
		HashMap resultDisplayMap = new HashMap();
		ResultDisplayItem observation = new ResultDisplayItem(
				EHSAMODEL.OBSERVATION);
		observation.addOrderBy("Start Time", EHSAMODEL.OBSERVATION.START_TIME);
		resultDisplayMap.put(RESULT_DISPLAY_OBSERVATIONS, observation);
		setResultsDisplayMap(resultDisplayMap);

	}

    /**
     * Binds each form property to an observation column. Start time compares with GE on START_TIME
     * and stop time with LE on END_TIME, so a match lies inside the chosen window. The proprietary
     * and publico entries make a PROP_END range. createAssociatedCondition reads this map, so it
     * must be built before a query.
     */
    public void createFilterMap(){
        HashMap map = new HashMap();
        map.put(OBSERVATION_ID, new FormField(
                EHSAMODEL.OBSERVATION.OBSERVATION_ID));
        // The "startTime" and "stopTime" literals equal the START_TIME and STOP_TIME constants,
        // and updateEntityAssociatedForDate overwrites these same keys.
        map.put("startTime", new FormField(
                EHSAMODEL.OBSERVATION.START_TIME, ComparisonType.GE));
        map.put("stopTime", new FormField(
                EHSAMODEL.OBSERVATION.END_TIME, ComparisonType.LE));
        map.put(DURATION_TIME, new FormField(
                EHSAMODEL.OBSERVATION.DURATION));
        map.put(INSTRUMENT, new FormField(EHSAMODEL.INSTRUMENT.INSTRUMENT_NAME));
        map.put(OBSERVER, new FormField(EHSAMODEL.OBSERVATION.OBSERVER));
        map.put(PROPOSAL_ID, new FormField(
                EHSAMODEL.OBSERVATION.PROPOSAL_ID));
        map.put(OD_NUMBER, new FormField(EHSAMODEL.OBSERVATION.OD_NUMBER));
        map.put(AOR, new FormField(EHSAMODEL.OBSERVATION.AOR));
        map.put(PROPRIETARY, new FormField(EHSAMODEL.OBSERVATION.PROP_END, ComparisonType.GE));
        map.put(PUBLICO, new FormField(EHSAMODEL.OBSERVATION.PROP_END, ComparisonType.LE));
        setFilterMap(map);
    }

	/**
	 * Each RESULTS_DISPLAY event refreshes the sort labels and then rewrites the date filters, in
	 * that order.
	 */
	private void initListeners() {

		// listener to update the search info filters
		this.addPropertyChangeListener(RESULTS_DISPLAY,
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						updateResultSortListDisplay();
						updateEntityAssociatedForDate();
                        }
                    });
      }

	/**
	 * Does nothing when no display is chosen or the label is unknown. Otherwise the first order-by
	 * label becomes the default sort; for the Observations entry that is "Start Time". An item
	 * with no order-by labels would make get(0) throw.
	 */
	private void updateResultSortListDisplay() {
		if (getResultsDisplay() == null)
			return;
		ResultDisplayItem selectedItem = (ResultDisplayItem) getResultsDisplayMap()
				.get(getResultsDisplay());
		if (selectedItem != null) {
			setResultsSortListDisplay(selectedItem.getOrderByLabels());
			setResultsSortDisplay(selectedItem.getOrderByLabels().get(0)
					.toString());
		}
	}

	private void updateEntityAssociatedForDate() {
		// The cast needs the filter map to be a non-null HashMap; createFilterMap supplies one,
		// and any other Map type or a null map fails here.
		HashMap searchinfFiltersMap = (HashMap) getFilterMap();

		// Puts back the same start/stop fields that createFilterMap defines, so the date bindings
		// hold whichever display is selected.
		searchinfFiltersMap.put("startTime", new FormField(
				EHSAMODEL.OBSERVATION.START_TIME, ComparisonType.GE));
		searchinfFiltersMap.put("stopTime", new FormField(
				EHSAMODEL.OBSERVATION.END_TIME, ComparisonType.LE));

	}

    /**
     * Sets the display first so the listener fills the sort list and default sort before the
     * ascending flag is set. Proprietary, publico, product type and the per-instrument mode lists
     * are left as they are.
     */
    public void reset(){
            setResultsDisplay(RESULT_DISPLAY_OBSERVATIONS);
            setResultsAscendingDisplay("Ascending");
            setObservationId("");
            setObserver("");
            setProposalId("");
            setDurationTime("");
            setOdNumber("");
            setObservationFile("");
            setProposalAor("");
            // "All" is the instrument property only; the instrument selection used for queries
            // comes from the view's INSTRUMENTS value.
            setInstrument("All");
            setobsmodesearchkey("");
            setStartTime(null);
            setStopTime(null);
        geometryPanelModel.reset();
    }

    public String getNameResultTab(){
        return getResultsDisplay();
    }

	/**
	 * Qualifies a property for error messages, e.g. "observationId" becomes
	 * "Search.observationId".
	 */
	public static String formatPropertyName(String property) {
		return ERROR_PREFIX + "." + property;
	}

	/**
	 * Method that creates the queryBean and its associated List.
	 * 
	 * @param pageSize
	 * @param user
	 * @return
	 * @throws InvalidLiteralItemException
	 */

	public Map createQueryBeanListAssociated(Integer pageSize, String user)
            throws InvalidLiteralItemException, UIArchiveException {
		// One bean is filled here and later split into a map of beans by the QueryBeanFactory
		// split methods.
		QueryBean queryBean = new QueryBean();
        GeometricalCondition geometricalCondition = null;
        
		// Getting the core entity
		ResultDisplayItem item = (ResultDisplayItem) this
				.getResultsDisplayMap().get(this.getResultsDisplay());

        // The coordinates panel model is assumed to be a CircleModel; a null resolver becomes ""
        // so the "P" comparisons below cannot throw.
        String resolverType = (((CircleModel) this.getGeometryPanelModel().getCoordinatesPanelModel()).getResolver());
        if (resolverType == null) resolverType = "";

        // With resolver "P" no geometric condition is built, geometricalCondition stays null, and
        // the target name is matched by LIKE instead.
        if (!resolverType.equals("P")){
            // Geometry
            geometricalCondition = createGeometricalCondition();
        }

        ScalarItem[] operands = new ScalarItem[1];
        try {
            // The user name is the single argument of the access function added to the selection;
            // this conversion runs outside the try, so its failure surfaces as
            // IllegalArgumentException rather than UIArchiveException.
            operands[0] = new LiteralItem(user, LiteralType.STRING);
        } catch (InvalidLiteralItemException e) {
            throw new IllegalArgumentException(
                    "Data  and  data  type  passed  do  not  match", e);
        }
        FunctionItem function = new FunctionItem(EHSAModel.getInstance().OBSERVATION.getFunction(EObservation.getInstance().HAS_ACCESS.getFunctionName()),operands);

        // Getting the coordinates model associated to perform a cross match
        CoordinatesModel coordinatesModel = ((CircleModel) this
                .getGeometryPanelModel().getCoordinatesPanelModel())
                .getCenterCoordinates();
        CircleModel circleModel = ((CircleModel) this.getGeometryPanelModel()
                .getCoordinatesPanelModel());
        // Target name and user are stored on the coordinates model before getHandler is called
        // below.
        String targetName = circleModel.getCenterName();
        coordinatesModel.setTarget(targetName);
        coordinatesModel.setUserName(user);
        // Getting the selection Items of the coreEntity to get the function if
        // doing a cross match
        SelectionItem[] selectionItems = null;
        Condition givenByProposerCondition = null;
        try {
            CoordinateHandler handler = null;
            // Only the coordinates path asks for a handler; the "P" path leaves it null and falls
            // into the plain selection branch.
            if (!resolverType.equals("P")) {
                handler = coordinatesModel.getHandler();
            } else{

              //Get the Attribute & Literal to parse the input target id
              try {
                Attribute givenByProposerAttribute = EHSAModel.getInstance().OBSERVATION.TARGET_NAME;
                AttributeItem givenByProposerAttributeItem = new AttributeItem(
                    givenByProposerAttribute);
                // Turns the typed name into a LIKE pattern; see parseTargetName for a worked
                // example.
                String targetNameParsed = parseTargetName(targetName);
                //Create the condition
                givenByProposerCondition = QueryBeanFactory
                    .createLikeCondition(
                        givenByProposerAttributeItem, targetNameParsed);
              } catch (InvalidLiteralItemException e) {
                // A failure here is only printed: no proposer condition is added and the query
                // goes ahead without any target restriction.
                e.printStackTrace();
              }
            }
            // Without a handler the selection is the display item plus the access function. With
            // one, the handler supplies the whole selection for the cross match.
            if (handler == null) {
                selectionItems = new SelectionItem[] { item.getItem(),function };
                queryBean.setOrderByList(new OrderBy[] { item.getOrderByItem(
                        getResultsSortDisplay(), getResultsAscendingDisplay()) });
            } else {
               selectionItems=handler.getFunction(item);
            }

            queryBean.setSelectionItems(selectionItems);

            // setting the conditions

            List<Condition> conditions = new ArrayList<Condition>();

            // The filter-map condition always comes first; the file, proposer and geometric
            // conditions follow in that order.
            conditions.add(createAssociatedCondition());

            //Add Condition for Observations file uploaded by user
            List obsFileConditions = this.getObservationsList();
            for (int i = 0; i < obsFileConditions.size(); i++)
                conditions.add((Condition) obsFileConditions.get(i));

            //Add Condition for given by PROPOSER instead of COORDINATES.
            if (givenByProposerCondition != null){
              conditions.add(givenByProposerCondition);
            }

            //Geometric condition added
            conditions.add(geometricalCondition);

            queryBean.setSearchFilter(QueryBeanFactory
                    .convertConditionListToCondition(conditions, true));
                        
            queryBean.setPaginationQB(new PaginationQB(
                    Constants.DEFAULT_PAGE_NUMBER, pageSize));

            // Set again after the branch above, so the chosen sort applies in both the handler and
            // the plain case.
            queryBean.setOrderByList(new OrderBy[] { item.getOrderByItem(
                    getResultsSortDisplay(), getResultsAscendingDisplay()) });

            // So in this case, it is necessary to do the query by targets
            if (this.getGeometryPanelModel().getTargetsFile() != null) {
                //Setting the instrument condition to queryBean's filter condition
                for (Iterator it = this.createConditionAssociatedToInstrumentList()
                        .keySet().iterator(); it.hasNext();) {
                    String instrument = (String) it.next();

                    Condition updatedWhereClause = QueryBeanFactory
                            .convertConditionListToCondition(queryBean
                                    .getSearchFilter(), (Condition)
                                    createConditionAssociatedToInstrumentList().get(instrument), false);
                    queryBean.setSearchFilter(updatedWhereClause);
                }

                // Returns early; the per-instrument split at the end is not used in the targets
                // case.
                return QueryBeanFactory
                        .splitQueryBeanIntoTargetsQueryBeanList(queryBean,
                                this.createConditionAssociatedToTargetsList(this
                                        .getGeometryPanelModel()
                                        .getTargetsList()));
            }
        } catch (Exception e) {
            // Any failure in building the bean, including the unchecked file error, is reported
            // under the "invalid.literal.type" key.
            throw new UIArchiveException(e, "invalid.literal.type");
        }
		// Non-targets case: one bean per entry of the instrument condition map.
		return QueryBeanFactory.splitQueryBeanIntoInstrumentQueryBeanList(
				queryBean, this.createConditionAssociatedToInstrumentList());
	}

  /**
   * Given a target, it set the wild cards for the search
   *
   * @param target
   * @return
   */
  public String parseTargetName(String target) {
    //Consider any character used as wildcard(*,?) by the user and
    //translates to wildcard defined in the jdbc driver, i.e %
    String name_text = HsaUtils.setWildCards(target);

    //Consider joining blank spaces in the verbal name by using LIKE
    name_text = HsaUtils.replaceAll(name_text, " ", "%");

    /* Determine begin of numeric part of the given object identifier.
    This will add a wildcard between the verbal part of the name and the number */
    int i = 0;
    // Finds the first digit. If the first two steps give "NGC%1068", i stops at 4 and the result
    // is "NGC%%1068". A name starting with a digit (i = 0) or with no digit (i = length) is
    // returned unchanged.
    while (i < name_text.length() &&
        !Character.isDigit(name_text.charAt(i))) {
      i++;
    }
    if (i > 0 && i < name_text.length())
      name_text = name_text.substring(0, i) + "%" +
          name_text.substring(i, name_text.length());

    return name_text;

  }

  /**
	 * 
	 * @param targetsList
	 * @return
	 * @throws InvalidLiteralItemException 
	 */
    public Map createConditionAssociatedToTargetsList(List targetsList) throws InvalidLiteralItemException {
        // Builds one geometric condition per target, keyed by a label that the targets split uses
        // to name each bean.
        Map conditionMap = new HashMap();
        List targetNameList = new ArrayList();

        try {
            // We need to resolve the target names from service
            for (Iterator it = targetsList.iterator(); it.hasNext();) {
                // A failure on any item stops the loop; the error is logged and the entries built
                // so far are returned.
                QueryTargetItem item = (QueryTargetItem) it.next();
                Coordinates2D coordinatesTarget = this.getCoordinatesTarget(item);

                if (item instanceof QueryTargetCoordinatesItem) {
                    // Coordinate label is latitude, space, longitude, then " - ", the radius value
                    // and the unit name with no space, e.g. "10.5 20.0 - 2.0deg". Equal labels
                    // overwrite earlier entries.
                    conditionMap.put(coordinatesTarget.getLatitude()+" "+coordinatesTarget.getLongitude()+" - "+item.getRadii().getValue()+""+item.getRadii().getUnit().getName(), this.createGeometricalCondition(coordinatesTarget, item.getRadii()));
                }else{
                   // Name label, e.g. "M31 - 3.0deg". Two lines with the same name and radius
                   // collapse into one entry.
                   String targetName = ((QueryTargetNameItem) item).getTargetName()+" - "+item.getRadii().getValue()+""+item.getRadii().getUnit().getName();
                   conditionMap.put(targetName, this.createGeometricalCondition(coordinatesTarget, item.getRadii()));
               }
            }
        } catch (Exception e) {
            HsaUtils.getLogger().error("[getCoordinatesTarget] Error resolving the target name: ", e);
            e.printStackTrace();
        }

        return conditionMap;
    }

    /**
     * Coordinate items are used as given; name items go through the name resolver, and a resolver
     * error is logged and returns null.
     */
    private Coordinates2D getCoordinatesTarget(QueryTargetItem item) {
        //If the QueryTargetItem is a QueryTargetCoordinatesItem, then return its coordinates
        if (item instanceof QueryTargetCoordinatesItem){
            return ((QueryTargetCoordinatesItem) item).getTargetCoordinates();
        }

        // As it is not a list of coordinates rather a list of IDs -> the IDs must be resolved
        try{
        return ActionHandler.doResolveTargetName(((QueryTargetNameItem)item).getTargetName(), "SN");
        }catch(Exception e){
           HsaUtils.getLogger().error("[getCoordinatesTarget] Error resolving the target name: ", e);
           return null;
        }
    }

    /**
     * Matches observations whose footprint overlaps a circle of the given radius around the
     * coordinates.
     */
    private Condition createGeometricalCondition(Coordinates2D coordinates, Angle radii) {
        GeometricalCondition geometricalCondition = new GeometricalCondition();

        Circle searchingCircle = new Circle(coordinates, radii);
        geometricalCondition.setLeftOperand(searchingCircle);
        geometricalCondition.setOperator(GeometricalOperator.OVERLAPS);
        geometricalCondition.setRightOperand(new EntityItem(EHSAModel.getInstance().OBSERVATION));
                        
        return geometricalCondition;
    }

    /**
     * Starts a new map each call. A failure of the sub-model combination is passed on, so the search
     * stops instead of running for every instrument.
     */
    public Map createConditionAssociatedToInstrumentList() throws InvalidLiteralItemException {
        // A fresh map each call, so keys from an earlier selection do not carry over.
        conditionList = new HashMap();

        try {
            // The selection is read from the view's INSTRUMENTS value, not from the instruments
            // field of this model.
            List selectedInstruments = (List) this.getPmView().getValue(
                    INSTRUMENTS);

            this.checkIfObsModeSelectedWithAllOption(selectedInstruments);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        // Returns null only when nothing was stored.
        return (conditionList.isEmpty()) ? null : conditionList;
    }

	/**
	 * Combines the conditions of the selected instruments' search models (all four of HIFI, PACS,
	 * SPIRE and SPIREPACS for "All" or no selection) and stores the result in the condition list.
	 * 
	 * @throws InvalidLiteralItemException
	 * @throws NullPointerException
	 */
	public void checkIfObsModeSelectedWithAllOption(List selectedInstruments)
			throws InvalidLiteralItemException, NullPointerException {
		// Starts at null and folds in each instrument's condition in the order HIFI, PACS, SPIRE,
		// SPIREPACS; a null second argument is passed for unselected instruments.
		Condition condition = null;
		// A null selection counts as "All", which also protects the contains calls below from a
		// null list.
		boolean all = selectedInstruments == null || selectedInstruments.contains("All");
		// HIFI
		HifiSearchModel hifiSearchModel = (HifiSearchModel) this
				.getInstrumentModelAssociated("HIFI");
		// A selected instrument whose sub-model is missing from the map makes getCondition throw
		// NullPointerException, as declared.
		condition = QueryBeanFactory.convertConditionListToCondition(condition,
				all || selectedInstruments.contains("HIFI") ? hifiSearchModel.getCondition() : null, false);
		// PACS
		PacsSearchModel pacsSearchModel = (PacsSearchModel) this
				.getInstrumentModelAssociated("PACS");
		condition = QueryBeanFactory.convertConditionListToCondition(condition,
				all || selectedInstruments.contains("PACS") ? pacsSearchModel.getCondition() : null, false);

		// SPIRE
		SpireSearchModel spireSearchModel = (SpireSearchModel) this
				.getInstrumentModelAssociated("SPIRE");
		condition = QueryBeanFactory.convertConditionListToCondition(condition,
				all || selectedInstruments.contains("SPIRE") ? spireSearchModel.getCondition() : null, false);

		// SPIRE-PACS
		SpirePacsSearchModel spirePacsSearchModel = (SpirePacsSearchModel) this
				.getInstrumentModelAssociated("SPIREPACS");
		condition = QueryBeanFactory.convertConditionListToCondition(condition,
				all || selectedInstruments.contains("SPIREPACS") ? spirePacsSearchModel.getCondition() : null, false);

		// The combined condition is stored under the current instrument field value, e.g. "All"
		// after reset, so the map holds one entry per call.
		this.conditionList.put(instrument, condition);
	}

    /**
     * In the constructor the old value is null, so the first call always reports a change.
     */
    public void setGeometryPanelModel(GeometryModel geometryPanelModel) {
        GeometryModel old = getGeometryPanelModel();
        this.geometryPanelModel = geometryPanelModel;
        firePropertyChange(GEOMETRY_PANEL_MODEL, old, geometryPanelModel);
    }

	public GeometryModel getGeometryPanelModel() {
		return geometryPanelModel;
	}

	public Date getProprietary() {
		return proprietary;
	}

	public void setProprietary(Date proprietary) {
		Date oldText = getProprietary();
		this.proprietary = proprietary;
		firePropertyChange(PROPRIETARY, oldText, proprietary);
	}

	public Date getPublico() {
		return publico;
	}

	public void setPublico(Date publico) {
		Date oldText = getPublico();
		this.publico = publico;
		firePropertyChange(PUBLICO, oldText, publico);
	}

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        String oldText = getProductType();
        this.productType = productType;
        firePropertyChange(PRODUCT_TYPE, oldText, productType);
    }

	@SuppressWarnings("unused")
	private String getDateTime() {
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss");
		Date date = new Date();
		return dateFormat.format(date);

	}

	// Private

	private void createInstrumentModelMap() {
		// Keys must match the names looked up in checkIfObsModeSelectedWithAllOption, and each
		// value must be of the type cast there.
		Map map = new HashMap();
		map.put("HIFI", new HifiSearchModel());
		map.put("PACS", new PacsSearchModel());
		map.put("SPIRE", new SpireSearchModel());
		map.put("SPIREPACS", new SpirePacsSearchModel());
		setInstrumentModelMap(map);
	}

    /**
     * Returns null when the geometry model yields no condition. Otherwise the right operand is set
     * to the observation entity so the shape is tested against observations.
     */
    private GeometricalCondition createGeometricalCondition() throws UIArchiveException {
        GeometricalCondition geometricalCondition = getGeometryPanelModel().createGeometricalCondition();
        if (geometricalCondition == null) return null;
        geometricalCondition.setRightOperand(new EntityItem(EHSAMODEL.OBSERVATION));
        return geometricalCondition;
    }

	/**
	 * Reads current form values from the view and maps them through the filter map, so
	 * createFilterMap must have run first.
	 */
	public Condition createAssociatedCondition() throws InvalidLiteralItemException {
		return QueryBeanFactory.createConditionAssociatedToFilterMap(
				this.getPmView(), this.getFilterMap());
	}
}
