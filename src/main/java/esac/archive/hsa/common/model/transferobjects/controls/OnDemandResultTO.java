package esac.archive.hsa.common.model.transferobjects.controls;

import java.util.Date;

import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * An on-demand reprocessing request of an observation and its state.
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
}
