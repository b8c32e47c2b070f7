// Stand-in for the archive framework's esac.archive.absi.interfaces.common.transferobjects.controls: a small working replacement written from its callers.
package esac.archive.absi.interfaces.common.transferobjects.controls;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * An archive user as it travels to the server: credentials, e-mail, and the origin / client
 * environment recorded in access and query logs. The guest is {@code new UserTO("guest", "")}.
 * Getters return the very objects that were set (callers compare the user name by reference).
 */
@Getter
@Setter
public class UserTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Login name. */
    private String userName;
    /** Password ("" for the guest). */
    private String password;
    /** E-mail address, filled in by the server at login. */
    private String email;
    /** Where the request comes from, e.g. "UI". */
    private String origin;
    /** Client environment, copied from an {@link AccessLogTO}. */
    private String environment;
    /** Client internet address, copied from an {@link AccessLogTO}. */
    private String internetSite;
    /** Client host name, copied from an {@link AccessLogTO}. */
    private String dnsName;

    /**
     * @param userName login name
     * @param password password
     */
    public UserTO(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /** @return the user name and origin (never the password). */
    @Override
    public String toString() {
        return "User[" + userName + (email == null ? "" : ", " + email) + (origin == null ? "" : ", origin=" + origin) + "]";
    }
}
