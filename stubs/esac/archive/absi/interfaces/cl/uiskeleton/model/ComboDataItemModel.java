// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.model: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.model;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;

import java.io.Serializable;

/**
 * Describes one combo whose entries are the distinct values of an archive attribute.
 */
public class ComboDataItemModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Attribute whose distinct values fill the combo. */
    private final Attribute attribute;

    /**
     * @param attribute attribute whose distinct values fill the combo
     */
    public ComboDataItemModel(Attribute attribute) {
        this.attribute = attribute;
    }

    /** @return the attribute whose distinct values fill the combo */
    public Attribute getAttribute() {
        return attribute;
    }
}
