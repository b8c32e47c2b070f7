// Stand-in for the archive framework's uiskeleton.view.components: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.view.components;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Bottom bar of the main frame: the logged user, the current validation error of the forms and a
 * busy indicator. Observers are told whenever the error text changes.
 */
public class StatusBar extends JPanel implements Observable {

    private static final long serialVersionUID = 1L;

    private final JLabel userLabel = new JLabel();

    private final JLabel errorLabel = new JLabel();

    private final JProgressBar progressBar = new JProgressBar();

    private final List<Observer> observers = new ArrayList<Observer>();

    /** The error text last shown. */
    private String errorMsg;

    /**
     * @param user the logged user, null before anybody logged in
     */
    public StatusBar(UserTO user) {
        super(new BorderLayout(10, 0));
        setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
        errorLabel.setForeground(Color.RED);
        progressBar.setIndeterminate(true);
        progressBar.setPreferredSize(new Dimension(120, 14));
        progressBar.setVisible(false);
        add(userLabel, BorderLayout.WEST);
        add(errorLabel, BorderLayout.CENTER);
        add(progressBar, BorderLayout.EAST);
        updateStatusBar(user);
    }

    /**
     * Shows the logged user.
     *
     * @param user the user, may be null
     */
    public void updateStatusBar(UserTO user) {
        userLabel.setText("User: " + ((user == null || user.getUserName() == null) ? "-" : user.getUserName()));
    }

    /**
     * Shows a validation error (blank text clears it) and notifies the observers.
     *
     * @param errorMsg the error text, may be null or blank
     */
    public void updateErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        errorLabel.setText(isAnyError() ? errorMsg.trim() : "");
        doNotify();
    }

    /**
     * @return true when the error text shown is not blank
     */
    public boolean isAnyError() {
        return errorMsg != null && errorMsg.trim().length() > 0;
    }

    /**
     * Shows or hides the busy indicator; may be called from any thread.
     *
     * @param show whether a task is running
     */
    public void showProgressBar(final boolean show) {
        if (SwingUtilities.isEventDispatchThread()) {
            progressBar.setVisible(show);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    progressBar.setVisible(show);
                }
            });
        }
    }

    /**
     * Re-applies the current look-and-feel colours after a colour change.
     */
    public void rePaint() {
        SwingUtilities.updateComponentTreeUI(this);
        repaint();
    }

    /** {@inheritDoc} */
    public void attach(Observer observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /** {@inheritDoc} */
    public void detach(Observer observer) {
        observers.remove(observer);
    }

    /** {@inheritDoc} */
    public void doNotify() {
        for (Observer observer : new ArrayList<Observer>(observers)) {
            observer.update(this);
        }
    }
}
