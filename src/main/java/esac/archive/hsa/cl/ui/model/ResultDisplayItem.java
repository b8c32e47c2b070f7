/*
 * Holds the entity that a result view displays, plus two collections that are created on first
 * use: sort attributes keyed by label, and hidden conditions. getItem wraps the entity as the
 * selection. getOrderByItem turns a chosen label and direction into an OrderBy. getCondition
 * merges every hidden condition into one Condition through QueryBeanFactory. Both collections stay
 * null until their first add, so the reading methods return null rather than an empty value before
 * then.
 */
package esac.archive.hsa.cl.ui.model;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.modules.common.querybean.AttributeItem;
import esac.archive.absi.modules.common.querybean.Condition;
import esac.archive.absi.modules.common.querybean.EntityItem;
import esac.archive.absi.modules.common.querybean.OrderBy;
import esac.archive.absi.modules.common.querybean.SelectionItem;
import esac.archive.hsa.cl.ui.helper.QueryBeanFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultDisplayItem {
	/**
	 * Maps a display label to the Attribute used to sort by it; null until addOrderBy or
	 * setOrderBy supplies a map.
	 */
	private Map orderBy;
	private IEntity entity;
	
	
	
	private List  hiddenConditions;
	
	
	
	/**
	 * @param entity
	 */
	public ResultDisplayItem(IEntity entity) {
		setEntity(entity);
	}

	
	
	public SelectionItem getItem() {
		        // Builds a new EntityItem on each call, so two calls never return the same
		        // instance.
		        return  getEntity() == null ? null : new EntityItem(getEntity());
	}
	
	
	/**
	 * @return the orderBy
	 */
	public Map getOrderBy() {
		return orderBy;
	}
	/**
	 * @param orderBy the orderBy to set
	 */
	public void setOrderBy(Map orderBy) {
		this.orderBy = orderBy;
	}
	
	
	public void addOrderBy(String label, Attribute atr) {
		if (orderBy == null) {
			orderBy = new HashMap();
		}
		orderBy.put(label, atr);
	}
	
	public List getOrderByLabels() {
		if (orderBy == null) {
			return null;
		}
		// The keys are copied into a fixed-size list and sorted in natural order, so keys "Name"
		// and "Date" come back as ["Date", "Name"]; callers can reorder this list but not add to
		// it.
		List labels = Arrays.asList(orderBy.keySet().toArray());
		
		Collections.sort(labels);
		
		return labels;
	}
	
	
	public OrderBy getOrderByItem(String label, String type) {
			if  (getOrderBy() == null ) {
				return  null;
			}
		    Attribute sortAttr = (Attribute)getOrderBy().get(label);
		    // Only the exact, case-sensitive text "Ascending" sorts ascending; "ascending", null
		    // or any other value gives descending.
		    Boolean ascending = new Boolean("Ascending".equals(type));
		    return QueryBeanFactory.createOrderByItem(new AttributeItem(sortAttr), ascending);
	    
	}
	
	
	/**
	 * Adds a hidden condition that is combined into the query condition.
	 * 
	 * @param cond
	 */
	public void addCondition(Condition cond) {
		if  (hiddenConditions == null) {
			hiddenConditions = new ArrayList();
		}
		
		hiddenConditions.add(cond);
	}
	
	
	public Condition getCondition() {
		if ( (hiddenConditions == null) || hiddenConditions.isEmpty()) {
			return null;
		}
		
		// Reached only with at least one condition; every hidden condition added so far goes to
		// the factory in the order it was added.
		return QueryBeanFactory.convertConditionListToCondition(hiddenConditions,true);
	}
	
	
	/**
	 * @return the entity
	 */
	public IEntity getEntity() {
		return entity;
	}
	/**
	 * @param entity the entity to set
	 */
	public void setEntity(IEntity entity) {
		this.entity = entity;
	}
}
