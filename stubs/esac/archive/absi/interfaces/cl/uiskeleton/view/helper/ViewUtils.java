// Stand-in for the archive framework's uiskeleton.view.helper: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.view.helper;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.UIConfig;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.UnauthorizedAccessException;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.GlobalComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;

/**
 * Static helpers for the views: borders, alternating row colours, scroll panes, message dialogs
 * and window placement.
 */
public class ViewUtils {

    /** Not instantiable. */
    private ViewUtils() {
    }

    /**
     * Moves the window to the centre of the screen.
     *
     * @param window the window to move
     */
    public static void centerWindowOnScreen(Window window) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        int x = Math.max(0, (screen.width - window.getWidth()) / 2);
        int y = Math.max(0, (screen.height - window.getHeight()) / 2);
        window.setLocation(x, y);
    }

    /**
     * Wraps a button so that background tasks enable it while they run (e.g. a stop button
     * created disabled) and disable it when they end.
     *
     * @param button the button
     * @return the button as a global component
     */
    public static GlobalComponent createButtonAsGlobalComponent(final JButton button) {
        return new GlobalComponent() {
            private boolean active;

            public Component getComponent() {
                return button;
            }

            public void doStart() {
                active = true;
                button.setEnabled(true);
            }

            public void doStop() {
                button.setEnabled(false);
                active = false;
            }

            public boolean isActive() {
                return active;
            }
        };
    }

    /**
     * @return a one-pixel line in the titled-border colour
     */
    public static Border createDefaultBorder() {
        return new MatteBorder(1, 1, 1, 1, titleColor());
    }

    /**
     * @param title the title
     * @return a titled border with a thick top line, for the main panels of a view
     */
    public static Border createDefaultPanelBorder(String title) {
        return new TitledBorder(new MatteBorder(3, 1, 1, 1, titleColor()), title);
    }

    /**
     * @param title the title
     * @return a titled border in red, for panels reporting errors
     */
    public static Border createErrorPanelBorder(String title) {
        return new TitledBorder(new MatteBorder(3, 1, 1, 1, Color.RED), title, TitledBorder.LEADING,
                TitledBorder.TOP, null, Color.RED);
    }

    /**
     * @param title the title
     * @return a titled border with a one-pixel line, for item panels
     */
    public static Border createPanelBorder(String title) {
        return new TitledBorder(new MatteBorder(1, 1, 1, 1, titleColor()), title);
    }

    /**
     * @param font  the font the title is derived from (the caller's font), may be null
     * @param title the title
     * @return a light titled border with a smaller italic title, for sub-panels
     */
    public static Border createThinPanelBorder(Font font, String title) {
        Font titleFont = (font == null) ? null : font.deriveFont(Font.ITALIC, font.getSize2D() - 1f);
        return new TitledBorder(BorderFactory.createLineBorder(titleColor()), title, TitledBorder.LEADING,
                TitledBorder.TOP, titleFont, titleColor());
    }

    /**
     * @param index row index
     * @return the background of row index: pyjamas 0 for even rows, pyjamas 1 for odd ones
     */
    public static Color getColorBackgroundItemPanel(int index) {
        UIConfig.ColorsArchiveModel colors = UIConfig.INSTANCE.getColorsArchive();
        return (index % 2 == 0) ? colors.getPyjamas0() : colors.getPyjamas1();
    }

    /**
     * @param index row index
     * @return the other pyjamas colour than {@link #getColorBackgroundItemPanel(int)}
     */
    public static Color getRevertColorBackgroundItemPanel(int index) {
        return getColorBackgroundItemPanel(index + 1);
    }

    /**
     * @param panel the content
     * @return the panel inside a borderless scroll pane
     */
    public static Component getScrollablePanel(JPanel panel) {
        JScrollPane scrollPane = new JScrollPane(panel);
        scrollPane.setBorder(null);
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(16);
        return scrollPane;
    }

    /**
     * Asks a yes/no question.
     *
     * @param message the question
     * @param title   the dialog title
     * @param parent  the parent component, may be null
     * @return a JOptionPane answer: YES_OPTION (0), NO_OPTION (1) or CLOSED_OPTION (-1)
     */
    public static int showConfirmDialog(String message, String title, Component parent) {
        return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
    }

    /**
     * Reports a failed download.
     *
     * @param e      the failure
     * @param url    the address that was being downloaded
     * @param parent the parent component, may be null
     */
    public static void showDataDownloadErrorMessage(Exception e, String url, Component parent) {
        String reason = (e instanceof UnauthorizedAccessException)
                ? "You are not authorised to download these data."
                : String.valueOf(e.getMessage());
        showErrorMessage("Error downloading " + url + "\n" + reason, "Data Download", parent);
    }

    /**
     * @param message the text
     * @param title   the dialog title
     * @param parent  the parent component, may be null
     */
    public static void showErrorMessage(String message, String title, Component parent) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * @param message the text
     * @param title   the dialog title
     * @param parent  the parent component, may be null
     */
    public static void showInfoMessage(String message, String title, Component parent) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * @return the colour of titled borders set by the UI configuration
     */
    private static Color titleColor() {
        Color color = UIManager.getColor("TitledBorder.titleColor");
        return (color == null) ? Color.GRAY : color;
    }
}
