// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.model: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Root node of the toolbar description: holds the ordered elements below it (the toolbar's
 * buttons, in descriptor order).
 */
public class ButtonTreeNode {

    /** Elements below this node, in insertion order. */
    private final List children = new ArrayList();

    /** Creates a node without elements below it. */
    public ButtonTreeNode() {
    }

    /**
     * Appends an element (a button or a sub-node) below this node.
     *
     * @param child the element to append
     */
    public void addChild(Object child) {
        children.add(child);
    }

    /** @return the elements below this node, in insertion order (live list) */
    public List getChildren() {
        return children;
    }

    /** @return true when at least one element is below this node */
    public boolean hasChildren() {
        return !children.isEmpty();
    }
}
