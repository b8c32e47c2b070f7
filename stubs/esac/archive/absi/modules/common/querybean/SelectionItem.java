// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean;

import java.io.Serializable;

/**
 * Something a query selects: an entity (whole rows), an attribute, a literal or a function. Each
 * implementation prints readably via toString, which callers search for names such as "HAS_ACCESS".
 */
public interface SelectionItem extends Serializable {
}
