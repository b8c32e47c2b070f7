// Stand-in for the archive framework's esac.archive.absi.modules.common.skycoords: a small working replacement written from its callers.
package esac.archive.absi.modules.common.skycoords;

/**
 * Angle units of the sky-coordinates package; each is the twin of the query-bean unit of the same
 * name. HOURS, MINUTES and SECONDS are time units of right ascension (1 h = 15 degrees).
 */
public enum AngleUnit {
    RADIANS, DEGREES, ARCMINUTES, ARCSECONDS, HOURS, MINUTES, SECONDS;

    /**
     * @param to wanted unit
     * @return the factor turning a value in this unit into {@code to}, e.g. HOURS.convert(DEGREES) = 15
     */
    public double convert(AngleUnit to) {
        return esac.archive.absi.modules.common.querybean.geometry.AngleUnit.convert(
                esac.archive.absi.modules.common.querybean.geometry.AngleUnit.valueOf(name()),
                esac.archive.absi.modules.common.querybean.geometry.AngleUnit.valueOf(to.name()));
    }
}
