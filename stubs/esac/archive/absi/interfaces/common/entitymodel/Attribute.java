// Stand-in for the archive framework's esac.archive.absi.interfaces.common.entitymodel: a small working replacement written from its callers.
package esac.archive.absi.interfaces.common.entitymodel;

import java.io.Serializable;

/**
 * One column of an archive entity, e.g. OBSERVATION.RA. Two attributes are equal when their entity
 * and attribute names are equal, so copies that travelled over serialization still match.
 */
public interface Attribute extends Serializable {

    /** @return the column name, e.g. "RA" (used as table header / VOTable field name). */
    String getAttributeName();

    /** @return the name of the entity owning the column, e.g. "OBSERVATION". */
    String getEntityName();

    /** @return the type of the column's values, never null. */
    LiteralType getLiteralType();
}
