// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean.geometry: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean.geometry;

import java.io.Serializable;

/**
 * An angle: a value and its unit.
 */
public class Angle implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double value;
    private final AngleUnit unit;

    /**
     * @param value the value, in {@code unit}
     * @param unit its unit
     */
    public Angle(double value, AngleUnit unit) {
        this.value = value;
        this.unit = unit;
    }

    /** @return the value, in {@link #getUnit()}. */
    public double getValue() {
        return value;
    }

    /** @return the unit of {@link #getValue()}. */
    public AngleUnit getUnit() {
        return unit;
    }

    /**
     * @param to wanted unit
     * @return the value converted into {@code to}
     */
    public double getValue(AngleUnit to) {
        return value * AngleUnit.convert(unit, to);
    }

    /** @return e.g. "5.0 arcminutes". */
    @Override
    public String toString() {
        return value + " " + (unit == null ? "" : unit.getName());
    }
}
