// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.model: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.model;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.modules.common.querybean.ComparisonType;

import java.io.Serializable;

/**
 * Binds a form property to the archive attribute it filters, with the comparison used when the
 * typed text carries no operator of its own.
 */
public class FormField implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Attribute the form value is compared with. */
    private final Attribute associatedItem;

    /** Operator applied when the text has none; null means parse the text (ranges, LIKE, =). */
    private final ComparisonType implicitOperator;

    /**
     * @param associatedItem attribute the form value is compared with
     */
    public FormField(Attribute associatedItem) {
        this(associatedItem, null);
    }

    /**
     * @param associatedItem attribute the form value is compared with
     * @param implicitOperator operator applied when the text has none
     */
    public FormField(Attribute associatedItem, ComparisonType implicitOperator) {
        this.associatedItem = associatedItem;
        this.implicitOperator = implicitOperator;
    }

    /** @return true when the field is bound to an attribute */
    public boolean hasAssociatedItem() {
        return associatedItem != null;
    }

    /** @return the attribute the form value is compared with */
    public Attribute getAssociatedItem() {
        return associatedItem;
    }

    /** @return the type of the attribute's values, or null without attribute */
    public LiteralType getFieldType() {
        return associatedItem == null ? null : associatedItem.getLiteralType();
    }

    /** @return the operator applied when the text has none, or null */
    public ComparisonType getImplicitOperator() {
        return implicitOperator;
    }

    /**
     * @return a converter from text to literal value; form fields have none, so values are
     *         parsed according to {@link #getFieldType()}
     */
    public Object getLiteralConverter() {
        return null;
    }
}
