// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.controller: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.controller;

import esac.archive.absi.interfaces.cl.uiskeleton.exception.BuildingException;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Properties;

import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

import org.apache.log4j.Logger;

/**
 * Settings of the user interface: the archive colours (which the user may change and save) and
 * the fixed frame and postcard sizes. The colours are kept in a properties file in the user's
 * home ({@link #getUIConfigFile()}) and pushed into the Swing {@link UIManager}.
 */
public final class UIConfig {

    private static final Logger LOGGER = Logger.getLogger(UIConfig.class);

    /** The single configuration. */
    public static final UIConfig INSTANCE = new UIConfig();

    /** Name of the file, in the user's home, holding the saved colours. */
    public static final String UI_CONFIG_FILE_NAME = ".archiveUIConfig.properties";

    /** Default size of the main frame. */
    private static final Dimension SCREEN_SIZE = new Dimension(1024, 768);

    /** Size of the main frame while the details / quality report pane is shown. */
    private static final Dimension SCREEN_WIDTH_DETAILS_SIZE = new Dimension(1400, 768);

    /** Size of the postcard window. */
    private static final Dimension BIG_POSTCARD_DIMENSION = new Dimension(500, 500);

    /** Size of a postcard thumbnail. */
    private static final Dimension SMALL_POSTCARD_DIMENSION = new Dimension(150, 150);

    /** Current colours (live object, edited by the colour dialog). */
    private ColorsArchiveModel colorsArchive = new ColorsArchiveModel();

    private UIConfig() {
    }

    /**
     * Loads the saved colours (defaults when there is no file or it cannot be read) and pushes
     * them into the UIManager.
     */
    public void configureUI() {
        colorsArchive = loadUIConfigFile();
        applyUIColors();
    }

    /**
     * Pushes the current colours into the UIManager keys the views read: table headers and
     * coloured labels (pale background, dark text, readable on the pyjamas rows too), menu bar,
     * menus and level pop-ups (dark background, drawn with white or pale text) and titled borders
     * (dark).
     * Components pick them up when their UI is installed or updated.
     */
    public void applyUIColors() {
        UIManager.put("TableHeader.background", new ColorUIResource(colorsArchive.getPale()));
        UIManager.put("TableHeader.foreground", new ColorUIResource(colorsArchive.getDark()));
        // a plain Color (not a UIResource) so the Metal menu bar paints it instead of its gradient
        UIManager.put("MenuBar.background", new Color(colorsArchive.getDark().getRGB(), true));
        // menus paint their own background, so a submenu in a pale pop-up keeps its colours
        UIManager.put("Menu.opaque", Boolean.TRUE);
        UIManager.put("TitledBorder.titleColor", new ColorUIResource(colorsArchive.getDark()));
    }

    /**
     * Goes back to the default colours and applies them (the saved file is left alone).
     */
    public void reset() {
        colorsArchive = new ColorsArchiveModel();
        applyUIColors();
    }

    /** @return the file holding the saved colours */
    public File getUIConfigFile() {
        return new File(System.getProperty("user.home"), UI_CONFIG_FILE_NAME);
    }

