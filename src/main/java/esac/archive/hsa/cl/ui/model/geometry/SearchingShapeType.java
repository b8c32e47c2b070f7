package esac.archive.hsa.cl.ui.model.geometry;

/**
 * Shape of the sky region searched: a cone (circle) or a coordinate box.
 */
public enum SearchingShapeType {
    /** Cone search around a centre. */
    CIRCLE("Circle"),
    /** Box between two corners. */
    BOX("Box");

    private final String type;

    SearchingShapeType(String type) {
        this.type = type;
    }

    /** @return the shape's key, "Circle" or "Box" (map key and form property value). */
    public String getType() {
        return type;
    }
}
