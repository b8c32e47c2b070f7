// Stand-in for the archive framework's uiskeleton.view.helper: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.view.helper;

import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import esac.archive.absi.interfaces.cl.uiskeleton.helper.ProxyListener;
import esac.archive.absi.modules.cl.widgets.help.HelpFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * Static factory of the Swing widgets used by the views: labels, buttons whose click calls a
 * method of a target object by name (through {@link ProxyListener}: {@code target.method(ActionEvent,
 * params...)}), and widgets bound to JGoodies value models.
 */
public class ComponentFactory {

    private static final Logger LOGGER = Logger.getLogger(ComponentFactory.class);

    /** Not instantiable. */
    private ComponentFactory() {
    }

    // ---------------------------------------------------------------- labels

    /**
     * @param text the text
     * @return a plain label
     */
    public static JLabel createLabel(String text) {
        return new JLabel(text);
    }

    /**
     * @param text    the text
     * @param tooltip the tooltip, may be null
     * @return a plain label with a tooltip
     */
    public static JLabel createLabel(String text, String tooltip) {
        JLabel label = new JLabel(text);
        label.setToolTipText(tooltip);
        return label;
    }

    /**
     * @param text the text
     * @return a label in italics
     */
    public static JLabel createItalicLabel(String text) {
        return styled(new JLabel(text), Font.ITALIC);
    }

    /**
     * @param text the text
     * @return a label in bold italics
     */
    public static JLabel createBoldItalicLabel(String text) {
        return styled(new JLabel(text), Font.BOLD | Font.ITALIC);
    }

    /**
     * @param text    the text
     * @param tooltip the tooltip, may be null
     * @return a large bold label in the table-header colour (titles of tables)
     */
    public static JLabel createColouredBoldLabelL(String text, String tooltip) {
        JLabel label = createLabel(text, tooltip);
        label.setFont(label.getFont().deriveFont(Font.BOLD, label.getFont().getSize2D() + 1f));
        label.setForeground(UIManager.getColor("TableHeader.foreground"));
        return label;
    }

    /**
     * @param text the text
     * @param bold whether the text is bold
     * @return a small label in the table-header colour
     */
    public static JLabel createColouredLabelS(String text, boolean bold) {
        JLabel label = new JLabel(text);
        label.setFont(label.getFont().deriveFont(bold ? Font.BOLD : Font.PLAIN, label.getFont().getSize2D() - 1f));
        label.setForeground(UIManager.getColor("TableHeader.foreground"));
        return label;
    }

    /**
     * @param iconPath class-path location of the image
     * @return a label showing only the image
     */
    public static JLabel createLabelWithIcon(String iconPath) {
        return new JLabel(loadIcon(iconPath));
    }

    /**
     * @param text        the label text
     * @param helpId      JavaHelp map id opened by the help icon
     * @param helpFactory the help front; when null only the label is shown
     * @return the label followed by a small help icon
     */
    public static JComponent createLabelWithHelpIcon(String text, String helpId, HelpFactory helpFactory) {
        JPanel panel = new JPanel(new FormLayout("pref, 1dlu, pref", "pref"));
        panel.setOpaque(false);
        panel.add(createLabel(text), new CellConstraints(1, 1, CellConstraints.RIGHT, CellConstraints.CENTER));
        if (helpFactory != null) {
            panel.add(helpFactory.createHelpIconForPopupWindow(helpId, null),
                    new CellConstraints(3, 1, CellConstraints.LEFT, CellConstraints.TOP));
        }
        return panel;
    }

    // ---------------------------------------------------------------- buttons

    /**
     * @param text    the text
     * @param tooltip the tooltip
     * @param target  object whose method handles the click
     * @param method  name of the public method {@code method(ActionEvent)}
     * @return a bordered text button
     */
    public static JButton createBorderButton(String text, String tooltip, Object target, String method) {
        JButton button = new JButton(text);
        button.setToolTipText(tooltip);
        addAction(button, target, method, null);
        return button;
    }

    /**
     * @param iconPath class-path location of the image
     * @param text     the text
     * @param tooltip  the tooltip
     * @param target   object whose method handles the click
     * @param method   name of the public method {@code method(ActionEvent)}
     * @return a bordered button with image and text
     */
    public static JButton createBorderIconButton(String iconPath, String text, String tooltip, Object target,
            String method) {
        JButton button = new JButton(text, loadIcon(iconPath));
        button.setToolTipText(tooltip);
        addAction(button, target, method, null);
        return button;
    }

