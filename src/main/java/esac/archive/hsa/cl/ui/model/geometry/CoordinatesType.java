/*
 * A coordinate-system kind compared by its type string; the four constants are the values that
 * CoordinatesModel compares with its coordinates property. equals and hashCode use only that
 * string, so a new instance with the same text matches the constant.
 */
package esac.archive.hsa.cl.ui.model.geometry;

import java.io.Serializable;

public class CoordinatesType implements Serializable {
    private static final long serialVersionUID = 5543973425028762276L;
    private String type;

    public static final CoordinatesType EQUATORIAL = new CoordinatesType("equatorial");
    public static final CoordinatesType GALACTIC = new CoordinatesType("galactic");
    public static final CoordinatesType ECLIPTIC = new CoordinatesType("ecliptic");
    public static final CoordinatesType TARGET_NAME_TO_RESOLVE =
            new CoordinatesType("targetNameToResolve");

    public CoordinatesType(final String type) {
        setType(type);
    }

    public String getType() {
        return this.type;
    }

    private void setType(final String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return getType();
    }

    @Override
    public boolean equals(final Object coordinatesItem) {
        // Null and objects of other classes give false; a null type field would throw
        // NullPointerException here and in hashCode.
        if (false == coordinatesItem instanceof CoordinatesType) {
            return false;
        }
        return getType().equals(((CoordinatesType) coordinatesItem).getType());
    }

    @Override
    public int hashCode() {
        return getType().hashCode();
    }

}
