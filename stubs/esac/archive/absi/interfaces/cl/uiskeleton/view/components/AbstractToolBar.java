// Stand-in for the archive framework's uiskeleton.view.components: a small working replacement written from its callers.
//
// TOOLBAR DESCRIPTOR FORMAT (the DOM returned by loadToolBarDescriptor(), e.g. the class-path file
// /esac/archive/hsa/cl/ui/resource/toolBarDescriptor.xml):
//
//   <?xml version="1.0" encoding="UTF-8"?>
//   <toolbar>
//     <button name="Search" icon="search.png" pressedIcon="search-pressed.png"
//             tooltip="Show the search panel" method="showView"/>
//     <separator/>
//     <button name="Close All Results" icon="close.png" tooltip="Close all the result tabs"
//             method="doCloseAllResults" enabled="false"/>
//   </toolbar>
//
// - Root element <toolbar>; its child elements are read in document order, anything else is ignored.
// - <button> adds one toolbar button. Attributes:
//     name        (required) button name (Component.getName(), used by setEnableButton) and its
//                 action command (ActionEvent.getActionCommand()).
//     method      (required) name of a public method called when the button is clicked. It is looked
//                 up first on the toolbar object, then on the main object given to the constructor;
//                 a method taking one java.awt.event.ActionEvent is preferred, else a method without
//                 parameters. The toolbar cannot be built if neither exists.
//     icon        (optional) image file name, resolved as getPathImages() + icon on the class path.
//     pressedIcon (optional) image file name shown while the view the button is attached to (as a
//                 TabObserver) is the selected tab.
//     text        (optional) text shown on the button; when there is no icon the name is shown.
//     tooltip     (optional) tooltip text.
//     enabled     (optional) "false" to start disabled; default "true".
// - <separator/> adds a toolbar separator.
// - Every button becomes, in document order, a child of getButtons() and implements TabObserver.
//   The HSA ToolBar expects the first three buttons to be "Search", "Results" and "Shopping Basket".
package esac.archive.absi.interfaces.cl.uiskeleton.view.components;

import esac.archive.absi.interfaces.cl.uiskeleton.model.ButtonTreeNode;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToolBar;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Application toolbar built from a descriptor document (format above): one button per
 * {@code <button>} element, each calling a method of the toolbar or of the main object by name.
 */
public abstract class AbstractToolBar extends JToolBar {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = Logger.getLogger(AbstractToolBar.class);

    /** The application controller; also a target of the button methods. */
    private Object mainObject;

    /** The descriptor buttons, in document order. */
    private ButtonTreeNode buttons;

    /**
     * Builds a horizontal toolbar without logos.
     *
     * @param mainObject the application controller
     * @throws Exception when the descriptor cannot be loaded or names an unknown method
     */
    public AbstractToolBar(Object mainObject) throws Exception {
        this(null, null, HORIZONTAL, mainObject);
    }

    /**
     * Builds the toolbar with a logo at each end.
     *
     * @param left        logo shown before the buttons, may be null
     * @param right       logo shown at the far end, may be null
     * @param orientation {@link JToolBar#HORIZONTAL} (0) or {@link JToolBar#VERTICAL}
     * @param mainObject  the application controller
     * @throws Exception when the descriptor cannot be loaded or names an unknown method
     */
    public AbstractToolBar(Image left, Image right, int orientation, Object mainObject) throws Exception {
        super(orientation);
        this.mainObject = mainObject;
        setFloatable(false);
        setRollover(true);
        if (left != null) {
            add(new JLabel(new ImageIcon(left)));
        }
        buttons = createButtons(loadToolBarDescriptor());
        JButton helpButton = createToolbarHelpButton();
        if (helpButton != null) {
            add(helpButton);
        }
        if (right != null) {
            add(Box.createHorizontalGlue());
            add(new JLabel(new ImageIcon(right)));
        }
    }

