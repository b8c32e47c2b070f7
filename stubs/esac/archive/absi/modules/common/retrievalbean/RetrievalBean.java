// Stand-in for the archive framework's esac.archive.absi.modules.common.retrievalbean: a small working replacement written from its callers.
package esac.archive.absi.modules.common.retrievalbean;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A retrieval request: who asks, the archive format ("TAR" or "TARGZ") and the elements to retrieve.
 */
public class RetrievalBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String userName;
    private final String format;
    private final HashSet retrievalElementSet;

    /**
     * @param userName requesting user
     * @param format archive format, "TAR" or "TARGZ"
     * @param elements the {@link RetrievalElement}s (copied into a HashSet)
     */
    public RetrievalBean(String userName, String format, Set elements) {
        this.userName = userName;
        this.format = format;
        this.retrievalElementSet = elements == null ? new HashSet() : new HashSet(elements);
    }

    /** @return the archive format. */
    public String getFormat() {
        return format;
    }

    /** @return the elements (live set). */
    public HashSet getRetrievalElementSet() {
        return retrievalElementSet;
    }

    /** @return user, format and elements as text. */
    @Override
    public String toString() {
        return "RetrievalBean[user=" + userName + ", format=" + format + ", elements=" + retrievalElementSet + "]";
    }
}
