/*
 * Builds ResultBeans that hold fixed sample ObservationTO records, or copies of OnDemandResultTO
 * items. Both observation builders use createObservation, which fills a new ObservationTO through
 * populateObservation. showOnDemandMonitor copies each list entry through populateOnDemandResult.
 * Every ResultBean gets the same fixed PaginationRB, whatever its item count.
 */
package esac.archive.hsa.cl.ui.helper;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.resultbean.PaginationRB;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;
import esac.archive.hsa.common.model.transferobjects.controls.OnDemandResultTO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Helper class to populate transfer objects for testing
 * 
 */
public class PopulateTO {
	/**
	 * The hour field uses a 12-hour clock with an AM/PM marker, so an "11 ... PM" time parses to
	 * hour 23.
	 */
	private static final SimpleDateFormat FORMATTER = new SimpleDateFormat(
			"MM/dd/yyyy hh:mm:ss a");

	/**
	 * @return a result bean with 25 sample observations
	 */
	public static ResultBean getOneObservationTest() {
		final ResultBean result = new ResultBean();

		try {
			// Items use i = 0 to 24, so oids run from 0 to 24 and OD numbers from 10 to 34.
			for (int i = 0; i < 25; i++) {
				result.addItem(createObservation(i));
			}

			result.setPaginationRB(new PaginationRB(new Integer(10),
					new Integer(1), new Integer(145)));
		} catch (final ParseException e) {
			// A ParseException ends the loop. Items added before it stay in the bean, and no
			// PaginationRB is set.
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * @return a result bean with one sample observation
	 */
	public static ResultBean createObserVationsDetailsResults() {
		final ResultBean result = new ResultBean();

		try {
			// Runs once, with i = 0, which gives oid 0 and OD number 10.
			for (int i = 0; i < 1; i++) {
				result.addItem(createObservation(i));
			}

			result.setPaginationRB(new PaginationRB(new Integer(10),
					new Integer(1), new Integer(145)));
		} catch (final ParseException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * @param i
	 * @return
	 * @throws ParseException
	 */
	public static ObservationTO createObservation(int i) throws ParseException {
		final ObservationTO observation = new ObservationTO();
		populateObservation(i, observation);
		return observation;
	}

	/**
	 * Populates an ObservationTO transfer object
	 * 
	 * @param i
	 * @param observation
	 * @throws ParseException
	 */
	public static void populateObservation(final int i,
			final ObservationTO observation) throws ParseException {
		observation.setObservationOid(new Integer(0 + i));
		// The index is appended as text, so ids are not fixed width: i = 3 gives "1342184763", and
		// i = 12 gives "13421847612".
		observation.setObservationId(new String("134218476" + i));
		observation.setSpgId(new String("SPG v" + i));
		observation.setInstrumentName("HIFI");
		observation.setObservingModeName("OBSMODENAME");
		observation.setDec(new Double(68.17771));
		observation.setRa(new Double(315.37567));
		observation.setPa(new Double(1222221.0));
		// Start and end parse the same text, so they are equal; the duration is a separate fixed
		// value and is not derived from them.
		observation.setStartTime(FORMATTER.parse("3/13/1986 11:14:09 PM"));
		observation.setEndTime(FORMATTER.parse("3/13/1986 11:14:09 PM"));
		observation.setDuration(new Double(214.2));
		observation.setObserver("TESTUSER");
		// Date(0) is the zero-millisecond instant.
		observation.setPropEnd(new Date(0));
		observation.setTargetName("NGC 7023 Custom Position");
		observation.setOdNumber(new Long(10 + i));
	}

	public static ResultBean showOnDemandMonitor(List resultRetrieveData,
			UserTO user) {
		final ResultBean result = new ResultBean();

		try {
			// A null list throws NullPointerException here, and an entry that is not an
			// OnDemandResultTO throws ClassCastException. Neither is caught, because only
			// ParseException is.
			Iterator iter = resultRetrieveData.iterator();
			while (iter.hasNext()) {
				result.addItem(populateOnDemandResult((OnDemandResultTO) iter
						.next()));
			}
			result.setPaginationRB(new PaginationRB(new Integer(10),
					new Integer(1), new Integer(145)));
		} catch (final ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static OnDemandResultTO populateOnDemandResult(
			OnDemandResultTO onDemandResultTO) throws ParseException {
		// Fills a new OnDemandResultTO field by field from the given one instead of returning that
		// one.
		final OnDemandResultTO ondemand = new OnDemandResultTO();
		ondemand.setRequestId(onDemandResultTO.getRequestId());
		ondemand.setObservationOid(onDemandResultTO.getObservationOid());
		ondemand.setObservationId(onDemandResultTO.getObservationId());
		ondemand.setStartTime(onDemandResultTO.getStartTime());
		ondemand.setEndTime(onDemandResultTO.getEndTime());
		ondemand.setFtpPath(onDemandResultTO.getFtpPath());
		ondemand.setProfile(onDemandResultTO.getProfile());
		ondemand.setInstrument(onDemandResultTO.getInstument());
		ondemand.setStatusValues(onDemandResultTO.getStatusValues());
		return ondemand;
	}

}
