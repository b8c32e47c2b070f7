// Stand-in for the archive framework's esac.archive.absi.modules.cl.widgets.help: a small working replacement written from its callers.
package esac.archive.absi.modules.cl.widgets.help;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

import org.apache.log4j.Logger;

/**
 * Front to a JavaHelp help set found on the class path: builds the menu item, tool-bar button and
 * small label icons that open the help window, at the home topic or at a given map id.
 */
public class HelpFactory {

    private static final Logger logger = Logger.getLogger(HelpFactory.class);

    /** Factories already built, by help set name and home id. */
    private static final Map<String, HelpFactory> INSTANCES = new HashMap<String, HelpFactory>();

    /** The help set. */
    private final HelpSet helpSet;

    /** Broker of the help window. */
    private final HelpBroker helpBroker;

    /** Map id of the home topic. */
    private final String homeId;

    /**
     * @param helpSet the help set
     * @param homeId map id of the home topic
     */
    private HelpFactory(HelpSet helpSet, String homeId) {
        this.helpSet = helpSet;
        this.helpBroker = helpSet.createHelpBroker();
        this.homeId = homeId;
    }

    /**
     * Returns the factory of a help set, loading the help set the first time.
     *
     * @param helpSetName name of the .hs file, looked up on the class path
     * @param homeId map id of the home topic
     * @return the factory
     * @throws HelpSetException if the help set is missing or cannot be read
     */
    public static synchronized HelpFactory getInstance(String helpSetName, String homeId)
            throws HelpSetException {
        String key = helpSetName + "#" + homeId;
        HelpFactory factory = INSTANCES.get(key);
        if (factory == null) {
            ClassLoader loader = HelpFactory.class.getClassLoader();
            URL url = HelpSet.findHelpSet(loader, helpSetName);
            if (url == null) {
                throw new HelpSetException("Help set " + helpSetName + " not found on the class path");
            }
            factory = new HelpFactory(new HelpSet(loader, url), homeId);
            INSTANCES.put(key, factory);
            logger.debug("Help set loaded from " + url);
        }
        return factory;
    }

    /**
     * @return a "Help Contents" menu item opening the help at the home topic
     */
    public JMenuItem createHelpMenuItem() {
        JMenuItem item = new JMenuItem("Help Contents");
        item.addActionListener(e -> showHelp(homeId));
        return item;
    }

    /**
     * @return a tool-bar button opening the help at the home topic
     */
    public JButton createHelpButton() {
        JButton button = new JButton(new HelpIcon(16));
        button.setToolTipText("Help");
        button.setFocusable(false);
        button.addActionListener(e -> showHelp(homeId));
        return button;
    }

    /**
     * Builds a small help icon that opens the help at a topic when clicked.
     *
     * @param helpId map id of the topic; the home topic is shown if the id is unknown
     * @param owner not used (callers pass null)
     * @return the clickable icon
     */
    public Component createHelpIconForPopupWindow(final String helpId, Object owner) {
        JLabel label = new JLabel(new HelpIcon(12));
        label.setToolTipText("Help");
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                showHelp(helpId);
            }
        });
        return label;
    }

    /**
     * Opens the help window at a topic.
     *
     * @param helpId map id of the topic; the home topic is shown if the id is unknown
     */
    private void showHelp(String helpId) {
        String id = helpSet.getCombinedMap().isValidID(helpId, helpSet) ? helpId : homeId;
        if (!id.equals(helpId)) {
            logger.warn("Unknown help id " + helpId + "; showing " + homeId);
        }
        helpBroker.setCurrentID(id);
        helpBroker.setDisplayed(true);
    }

    /** Painted "?" in a circle. */
    private static class HelpIcon implements Icon {

        /** Width and height in pixels. */
        private final int size;

        /**
         * @param size width and height in pixels
         */
        HelpIcon(int size) {
            this.size = size;
        }

        /** Paints the circle and the question mark. */
        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(new Color(0x33, 0x66, 0xCC));
            g2.fillOval(x, y, size - 1, size - 1);
            g2.setColor(Color.WHITE);
            g2.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size - 3));
            FontMetrics metrics = g2.getFontMetrics();
            int textX = x + (size - metrics.stringWidth("?")) / 2;
            int textY = y + (size - metrics.getHeight()) / 2 + metrics.getAscent();
            g2.drawString("?", textX, textY);
            g2.dispose();
        }

        /** @return the size */
        @Override
        public int getIconWidth() {
            return size;
        }

        /** @return the size */
        @Override
        public int getIconHeight() {
            return size;
        }
    }
}
