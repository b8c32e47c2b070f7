// Stand-in for the VOTable writer library voi.vowrite: a small working replacement written from its callers.
package voi.vowrite;

import java.util.ArrayList;
import java.util.List;

/**
 * A TABLE element: its name and its fields, in column order.
 */
public class VOTableTable {

    private String name;
    private final List<VOTableField> fields = new ArrayList<VOTableField>();

    /** @return the table name, or null. */
    public String getName() {
        return name;
    }

    /** @param name the table name */
    public void setName(String name) {
        this.name = name;
    }

    /** @param field the next column */
    public void addField(VOTableField field) {
        fields.add(field);
    }

    /** @return the columns, in order. */
    public List<VOTableField> getFields() {
        return fields;
    }
}
