// Stand-in for the archive framework's esac.archive.absi.modules.common.skycoords: a small working replacement written from its callers.
package esac.archive.absi.modules.common.skycoords;

/**
 * Equatorial coordinates: RA in hours, Dec in degrees, epoch code 0 = B1950 (FK4), 1 = J2000.
 */
public class EquatorialCoordinates extends SkyCoordinates {

    private static final long serialVersionUID = 1L;

    /** Epoch code of B1950. */
    public static final int EPOCH_B1950 = 0;
    /** Epoch code of J2000. */
    public static final int EPOCH_J2000 = 1;

    /**
     * Rotation J2000 equatorial → galactic (IAU definition as given for Hipparcos, ESA SP-1200
     * vol. 1 §1.5.3): galactic vector = G · equatorial vector.
     */
    static final double[][] GALACTIC = {
        {-0.0548755604, -0.8734370902, -0.4838350155},
        {+0.4941094279, -0.4448296300, +0.7469822445},
        {-0.8676661490, -0.1980763734, +0.4559837762}};

    /**
     * Precession B1950.0 → J2000.0 (IAU 1976, Lieske angles for 50 tropical years): J2000 vector =
     * P · B1950 vector. The E-terms of aberration of FK4 are ignored (below 0.5 arcsec).
     */
    static final double[][] PRECESSION_B1950_J2000 = precession(1950.0, 2000.0);

    private final int epoch;

    /**
     * @param raHours right ascension in hours
     * @param decDegrees declination in degrees
     * @param epoch 0 = B1950, 1 = J2000
     */
    public EquatorialCoordinates(double raHours, double decDegrees, int epoch) {
        super(raHours, decDegrees);
        this.epoch = epoch;
    }

    /** @return HOURS. */
    @Override
    protected AngleUnit getLongitudeUnit() {
        return AngleUnit.HOURS;
    }

    /** @return the J2000 unit vector (B1950 positions are precessed). */
    @Override
    protected double[] toJ2000Vector() {
        double[] v = vector(longitude * 15.0, latitude);
        return epoch == EPOCH_B1950 ? multiply(PRECESSION_B1950_J2000, v) : v;
    }

    /** @return these coordinates at epoch J2000 (itself when already J2000). */
    @Override
    public SkyCoordinates toEquatorial() {
        if (epoch == EPOCH_J2000) {
            return this;
        }
        return fromJ2000Vector(toJ2000Vector());
    }

    /** @return the same position in galactic coordinates. */
    public GalacticCoordinates toGalactic() {
        double[] lb = angles(multiply(GALACTIC, toJ2000Vector()));
        return new GalacticCoordinates(lb[0], lb[1]);
    }

    /** @return J2000 equatorial coordinates of a J2000 unit vector. */
    static EquatorialCoordinates fromJ2000Vector(double[] v) {
        double[] radec = angles(v);
        return new EquatorialCoordinates(radec[0] / 15.0, radec[1], EPOCH_J2000);
    }

    /**
     * IAU 1976 precession matrix between two Besselian/Julian epochs given in years.
     *
     * @return P with vector(to) = P · vector(from)
     */
    static double[][] precession(double fromYear, double toYear) {
        double arcsec = Math.PI / (180.0 * 3600.0);
        double bigT = (fromYear - 2000.0) / 100.0;
        double t = (toYear - fromYear) / 100.0;
        double w = 2306.2181 + (1.39656 - 0.000139 * bigT) * bigT;
        double zeta = (w + ((0.30188 - 0.000344 * bigT) + 0.017998 * t) * t) * t * arcsec;
        double z = (w + ((1.09468 + 0.000066 * bigT) + 0.018203 * t) * t) * t * arcsec;
        double theta = ((2004.3109 + (-0.85330 - 0.000217 * bigT) * bigT)
                + ((-0.42665 - 0.000217 * bigT) - 0.041833 * t) * t) * t * arcsec;
        double cz = Math.cos(zeta), sz = Math.sin(zeta);
        double cZ = Math.cos(z), sZ = Math.sin(z);
        double ct = Math.cos(theta), st = Math.sin(theta);
        return new double[][] {
            {cZ * ct * cz - sZ * sz, -cZ * ct * sz - sZ * cz, -cZ * st},
            {sZ * ct * cz + cZ * sz, -sZ * ct * sz + cZ * cz, -sZ * st},
            {st * cz, -st * sz, ct}};
    }
}
