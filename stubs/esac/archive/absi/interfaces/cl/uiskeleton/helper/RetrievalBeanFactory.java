// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.helper: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.helper;

import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * Builds the retrieval beans and elements the client sends to the archive.
 */
public class RetrievalBeanFactory {

    /** Format of a postcard request (postcards come back as a list of image URLs, not an archive). */
    private static final String POSTCARD_FORMAT = "POSTCARD";

    /** Not instantiable. */
    private RetrievalBeanFactory() {
    }

    /**
     * @param type the element key, e.g. "observation"
     * @param id the identifier (stored as its String value)
     * @param userName the requesting user
     * @return a postcard request with one element {type: String.valueOf(id)}
     */
    public static RetrievalBean createPostcardRetrievalBean(String type, Object id, String userName) {
        Set elements = new HashSet();
        elements.add(createRetrievalElement(type, String.valueOf(id)));
        return new RetrievalBean(userName, POSTCARD_FORMAT, elements);
    }

    /**
     * @param type the element key, e.g. "observation"
     * @param id the identifier
     * @return an element holding {type: id}
     */
    public static RetrievalElement createRetrievalElement(String type, String id) {
        Hashtable table = new Hashtable();
        table.put(type, id);
        return new RetrievalElement(table);
    }
}
