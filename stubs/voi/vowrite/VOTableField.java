// Stand-in for the VOTable writer library voi.vowrite: a small working replacement written from its callers.
package voi.vowrite;

/**
 * A FIELD element: column name, ID, datatype (e.g. "char", "double", "int", "long", "float",
 * "boolean") and arraysize (e.g. "*").
 */
public class VOTableField {

    private String name;
    private String id;
    private String dataType;
    private String arraySize;

    /** @return the column name. */
    public String getName() {
        return name;
    }

    /** @param name the column name */
    public void setName(String name) {
        this.name = name;
    }

    /** @return the field ID, or null. */
    public String getId() {
        return id;
    }

    /** @param id the field ID */
    public void setId(String id) {
        this.id = id;
    }

    /** @return the VOTable datatype, or null. */
    public String getDataType() {
        return dataType;
    }

    /** @param dataType the VOTable datatype */
    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /** @return the arraysize, or null. */
    public String getArraySize() {
        return arraySize;
    }

    /** @param arraySize the arraysize, e.g. "*" */
    public void setArraySize(String arraySize) {
        this.arraySize = arraySize;
    }
}