    /**
     * Adds the descriptor's buttons and separators to the toolbar.
     *
     * @return the root node whose children are the buttons
     */
    private ButtonTreeNode createButtons(Document descriptor) throws Exception {
        ButtonTreeNode root = new ButtonTreeNode();
        NodeList nodes = descriptor.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element element = (Element) node;
            if ("separator".equals(element.getTagName())) {
                addSeparator();
            } else if ("button".equals(element.getTagName())) {
                ToolBarButton button = createButton(element);
                root.addChild(button);
                add(button);
            }
        }
        return root;
    }

    /**
     * Builds one button from its {@code <button>} element.
     */
    private ToolBarButton createButton(Element element) throws Exception {
        String name = element.getAttribute("name");
        String methodName = element.getAttribute("method");
        ToolBarButton button = new ToolBarButton(loadIcon(element.getAttribute("icon")),
                loadIcon(element.getAttribute("pressedIcon")));
        button.setName(name);
        button.setActionCommand(name);
        String text = element.getAttribute("text");
        if (text.length() > 0 || button.getIcon() == null) {
            button.setText(text.length() > 0 ? text : name);
        }
        if (element.getAttribute("tooltip").length() > 0) {
            button.setToolTipText(element.getAttribute("tooltip"));
        }
        button.setEnabled(!"false".equals(element.getAttribute("enabled")));
        button.setFocusable(false);
        button.addActionListener(createMethodCaller(name, methodName));
        return button;
    }

    /**
     * @param fileName image file name, may be empty
     * @return the icon found at getPathImages() + fileName, or null
     */
    private Icon loadIcon(String fileName) {
        if (fileName.length() == 0) {
            return null;
        }
        URL url = getClass().getResource(getPathImages() + fileName);
        if (url == null) {
            LOGGER.error("Toolbar image not found: " + getPathImages() + fileName);
            return null;
        }
        return new ImageIcon(url);
    }

    /**
     * Finds the public method methodName on this toolbar or the main object, taking an
     * ActionEvent or nothing, and returns a listener that calls it.
     */
    private ActionListener createMethodCaller(String buttonName, final String methodName) throws Exception {
        Object[] targets = {this, mainObject};
        for (final Object target : targets) {
            if (target == null) {
                continue;
            }
            final Method method = findMethod(target.getClass(), methodName);
            if (method != null) {
                return new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        invoke(target, method, e);
                    }
                };
            }
        }
        throw new Exception("Toolbar button '" + buttonName + "': no public method " + methodName
                + "(ActionEvent) or " + methodName + "() on the toolbar or the main object");
    }

    /**
     * @return the public method name(ActionEvent), else name(), else null
     */
    private static Method findMethod(Class<?> type, String name) {
        Method noArgument = null;
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length == 1 && parameters[0].isAssignableFrom(ActionEvent.class)) {
                return method;
            }
            if (parameters.length == 0) {
                noArgument = method;
            }
        }
        return noArgument;
    }

    /**
     * Calls the button method, passing the event when it takes one; failures are logged.
     */
    private static void invoke(Object target, Method method, ActionEvent e) {
        try {
            if (method.getParameterTypes().length == 1) {
                method.invoke(target, e);
            } else {
                method.invoke(target);
            }
        } catch (InvocationTargetException ex) {
            LOGGER.error("Error in toolbar action " + method.getName(), ex.getCause());
        } catch (IllegalAccessException ex) {
            LOGGER.error("Cannot call toolbar action " + method.getName(), ex);
        }
    }

    /**
     * @return the descriptor buttons (children of the returned node, in document order)
     */
    public ButtonTreeNode getButtons() {
        return buttons;
    }

    /**
     * @return the main object given to the constructor
     */
    public Object getMainObject() {
        return mainObject;
    }

    /**
     * Enables or disables the descriptor button with the given name.
     *
     * @param enabled the new state
     * @param name    the button name (descriptor attribute "name")
     */
    public void setEnableButton(boolean enabled, String name) {
        for (Object child : buttons.getChildren()) {
            JButton button = (JButton) child;
            if (name.equals(button.getName())) {
                button.setEnabled(enabled);
            }
        }
    }

    /**
     * @return a help button added after the descriptor buttons, or null for none
     */
    public abstract JButton createToolbarHelpButton();

    /**
     * @return class-path folder of the button images, ending with '/'
     */
    public abstract String getPathImages();

    /**
     * @return the toolbar descriptor document (format at the top of this file)
     * @throws Exception when it cannot be read
     */
    public abstract Document loadToolBarDescriptor() throws Exception;

    /**
     * Toolbar button that shows its pressed icon while the tab it observes is selected.
     */
    private static final class ToolBarButton extends JButton implements TabObserver {

        private static final long serialVersionUID = 1L;

        private final Icon normalIcon;

        private final Icon pressedIcon;

        ToolBarButton(Icon normalIcon, Icon pressedIcon) {
            super(normalIcon);
            this.normalIcon = normalIcon;
            this.pressedIcon = pressedIcon;
        }

        /** {@inheritDoc} */
        public void updateTabState(boolean selected) {
            setSelected(selected);
            if (pressedIcon != null) {
                setIcon(selected ? pressedIcon : normalIcon);
            }
        }
    }
}
