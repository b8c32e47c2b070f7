/*
 * Identifies a result view by a type, an optional numeric item and a free-text name, and shows it
 * as "name #item" through toString. The no-argument and name-based constructors both use the
 * GENERAL type, which is what isDefaultResultView tests for.
 */
package esac.archive.hsa.cl.ui.model;

public class ResultViewSignature {

	private ResultViewSignatureType resultViewType;
	
	private Long associatedItem;
	
	private String generalNameItem;
	
	
	
	/**
	 * @return the generalNameItem
	 */
	public String getGeneralNameItem() {
		return generalNameItem;
	}
	/**
	 * @param generalNameItem the generalNameItem to set
	 */
	public void setGeneralNameItem(String generalNameItem) {
		this.generalNameItem = generalNameItem;
	}
	
	public ResultViewSignature() {
		setResultViewType(ResultViewSignatureType.GENERAL);
		setAssociatedItem(null);
	}
	
	public ResultViewSignature(ResultViewSignatureType resType, Long item) {
		setResultViewType(resType);
		setAssociatedItem(item);
	}
	
	/**
	 * Unlike the type-and-item constructor, this one fixes the type to GENERAL and also sets the
	 * name.
	 */
	public ResultViewSignature(String viewName, Long associatedItem){
		setResultViewType(ResultViewSignatureType.GENERAL);
		setAssociatedItem(associatedItem);
		setGeneralNameItem(viewName);
		
	}
	
	   
    /**
     * @return the resultViewType
     */
    public ResultViewSignatureType getResultViewType() {
    	return resultViewType;
    }
    /**
     * @param resultViewType the resultViewType to set
     */
    public void setResultViewType(ResultViewSignatureType resultViewType) {
    	this.resultViewType = resultViewType;
    }
    /**
     * @return the associatedItem
     */
    public Long getAssociatedItem() {
    	return associatedItem;
    }
    /**
     * @param associatedItem the associatedItem to set
     */
    public void setAssociatedItem(Long associatedItem) {
    	this.associatedItem = associatedItem;
    }


	@Override
	public String toString() {
		return getNameItem();
		
	}
	  
	public Boolean isDefaultResultView() {
		// Relies on ResultViewSignatureType.equals, so any type whose display text is "general"
		// counts as default; a null type gives false because GENERAL is the receiver.
		return new Boolean(ResultViewSignatureType.GENERAL.equals(getResultViewType()));
	}
	
	public String getNameItem() {
		StringBuffer strBff = new StringBuffer();
		// With name "Results" and item 3 this yields "Results #3"; with a null item it yields
		// "Results #", and a null name is written as the text "null", as the default constructor
		// leaves it.
		strBff.append(getGeneralNameItem());
		strBff.append(" #");
		if (getAssociatedItem() != null) {
			strBff.append(getAssociatedItem());
		}
		return strBff.toString();
	}
}
