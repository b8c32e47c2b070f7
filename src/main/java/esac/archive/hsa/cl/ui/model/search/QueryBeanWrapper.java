package esac.archive.hsa.cl.ui.model.search;

import esac.archive.absi.modules.common.querybean.QueryBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a {@link QueryBean} together with a list of targets.
 */
public class QueryBeanWrapper implements Serializable {
    
	private static final long serialVersionUID = 5527040366461492928L;
	
	/** 
	 * {@link QueryBean}.
	 */
    private QueryBean queryBean;
    
    /** 
     * List of line names.
     */
    private List targets;
	

    /**
     * Constructor.
     * @param queryBean Stablishes the query bean.
     * @param targets List of line names.
     */
    public QueryBeanWrapper(QueryBean queryBean, List targets) {
    	setQueryBean(queryBean);
    	setTargets(targets);
	}


    /**
     * Retrieves the query bean.
     * @return The {@link QueryBean}.
     */
    public QueryBean getQueryBean() {
		return queryBean;
	}


    /**
     * Sets the query bean.
     * @param queryBean {@link QueryBean}.
     */
    public void setQueryBean(QueryBean queryBean) {
		this.queryBean = queryBean;
	}


    /**
     * Retrieves the list of line names.
     * @return The targets.
     */
    public List getTargets() {
		return targets;
	}

    /**
     * @return
     * 		String representing targets, empty if there are none.
     */
	public String getTargetListSerialized() {
		// Null and empty lists both give an empty string.
		if(targets == null){
			return "";
		}
		StringBuffer lines = new StringBuffer();
		
		// Elements are appended with no separator. For example, ["a", "b"] gives "ab".
		for(int i=0; i<targets.size(); i++){
			lines.append(targets.get(i));
		}
		return lines.toString();
	}
	
    /**
     * Sets the list of names. 
     * @param targets List of line names.
     */
	public void setTargets(List targets) {
		// The given list is stored by reference, not copied.
		this.targets = targets;
	}


    /**
     * Whether the list of line names is neither null nor empty.
     * @return true or false
     */
	public boolean isTargetList() {
		return targets != null && !targets.isEmpty();
	}
	
	
	/**
	 * Creates a wrapper with the same query bean and the targets from fromLine to toLine, both inclusive.
	 */
	public synchronized QueryBeanWrapper cloneSubSet(int fromLine, int toLine) {
		// targets must be non-null, and both bounds must lie within 0..size-1, or get throws. If
		// toLine < fromLine the subset is empty. (2, 4) copies three targets.
		List targetsSubSet = new ArrayList();
		for (int i = fromLine; i <= toLine; i++){
			 targetsSubSet.add(getTargets().get(i));
		}
		// The new wrapper shares this wrapper's QueryBean instance.
		return new QueryBeanWrapper(getQueryBean(), targetsSubSet);
	}
}
