/*
 * Builds the ordered label/value rows that an observation details panel shows, reading the
 * ObservationTO held by the parent view. getItemDetails first writes defaults into null RA, DEC
 * and AOR fields, then adds one row per field in a fixed order, passing most values through
 * HsaUtils.formatString. RA and duration are scaled before formatting. getDetailsTitle and
 * getObservationAssociated read the same cast item, so both see any defaults written here.
 */
package esac.archive.hsa.cl.ui.view.panel.details;

import esac.archive.absi.interfaces.cl.uiskeleton.helper.GeometryUtils;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ObservationDetailsView extends AbstractDetailsView
{
  private static final long serialVersionUID = -6136896289088049299L;

  private static final String DETAILS_TITLE = "Observation Details";

  public ObservationDetailsView(UIHsa mainObject, ResultBeanItem item)
  {
    super(mainObject, item);
  }

  /**
   * Casts the parent's item. A ClassCastException follows if the view was built with an item that
   * is not an ObservationTO.
   */
  private ObservationTO getCastedObservation()
  {
    return (ObservationTO) getItemToShow();
  }

  public String getDetailsTitle()
  {
    // Puts the observation id in brackets after a fixed label, e.g. "Observation Details [42]" for
    // id 42.
    return "Observation Details [" + getObservationAssociated().getObservationId() + "]";
  }

  @SuppressWarnings("unchecked")
  public List getItemDetails()
  {
    ObservationTO observation = getCastedObservation();
    List data = new ArrayList();

    // if ra or dec=null, show them as 0
    if (observation.getRa() == null)
      observation.setRa(new Double(0));

    // These defaults are written into the transfer object itself, so they stay there for anything
    // else that reads the same object later. Zeroing RA and DEC also keeps the unboxing calls
    // further down from being made on null.
    if (observation.getAor() == null)
      observation.setAor("");
    if (observation.getDec() == null)
      observation.setDec(new Double(0));

    data.add(new AbstractDetailsView.ItemDetailsModel("Observation Id:", HsaUtils
            .formatString(getObservationAssociated().getObservationId())));

    data.add(new AbstractDetailsView.ItemDetailsModel("SPG ID:", HsaUtils.formatString(getObservationAssociated().getSpgId())));

    data.add(new AbstractDetailsView.ItemDetailsModel("Instrument:", HsaUtils
            .formatString(getObservationAssociated().getInstrumentName())));

    data.add(new AbstractDetailsView.ItemDetailsModel("Observing Mode:", HsaUtils
            .formatString(getObservationAssociated().getObservingModeName())));

    // RA is divided by 15 before formatting as an RA string, e.g. 150.0 becomes 10.0.
    data
            .add(new AbstractDetailsView.ItemDetailsModel("RA:", HsaUtils.formatString(GeometryUtils
                    .formatDecimalRa(new BigDecimal(observation.getRa().doubleValue() / 15.0)))));

    // DEC goes to the degree formatter unscaled, e.g. -30.5 is passed as -30.5.
    data.add(new AbstractDetailsView.ItemDetailsModel("DEC:", HsaUtils
            .formatString(GeometryUtils.formatDecimalDegrees(new BigDecimal(observation.getDec().doubleValue())))));

    data.add(new AbstractDetailsView.ItemDetailsModel("PA:", HsaUtils.formatString(getObservationAssociated().getPa())));

    data.add(new AbstractDetailsView.ItemDetailsModel("Target Name:", HsaUtils.formatString(getObservationAssociated().getTargetName())));

    data.add(new AbstractDetailsView.ItemDetailsModel("Start Time:", HsaUtils.formatString(getObservationAssociated().getStartTime())));

    data.add(new AbstractDetailsView.ItemDetailsModel("End Time:", HsaUtils.formatString(getObservationAssociated().getEndTime())));

    // Format the duration double to show only 1 single decimal place
    DecimalFormat formatter = new DecimalFormat("#0.0");
    // The pattern "#0.0" always keeps one integer digit and one decimal. For example, 1234 /
    // 1000.0 = 1.234 gives "1.2", and 0 gives "0.0". This value does not pass through
    // formatString.
    String duration = formatter.format(getObservationAssociated().getDuration().doubleValue() / 1000.0);
    data.add(new AbstractDetailsView.ItemDetailsModel("Duration:", duration));

    data.add(new AbstractDetailsView.ItemDetailsModel("Observer:", HsaUtils.formatString(getObservationAssociated().getObserver())));

    data
            .add(new AbstractDetailsView.ItemDetailsModel("Prop. End Date:", HsaUtils.formatString(getObservationAssociated().getPropEnd())));

    data.add(new AbstractDetailsView.ItemDetailsModel("OD Number:", HsaUtils.formatString(getObservationAssociated().getOdNumber())));

    data.add(new AbstractDetailsView.ItemDetailsModel("Is Active:", HsaUtils.formatString(getObservationAssociated().getIsActiveVersion())));

    data.add(new AbstractDetailsView.ItemDetailsModel("Proposal Id:", HsaUtils.formatString(getObservationAssociated().getProposalId())));

    return data;
  }

  /**
   * Returns the same cast object that getItemDetails fills with defaults.
   */
  public ObservationTO getObservationAssociated()
  {
    return getCastedObservation();
  }

}
