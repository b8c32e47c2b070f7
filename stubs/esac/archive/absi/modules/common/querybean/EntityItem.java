// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean;

import java.util.Collection;

import esac.archive.absi.interfaces.common.entitymodel.IEntity;

/**
 * Selection of whole rows of an entity (the server returns one transfer object per row), also the
 * right operand of a geometrical condition. Prints as "Entity[NAME]"; equal when the entity names
 * are equal.
 */
public class EntityItem implements SelectionItem, IEntity {

    private static final long serialVersionUID = 1L;

    private final IEntity entity;

    /** @param entity the selected entity (another EntityItem is unwrapped) */
    public EntityItem(IEntity entity) {
        this.entity = (entity instanceof EntityItem) ? ((EntityItem) entity).getEntity() : entity;
    }

    /** @return the wrapped entity. */
    public IEntity getEntity() {
        return entity;
    }

    /** @return the entity name, e.g. "OBSERVATION". */
    @Override
    public String getEntityName() {
        return entity.getEntityName();
    }

    /** @return the entity's attributes. */
    @Override
    public Collection getAttributes() {
        return entity.getAttributes();
    }

    /** @return true for an EntityItem of an entity with the same name. */
    @Override
    public boolean equals(Object o) {
        return o instanceof EntityItem && getEntityName().equals(((EntityItem) o).getEntityName());
    }

    /** @return hash of the entity name. */
    @Override
    public int hashCode() {
        return getEntityName().hashCode();
    }

    /** @return "Entity[NAME]", e.g. "Entity[OBSERVATION]". */
    @Override
    public String toString() {
        return "Entity[" + getEntityName() + "]";
    }
}
