// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.helper: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.helper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.apache.log4j.Logger;

/**
 * Builds listeners that forward every event to a method named by a string, e.g. a MouseListener
 * whose mousePressed, mouseClicked, ... all call {@code target.doSaveAllResults(event)}.
 * Extra arguments given at creation are appended after the event:
 * {@code target.method(event, extra[0], extra[1], ...)}.
 */
public class ProxyListener {

    private static final Logger LOGGER = Logger.getLogger(ProxyListener.class);

    /** Not instantiable. */
    private ProxyListener() {
    }

    /**
     * @param target the object whose method handles the events
     * @param methodName name of the public handling method
     * @param listenerInterface the listener interface to implement
     * @return a proxy implementing listenerInterface that calls {@code target.methodName(event)}
     */
    public static Object makeProxy(Object target, String methodName, Class listenerInterface) {
        return makeProxy(target, methodName, listenerInterface, new Object[0]);
    }

    /**
     * @param target the object whose method handles the events
     * @param methodName name of the public handling method
     * @param listenerInterface the listener interface to implement
     * @param extraArgs arguments appended after the event's own arguments (may be null)
     * @return a proxy implementing listenerInterface that calls
     *         {@code target.methodName(event, extraArgs...)}
     */
    public static Object makeProxy(Object target, String methodName, Class listenerInterface, Object[] extraArgs) {
        Object[] extra = (extraArgs == null) ? new Object[0] : extraArgs;
        return Proxy.newProxyInstance(listenerInterface.getClassLoader(), new Class[] {listenerInterface},
            new Forwarder(target, methodName, extra));
    }

    /**
     * Finds the public method of target's runtime class with the given name that accepts args; the
     * most specific one when several do.
     *
     * @return the method, or null when none accepts the arguments
     */
    static Method findMethod(Class targetClass, String methodName, Object[] args) {
        Method best = null;
        for (Method candidate : targetClass.getMethods()) {
            if (!candidate.getName().equals(methodName) || !accepts(candidate.getParameterTypes(), args)) {
                continue;
            }
            if (best == null || isMoreSpecific(candidate.getParameterTypes(), best.getParameterTypes())) {
                best = candidate;
            }
        }
        return best;
    }

    private static boolean accepts(Class[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null) {
                if (types[i].isPrimitive()) {
                    return false;
                }
            } else if (!box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static boolean isMoreSpecific(Class[] candidate, Class[] other) {
        for (int i = 0; i < candidate.length; i++) {
            if (!box(other[i]).isAssignableFrom(box(candidate[i]))) {
                return false;
            }
        }
        return true;
    }

    private static Class box(Class type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        }
        return Character.class;
    }

    /** Invocation handler forwarding each listener call to the named method of the target. */
    private static final class Forwarder implements InvocationHandler {

        private final Object target;
        private final String methodName;
        private final Object[] extraArgs;

        Forwarder(Object target, String methodName, Object[] extraArgs) {
            this.target = target;
            this.methodName = methodName;
            this.extraArgs = extraArgs;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                return invokeObjectMethod(proxy, method, args);
            }
            Object[] eventArgs = (args == null) ? new Object[0] : args;
            Object[] allArgs = new Object[eventArgs.length + extraArgs.length];
            System.arraycopy(eventArgs, 0, allArgs, 0, eventArgs.length);
            System.arraycopy(extraArgs, 0, allArgs, eventArgs.length, extraArgs.length);

            if (target == null) {
                LOGGER.warn("No target object to call " + methodName + " on");
                return null;
            }
            Method handler = findMethod(target.getClass(), methodName, allArgs);
            if (handler == null) {
                LOGGER.warn("No public method " + target.getClass().getName() + "." + methodName + " accepting "
                    + allArgs.length + " argument(s) for " + method.getName());
                return null;
            }
            try {
                handler.setAccessible(true);
                return handler.invoke(target, allArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }

        private Object invokeObjectMethod(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            if ("equals".equals(name)) {
                return Boolean.valueOf(proxy == args[0]);
            } else if ("hashCode".equals(name)) {
                return Integer.valueOf(System.identityHashCode(proxy));
            }
            return "ProxyListener[" + (target == null ? "null" : target.getClass().getName()) + "." + methodName + "]";
        }
    }
}
