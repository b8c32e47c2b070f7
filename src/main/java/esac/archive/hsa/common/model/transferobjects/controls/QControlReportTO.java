package esac.archive.hsa.common.model.transferobjects.controls;

import java.util.LinkedHashMap;
import java.util.Map;

import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import lombok.Getter;
import lombok.Setter;

/**
 * The quality-control report of an observation: who produced it, its state, the actions and
 * comments, and the quality flags with their values in display order.
 */
@Getter
@Setter
public class QControlReportTO extends ResultBeanItem {

    private static final long serialVersionUID = 1L;

    /** Identifier of the observation (non-null). */
    private String observationId;
    /** Instrument of the observation. */
    private String instrument;
    /** Processing level the report refers to. */
    private String level;
    /** Software version that produced the report. */
    private String creator;
    /** Report status. */
    private String state;
    /** Action taken. */
    private String action;
    /** Free comments. */
    private String comments;
    /** Quality flag name → value, in display order. */
    private Map flagsAndValues = new LinkedHashMap();

    /** Creates an empty report. */
    public QControlReportTO() {
    }
}
