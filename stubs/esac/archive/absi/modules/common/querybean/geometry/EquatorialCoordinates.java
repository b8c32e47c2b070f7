// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean.geometry: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean.geometry;

/**
 * Equatorial coordinates (RA, Dec) with an epoch code: 0 = B1950, 1 = J2000.
 */
public class EquatorialCoordinates extends Coordinates2D {

    private static final long serialVersionUID = 1L;

    /** Epoch code of B1950. */
    public static final int EPOCH_B1950 = 0;
    /** Epoch code of J2000. */
    public static final int EPOCH_J2000 = 1;

    private Angle ra;
    private Angle dec;
    private int epoch = EPOCH_J2000;

    /** Creates empty J2000 coordinates (set RA and Dec afterwards). */
    public EquatorialCoordinates() {
    }

    /**
     * @param ra right ascension
     * @param dec declination
     */
    public EquatorialCoordinates(Angle ra, Angle dec) {
        this(ra, dec, EPOCH_J2000);
    }

    /**
     * @param ra right ascension
     * @param dec declination
     * @param epoch 0 = B1950, 1 = J2000
     */
    public EquatorialCoordinates(Angle ra, Angle dec, int epoch) {
        this.ra = ra;
        this.dec = dec;
        this.epoch = epoch;
    }

    /** @return the right ascension. */
    public Angle getRa() {
        return ra;
    }

    /** @param ra the right ascension */
    public void setRa(Angle ra) {
        this.ra = ra;
    }

    /** @return the declination. */
    public Angle getDec() {
        return dec;
    }

    /** @param dec the declination */
    public void setDec(Angle dec) {
        this.dec = dec;
    }

    /** @return the epoch code: 0 = B1950, 1 = J2000. */
    public int getEpoch() {
        return epoch;
    }

    /** @param epoch 0 = B1950, 1 = J2000 */
    public void setEpoch(int epoch) {
        this.epoch = epoch;
    }

    /** @return RA in degrees. */
    @Override
    public double getLongitude() {
        return degrees(ra);
    }

    /** @return Dec in degrees. */
    @Override
    public double getLatitude() {
        return degrees(dec);
    }

    /** @return e.g. "Equatorial[ra=5.5 hours, dec=22.0 degrees, J2000]". */
    @Override
    public String toString() {
        return "Equatorial[ra=" + ra + ", dec=" + dec + ", " + (epoch == EPOCH_B1950 ? "B1950" : "J2000") + "]";
    }
}
