package esac.archive.hsa.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IFunction;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * Entity OBSERVATION: one row per observation (transferred as ObservationTO), with the functions
 * HAS_ACCESS(userName) → "true"/"false" and DISTANCE(raDeg, decDeg) → angular distance in radians.
 * The same object as {@code EHSAModel.getInstance().OBSERVATION}.
 */
public final class EObservation extends EHSAModel.ModelEntity {

    private static final long serialVersionUID = 1L;

    private static final EObservation INSTANCE = new EObservation();

    /** Observation key (Integer). */
    public final Attribute OBSERVATION_OID = attribute("OBSERVATION_OID", LiteralType.INTEGER);
    /** Observation identifier, e.g. "1342183475". */
    public final Attribute OBSERVATION_ID = attribute("OBSERVATION_ID", LiteralType.STRING);
    /** Target name. */
    public final Attribute TARGET_NAME = attribute("TARGET_NAME", LiteralType.STRING);
    /** Right ascension, degrees (J2000). */
    public final Attribute RA = attribute("RA", LiteralType.DOUBLE);
    /** Declination, degrees (J2000). */
    public final Attribute DEC = attribute("DEC", LiteralType.DOUBLE);
    /** Instrument name: "HIFI", "PACS" or "SPIRE". */
    public final Attribute INSTRUMENT_NAME = attribute("INSTRUMENT_NAME", LiteralType.STRING);
    /** Observing mode name. */
    public final Attribute OBSERVING_MODE_NAME = attribute("OBSERVING_MODE_NAME", LiteralType.STRING);
    /** Operational day. */
    public final Attribute OD_NUMBER = attribute("OD_NUMBER", LiteralType.LONG);
    /** Proposal identifier. */
    public final Attribute PROPOSAL_ID = attribute("PROPOSAL_ID", LiteralType.STRING);
    /** End of the proprietary period. */
    public final Attribute PROP_END = attribute("PROP_END", LiteralType.DATE);
    /** Astronomical observation request label. */
    public final Attribute AOR = attribute("AOR", LiteralType.STRING);
    /** Standard product generation (processing) version. */
    public final Attribute SPG_ID = attribute("SPG_ID", LiteralType.STRING);
    /** Processing level reached. */
    public final Attribute OBSSTATE = attribute("OBSSTATE", LiteralType.STRING);
    /** Processing status. */
    public final Attribute STATUS = attribute("STATUS", LiteralType.STRING);
    /** Start of the observation. */
    public final Attribute START_TIME = attribute("START_TIME", LiteralType.DATE);
    /** End of the observation. */
    public final Attribute END_TIME = attribute("END_TIME", LiteralType.DATE);
    /** Duration, milliseconds. */
    public final Attribute DURATION = attribute("DURATION", LiteralType.DOUBLE);
    /** Observer (principal investigator) name. */
    public final Attribute OBSERVER = attribute("OBSERVER", LiteralType.STRING);
    /** Version of the observation's URN. */
    public final Attribute URN_VERSION = attribute("URN_VERSION", LiteralType.INTEGER);

    /** HAS_ACCESS(userName): "true" when the user may retrieve the observation's data. */
    public final IFunction HAS_ACCESS = new EHSAModel.ModelFunction("HAS_ACCESS");
    /** DISTANCE(raDeg, decDeg): angular distance in radians from that position. */
    public final IFunction DISTANCE = new EHSAModel.ModelFunction("DISTANCE");

    private EObservation() {
        super("OBSERVATION");
    }

    /** @return the OBSERVATION entity. */
    public static EObservation getInstance() {
        return INSTANCE;
    }

    /**
     * @param name a function name, e.g. "HAS_ACCESS"
     * @return the function of that name, or null
     */
    public IFunction getFunction(String name) {
        if (HAS_ACCESS.getFunctionName().equals(name)) {
            return HAS_ACCESS;
        }
        if (DISTANCE.getFunctionName().equals(name)) {
            return DISTANCE;
        }
        return null;
    }

    /** Keeps the singleton when a copy is deserialised. */
    private Object readResolve() {
        return INSTANCE;
    }
}
