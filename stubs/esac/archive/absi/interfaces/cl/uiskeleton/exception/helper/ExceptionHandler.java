// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.exception.helper: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.exception.helper;

import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveException;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveRuntimeException;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Turns exceptions into the text shown to the user. The text of a UIArchive(Runtime)Exception is
 * looked up by its key in an error bundle and formatted with its arguments; other exceptions show
 * their own message. One instance exists per bundle name.
 */
public class ExceptionHandler {

    private static final Logger LOGGER = Logger.getLogger(ExceptionHandler.class);

    private static final Map<String, ExceptionHandler> INSTANCES = new HashMap<String, ExceptionHandler>();

    /** Base name of the resource bundle holding one message per key. */
    private final String bundleName;

    private ExceptionHandler(String bundleName) {
        this.bundleName = bundleName;
    }

    /**
     * @param bundleName base name of the error bundle, e.g. "esac.archive.hsa.cl.ui.resource.ErrorMap"
     * @return the handler reading that bundle
     */
    public static synchronized ExceptionHandler getInstance(String bundleName) {
        ExceptionHandler handler = INSTANCES.get(bundleName);
        if (handler == null) {
            handler = new ExceptionHandler(bundleName);
            INSTANCES.put(bundleName, handler);
        }
        return handler;
    }

    /**
     * Finds the first UIArchive(Runtime)Exception in the cause chain of the exception and returns
     * its bundle message, formatted with its arguments. An unknown key (or a missing bundle) gives
     * the key itself. Without such an exception the message of the given exception is returned.
     *
     * @param exception the failure to describe
     * @return the text for the user, never null
     */
    public String getMessageUser(Exception exception) {
        if (exception == null) {
            return "";
        }
        for (Throwable t = exception; t != null; t = t.getCause()) {
            if (t instanceof UIArchiveException) {
                UIArchiveException uie = (UIArchiveException) t;
                return getMessage(uie.getAssociatedProperty(), uie.getArguments());
            }
            if (t instanceof UIArchiveRuntimeException) {
                return getMessage(((UIArchiveRuntimeException) t).getAssociatedProperty(), null);
            }
        }
        return exception.getMessage() != null ? exception.getMessage() : exception.toString();
    }

    /*
     * Bundle text of the key, formatted with the arguments when there are any.
     */
    private String getMessage(String key, Object[] arguments) {
        if (key == null) {
            return "";
        }
        String pattern;
        try {
            pattern = ResourceBundle.getBundle(bundleName).getString(key);
        } catch (MissingResourceException e) {
            LOGGER.warn("No message for key '" + key + "' in bundle " + bundleName);
            pattern = key;
        }
        if (arguments == null || arguments.length == 0) {
            return pattern;
        }
        try {
            return MessageFormat.format(pattern, arguments);
        } catch (IllegalArgumentException e) {
            LOGGER.warn("Invalid message pattern for key '" + key + "'", e);
            return pattern;
        }
    }
}
