/*
 * Holds the parallel-mode selection of a search form and turns it into a query condition covering
 * both the SPIRE and PACS instruments. setObsModeSearchKeyList stores the selection with a change
 * event, and createFilterMap binds the form key to an equality test on the observation's
 * observing-mode name. getCondition looks only at whether the stored list is null or empty and at
 * standardData. It builds a pair of instrument-name tests joined with flag false, may add a fixed
 * "Parallel Mode" test, and joins the parts through QueryBeanFactory. A null list makes it return
 * null.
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
 * Search model for SPIRE/PACS parallel mode.
 * 
 */
public class SpirePacsSearchModel extends AbstractSearchModel implements InstrumentHandler {
    
		
	private static final EHSAModel EHSAMODEL = EHSAModel.getInstance();
    
    public static final String SPIREPACS_OBS_MODE_SEARCH_KEY = "spirepacsobsmodesearchkeylist";
    
    /**
     * Null until set, since reset does nothing; getCondition reads only its nullness and length.
     */
    private String[] spirepacsobsmodesearchkeylist;
    
    /**
     * With an empty list, true replaces the SPIRE and PACS pair with a single test against "NONE".
     */
    private boolean standardData = false;

    public static final String[] SPIREPACS_OBS_MODE = new String[]{
        "Parallel Mode"};

    public static String ERROR_PREFIX = "SPIRE";

    public static final String FILE_NAME_PROP = "File Name";


    /**
     * Basic and empty constructor that initializes the form with the required starting values
     */
    public SpirePacsSearchModel() {
        reset();
    }

    /* (non-Javadoc)
     * @see esac.archive.absi.interfaces.cl.uiskeleton.model.AbstractSearchModel#reset()
     */
    public void reset() {
    }    
    
    public String[] getObsModeSearchKeyList() {
    	return spirepacsobsmodesearchkeylist;
    }
    

    public void setObsModeSearchKeyList(String[] obsmodesearchkeyList) {
        // Read before the assignment so the event carries both the previous and the new array.
        String[] old = getObsModeSearchKeyList();
        spirepacsobsmodesearchkeylist = obsmodesearchkeyList;
        this.firePropertyChange(SPIREPACS_OBS_MODE_SEARCH_KEY, old, obsmodesearchkeyList);
    }       
    

    /* (non-Javadoc)
     * @see esac.archive.absi.interfaces.cl.uiskeleton.model.AbstractSearchModel#createFilterMap()
     */
    public void createFilterMap() {
        HashMap map = new HashMap();
        map.put(SPIREPACS_OBS_MODE_SEARCH_KEY,
                new FormField(EHSAMODEL.OBSERVATION.OBSERVING_MODE_NAME, ComparisonType.EQ));
        setFilterMap(map);
    }

    public static String formatPropertyName(String property) {
        // "File Name" becomes "SPIRE.File Name", the same prefix SpireSearchModel uses.
        return ERROR_PREFIX + "." + property;
    }
    
  	/* (non-Javadoc)
  	 * @see esac.archive.hsa.cl.ui.model.search.InstrumentHandler#getCondition()
  	 */
      public Condition getCondition(){
      	Condition condition = null;
      	Condition conditionInstrument = null;
      	Condition conditionInstrumentSpire = null;
      	Condition conditionInstrumentPacs = null;
      	Condition conditionInstrumentGeneral = null;

      	if (getObsModeSearchKeyList() != null){

      		String[] searchValue = getObsModeSearchKeyList();      
      		
      		// Entries are never inspected: any non-empty array, for example {"All"}, gets the
      		// SPIRE/PACS pair plus the single "Parallel Mode" test.
      		if(searchValue.length != 0){    	  
      			try {
      				// If the SPIRE test throws, the PACS test and the pair are skipped and
      				// conditionInstrumentGeneral stays null.
      				conditionInstrumentSpire = QueryBeanFactory.createEqCondition(EHSAMODEL.INSTRUMENT.INSTRUMENT_NAME, "SPIRE");
      				conditionInstrumentPacs = QueryBeanFactory.createEqCondition(EHSAMODEL.INSTRUMENT.INSTRUMENT_NAME, "PACS");
      				conditionInstrumentGeneral = QueryBeanFactory.convertConditionListToCondition(conditionInstrumentSpire, conditionInstrumentPacs, false);

      			} catch (InvalidLiteralItemException e) {
      				e.printStackTrace();
      			}      			
      			try {
      				condition = QueryBeanFactory.createEqCondition(EHSAMODEL.OBSERVING_MODE.SEARCH_KEY, "Parallel Mode");
      			} catch (InvalidLiteralItemException e) {
      				e.printStackTrace();
      			}           	       			      			
      		}
      		else if(searchValue.length == 0 && standardData==false){            	
      			// An empty list without standardData keeps the instrument pair but leaves
      			// condition null.
      			try {
      				conditionInstrumentSpire = QueryBeanFactory.createEqCondition(EHSAMODEL.INSTRUMENT.INSTRUMENT_NAME, "SPIRE");
      				conditionInstrumentPacs = QueryBeanFactory.createEqCondition(EHSAMODEL.INSTRUMENT.INSTRUMENT_NAME, "PACS");
      				conditionInstrumentGeneral = QueryBeanFactory.convertConditionListToCondition(conditionInstrumentSpire, conditionInstrumentPacs, false);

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
      		
          	// conditionInstrument is still null here, so this call passes null and the mode test,
          	// or null, with flag false before the final join.
          	conditionInstrument = QueryBeanFactory.convertConditionListToCondition(conditionInstrument, condition, false);
      		// The instrument part is the left operand of the final join with flag true.
      		conditionInstrument = QueryBeanFactory.convertConditionListToCondition(conditionInstrumentGeneral, conditionInstrument, true);
      	}
      	return conditionInstrument;
      }


	/**
	 * @param standardData the standardData to set
	 */
	public void setStandardData(boolean standardData) {
		// Affects only the empty-list branches of the next getCondition call.
		this.standardData = standardData;
	}
}
