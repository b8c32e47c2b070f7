package esac.archive.hsa.cl.ui.model.search;

import esac.archive.absi.modules.common.querybean.Condition;

/**
 * Supplies the search condition of an instrument.
 */
public interface InstrumentHandler {
	
	/**
	 * The implementations here return null when no observing-mode list has been set.
	 */
	public Condition getCondition();
}