    /**
     * Like {@link #createBorderIconButton(String, String, String, Object, String)}; pressing Enter
     * while the button has the focus also calls {@code method(KeyEvent)}.
     *
     * @param iconPath class-path location of the image
     * @param text     the text
     * @param tooltip  the tooltip
     * @param target   object with {@code method(ActionEvent)} and {@code method(KeyEvent)}
     * @param method   the method name
     * @return the button
     */
    public static JButton createBorderIconButtonWithKeyAndActionListeners(String iconPath, String text,
            String tooltip, Object target, String method) {
        JButton button = createBorderIconButton(iconPath, text, tooltip, target, method);
        final KeyListener keyCall = (KeyListener) ProxyListener.makeProxy(target, method, KeyListener.class);
        button.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    keyCall.keyPressed(e);
                }
            }
        });
        return button;
    }

    /**
     * @param text       the text
     * @param tooltip    the tooltip
     * @param background the button colour
     * @param target     object whose method handles the click
     * @param method     name of the public method {@code method(ActionEvent)}
     * @return a button painted in the given colour
     */
    public static JButton createColouredButton(String text, String tooltip, Color background, Object target,
            String method) {
        JButton button = createBorderButton(text, tooltip, target, method);
        button.setBackground(background);
        button.setOpaque(true);
        return button;
    }

    /**
     * @param iconPath class-path location of the image
     * @param tooltip  the tooltip
     * @return a flat image button without action (callers add their own listeners)
     */
    public static JButton createIconButton(String iconPath, String tooltip) {
        JButton button = new JButton(loadIcon(iconPath));
        button.setToolTipText(tooltip);
        flatten(button);
        return button;
    }

    /**
     * @param iconPath class-path location of the image
     * @param tooltip  the tooltip
     * @param target   object whose method handles the click
     * @param method   name of the public method {@code method(ActionEvent)}
     * @return a flat image button
     */
    public static JButton createIconButton(String iconPath, String tooltip, Object target, String method) {
        return createIconButton(iconPath, tooltip, target, method, null);
    }

    /**
     * @param iconPath class-path location of the image
     * @param tooltip  the tooltip
     * @param target   object whose method handles the click
     * @param method   name of the public method {@code method(ActionEvent, params...)}
     * @param params   extra arguments passed after the event, may be null
     * @return a flat image button
     */
    public static JButton createIconButton(String iconPath, String tooltip, Object target, String method,
            Object[] params) {
        JButton button = createIconButton(iconPath, tooltip);
        addAction(button, target, method, params);
        return button;
    }

    /**
     * @param iconPath        class-path location of the image
     * @param pressedIconPath class-path location of the image shown while pressed
     * @param text            the text, may be null or empty
     * @param tooltip         the tooltip
     * @param target          object whose method handles the click
     * @param method          name of the public method {@code method(ActionEvent)}
     * @return a flat image button
     */
    public static JButton createIconButton(String iconPath, String pressedIconPath, String text, String tooltip,
            Object target, String method) {
        return createIconButton(iconPath, pressedIconPath, text, tooltip, target, method, null);
    }

    /**
     * @param iconPath        class-path location of the image
     * @param pressedIconPath class-path location of the image shown while pressed
     * @param text            the text, may be null or empty
     * @param tooltip         the tooltip
     * @param target          object whose method handles the click
     * @param method          name of the public method {@code method(ActionEvent, params...)}
     * @param params          extra arguments passed after the event, may be null
     * @return a flat image button
     */
    public static JButton createIconButton(String iconPath, String pressedIconPath, String text, String tooltip,
            Object target, String method, Object[] params) {
        JButton button = createIconButton(iconPath, tooltip, target, method, params);
        button.setPressedIcon(loadIcon(pressedIconPath));
        if (text != null && text.length() > 0) {
            button.setText(text);
        }
        return button;
    }

    /**
     * @param iconPath class-path location of the image
     * @param text     the text shown beside the image
     * @param tooltip  the tooltip
     * @param target   object whose method handles the click
     * @param method   name of the public method {@code method(ActionEvent, params...)}
     * @param params   extra arguments passed after the event, may be null
     * @return a flat button with image and text
     */
    public static JButton createIconButtonWithLabel(String iconPath, String text, String tooltip, Object target,
            String method, Object[] params) {
        JButton button = createIconButton(iconPath, tooltip, target, method, params);
        button.setText(text);
        return button;
    }

    // ---------------------------------------------------------------- bound widgets

    /**
     * @param valueModel the model the text is written to on every keystroke
     * @return a text field bound to valueModel
     */
    public static JTextField createTextField(ValueModel valueModel) {
        return BasicComponentFactory.createTextField(valueModel, false);
    }

    /**
     * @param valueModel the model holding the selected choice
     * @param choice     the value this button stands for
     * @param text       the text
     * @return a radio button selected while valueModel holds choice
     */
    public static JRadioButton createRadioButton(ValueModel valueModel, Object choice, String text) {
        return BasicComponentFactory.createRadioButton(valueModel, choice, text);
    }

    /**
     * A combo over a selection in list; when nothing is selected yet the first element is.
     *
     * @param selectionInList the list and its selection
     * @return the combo
     */
    public static JComboBox createComboBox(SelectionInList selectionInList) {
        JComboBox combo = BasicComponentFactory.createComboBox(selectionInList);
        selectFirstWhenEmpty(selectionInList, 0);
        return combo;
    }

    /**
     * @param values           the choices
     * @param valueModel       the model holding the chosen value
     * @param initialSelection index chosen when valueModel holds nothing
     * @return the combo bound to valueModel
     */
    public static JComboBox createComboBox(Object[] values, ValueModel valueModel, int initialSelection) {
        SelectionInList selectionInList = new SelectionInList(values, valueModel);
        JComboBox combo = BasicComponentFactory.createComboBox(selectionInList);
        selectFirstWhenEmpty(selectionInList, initialSelection);
        return combo;
    }

    /**
     * A combo that shows labels but stores the matching values.
     *
     * @param values     the values written to valueModel
     * @param labels     the texts shown, labels[i] for values[i]
     * @param valueModel the model holding the chosen value
     * @return the combo
     */
    public static JComboBox createComboBox(String[] values, String[] labels, ValueModel valueModel) {
        final List<String> valueList = Arrays.asList(values);
        final String[] shown = labels;
        SelectionInList selectionInList = new SelectionInList(values, valueModel);
        JComboBox combo = BasicComponentFactory.createComboBox(selectionInList, new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                int i = valueList.indexOf(value);
                Object text = (i >= 0 && i < shown.length) ? shown[i] : value;
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        });
        selectFirstWhenEmpty(selectionInList, 0);
        return combo;
    }

    /**
     * @param values   the elements
     * @param selected the elements selected initially
     * @return a multiple-selection list
     */
    public static JList createJList(Object[] values, Object[] selected) {
        JList list = new JList(values);
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        List<Object> wanted = (selected == null) ? new ArrayList<Object>() : Arrays.asList(selected);
        List<Integer> indices = new ArrayList<Integer>();
        for (int i = 0; i < values.length; i++) {
            if (wanted.contains(values[i])) {
                indices.add(i);
            }
        }
        int[] selection = new int[indices.size()];
        for (int i = 0; i < selection.length; i++) {
            selection[i] = indices.get(i);
        }
        list.setSelectedIndices(selection);
        return list;
    }

    /**
     * @param list        the list
     * @param visibleRows rows shown without scrolling
     * @return the list in a scroll pane
     */
    public static JComponent createScrollList(JList list, int visibleRows) {
        list.setVisibleRowCount(visibleRows);
        return new JScrollPane(list);
    }

    // ---------------------------------------------------------------- internals

    /**
     * @return the image at the class-path location, or null (logged) when it is missing
     */
    private static Icon loadIcon(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        URL url = ComponentFactory.class.getResource(path);
        if (url == null) {
            LOGGER.error("Image not found in the class path: " + path);
            return null;
        }
        return new ImageIcon(url);
    }

    /**
     * Clicking the button calls {@code target.method(ActionEvent, params...)}.
     */
    private static void addAction(JButton button, Object target, String method, Object[] params) {
        button.addActionListener((ActionListener) ProxyListener.makeProxy(target, method, ActionListener.class,
                params));
    }

    /**
     * Makes an image button borderless and compact.
     */
    private static void flatten(JButton button) {
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setFocusPainted(false);
        button.setMargin(new Insets(0, 0, 0, 0));
    }

    /**
     * @return the label with the given font style
     */
    private static JLabel styled(JLabel label, int style) {
        label.setFont(label.getFont().deriveFont(style));
        return label;
    }

    /**
     * Selects element index when the selection holder is empty and the list has that element.
     */
    private static void selectFirstWhenEmpty(SelectionInList selectionInList, int index) {
        if (selectionInList.getSelection() == null && index >= 0 && index < selectionInList.getSize()) {
            selectionInList.setSelectionIndex(index);
        }
    }
}
