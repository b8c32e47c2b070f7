// Stand-in for the archive framework's esac.archive.absi.interfaces.common.entitymodel: a small working replacement written from its callers.
package esac.archive.absi.interfaces.common.entitymodel;

import java.io.Serializable;

/**
 * A function the archive server evaluates per row (e.g. HAS_ACCESS, DISTANCE). Functions are equal
 * when their names are equal.
 */
public interface IFunction extends Serializable {

    /** @return the function name, e.g. "DISTANCE". */
    String getFunctionName();
}
