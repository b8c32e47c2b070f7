package esac.archive.hsa.cl.ui.view.panel;

import esac.archive.absi.interfaces.cl.uiskeleton.view.AbstractView;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Help panel shown inside a scroll pane.
 */
public class HelpView extends AbstractView {

	private static final long serialVersionUID = 6269669022783357401L;

	/**
	 * Default HelpView constructor.
	 */
	public HelpView() {
		// Delegates with a null icon, the same as passing no icon to the other constructor.
		this(null);
	}
	
	/**
	 * HelpView constructor with icon.
	 * @param icon Icon
	 */
	public HelpView(Icon icon) {
		super("Help", icon);		
	}

	/**
	 * Initialise the view Component.
	 * @return Component
	 */
	public Component initViewComponent() {
		StringBuffer sb = new StringBuffer();
		for (int j = 0; j < 100; j++) {
			sb.append("Help View. This is line " + j + "\n");
		}
		return new JScrollPane(new JTextArea(sb.toString()));
	}

}
