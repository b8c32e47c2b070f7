// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.helper: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Application-wide cache of query results keyed by a caller-chosen string. Lives until
 * {@link #clear()} or the end of the process.
 */
public class CacheHandler {

    /** The cached objects; concurrent because queries run on worker threads. */
    private static final Map<String, Object> CACHE = new ConcurrentHashMap<String, Object>();

    /** Not instantiable. */
    private CacheHandler() {
    }

    /**
     * @param key the cache key
     * @return the object stored under key, or null when there is none
     */
    public static Object get(String key) {
        return CACHE.get(key);
    }

    /**
     * Stores value under key, replacing any previous one. A null value removes the key.
     *
     * @param key the cache key
     * @param value the object to keep
     */
    public static void put(String key, Object value) {
        if (value == null) {
            CACHE.remove(key);
        } else {
            CACHE.put(key, value);
        }
    }

    /** Empties the cache. */
    public static void clear() {
        CACHE.clear();
    }
}
