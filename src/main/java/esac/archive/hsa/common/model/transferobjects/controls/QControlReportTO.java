package esac.archive.hsa.common.model.transferobjects.controls;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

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

    /** @return true for a report of the same observation and level. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof QControlReportTO)) {
            return false;
        }
        QControlReportTO other = (QControlReportTO) o;
        return Objects.equals(observationId, other.observationId) && Objects.equals(level, other.level);
    }

    /** @return hash of observation and level. */
    @Override
    public int hashCode() {
        return Objects.hash(observationId, level);
    }

    /** @return e.g. "QControlReport[1342183475, Level2, PASSED]". */
    @Override
    public String toString() {
        return "QControlReport[" + observationId + ", " + level + ", " + state + "]";
    }
}
