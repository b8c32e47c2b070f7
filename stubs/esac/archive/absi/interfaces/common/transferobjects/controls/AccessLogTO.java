// Stand-in for the archive framework's esac.archive.absi.interfaces.common.transferobjects.controls: a small working replacement written from its callers.
package esac.archive.absi.interfaces.common.transferobjects.controls;

import java.io.Serializable;

import lombok.Getter;

/**
 * Where the client runs: environment (OS / Java), internet site (host address) and DNS name. Copied
 * onto the user before every access or query log.
 */
@Getter
public class AccessLogTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Client environment, e.g. operating system and Java version. */
    private String environment;
    /** Client internet address. */
    private String internetSite;
    /** Client host name. */
    private String dnsName;

    /**
     * @param environment client environment
     * @param internetSite client internet address
     * @param dnsName client host name
     */
    public AccessLogTO(String environment, String internetSite, String dnsName) {
        this.environment = environment;
        this.internetSite = internetSite;
        this.dnsName = dnsName;
    }

    /** @return the three fields, readable for logs. */
    @Override
    public String toString() {
        return "AccessLog[environment=" + environment + ", internetSite=" + internetSite + ", dnsName=" + dnsName + "]";
    }
}
