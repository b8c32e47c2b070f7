// Stand-in for the archive framework's esac.archive.absi.modules.cl.widgets.memorymonitor: a small working replacement written from its callers.
package esac.archive.absi.modules.cl.widgets.memorymonitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Window showing the Java heap: used and allocated memory against the maximum, a graph of the
 * recent used-memory history and a button to run the garbage collector. It samples once a second
 * while visible; closing it only hides it.
 */
public class MemoryMonitor extends JFrame {

    private static final long serialVersionUID = 1L;

    /** Sampling period in milliseconds. */
    private static final int PERIOD_MS = 1000;

    /** Number of samples kept for the graph. */
    private static final int HISTORY = 120;

    /** Bytes per megabyte. */
    private static final double MB = 1024 * 1024;

    /** Used memory as a fraction of the maximum, oldest first, in a ring buffer. */
    private final double[] history = new double[HISTORY];

    /** Number of samples in the buffer. */
    private int samples;

    /** Index of the next sample in the buffer. */
    private int next;

    /** Used memory against the maximum. */
    private final JProgressBar usageBar = new JProgressBar(0, 100);

    /** Used, allocated and maximum memory in MB. */
    private final JLabel detailsLabel = new JLabel();

    /** History graph. */
    private final JPanel graph = new JPanel() {
        private static final long serialVersionUID = 1L;

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            paintHistory(g, getWidth(), getHeight());
        }
    };

    /** Builds the window; sampling starts when it is shown. */
    public MemoryMonitor() {
        super("Memory Monitor");
        setDefaultCloseOperation(HIDE_ON_CLOSE);

        usageBar.setStringPainted(true);
        graph.setBackground(Color.BLACK);
        graph.setPreferredSize(new Dimension(360, 150));
        JButton gcButton = new JButton("Run Garbage Collector");
        gcButton.addActionListener(e -> {
            System.gc();
            sample();
        });

        JPanel top = new JPanel(new BorderLayout(0, 4));
        top.add(usageBar, BorderLayout.NORTH);
        top.add(detailsLabel, BorderLayout.SOUTH);
        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        bottom.add(gcButton);
        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(top, BorderLayout.NORTH);
        content.add(graph, BorderLayout.CENTER);
        content.add(bottom, BorderLayout.SOUTH);
        setContentPane(content);

        final Timer timer = new Timer(PERIOD_MS, e -> sample());
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                sample();
                timer.start();
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                timer.stop();
            }
        });
        sample();
        pack();
        setLocationRelativeTo(null);
    }

    /** Reads the heap figures, updates the bar and label and adds a point to the graph. */
    private void sample() {
        Runtime runtime = Runtime.getRuntime();
        long total = runtime.totalMemory();
        long used = total - runtime.freeMemory();
        long max = runtime.maxMemory() == Long.MAX_VALUE ? total : runtime.maxMemory();
        double fraction = (double) used / max;
        usageBar.setValue((int) Math.round(fraction * 100));
        usageBar.setString(String.format("%.1f MB used of %.1f MB", used / MB, max / MB));
        detailsLabel.setText(String.format("Used %.1f MB, allocated %.1f MB, maximum %.1f MB",
                used / MB, total / MB, max / MB));
        history[next] = fraction;
        next = (next + 1) % HISTORY;
        samples = Math.min(samples + 1, HISTORY);
        graph.repaint();
    }

    /**
     * Draws the history, newest sample on the right.
     *
     * @param g graphics of the graph panel
     * @param width panel width
     * @param height panel height
     */
    private void paintHistory(Graphics g, int width, int height) {
        g.setColor(new Color(0, 80, 0));
        for (int i = 1; i < 4; i++) {
            g.drawLine(0, height * i / 4, width, height * i / 4);
        }
        g.setColor(Color.GREEN);
        int previousX = -1;
        int previousY = -1;
        for (int i = 0; i < samples; i++) {
            double value = history[(next - samples + i + HISTORY) % HISTORY];
            int x = width - 1 - (samples - 1 - i) * width / HISTORY;
            int y = height - 1 - (int) (value * (height - 1));
            if (previousX >= 0) {
                g.drawLine(previousX, previousY, x, y);
            }
            previousX = x;
            previousY = y;
        }
    }
}