    /**
     * Writes the current colours to the UI config file.
     *
     * @throws BuildingException (key "uiconfig.save.error") when the file cannot be written
     */
    public void saveUIConfigFile() throws BuildingException {
        Properties props = new Properties();
        props.setProperty("dark", Integer.toString(colorsArchive.getDark().getRGB()));
        props.setProperty("medium", Integer.toString(colorsArchive.getMedium().getRGB()));
        props.setProperty("pale", Integer.toString(colorsArchive.getPale().getRGB()));
        props.setProperty("pyjamas0", Integer.toString(colorsArchive.getPyjamas0().getRGB()));
        props.setProperty("pyjamas1", Integer.toString(colorsArchive.getPyjamas1().getRGB()));
        File file = getUIConfigFile();
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, "Archive user interface colours");
            LOGGER.info("UI configuration saved to " + file);
        } catch (IOException e) {
            LOGGER.error("Cannot write UI configuration file " + file, e);
            BuildingException be = new BuildingException("uiconfig.save.error");
            be.initCause(e);
            throw be;
        }
    }

    /**
     * Removes the UI config file, so the next start uses the default colours.
     */
    public void deleteUIConfigFile() {
        File file = getUIConfigFile();
        if (file.exists() && !file.delete()) {
            LOGGER.warn("Cannot delete UI configuration file " + file);
        }
    }

    /*
     * Colours of the UI config file; defaults for a missing file or missing/invalid entries.
     */
    private ColorsArchiveModel loadUIConfigFile() {
        ColorsArchiveModel colors = new ColorsArchiveModel();
        File file = getUIConfigFile();
        if (!file.isFile()) {
            return colors;
        }
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        } catch (IOException e) {
            LOGGER.warn("Cannot read UI configuration file " + file + ", using defaults", e);
            return colors;
        }
        colors.setDark(readColor(props, "dark", colors.getDark()));
        colors.setMedium(readColor(props, "medium", colors.getMedium()));
        colors.setPale(readColor(props, "pale", colors.getPale()));
        colors.setPyjamas0(readColor(props, "pyjamas0", colors.getPyjamas0()));
        colors.setPyjamas1(readColor(props, "pyjamas1", colors.getPyjamas1()));
        return colors;
    }

    /*
     * Colour stored as an RGB integer under the key, or the default.
     */
    private static Color readColor(Properties props, String key, Color defaultColor) {
        String value = props.getProperty(key);
        if (value == null) {
            return defaultColor;
        }
        try {
            return new Color(Integer.parseInt(value.trim()), true);
        } catch (NumberFormatException e) {
            LOGGER.warn("Invalid colour '" + value + "' for " + key + " in UI configuration file");
            return defaultColor;
        }
    }

    /** @return the current colours (live object) */
    public ColorsArchiveModel getColorsArchive() {
        return colorsArchive;
    }

    /** @param colorsArchive the new current colours (apply them with {@link #applyUIColors()}) */
    public void setColorsArchive(ColorsArchiveModel colorsArchive) {
        this.colorsArchive = colorsArchive;
    }

    /** @return true: the main frame may be resized */
    public boolean getResizable() {
        return true;
    }

    /** @return the default size of the main frame */
    public Dimension getScreenSize() {
        return new Dimension(SCREEN_SIZE);
    }

    /** @return the size of the main frame while the details pane is shown */
    public Dimension getScreenWidthDetailsSize() {
        return new Dimension(SCREEN_WIDTH_DETAILS_SIZE);
    }

    /** @return the size of the postcard window */
    public Dimension getBigPostcardDimension() {
        return new Dimension(BIG_POSTCARD_DIMENSION);
    }

    /** @return the size of a postcard thumbnail */
    public Dimension getSmallPostcardDimension() {
        return new Dimension(SMALL_POSTCARD_DIMENSION);
    }

    /**
     * The five archive colours: pale, medium and dark shades of the theme, and the two alternating
     * row backgrounds ("pyjamas"). A new instance holds the defaults.
     */
    public static class ColorsArchiveModel implements Serializable {

        private static final long serialVersionUID = 1L;

        private Color dark = new Color(0, 51, 102);

        private Color medium = new Color(70, 120, 175);

        private Color pale = new Color(232, 239, 247);

        private Color pyjamas0 = new Color(246, 249, 252);

        private Color pyjamas1 = new Color(224, 233, 243);

        /** @return the dark colour (titles, borders, menus) */
        public Color getDark() {
            return dark;
        }

        /** @param dark the dark colour */
        public void setDark(Color dark) {
            this.dark = dark;
        }

        /** @return the medium colour (buttons, headers) */
        public Color getMedium() {
            return medium;
        }

        /** @param medium the medium colour */
        public void setMedium(Color medium) {
            this.medium = medium;
        }

        /** @return the pale colour (backgrounds, text on dark) */
        public Color getPale() {
            return pale;
        }

        /** @param pale the pale colour */
        public void setPale(Color pale) {
            this.pale = pale;
        }

        /** @return background of even rows */
        public Color getPyjamas0() {
            return pyjamas0;
        }

        /** @param pyjamas0 background of even rows */
        public void setPyjamas0(Color pyjamas0) {
            this.pyjamas0 = pyjamas0;
        }

        /** @return background of odd rows */
        public Color getPyjamas1() {
            return pyjamas1;
        }

        /** @param pyjamas1 background of odd rows */
        public void setPyjamas1(Color pyjamas1) {
            this.pyjamas1 = pyjamas1;
        }
    }
}
