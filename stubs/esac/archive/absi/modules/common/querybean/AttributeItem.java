// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * An attribute used in a query (selection, condition operand, order key). It is itself an
 * {@link Attribute}: equal to any Attribute with the same entity and attribute name.
 */
public class AttributeItem implements ScalarItem, Attribute {

    private static final long serialVersionUID = 1L;

    private final Attribute attribute;

    /**
     * @param attribute the wrapped attribute (another AttributeItem is unwrapped; null is kept and
     *            prints as "null")
     */
    public AttributeItem(Attribute attribute) {
        this.attribute = (attribute instanceof AttributeItem) ? ((AttributeItem) attribute).getAttribute() : attribute;
    }

    /** @return the wrapped attribute. */
    public Attribute getAttribute() {
        return attribute;
    }

    /** @return the column name, e.g. "RA". */
    @Override
    public String getAttributeName() {
        return attribute.getAttributeName();
    }

    /** @return the owning entity's name, e.g. "OBSERVATION". */
    @Override
    public String getEntityName() {
        return attribute.getEntityName();
    }

    /** @return the attribute's value type. */
    @Override
    public LiteralType getLiteralType() {
        return attribute.getLiteralType();
    }

    /** @return "ENTITY.ATTRIBUTE", e.g. "PRODUCT.PRODUCT_OID". */
    public String getCompleteName() {
        return attribute.getEntityName() + "." + attribute.getAttributeName();
    }

    /** @return true for any Attribute with the same entity and attribute name. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Attribute)) {
            return false;
        }
        Attribute other = (o instanceof AttributeItem) ? ((AttributeItem) o).getAttribute() : (Attribute) o;
        if (attribute == null || other == null) {
            return attribute == other;
        }
        return attribute.getEntityName().equals(other.getEntityName())
                && attribute.getAttributeName().equals(other.getAttributeName());
    }

    /** @return the hash of the complete name (as the model's attributes do). */
    @Override
    public int hashCode() {
        return attribute == null ? 0 : getCompleteName().hashCode();
    }

    /** @return the complete name, e.g. "OBSERVATION.START_TIME". */
    @Override
    public String toString() {
        return attribute == null ? "null" : getCompleteName();
    }
}
