// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.helper: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.helper;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;

/**
 * Constants shared by the framework's UI skeleton.
 */
public class Constants {

    /** Dark grey (#555555) used for disabled texts, shadows and selections in the look and feel. */
    public static final Color DARK_GREY_COLOR = new ColorUIResource(0x55, 0x55, 0x55);

    /** Not instantiable. */
    private Constants() {
    }
}
