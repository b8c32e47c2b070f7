/*
 * Shows log messages in a scrollable LogConsolePane filtered by a level chosen at construction.
 */
package esac.archive.hsa.cl.ui.view.panel;

import esac.archive.absi.interfaces.cl.uiskeleton.view.AbstractView;
import esac.archive.absi.modules.cl.widgets.console.LogConsolePane;

import java.awt.Component;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.apache.log4j.Level;

public class ConsoleView extends AbstractView {
	private static final long serialVersionUID = -2027932736048981369L;

	private Level level;

	public ConsoleView(Level logLevel) {
		this(null,logLevel);
	}
	
	public ConsoleView(Icon icon, Level logLevel) {
		super("Log Console", icon);	
		// A null level falls back to Level.ALL.
		level = Level.ALL;
		if (logLevel!=null) {
			level = logLevel;
		}
	}


	@Override
	public Component initViewComponent() {
		JScrollPane logScrollPane = new JScrollPane();
		JTextPane logConsolePane = new LogConsolePane(level,"hsa");
		logConsolePane.setToolTipText("Log Console");
		// The pane is cast to MouseListener and registered as its own listener.
		logConsolePane.addMouseListener((MouseListener) logConsolePane);
		logScrollPane.setViewportView(logConsolePane);
		return logScrollPane;
	}
	

}
