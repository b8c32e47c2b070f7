/*
 * Contract for types that build an array of selection items for a given ResultDisplayItem and
 * supply one alias item.
 */
package esac.archive.hsa.cl.ui.model.geometry;

import esac.archive.absi.modules.common.querybean.AliasItem;
import esac.archive.absi.modules.common.querybean.SelectionItem;
import esac.archive.hsa.cl.ui.model.ResultDisplayItem;

public interface CoordinateHandler {
		
	
	
	public SelectionItem[] getFunction(ResultDisplayItem res);
	
	
	
	public AliasItem getAlias();

}
