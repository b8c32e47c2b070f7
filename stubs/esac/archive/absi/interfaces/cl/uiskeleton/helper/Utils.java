// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.helper: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.helper;

import esac.archive.absi.interfaces.common.transferobjects.controls.AccessLogTO;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * General helpers of the UI skeleton: emptiness tests, pattern checks, image loading and scaling,
 * loggers and the client's access-log record.
 */
public class Utils {

    private static final Logger LOGGER = Logger.getLogger(Utils.class);

    /** Comparators recognised at the start of a filter text, two-character ones first. */
    private static final String[] COMPARATORS = {"<=", ">=", "!=", "=", "<", ">"};

    /** Not instantiable. */
    private Utils() {
    }

    /**
     * @param clazz the class the logger is for
     * @return the log4j logger of that class
     */
    public static Logger getLogger(Class clazz) {
        return Logger.getLogger(clazz);
    }

    /**
     * @param text the text to test
     * @return true when text is null or only blanks
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * @param value the object to test
     * @return true when value is null, an empty collection, or its toString() is blank
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof Collection) {
            return ((Collection) value).isEmpty();
        }
        return isEmpty(value.toString());
    }

    /**
     * @param pattern a regular expression
     * @param text the text to check
     * @return true when the whole text matches the pattern; false for a null text
     */
    public static boolean fitsPattern(String pattern, String text) {
        if (text == null) {
            return false;
        }
        return Pattern.compile(pattern).matcher(text).matches();
    }

    /**
     * Splits a filter text that starts with a comparator, e.g. {@code ">= 5"} gives
     * {@code {">=", "5"}}.
     *
     * @param text the filter text
     * @return {comparator token, trimmed right operand}, or null when the text does not start with
     *         one of =, &lt;, &gt;, &lt;=, &gt;=, !=
     */
    public static Object[] parseComparatorField(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        for (String comparator : COMPARATORS) {
            if (trimmed.startsWith(comparator)) {
                return new Object[] {comparator, trimmed.substring(comparator.length()).trim()};
            }
        }
        return null;
    }

    /**
     * Loads an image from the class path.
     *
     * @param path absolute class-path location, e.g. "/esac/.../image/logo.png"
     * @return the icon, or null (logged) when the resource does not exist
     */
    public static ImageIcon readImageIcon(String path) {
        URL url = Utils.class.getResource(path);
        if (url == null) {
            LOGGER.error("Image not found in the class path: " + path);
            return null;
        }
        return new ImageIcon(url);
    }

    /**
     * Size of the image once fitted into the given box keeping its aspect ratio (it may grow or
     * shrink); each side is at least one pixel.
     *
     * @param image the image
     * @param box the available space
     * @return the fitted size
     */
    public static Dimension calculateImgDimension(BufferedImage image, Dimension box) {
        double scale = Math.min(box.getWidth() / image.getWidth(), box.getHeight() / image.getHeight());
        int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
        return new Dimension(width, height);
    }

    /**
     * @param image the image
     * @param box the available space
     * @return a smooth scaled copy of the image fitted into box (see
     *         {@link #calculateImgDimension(BufferedImage, Dimension)})
     */
    public static Image getScaledImage(BufferedImage image, Dimension box) {
        Dimension size = calculateImgDimension(image, box);
        return image.getScaledInstance(size.width, size.height, Image.SCALE_SMOOTH);
    }

    /**
     * Describes where this client runs: environment = operating system and Java version, internet
     * site = the host's address, DNS name = the host's full name (loopback when the host cannot be
     * resolved).
     *
     * @return a new access-log record
     */
    public static AccessLogTO createAccessLogTO() {
        String environment = System.getProperty("os.name") + " " + System.getProperty("os.version") + " ("
            + System.getProperty("os.arch") + "), Java " + System.getProperty("java.version");
        InetAddress host;
        try {
            host = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            LOGGER.warn("Local host name cannot be resolved, using loopback: " + e.getMessage());
            host = InetAddress.getLoopbackAddress();
        }
        return new AccessLogTO(environment, host.getHostAddress(), host.getCanonicalHostName());
    }
}
