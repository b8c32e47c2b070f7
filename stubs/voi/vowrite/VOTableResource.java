// Stand-in for the VOTable writer library voi.vowrite: a small working replacement written from its callers.
package voi.vowrite;

/**
 * A RESOURCE element (optional name).
 */
public class VOTableResource {

    private String name;

    /** @return the resource name, or null. */
    public String getName() {
        return name;
    }

    /** @param name the resource name */
    public void setName(String name) {
        this.name = name;
    }
}
