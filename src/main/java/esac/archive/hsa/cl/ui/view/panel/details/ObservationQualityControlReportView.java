/*
 * Supplies the rows for a quality-control report summary panel, reading a QControlReportTO cast
 * from the parent view's item on every call. getCommonDataDetails gives six fixed rows, and
 * getQualityFlagData gives one formatted row per entry in the flags-and-values map.
 * getQualityFlagDataMap gives a single "FLAG" row carrying the whole map, and getComments gives
 * one row with the comment text. The view keeps no state of its own between these calls.
 */
package esac.archive.hsa.cl.ui.view.panel.details;

import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.common.model.transferobjects.controls.QControlReportTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ObservationQualityControlReportView extends AbstractQualityControlReportView
{
  private static final long serialVersionUID = -8622772119794916740L;

  private static final String DETAILS_TITLE = "Quality Control Report Summary";

  public ObservationQualityControlReportView(UIHsa mainObject, ResultBeanItem item)
  {
    super(mainObject, item);
  }

  public QControlReportTO getQControlReportAssociated()
  {
    // A ClassCastException follows if the item is not a QControlReportTO.
    return (QControlReportTO) getItemToShow();
  }

  public String getQControlReportTitle()
  {
    // The observation id goes in brackets after the fixed label, e.g. "... Summary [42]".
    return "Quality Control Report Summary [" + getQControlReportAssociated().getObservationId() + "]";
  }

  public List getCommonDataDetails()
  {
    QControlReportTO observation = getQControlReportAssociated();
    List data = new ArrayList();

    data.add(new AbstractQualityControlReportView.CommonDataItemDetailsModel("Observation ID", HsaUtils.formatString(getQControlReportAssociated()
            .getObservationId())));

    data.add(new AbstractQualityControlReportView.CommonDataItemDetailsModel("Instrument", HsaUtils.formatString(getQControlReportAssociated()
            .getInstrument())));

    data.add(new AbstractQualityControlReportView.CommonDataItemDetailsModel("Level", HsaUtils.formatString(getQControlReportAssociated().getLevel())));

    // The "Sw. Version" row shows the report's creator value.
    data.add(new AbstractQualityControlReportView.CommonDataItemDetailsModel("Sw. Version", HsaUtils.formatString(getQControlReportAssociated()
            .getCreator())));

    data.add(new AbstractQualityControlReportView.CommonDataItemDetailsModel("Status", HsaUtils.formatString(getQControlReportAssociated().getState())));

    data.add(new AbstractQualityControlReportView.CommonDataItemDetailsModel("Action", HsaUtils.formatString(getQControlReportAssociated().getAction())));
    return data;
  }

  public List getQualityFlagData()
  {
    QControlReportTO qcReport = getQControlReportAssociated();
    List data = new ArrayList();
    // Row order follows the iteration order of the map's key set. Keys are cast to String, so a
    // key of any other type throws ClassCastException.
    for (Iterator it = qcReport.getFlagsAndValues().keySet().iterator(); it.hasNext();)
    {
      String flag = (String) it.next();
      // The value is fetched again by its key, and both flag and value are passed through
      // formatString.
      data.add(new AbstractQualityControlReportView.CommonDataItemDetailsModel(HsaUtils.formatString(flag), HsaUtils.formatString(qcReport
              .getFlagsAndValues().get(flag))));
    }
    return data;
  }

  public List getQualityFlagDataMap()
  {
    QControlReportTO qcReport = getQControlReportAssociated();
    List dataFlag = new ArrayList();
    // Unlike the other rows, the map is passed as the row value directly, without formatString, so
    // the consumer receives the map object.
    dataFlag.add(new AbstractQualityControlReportView.CommonDataItemDetailsModel("FLAG", getQControlReportAssociated().getFlagsAndValues()));
    return dataFlag;
  }

  public List getComments()
  {
    QControlReportTO qcReport = getQControlReportAssociated();
    List data = new ArrayList();
    // All comments go into a single row, formatted like every other value.
    data.add(new AbstractQualityControlReportView.CommonDataItemDetailsModel("Comments", HsaUtils.formatString(qcReport.getComments())));
    return data;

  }

}
