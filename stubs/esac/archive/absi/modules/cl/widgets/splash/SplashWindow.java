// Stand-in for the archive framework's esac.archive.absi.modules.cl.widgets.splash: a small working replacement written from its callers.
package esac.archive.absi.modules.cl.widgets.splash;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.SplashScreen;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Start-up splash. When the JVM shows a splash image (java -splash or the SplashScreen-Image
 * manifest entry) the progress message is drawn at its bottom; otherwise a small undecorated
 * window with the message and a busy bar is shown. Nothing is shown when headless.
 */
public final class SplashWindow {

    /** Own window, used when there is no JVM splash; null until needed. */
    private static JWindow window;

    /** Message label of the own window. */
    private static JLabel messageLabel;

    /** Not instantiable. */
    private SplashWindow() {
    }

    /**
     * Shows a progress message on the splash, creating the splash window if needed.
     *
     * @param message the message
     */
    public static void setProgressMessage(final String message) {
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        SplashScreen splash = SplashScreen.getSplashScreen();
        if (splash != null && splash.isVisible()) {
            drawOnSplashScreen(splash, message);
            return;
        }
        SwingUtilities.invokeLater(() -> {
            if (window == null) {
                createWindow();
            }
            messageLabel.setText(message);
            window.setVisible(true);
        });
    }

    /** Closes the splash, whichever kind is shown. */
    public static void disposeSplash() {
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        SplashScreen splash = SplashScreen.getSplashScreen();
        if (splash != null && splash.isVisible()) {
            splash.close();
        }
        SwingUtilities.invokeLater(() -> {
            if (window != null) {
                window.dispose();
                window = null;
            }
        });
    }

    /**
     * Draws the message in a band at the bottom of the JVM splash image.
     *
     * @param splash the JVM splash
     * @param message the message
     */
    private static synchronized void drawOnSplashScreen(SplashScreen splash, String message) {
        Rectangle bounds = splash.getBounds();
        Graphics2D g = splash.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        int band = 20;
        g.setColor(new Color(255, 255, 255, 200));
        g.fillRect(0, bounds.height - band, bounds.width, band);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
        g.drawString(message, 6, bounds.height - 6);
        g.dispose();
        splash.update();
    }

    /** Builds the own splash window. Runs on the event thread. */
    private static void createWindow() {
        window = new JWindow();
        messageLabel = new JLabel(" ");
        messageLabel.setFont(messageLabel.getFont().deriveFont(Font.BOLD, 14f));
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        JPanel content = new JPanel(new BorderLayout(0, 10));
        content.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(20, 30, 20, 30)));
        content.add(messageLabel, BorderLayout.CENTER);
        content.add(bar, BorderLayout.SOUTH);
        window.setContentPane(content);
        window.setSize(360, 100);
        window.setLocationRelativeTo(null);
    }
}
