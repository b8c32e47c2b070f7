package esac.archive.hsa.common.model.transferobjects;

import java.util.Date;
import java.util.Objects;

import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import lombok.Getter;
import lombok.Setter;

/**
 * One observation of the archive as the server returns it (a row of the OBSERVATION entity), plus
 * the per-user values of the HAS_ACCESS and DISTANCE functions. Two observations are equal when
 * their OID and identifier are equal.
 */
@Getter
@Setter
public class ObservationTO extends ResultBeanItem {

    private static final long serialVersionUID = 1L;

    /** Observation key. */
    private Integer observationOid;
    /** Observation identifier, e.g. "1342183475" (non-null). */
    private String observationId;
    /** Target name (non-null; "TARGET NOT PROVIDED" shows as N/A). */
    private String targetName;
    /** Instrument: "HIFI", "PACS" or "SPIRE". */
    private String instrumentName;
    /** Observing mode name (non-null). */
    private String observingModeName;
    /** Processing (SPG) version. */
    private String spgId;
    /** Observer name. */
    private String observer;
    /** Proposal identifier. */
    private String proposalId;
    /** Processing level reached. */
    private String obsState;
    /** Processing status. */
    private String status;
    /** Location of the browse image. */
    private String imageLocation;
    /** Location of the postcard icon. */
    private String iconLocation;
    /** Astronomical observation request label. */
    private String aor;
    /** Location of the quality report (empty = none). */
    private String qualityReportLocation;
    /** Right ascension, degrees. */
    private Double ra;
    /** Declination, degrees. */
    private Double dec;
    /** Position angle, degrees. */
    private Double pa;
    /** Duration, milliseconds. */
    private Double duration;
    /** Operational day. */
    private Long odNumber;
    /** Start of the observation. */
    private Date startTime;
    /** End of the observation. */
    private Date endTime;
    /** End of the proprietary period. */
    private Date propEnd;
    /** Version of the observation's URN (non-null). */
    private Integer urnVersion;
    /** Postcard thumbnail (PNG/JPEG bytes), null = none. */
    private byte[] iconImage;
    /** HAS_ACCESS for the querying user: "true" or "false". */
    private String hasAccess;
    /** DISTANCE from the searched position, radians, as text. */
    private String distance;
    /** Whether this is the active version of the observation. */
    private Boolean isActiveVersion;

    /** Creates an empty observation. */
    public ObservationTO() {
    }

    /** @return true for an ObservationTO with the same OID and identifier. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ObservationTO)) {
            return false;
        }
        ObservationTO other = (ObservationTO) o;
        return Objects.equals(observationOid, other.observationOid) && Objects.equals(observationId, other.observationId);
    }

    /** @return hash of OID and identifier. */
    @Override
    public int hashCode() {
        return Objects.hash(observationOid, observationId);
    }

    /** @return e.g. "Observation[1342183475 (oid 12), HIFI, M31]". */
    @Override
    public String toString() {
        return "Observation[" + observationId + " (oid " + observationOid + "), " + instrumentName + ", " + targetName + "]";
    }
}
