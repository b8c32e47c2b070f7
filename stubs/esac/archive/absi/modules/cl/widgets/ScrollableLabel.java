// Stand-in for the archive framework's esac.archive.absi.modules.cl.widgets: a small working replacement written from its callers.
package esac.archive.absi.modules.cl.widgets;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * Label at most maxWidth pixels wide: longer text can be scrolled horizontally, and the full text
 * is the tool tip.
 */
public class ScrollableLabel extends JScrollPane {

    private static final long serialVersionUID = 1L;

    /** Largest preferred width, in pixels. */
    private final int maxWidth;

    /** The label shown. */
    private final JLabel label;

    /**
     * @param text the text
     * @param maxWidth largest width in pixels
     */
    public ScrollableLabel(String text, int maxWidth) {
        super(VERTICAL_SCROLLBAR_NEVER, HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.maxWidth = maxWidth;
        this.label = new JLabel(text);
        label.setToolTipText(text);
        setViewportView(label);
        setBorder(BorderFactory.createEmptyBorder());
        setOpaque(false);
        getViewport().setOpaque(false);
    }

    /**
     * @return the label's size, narrowed to maxWidth; the scroll bar height is added when the
     *         text does not fit
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension text = label.getPreferredSize();
        if (text.width <= maxWidth) {
            return new Dimension(text.width, text.height);
        }
        int bar = getHorizontalScrollBar().getPreferredSize().height;
        return new Dimension(maxWidth, text.height + bar);
    }
}
