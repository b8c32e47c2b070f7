// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.helper: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.helper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

/**
 * Visitor base with reflective double dispatch: subclasses declare public {@code visit(T)}
 * methods, and {@link #voidVisit(Object)} calls the one whose parameter type is the most
 * specific match for the subject's runtime class.
 */
public abstract class AbstractVisitor {

    private static final Logger LOGGER = Logger.getLogger(AbstractVisitor.class);

    /** Creates a visitor. */
    public AbstractVisitor() {
    }

    /**
     * Calls the most specific public one-argument {@code visit} method of this visitor that
     * accepts subject. A subject no visit method accepts (or null) is ignored. Exceptions thrown by
     * the visit method are rethrown (checked ones wrapped in a RuntimeException).
     *
     * @param subject the object to visit
     */
    public void voidVisit(Object subject) {
        if (subject == null) {
            return;
        }
        Method best = null;
        for (Method candidate : getClass().getMethods()) {
            if (!"visit".equals(candidate.getName()) || candidate.getParameterCount() != 1) {
                continue;
            }
            Class type = candidate.getParameterTypes()[0];
            if (!type.isInstance(subject)) {
                continue;
            }
            if (best == null || best.getParameterTypes()[0].isAssignableFrom(type)) {
                best = candidate;
            }
        }
        if (best == null) {
            LOGGER.debug(getClass().getName() + " has no visit method for " + subject.getClass().getName());
            return;
        }
        try {
            best.setAccessible(true);
            best.invoke(this, subject);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot call " + best, e);
        }
    }
}
