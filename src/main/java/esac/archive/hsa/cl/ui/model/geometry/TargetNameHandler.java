/*
 * Builds the extra selection columns that are added to a result query. When a target name is set,
 * it adds an access-check function that takes the user name, and a distance function measured from
 * the target position under the alias "Distance". The position and the names are fixed at
 * construction; the right ascension is given in hours and converted to degrees.
 */
package esac.archive.hsa.cl.ui.model.geometry;

import esac.archive.absi.interfaces.common.entitymodel.IFunction;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.modules.common.querybean.AliasItem;
import esac.archive.absi.modules.common.querybean.FunctionItem;
import esac.archive.absi.modules.common.querybean.LiteralItem;
import esac.archive.absi.modules.common.querybean.ScalarItem;
import esac.archive.absi.modules.common.querybean.SelectionItem;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;
import esac.archive.hsa.cl.ui.model.ResultDisplayItem;
import esac.archive.hsa.common.entitymodel.EHSAModel;
import esac.archive.hsa.common.entitymodel.EObservation;

public class TargetNameHandler implements CoordinateHandler {
	private double raInHours;
	private double decInDegrees;
	private String targetName;
	private String userName;
	
	
	public TargetNameHandler(double raInHours, double decInDegrees, String targetName, String userName) {
		this.raInHours = raInHours;
		this.decInDegrees = decInDegrees;
		this.targetName = targetName;
		this.userName = userName; 
	}

	@Override
	public SelectionItem[] getFunction(ResultDisplayItem item) {
		FunctionItem function = null;
        SelectionItem[] selectionItems = null;
        
        // targetName must be non-null. An empty name skips the literal and distance building, so
        // no distance column is added.
        if (!targetName.equals(""))
        {
        	ScalarItem[] operands_target = new ScalarItem[2];
            ScalarItem[] username = new ScalarItem[1];
            
            try {
                // Hours become degrees at 15 per hour, for example 5.5 h gives 82.5°.
                operands_target[0] = new LiteralItem(raInHours*15, LiteralType.DOUBLE);
        	    operands_target[1] = new LiteralItem(decInDegrees, LiteralType.DOUBLE);
                username[0] = new LiteralItem(this.userName, LiteralType.STRING);
         
                // The access function is found by name on the observation entity, and its only
                // operand is the user name literal.
                String functionName = EObservation.getInstance().HAS_ACCESS.getFunctionName();
                IFunction iFunc = EHSAModel.getInstance().OBSERVATION.getFunction (functionName);
                function = new FunctionItem(iFunc, username);
			} catch (InvalidLiteralItemException e) {
				// The checked literal exception is rethrown as an unchecked
				// IllegalArgumentException.
				throw new IllegalArgumentException("Data and data type passed do not match", e);
			}
        	
            FunctionItem distanceFunction = new FunctionItem(EHSAModel.getInstance().OBSERVATION.DISTANCE,operands_target);
            distanceFunction.setAlias(this.getAlias());
            selectionItems = new SelectionItem[]
                {
                    item.getItem(), function, distanceFunction
                };
        }
        else
        {
        	 selectionItems = new SelectionItem[]
        	                                 {
        	                                     item.getItem(), function
        	                                 };
			
        }
		
		return selectionItems;
	}
	
	/**
	 * Returns a new alias object on each call, always labelled "Distance".
	 */
	public AliasItem getAlias() {
		return new AliasItem("Distance");
	}

}
