/*
 * Serializable value type whose identity is its display string: equals compares those strings and
 * toString returns the string. The constructor is package-private, so only this package can create
 * instances, and GENERAL is the one predefined value.
 */
package esac.archive.hsa.cl.ui.model;

import java.io.Serializable;

public class ResultViewSignatureType implements Serializable {
	
	private static final long serialVersionUID = 1937796597693002642L;
	private String resultDisplay;
	
	
	public static final ResultViewSignatureType GENERAL = new ResultViewSignatureType("general" );
	
	
    /**
     * @param resultDisplay
     */
    ResultViewSignatureType(String resultDisplay) {
	    this.setResultDisplay(resultDisplay);
    }

    public boolean equals(Object obj) {
		if (!( obj instanceof ResultViewSignatureType)) {
			return false;
		}
		// Two distinct instances that hold the same string are equal.
		return getResultDisplay().equals(((ResultViewSignatureType)obj).getResultDisplay());
	}
	  
    /**
     * @return the resultDisplay
     */
    public String getResultDisplay() {
    	return resultDisplay;
    }

    /**
     * @param resultDisplay the resultDisplay to set
     */
    public void setResultDisplay(String resultDisplay) {
    	this.resultDisplay = resultDisplay;
    }

	@Override
	public String toString() {
		return getResultDisplay();    
	}
	
}
