/*
 * Holds the HIFI observing-mode selection of a search form and turns it into a query condition.
 * setObsModeSearchKeyList stores the chosen modes and notifies listeners. createFilterMap ties the
 * form key to the observing-mode search field with an equality test. getCondition uses the stored
 * list and the standardData flag to pick an instrument-name condition, chains one equality
 * condition per selected mode other than "All", and joins the two parts through QueryBeanFactory.
 * A null list, which is the state after construction or reset, makes getCondition return null.
 */
package esac.archive.hsa.cl.ui.model.search;

import esac.archive.absi.interfaces.cl.uiskeleton.model.AbstractSearchModel;
import esac.archive.absi.interfaces.cl.uiskeleton.model.FormField;
import esac.archive.absi.modules.common.querybean.ComparisonType;
import esac.archive.absi.modules.common.querybean.Condition;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;
import esac.archive.hsa.cl.ui.helper.QueryBeanFactory;
import esac.archive.hsa.common.entitymodel.EHSAModel;

import java.util.HashMap;

/**
 * Search model for HIFI.
 */
public class HifiSearchModel extends AbstractSearchModel implements InstrumentHandler {

	private static final long serialVersionUID = -5170382165820711554L;
	
	private static final EHSAModel EHSAMODEL = EHSAModel.getInstance();
		
    public static final String HIFI_OBS_MODE_SEARCH_KEY = "hifiobsmodesearchkey";

    /**
     * Holds the selected modes. Its name equals HIFI_OBS_MODE_SEARCH_KEY, and null means nothing
     * has been selected.
     */
    public String[] hifiobsmodesearchkey;
    
    /**
     * Read only when the mode list is empty; there, true makes the instrument test use the literal
     * "NONE".
     */
    private boolean standardData = false;    
    
    public static final String[] HIFI_OBS_MODE = new String[]{
        "Single Point", 
        "Mapping", 
        "Spectral Scan"};

    public static String ERROR_PREFIX = "HIFI";

    public static final String FILE_NAME_PROP = "File Name";



    /**
     * Basic and empty constructor that initializes the form with the required starting values
     */
    public HifiSearchModel() {
        reset();
    }

	/* (non-Javadoc)
	 * @see esac.archive.absi.interfaces.cl.uiskeleton.model.AbstractSearchModel#reset()
	 */
    public void reset() {
        hifiobsmodesearchkey = null;        
    }
    
    public String[] getObsModeSearchKeyList() {
    	return hifiobsmodesearchkey;
    }

    public void setObsModeSearchKeyList(String[] obsmodesearchkey) {
        // The old array is read before the field is overwritten so the change event can carry both
        // values.
        String[] old = getObsModeSearchKeyList();
        hifiobsmodesearchkey = obsmodesearchkey;
        this.firePropertyChange(HIFI_OBS_MODE_SEARCH_KEY, old, obsmodesearchkey);
    }

	/* (non-Javadoc)
	 * @see esac.archive.absi.interfaces.cl.uiskeleton.model.AbstractSearchModel#createFilterMap()
	 */
    public void createFilterMap() {
        HashMap map = new HashMap();
        // Each form value under this key is compared for equality against the same observing-mode
        // search field that getCondition uses.
        map.put(HIFI_OBS_MODE_SEARCH_KEY,
                new FormField(EHSAMODEL.OBSERVING_MODE.SEARCH_KEY, ComparisonType.EQ));
        setFilterMap(map);
    }

    public static String formatPropertyName(String property) {
        // For example, "File Name" gives "HIFI.File Name". ERROR_PREFIX is not final, so
        // reassigning it changes every later result.
        return ERROR_PREFIX + "." + property;
    }

	/* (non-Javadoc)
	 * @see esac.archive.hsa.cl.ui.model.search.InstrumentHandler#getCondition()
	 */
    public Condition getCondition(){
    	Condition condition = null;
    	Condition conditionInstrument = null;
    	Condition conditionInstrumentGeneral = null;

    	if (getObsModeSearchKeyList() != null){

    		String[] searchValue = getObsModeSearchKeyList();      
    		
    		// A non-empty list and an empty list with standardData false both test the instrument
    		// name against "HIFI". A failed creation is printed and leaves the instrument
    		// condition null.
    		if(searchValue.length != 0){
    			try {
    				conditionInstrumentGeneral = QueryBeanFactory.createEqCondition(EHSAMODEL.INSTRUMENT.INSTRUMENT_NAME, "HIFI");
    			} catch (InvalidLiteralItemException e) {
    				e.printStackTrace();
    			}
    		}
    		else if(searchValue.length == 0 && standardData==false){
    			try {
    				conditionInstrumentGeneral = QueryBeanFactory.createEqCondition(EHSAMODEL.INSTRUMENT.INSTRUMENT_NAME, "HIFI");
    			} catch (InvalidLiteralItemException e1) {
    				e1.printStackTrace();
    			}
    		}
    		else if(searchValue.length == 0 && standardData==true){
    			try {
    				conditionInstrumentGeneral = QueryBeanFactory.createEqCondition(EHSAMODEL.INSTRUMENT.INSTRUMENT_NAME, "NONE");
    			} catch (InvalidLiteralItemException e1) {
    				e1.printStackTrace();
    			}
    		}

    		// Example: {"All", "Mapping"} skips "All" and chains the "Mapping" condition onto the
    		// still null conditionInstrument; an empty array skips the loop entirely.
    		for (int i = 0; i < searchValue.length ; i++){

    			if (!searchValue[i].toString().equals("All")){

        			try {
        				condition = QueryBeanFactory.createEqCondition(EHSAMODEL.OBSERVING_MODE.SEARCH_KEY, searchValue[i].toString());
        			} catch (InvalidLiteralItemException e) {
        				e.printStackTrace();
        			}

        			// Mode conditions are chained with the flag false. The call after the loop joins them to
        			// the instrument condition with the flag true.
        			conditionInstrument = QueryBeanFactory.convertConditionListToCondition(conditionInstrument, condition, false);

    			}
    		}
    		// Runs for every non-null list, so an empty list still passes the instrument condition
    		// and a null mode chain to this join.
    		conditionInstrument = QueryBeanFactory.convertConditionListToCondition(conditionInstrumentGeneral, conditionInstrument, true);
    	}    
    	return conditionInstrument;
    }
    
    public void setStandardData(boolean standardData){    	
    	this.standardData = standardData;    	
    }    
}
