/*
 * Writes query results to a CSV file, rebuilding each row as an ObservationTO before the inherited
 * writer formats it. writeData first copies the row into a fresh ObservationTO with
 * convertNewItemToOldItem, then passes it through HsaUtils.convertObservationTOToBeExported, and
 * only then hands it to CSVManager.writeData. Queue, consumer count, output file, selected columns
 * and delimiter all go straight to the base class.
 */
package esac.archive.hsa.cl.ui.controller.producerconsumer;

import esac.archive.absi.modules.common.producerconsumer.IBlockingQueue;
import esac.archive.absi.modules.common.producerconsumer.resultbean.CSVManager;
import esac.archive.absi.modules.common.querybean.ScalarItem;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class HsaCSVManager extends CSVManager {

    public HsaCSVManager(IBlockingQueue<ResultBean> bdBlockingQueue,
	    int numConsumers,
	    File file,
	    Collection<ScalarItem> selectScalars,
	    String delim)
		    throws FileNotFoundException {

	super(bdBlockingQueue, numConsumers, file, selectScalars, delim);
    }
    
    @Override
    public void writeData(ResultBeanItem row) {
	try {
	    // The next line's cast needs an ObservationTO, so the row must be rebuilt first; an item
	    // with no attributes is returned unchanged.
	    row = convertNewItemToOldItem(row);
	    row = HsaUtils.convertObservationTOToBeExported((ObservationTO)row, true);
	    super.writeData(row);
	} catch (InvalidLiteralItemException e) {
	    // A row that fails conversion is not written; the trace is printed and export goes on with
	    // the next row.
	    e.printStackTrace();
	}
    }
    
    
    
    
    /**
     * Builds an ObservationTO from the item's attribute map by matching key text
     * case-insensitively, e.g. a key "Entity[OBSERVATION]" contains "OBSERVATION" and takes the
     * first branch.
     */
    public ResultBeanItem convertNewItemToOldItem(ResultBeanItem newItem) {
	ResultBeanItem resultBeanItem = newItem;
	ObservationTO newObservationTO = null;
	Map<Object, Object> attributes = newItem.getAttributes();
	Set<Object> keys = attributes.keySet();

	// With no keys the loop never runs and the original item is returned as is.
	if (keys != null){
	    for (Object key : keys){

		// A key containing "OBSERVATION" is tested first, so it wins even if it also contains
		// "HAS_ACCESS" or "DISTANCE".
		if (key.toString().toUpperCase().indexOf("OBSERVATION") > -1) {
		    ObservationTO observationTO = (ObservationTO)attributes.get(key);
		    newObservationTO = new ObservationTO();
		    newObservationTO.setObservationOid(observationTO.getObservationOid());
		    // These getters are turned into strings, so the source values must not be null here.
		    newObservationTO.setObservationId(observationTO.getObservationId().toString());
		    newObservationTO.setTargetName(observationTO.getTargetName().toString());
		    newObservationTO.setObservingModeName(observationTO.getObservingModeName().toString());
		    newObservationTO.setUrnVersion(observationTO.getUrnVersion());
		    // Aor, Ra and Dec are copied only when present, leaving the new object's defaults
		    // otherwise.
		    if (observationTO.getAor() != null)
			newObservationTO.setAor(observationTO.getAor());
		    newObservationTO.setInstrumentName(observationTO.getInstrumentName());
		    newObservationTO.setStartTime(observationTO.getStartTime());
		    if (observationTO.getRa() != null) 
			newObservationTO.setRa(observationTO.getRa());
		    if (observationTO.getDec() != null)
			newObservationTO.setDec(observationTO.getDec());
		    newObservationTO.setDuration(observationTO.getDuration());
		    newObservationTO.setOdNumber(observationTO.getOdNumber());
		    newObservationTO.setQualityReportLocation(observationTO.getQualityReportLocation());
		    newObservationTO.setPropEnd(observationTO.getPropEnd());
		    newObservationTO.setSpgId(observationTO.getSpgId());
		    newObservationTO.setObserver(observationTO.getObserver());
		    newObservationTO.setProposalId(observationTO.getProposalId());
		    newObservationTO.setImageLocation(observationTO.getImageLocation());
		    newObservationTO.setIconLocation(observationTO.getIconLocation());
		    newObservationTO.setIconImage(observationTO.getIconImage());
		    newObservationTO.setStatus(observationTO.getStatus());
		    newObservationTO.setObsState (observationTO.getObsState());
		} else 
		    if (key.toString().toUpperCase().indexOf("HAS_ACCESS") > -1) 
			newObservationTO.setHasAccess(attributes.get(key).toString());
		    else
			if (key.toString().toUpperCase().indexOf("DISTANCE") > -1){
			    HsaUtils.getLogger().debug("attributes.get(key).toString() " + attributes.get(key).toString());
			    newObservationTO.setDistance(attributes.get(key).toString());
			}
		// The result is reassigned on every key, so the returned item is the copy built from the
		// observation entry, carrying any access and distance values set on it.
		resultBeanItem = newObservationTO;
	    }
	}

	return resultBeanItem;

    }
    

}
