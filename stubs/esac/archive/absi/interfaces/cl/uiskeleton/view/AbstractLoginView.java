// Stand-in for the archive framework's uiskeleton.view: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.view;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.IUIArchive;
import esac.archive.absi.interfaces.cl.uiskeleton.model.LoginModel;
import esac.archive.absi.interfaces.cl.uiskeleton.view.components.AuthenticatedComponent;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Login form shown in a floating window: user name and password bound to a {@link LoginModel},
 * a sign-in button calling {@link #doLoginUser()} and a sign-up button calling
 * {@link #doRegisterUser()}. It also keeps the logged user and the component waiting for the login.
 */
public abstract class AbstractLoginView extends AbstractView {

    private static final long serialVersionUID = 1L;

    /** Starts the login ({@link #doLoginUser()}). */
    protected JButton signInButton;

    /** Starts the registration ({@link #doRegisterUser()}). */
    protected JButton signUpButton;

    /** The form values. */
    private LoginModel model;

    /** The user returned by the last successful login. */
    private UserTO loggedUser;

    /** The component to resume after the login, null when none. */
    private AuthenticatedComponent callerComponent;

    /**
     * @param mainObject the application controller
     */
    public AbstractLoginView(IUIArchive mainObject) {
        super(mainObject, "Login", null, false);
        model = new LoginModel();
        buildView();
    }

    /**
     * Builds the form.
     *
     * @return the form panel
     */
    public Component initViewComponent() {
        PresentationModel<LoginModel> presentationModel = new PresentationModel<LoginModel>(model);
        JTextField userField = BasicComponentFactory.createTextField(
                presentationModel.getModel(LoginModel.USERNAME), false);
        JPasswordField passwordField = BasicComponentFactory.createPasswordField(
                presentationModel.getModel(LoginModel.PASSWORD), false);
        signInButton = new JButton("Sign in");
        signUpButton = new JButton("Sign up");
        signInButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doLoginUser();
            }
        });
        signUpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doRegisterUser();
            }
        });
        // Enter in the password field signs in.
        passwordField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                signInButton.doClick();
            }
        });

        JPanel panel = new JPanel(new FormLayout("10dlu, right:pref, 4dlu, 100dlu, 10dlu",
                "10dlu, pref, 4dlu, pref, 10dlu, pref, 10dlu"));
        CellConstraints cc = new CellConstraints();
        panel.add(new JLabel("User"), cc.xy(2, 2));
        panel.add(userField, cc.xy(4, 2));
        panel.add(new JLabel("Password"), cc.xy(2, 4));
        panel.add(passwordField, cc.xy(4, 4));
        JPanel buttons = new JPanel();
        buttons.add(signInButton);
        buttons.add(signUpButton);
        panel.add(buttons, cc.xyw(2, 6, 3));
        return panel;
    }

    /**
     * Clears the user name and password.
     */
    public void reset() {
        model.setUsername("");
        model.setPassword("");
    }

    /**
     * @return the form values
     */
    public LoginModel getModel() {
        return model;
    }

    /**
     * @return the user of the last successful login, null before
     */
    public UserTO getLoggedUser() {
        return loggedUser;
    }

    /**
     * @param loggedUser the user returned by the login service
     */
    public void setLoggedUser(UserTO loggedUser) {
        this.loggedUser = loggedUser;
    }

    /**
     * @return the component to resume after the login, null when none
     */
    public AuthenticatedComponent getCallerComponent() {
        return callerComponent;
    }

    /**
     * @param callerComponent the component to resume after the login, null when none
     */
    public void setCallerComponent(AuthenticatedComponent callerComponent) {
        this.callerComponent = callerComponent;
    }

    /**
     * Signs the user in with the form values.
     */
    public abstract void doLoginUser();

    /**
     * Opens the registration of a new user.
     */
    public abstract void doRegisterUser();
}
