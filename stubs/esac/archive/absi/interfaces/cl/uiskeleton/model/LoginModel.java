// Stand-in for the archive framework's esac.archive.absi.interfaces.cl.uiskeleton.model: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.model;

/**
 * Bean bound to the login form: user name and password.
 */
public class LoginModel extends AbstractModel {

    private static final long serialVersionUID = 1L;

    /** Bound property name of the user name. */
    public static final String USERNAME = "username";

    /** Bound property name of the password. */
    public static final String PASSWORD = "password";

    private String username;

    private String password;

    /** @return the user name typed in the form */
    public String getUsername() {
        return username;
    }

    /** @param username the user name typed in the form */
    public void setUsername(String username) {
        String old = this.username;
        this.username = username;
        firePropertyChange(USERNAME, old, username);
    }

    /** @return the password typed in the form */
    public String getPassword() {
        return password;
    }

    /** @param password the password typed in the form */
    public void setPassword(String password) {
        String old = this.password;
        this.password = password;
        firePropertyChange(PASSWORD, old, password);
    }
}
