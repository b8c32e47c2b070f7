/*
 * Builds QueryBean objects and search Conditions over the observation model from form input,
 * observation ids and instrument or target filters. A form filter goes through
 * createConditionAssociatedToFilterMap, which reads each field's value from the presentation view.
 * It then goes through createAssociatedFieldFormCondition, which turns one value into LIKE,
 * equality, range or comparison sub-conditions merged by the inherited
 * convertConditionListToCondition. The split methods clone one query per map key and merge that
 * key's condition into the clone's filter. The only shared state is the EHSAModel singleton held
 * in a constant.
 */
package esac.archive.hsa.cl.ui.helper;

import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveException;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.AbstractQueryBeanFactory;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.Utils;
import esac.archive.absi.interfaces.cl.uiskeleton.model.FormField;
import esac.archive.absi.interfaces.cl.uiskeleton.model.PresentationModelView;
import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.querybean.AttributeItem;
import esac.archive.absi.modules.common.querybean.ComparisonType;
import esac.archive.absi.modules.common.querybean.Condition;
import esac.archive.absi.modules.common.querybean.EntityItem;
import esac.archive.absi.modules.common.querybean.FunctionItem;
import esac.archive.absi.modules.common.querybean.Inclusion;
import esac.archive.absi.modules.common.querybean.Like;
import esac.archive.absi.modules.common.querybean.LiteralItem;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.ScalarItem;
import esac.archive.absi.modules.common.querybean.SelectionItem;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;
import esac.archive.hsa.cl.ui.model.ResultViewSignature;
import esac.archive.hsa.common.entitymodel.EHSAModel;
import esac.archive.hsa.common.entitymodel.EObservation;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryBeanFactory extends AbstractQueryBeanFactory {

	private static final EHSAModel EHSAMODEL = EHSAModel.getInstance();
	/**
	 * MessageFormat pattern that wraps a value in LIKE wildcards, so "M31" becomes "%M31%".
	 */
	private static final String PATTERN_LIKE = "%{0}%";
	
	
	/**
	 * Wraps the query unchanged under the key "All", the same shape the instrument split returns
	 * when there is nothing to split on.
	 */
	public static Map createQueryBeanList(QueryBean originalQueryBean) {
		Map queryBeanList = new HashMap();
		queryBeanList.put("All", originalQueryBean);
		return queryBeanList;
		
	}
	/**
	 * Builds the access-check query for the observation named by the view signature's associated
	 * item; any failure, including a null signature or item, becomes UIArchiveException with key
	 * "unknown.subquery".
	 */
	public static QueryBean createSubQuery(ResultViewSignature viewSignature, Integer pageSize, UserTO user,
			  QueryBean oldQueryBean) throws InvalidLiteralItemException, UIArchiveException {
	 	try {
	 		return createQueryBeanToGetObservation(viewSignature.getAssociatedItem().toString(), user, oldQueryBean);
	 	}catch (Exception e){
	 		throw new UIArchiveException("unknown.subquery");
	 	}
	}
	
	/**
	 * Selects only the observation's HAS_ACCESS function, called with the user name as its single
	 * string literal, filtered by equality on OBSERVATION_ID; a literal mismatch is rethrown as
	 * IllegalArgumentException.
	 */
	private static QueryBean createQueryBeanToGetObservation(String obsId, UserTO user, QueryBean oldQueryBean) throws InvalidLiteralItemException{
		ScalarItem[] operands = new ScalarItem[1];
		try{
		operands[0]= new LiteralItem(user.getUserName(), LiteralType.STRING);
		}catch (InvalidLiteralItemException e) {
			throw new IllegalArgumentException(
					"Data and data type passed do not match", e);
		}
		// The old query's selection items are only written to the debug log; the new query does
		// not depend on them.
		List oldSelectionItem = oldQueryBean.getSelectionItems();
		for (Iterator it = oldSelectionItem.iterator(); it.hasNext();) {
			HsaUtils.getLogger().debug("it.next() " +it.next());

		}
		QueryBean queryBean = new QueryBean();
		FunctionItem function = new FunctionItem(EHSAModel.getInstance().OBSERVATION.getFunction(EObservation.getInstance().HAS_ACCESS.getFunctionName()), operands);
		SelectionItem[] selectionItems = new SelectionItem[]{
				function
				};
		queryBean.setSelectionItems(selectionItems);
		queryBean.setSearchFilter(createObservationCondition(obsId));
		return queryBean;
	}
	public static Condition createObservationCondition(String obs) throws InvalidLiteralItemException {
		return createEqCondition(EHSAMODEL.OBSERVATION.OBSERVATION_ID, obs);
	}
	
	/**
	 * One string literal per id, in list order, inside an Inclusion (IN) on OBSERVATION_ID.
	 */
	public static Condition createObservationListCondition(List<String> obsIds) throws InvalidLiteralItemException {
		LiteralItem[] items = new LiteralItem[obsIds.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = new LiteralItem(obsIds.get(i), LiteralType.STRING);
		}
		return createInCondition(new AttributeItem(EHSAMODEL.OBSERVATION.OBSERVATION_ID), items);
	}
	
	public static Condition createInCondition(ScalarItem item, LiteralItem[] values) {
		return new Inclusion(item, values);
	}
	
	public static QueryBean createQueryBeanToGetObservationDetails(ObservationTO observation) throws InvalidLiteralItemException {
		QueryBean query = new QueryBean();
		query.setSelectionItems(new SelectionItem[]{new EntityItem(EHSAMODEL.OBSERVATION)});
		// Filters on OBSERVATION_OID, turned to text for the literal; a null oid throws
		// NullPointerException here.
		query.setSearchFilter(createEqCondition(EHSAMODEL.OBSERVATION.OBSERVATION_OID, observation.getObservationOid().toString()));
		return query;
	}
	
	public static Condition createInstrumentConstraint(String instrument) throws InvalidLiteralItemException   {
		return createEqCondition(EHSAMODEL.INSTRUMENT.INSTRUMENT_NAME, instrument);
	}
	
	public static void iterateMap( final Map mp ) {
	     Iterator it = mp.entrySet().iterator();

	    while (it.hasNext()) {
	        final Map.Entry pairs = (Map.Entry)it.next();
	        HsaUtils.getLogger().debug("KEY = " + pairs.getKey() + " VALUE = " + pairs.getValue());
	    }

	     return;
	}
	
	
	/**
	 * One clone of the original per instrument key, its filter replaced by the merge of its own
	 * filter and that key's condition. Any exception, such as a non-String key or non-Condition
	 * value, is printed and the map built so far is returned, so callers can get a partial result.
	 */
	public static Map splitQueryBeanIntoInstrumentQueryBeanList(QueryBean originalQueryBean, Map instrumentConditionList) {
		Map queryBeanList = new HashMap();
		try {
			if ((instrumentConditionList == null) || (instrumentConditionList.isEmpty())){
				queryBeanList.put("All", originalQueryBean);
				return queryBeanList;
			}else{
				QueryBeanFactory.iterateMap(instrumentConditionList);
				for (Iterator it = instrumentConditionList.keySet().iterator(); it.hasNext(); ) {
					String instrument  = (String)it.next();	
					QueryBean instQueryBean = (QueryBean)originalQueryBean.clone();
					Condition updatedWhereClause = convertConditionListToCondition(instQueryBean.getSearchFilter(),(Condition)instrumentConditionList.get(instrument),true);
					instQueryBean.setSearchFilter(updatedWhereClause);
					queryBeanList.put(instrument, instQueryBean);
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return queryBeanList;
	}
	
	/**
	 * Same per-key cloning and merging as the instrument split, but with no "All" fallback: an
	 * empty map gives an empty result, and a null map ends in the caught exception, also giving an
	 * empty result.
	 */
	public static Map splitQueryBeanIntoTargetsQueryBeanList(QueryBean originalQueryBean, Map targetsConditionList) {
		Map queryBeanList = new HashMap();
		try {
			QueryBeanFactory.iterateMap(targetsConditionList);
			for (Iterator it = targetsConditionList.keySet().iterator(); it.hasNext(); ) {
				String target  = (String)it.next();	
				QueryBean targetQueryBean = (QueryBean)originalQueryBean.clone();
				Condition updatedWhereClause = convertConditionListToCondition(targetQueryBean.getSearchFilter(),(Condition)targetsConditionList.get(target),true);
				targetQueryBean.setSearchFilter(updatedWhereClause);
				queryBeanList.put(target, targetQueryBean);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return queryBeanList;
	}
	


	/**
	 * For each entry (field name to FormField) the value is read from the view and converted; only
	 * non-null conditions are kept and merged with flag true. A null or empty map returns null.
	 */
	public static Condition createConditionAssociatedToFilterMap(PresentationModelView pmView, Map filterMap) throws InvalidLiteralItemException	{
		if ((filterMap != null) && (!filterMap.isEmpty())){
			
			List operands = new ArrayList();
		
			// filterMap --> <field_name,FormField>
			for (Iterator it = filterMap.entrySet().iterator(); it.hasNext();) {
	            final Map.Entry entry = (Map.Entry) it.next();
	            final String attributeName = (String) entry.getKey();
	            Object attributeValue = pmView.getValue(attributeName);
	            
	            Condition associatedCondition = createAssociatedFieldFormCondition(attributeValue, (FormField)entry.getValue());
	            if (associatedCondition!= null) operands.add(associatedCondition);   
	            
	        }
			return convertConditionListToCondition(operands, true);
		}	
		return null;
	}
	
	public static Condition createAssociatedFieldFormCondition(Object value, FormField formField) throws InvalidLiteralItemException {
		// Null, "All" or blank input, or a field with no associated item, yields no condition.
		if ((value == null) || ("All".equals(value)) || (Utils.isEmpty(value.toString()))) return null;
		
		if (formField.hasAssociatedItem()) {
			List subconditions = new ArrayList();
			Attribute attribute = formField.getAssociatedItem();
			
			// Non-text values give one comparison with the field's implicit operator, EQ by
			// default, without parsing.
			if (!(value instanceof String)){
				ComparisonType operator =  (formField.getImplicitOperator() == null ? ComparisonType.EQ : formField.getImplicitOperator());
				Condition subCondition = createComparisonCondition(attribute, operator, createLiteralItem(formField.getFieldType(),value));
			    subconditions.add(subCondition);
				return convertConditionListToCondition(subconditions, false);
			}
			
			String fieldValue = (String)value;
		
			// Only STRING fields match plain values with LIKE; other types use equality.
			Boolean doLike = new Boolean(LiteralType.STRING.equals(formField.getFieldType()));
			
			// Alternatives are separated by "||", e.g. "M31 || M33" gives two sub-conditions
			// merged with flag false; blank alternatives are skipped.
			String[] unitFilterValues = fieldValue.split("\\|\\|");
			for(int i = 0; i<unitFilterValues.length;i++){
				if (!Utils.isEmpty(unitFilterValues[i]))
				{
					String unit = unitFilterValues[i].trim();
					Object[] fieldSubComponents = null;
					String[] range = null;
					Condition subCondition = null;
					
					if (((fieldSubComponents = Utils.parseComparatorField(unit)) == null) && (formField.getImplicitOperator() == null)){
						// With no comparator and no implicit operator, "10..20" splits to
						// ["10","20"] and gives BETWEEN 10 and 20; only the first two parts are
						// used.
						if ((range = unit.split("\\.\\.")).length > 1) {
							// DURATION values are scaled by 1000, e.g. "1..2" becomes BETWEEN
							// 1000.0 and 2000.0.
							if(attribute.toString().contains("DURATION")){
								range[0] = getCorrectDuration(range[0]);
								range[1] = getCorrectDuration(range[1]);
							}
							subCondition = createBetweenCondition(attribute,createLiteralItem(formField.getFieldType(),range[0].trim(),formField.getLiteralConverter()),createLiteralItem(formField.getFieldType(),range[1].trim(),formField.getLiteralConverter()));
						}else{
							if(attribute.toString().contains("DURATION")){
								unit = getCorrectDuration(unit);
							}
							// e.g. "M31" on a STRING field becomes LIKE "%M31%"; other types get
							// equality with a literal built through the field's converter.
							subCondition = (doLike) ? createLikeCondition(attribute, unit) : createEqCondition(attribute, createLiteralItem(formField.getFieldType(),unit,formField.getLiteralConverter()));
						}
					}else{
						// A comparator parsed from the unit (operator, then operand) wins over the
						// implicit operator; with only the implicit one, the whole unit is the
						// operand.
						ComparisonType operator = (fieldSubComponents == null ? formField.getImplicitOperator() : new ComparisonType(fieldSubComponents[0].toString()));
						String rightOperand = (fieldSubComponents == null ? unit : fieldSubComponents[1].toString());
						if(attribute.toString().contains("DURATION")){
							// Scaled from the number in the whole unit, e.g. ">1.5" gives
							// "1500.0".
							rightOperand = getCorrectDuration(unit);
						}
						subCondition = createComparisonCondition(attribute, operator, createLiteralItem(formField.getFieldType(),rightOperand,formField.getLiteralConverter()));
					}
					subconditions.add(subCondition);
				}
			}
			return convertConditionListToCondition(subconditions, false);
		}
		return null;
	}
	
	/**
	 * Collects the numbers of the text, with their sign and decimals, e.g. ">-1.5" gives ["-1.5"].
	 */
	public static LinkedList<String> getNumbersOutOfString(String value){
		LinkedList<String> numbers = new LinkedList<String>();
		Pattern p = Pattern.compile("-?\\d+(\\.\\d+)?");
		Matcher m = p.matcher(value);
		while (m.find()) {
			numbers.add(m.group());
		}
		return numbers;
	}
	
	/**
	 * The number of the text is multiplied by 1000, e.g. "1.5" gives "1500.0". Text with no
	 * digits is returned unchanged.
	 */
	public static String getCorrectDuration(String value){
		LinkedList<String> number = getNumbersOutOfString(value);
		// Each number found overwrites the value, so only the last survives, e.g. "1 to 2" gives
		// "2000.0".
		for(Iterator it = number.iterator(); it.hasNext();){
			value = Double.toString((Double.parseDouble((String)it.next()))*1000);
		}
		return value;
	}
	
	public static Condition createLikeCondition(Attribute attribute, String value) throws InvalidLiteralItemException {
		String formatValue = "";
		// A value already holding % is used as-is unless the attribute is a TARGET_NAME one, which
		// is always wrapped, e.g. "M%" becomes "%M%%" for a target name.
		if (value.contains("%") && !attribute.getAttributeName().contains("TARGET_NAME")){
			formatValue = value;
		}else{
			formatValue = MessageFormat.format(PATTERN_LIKE, value);
		}
		return new Like(new AttributeItem(attribute), createLiteralItem(formatValue));
	}	
	
}
