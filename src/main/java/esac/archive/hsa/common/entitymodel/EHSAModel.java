package esac.archive.hsa.common.entitymodel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.entitymodel.IFunction;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * The entity model of the HSA archive as queries name it: the entities OBSERVATION,
 * INSTRUMENT, OBSERVING_MODE, ON_DEMAND_RESULT and PRODUCT, each exposing its attributes as public
 * fields. Attributes and functions are identified by name, so copies that travelled to the server
 * and back still compare equal.
 */
public final class EHSAModel {

    private static final EHSAModel INSTANCE = new EHSAModel();

    /** Observations (rows are ObservationTO). */
    public final EObservation OBSERVATION = EObservation.getInstance();
    /** Instruments (HIFI, PACS, SPIRE). */
    public final EInstrument INSTRUMENT = new EInstrument();
    /** Observing modes of the instruments. */
    public final EObservingMode OBSERVING_MODE = new EObservingMode();
    /** On-demand reprocessing requests. */
    public final EOnDemandResult ON_DEMAND_RESULT = new EOnDemandResult();
    /** Data products of observations. */
    public final EProduct PRODUCT = new EProduct();

    private EHSAModel() {
    }

    /** @return the model. */
    public static EHSAModel getInstance() {
        return INSTANCE;
    }

    /**
     * An attribute of an entity: entity name, attribute name and value type. Equal to any
     * {@link Attribute} with the same entity and attribute names; prints as "ENTITY.ATTRIBUTE".
     */
    public static final class ModelAttribute implements Attribute {

        private static final long serialVersionUID = 1L;

        private final String entityName;
        private final String attributeName;
        private final LiteralType literalType;

        /**
         * @param entityName owning entity, e.g. "OBSERVATION"
         * @param attributeName column name, e.g. "RA"
         * @param literalType type of the column's values
         */
        public ModelAttribute(String entityName, String attributeName, LiteralType literalType) {
            this.entityName = entityName;
            this.attributeName = attributeName;
            this.literalType = literalType;
        }

        /** @return the column name, e.g. "RA". */
        @Override
        public String getAttributeName() {
            return attributeName;
        }

        /** @return the owning entity's name. */
        @Override
        public String getEntityName() {
            return entityName;
        }

        /** @return the type of the column's values. */
        @Override
        public LiteralType getLiteralType() {
            return literalType;
        }

        /** @return true for any Attribute with the same entity and attribute names. */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Attribute)) {
                return false;
            }
            Attribute other = (Attribute) o;
            return entityName.equals(other.getEntityName()) && attributeName.equals(other.getAttributeName());
        }

        /** @return hash of "ENTITY.ATTRIBUTE". */
        @Override
        public int hashCode() {
            return toString().hashCode();
        }

        /** @return "ENTITY.ATTRIBUTE", e.g. "OBSERVATION.DURATION". */
        @Override
        public String toString() {
            return entityName + "." + attributeName;
        }
    }

    /**
     * A server function, identified by its name.
     */
    public static final class ModelFunction implements IFunction {

        private static final long serialVersionUID = 1L;

        private final String functionName;

        /** @param functionName the function name, e.g. "DISTANCE" */
        public ModelFunction(String functionName) {
            this.functionName = functionName;
        }

        /** @return the function name. */
        @Override
        public String getFunctionName() {
            return functionName;
        }

        /** @return true for a function with the same name. */
        @Override
        public boolean equals(Object o) {
            return o instanceof IFunction && functionName.equals(((IFunction) o).getFunctionName());
        }

        /** @return hash of the name. */
        @Override
        public int hashCode() {
            return functionName.hashCode();
        }

        /** @return the name. */
        @Override
        public String toString() {
            return functionName;
        }
    }

    /**
     * Base of the model's entities: a name and the attributes declared by the subclass's fields.
     */
    public abstract static class ModelEntity implements IEntity {

        private static final long serialVersionUID = 1L;

        private final String entityName;
        private final List<Attribute> attributes = new ArrayList<Attribute>();

        /** @param entityName the entity name */
        protected ModelEntity(String entityName) {
            this.entityName = entityName;
        }

        /**
         * Declares an attribute of this entity.
         *
         * @param attributeName column name
         * @param type value type
         * @return the attribute
         */
        protected final Attribute attribute(String attributeName, LiteralType type) {
            Attribute attr = new ModelAttribute(entityName, attributeName, type);
            attributes.add(attr);
            return attr;
        }

        /** @return the entity name. */
        @Override
        public String getEntityName() {
            return entityName;
        }

        /** @return the attributes, in declaration order (unmodifiable). */
        @Override
        public Collection getAttributes() {
            return Collections.unmodifiableList(attributes);
        }

        /** @return the entity name. */
        @Override
        public String toString() {
            return entityName;
        }
    }

    /** Entity INSTRUMENT. */
    public static final class EInstrument extends ModelEntity {

        private static final long serialVersionUID = 1L;

        /** Instrument name: "HIFI", "PACS" or "SPIRE". */
        public final Attribute INSTRUMENT_NAME = attribute("INSTRUMENT_NAME", LiteralType.STRING);
        /** Instrument key. */
        public final Attribute INSTRUMENT_OID = attribute("INSTRUMENT_OID", LiteralType.INTEGER);

        EInstrument() {
            super("INSTRUMENT");
        }
    }

    /** Entity OBSERVING_MODE. */
    public static final class EObservingMode extends ModelEntity {

        private static final long serialVersionUID = 1L;

        /** Search key of the mode, e.g. "Single Point", "Parallel Mode". */
        public final Attribute SEARCH_KEY = attribute("SEARCH_KEY", LiteralType.STRING);
        /** Display name of the mode. */
        public final Attribute OBSERVING_MODE_NAME = attribute("OBSERVING_MODE_NAME", LiteralType.STRING);

        EObservingMode() {
            super("OBSERVING_MODE");
        }
    }

    /** Entity ON_DEMAND_RESULT. */
    public static final class EOnDemandResult extends ModelEntity {

        private static final long serialVersionUID = 1L;

        /** Request identifier. */
        public final Attribute REQUEST_ID = attribute("REQUEST_ID", LiteralType.STRING);
        /** Observation identifier (numeric). */
        public final Attribute OBSERVATION_ID = attribute("OBSERVATION_ID", LiteralType.LONG);
        /** When the request started. */
        public final Attribute START_TIME = attribute("START_TIME", LiteralType.DATE);

        EOnDemandResult() {
            super("ON_DEMAND_RESULT");
        }
    }

    /** Entity PRODUCT. */
    public static final class EProduct extends ModelEntity {

        private static final long serialVersionUID = 1L;

        /** Product key. */
        public final Attribute PRODUCT_OID = attribute("PRODUCT_OID", LiteralType.INTEGER);
        /** Where the product file is. */
        public final Attribute LOCATION = attribute("LOCATION", LiteralType.STRING);
        /** HCSS URN of the product. */
        public final Attribute HCSS_URN = attribute("HCSS_URN", LiteralType.STRING);
        /** HCSS class of the product. */
        public final Attribute HCSS_CLASS_TYPE = attribute("HCSS_CLASS_TYPE", LiteralType.STRING);

        EProduct() {
            super("PRODUCT");
        }
    }
}
