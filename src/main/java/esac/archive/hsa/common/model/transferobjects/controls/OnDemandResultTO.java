package esac.archive.hsa.common.model.transferobjects.controls;

import java.util.Date;
import java.util.Objects;

import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * An on-demand reprocessing request of an observation and its state. Equal when the request
 * identifier and observation OID are equal.
 */
@Getter
@Setter
public class OnDemandResultTO extends ResultBeanItem {

    private static final long serialVersionUID = 1L;

    /** Request identifier. */
    private String requestId;
    /** Key of the reprocessed observation. */
    private Integer observationOid;
    /** Identifier of the reprocessed observation. */
    private Long observationId;
    /** When the request started. */
    private Date startTime;
    /** When the request ended (null while working). */
    private Date endTime;
    /** Processing profile, e.g. "systematic". */
    private String profile;
    /** Where the reprocessed data can be fetched. */
    private String ftpPath;
    /** State: "Working", "Error" or "Finished". */
    private String statusValues;
    /** Instrument of the observation (read with {@link #getInstument()}). */
    @Getter(AccessLevel.NONE)
    private String instrument;

    /** Creates an empty request. */
    public OnDemandResultTO() {
    }

    /** @return the instrument of the observation (name spelled as the client calls it). */
    public String getInstument() {
        return instrument;
    }

    /** @return true for a request with the same identifier and observation OID. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OnDemandResultTO)) {
            return false;
        }
        OnDemandResultTO other = (OnDemandResultTO) o;
        return Objects.equals(requestId, other.requestId) && Objects.equals(observationOid, other.observationOid);
    }

    /** @return hash of identifier and observation OID. */
    @Override
    public int hashCode() {
        return Objects.hash(requestId, observationOid);
    }

    /** @return e.g. "OnDemandResult[R12, obs 1342183475, Working]". */
    @Override
    public String toString() {
        return "OnDemandResult[" + requestId + ", obs " + observationId + ", " + statusValues + "]";
    }
}
