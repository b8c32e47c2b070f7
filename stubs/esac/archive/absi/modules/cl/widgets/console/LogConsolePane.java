// Stand-in for the archive framework's esac.archive.absi.modules.cl.widgets.console: a small working replacement written from its callers.
package esac.archive.absi.modules.cl.widgets.console;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Read-only text pane showing the log of one log4j logger (and its children): a log4j appender
 * added to that logger writes every event at or above the given level into the pane, errors in
 * red and warnings in orange. Registered as its own mouse listener, it offers Copy and Clear on
 * right click.
 */
public class LogConsolePane extends JTextPane implements MouseListener {

    private static final long serialVersionUID = 1L;

    /** Line layout of the console. */
    private static final String PATTERN = "%d{HH:mm:ss} %-5p [%c{1}] %m%n";

    /** Right-click menu. */
    private final JPopupMenu popupMenu = new JPopupMenu();

    /**
     * Creates the pane and attaches its appender to the logger.
     *
     * @param level lowest level shown; null shows every level
     * @param loggerName name of the logger to follow
     */
    public LogConsolePane(Level level, String loggerName) {
        setEditable(false);
        ConsoleAppender appender = new ConsoleAppender();
        appender.setName("LogConsolePane");
        appender.setLayout(new PatternLayout(PATTERN));
        appender.setThreshold(level == null ? Level.ALL : level);
        Logger.getLogger(loggerName).addAppender(appender);

        JMenuItem copy = new JMenuItem("Copy");
        copy.addActionListener(e -> {
            if (getSelectedText() == null) {
                selectAll();
            }
            copy();
        });
        JMenuItem clear = new JMenuItem("Clear");
        clear.addActionListener(e -> setText(""));
        popupMenu.add(copy);
        popupMenu.add(clear);
    }

    /**
     * Appends a line with the colour of its level. Must run on the event thread.
     *
     * @param text the formatted event
     * @param level the event's level
     */
    private void appendLine(String text, Level level) {
        SimpleAttributeSet style = new SimpleAttributeSet();
        if (level.isGreaterOrEqual(Level.ERROR)) {
            StyleConstants.setForeground(style, Color.RED);
        } else if (level.isGreaterOrEqual(Level.WARN)) {
            StyleConstants.setForeground(style, new Color(0xCC, 0x66, 0x00));
        }
        Document document = getDocument();
        try {
            document.insertString(document.getLength(), text, style);
        } catch (BadLocationException e) {
            // the end of the document is always a valid location
        }
        setCaretPosition(document.getLength());
    }

    /** Shows the popup menu on a popup trigger. */
    @Override
    public void mousePressed(MouseEvent e) {
        showPopup(e);
    }

    /** Shows the popup menu on a popup trigger. */
    @Override
    public void mouseReleased(MouseEvent e) {
        showPopup(e);
    }

    /** Nothing to do. */
    @Override
    public void mouseClicked(MouseEvent e) {
    }

    /** Nothing to do. */
    @Override
    public void mouseEntered(MouseEvent e) {
    }

    /** Nothing to do. */
    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * @param e a mouse event; the menu opens only if it is the platform's popup trigger
     */
    private void showPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            popupMenu.show(this, e.getX(), e.getY());
        }
    }

    /** Log4j appender writing into the pane. */
    private class ConsoleAppender extends AppenderSkeleton {

        /** Formats the event (with its stack trace, if any) and appends it on the event thread. */
        @Override
        protected void append(LoggingEvent event) {
            Layout layout = getLayout();
            StringBuilder text = new StringBuilder(layout.format(event));
            String[] trace = event.getThrowableStrRep();
            if (trace != null && layout.ignoresThrowable()) {
                for (String line : trace) {
                    text.append(line).append('\n');
                }
            }
            final String line = text.toString();
            final Level level = event.getLevel();
            SwingUtilities.invokeLater(() -> appendLine(line, level));
        }

        /** Nothing to release. */
        @Override
        public void close() {
            closed = true;
        }

        /** @return true: the layout formats the events */
        @Override
        public boolean requiresLayout() {
            return true;
        }
    }
}
