// Stand-in for the archive framework's esac.archive.absi.interfaces.common.entitymodel: a small working replacement written from its callers.
package esac.archive.absi.interfaces.common.entitymodel;

import java.io.Serializable;
import java.util.Collection;

/**
 * An archive entity (a table such as OBSERVATION) with its attributes.
 */
public interface IEntity extends Serializable {

    /** @return the entity name, e.g. "OBSERVATION". */
    String getEntityName();

    /** @return the entity's {@link Attribute}s, in declaration order. */
    Collection getAttributes();
}
