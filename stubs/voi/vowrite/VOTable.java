// Stand-in for the VOTable writer library voi.vowrite: a small working replacement written from its callers.
package voi.vowrite;

/**
 * The VOTABLE document element: its description.
 */
public class VOTable {

    private String description;

    /** @return the document description, or null. */
    public String getDescription() {
        return description;
    }

    /** @param description the document description */
    public void setDescription(String description) {
        this.description = description;
    }
}
