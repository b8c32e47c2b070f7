// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.model: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.model;

import com.jgoodies.binding.beans.Model;

/**
 * Base of the form models: a JGoodies bean that fires property changes, so views can bind to it
 * and validators can check it.
 */
public abstract class AbstractModel extends Model {

    private static final long serialVersionUID = 1L;
}
