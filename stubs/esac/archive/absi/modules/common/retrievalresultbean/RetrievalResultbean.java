// Stand-in for the archive framework's esac.archive.absi.modules.common.retrievalresultbean: a small working replacement written from its callers.
package esac.archive.absi.modules.common.retrievalresultbean;

import java.io.Serializable;

/**
 * Outcome of a retrieval request: where the prepared archive file can be downloaded.
 */
public class RetrievalResultbean implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object dataLocation;

    /** @param dataLocation URL (or its text) of the prepared file */
    public RetrievalResultbean(Object dataLocation) {
        this.dataLocation = dataLocation;
    }

    /** @return URL (or its text) of the prepared file. */
    public Object getDataLocation() {
        return dataLocation;
    }

    /** @return the location as text. */
    @Override
    public String toString() {
        return "RetrievalResultbean[" + dataLocation + "]";
    }
}
