/*
 * Converts galactic and ecliptic sky positions into equatorial right ascension and declination,
 * and precesses equatorial positions between the two epochs in the epoch table. Each method turns
 * its input Angles into radians through AngleUnit.convert and returns Angles in radians. Galactic
 * input is rotated into the B1950 frame and then passed to changeToEpoch, which uses
 * buildPrecessionMatrix to bring it to J2000. Ecliptic input is rotated straight into J2000.
 * Epochs are passed as integer indexes into the epoch table.
 */
package esac.archive.hsa.cl.ui.helper;

import esac.archive.absi.modules.common.querybean.geometry.Angle;
import esac.archive.absi.modules.common.querybean.geometry.AngleUnit;
import esac.archive.absi.modules.common.querybean.geometry.Coordinates2D;
import esac.archive.absi.modules.common.querybean.geometry.EclipticCoordinates;
import esac.archive.absi.modules.common.querybean.geometry.EquatorialCoordinates;
import esac.archive.absi.modules.common.querybean.geometry.GalacticCoordinates;

/**
 * Conversions between celestial coordinate systems.
 */

public class CoordinatesUtils {

	/**
	 * Tilt between the ecliptic and equatorial frames, used only by eclipticToEquatorial.
	 */
	protected static final double E_J2000 = Math.toRadians(23.439280555555);
	/**
	 * Pole and node angles for the galactic rotation; galacticToEquatorial tags its result with
	 * B1950, so these are applied as B1950 values.
	 */
	protected static final double DECPOLE = Math.toRadians(27.4);
	protected static final double LONNODE = Math.toRadians(33.0);
	protected static final double RAPOLE = Math.toRadians(192.25);

	public static final int EPOCH_B1950 = 0;
	public static final int EPOCH_J2000 = 1;
	/**
	 * Indexed by EPOCH_B1950 and EPOCH_J2000, so those constants must stay 0 and 1, in the same
	 * order as these years.
	 */
	private static final double[] epoch = { 1950.0, 2000.0 };
	private static final int DEFAULT_EPOCHIDX = EPOCH_B1950;

	
	public static Coordinates2D galacticToEquatorial(
			GalacticCoordinates galacticCoords) {
		EquatorialCoordinates coords = null;
		double ras = 0.0;
		double dec = 0.0;
		Angle lr = galacticCoords.getL();
		Angle br = galacticCoords.getB();

		AngleUnit lrUnit = lr.getUnit();
		AngleUnit brUnit = br.getUnit();

		double lrRadians = lr.getValue() * AngleUnit.convert(lrUnit,
				AngleUnit.RADIANS);
		double brRadians = br.getValue() * AngleUnit.convert(brUnit,
				AngleUnit.RADIANS);

		// atan2 gives an angle in (-π, π]; adding RAPOLE can push it outside [0, 2π], which the
		// loops below correct.
		ras = Math.atan2(Math.cos(brRadians) * Math.cos(lrRadians - LONNODE),
				Math.sin(brRadians) * Math.cos(DECPOLE) - Math.cos(brRadians)
						* Math.sin(DECPOLE) * Math.sin(lrRadians - LONNODE))
				+ RAPOLE;

		dec = Math.asin(Math.cos(brRadians) * Math.cos(DECPOLE)
				* Math.sin(lrRadians - LONNODE) + Math.sin(brRadians)
				* Math.sin(DECPOLE));

		// Wraps into [0, 2π]: -0.1 rad becomes about 6.183 rad. Exactly 2π is kept here, while
		// changeToEpoch turns it into 0.
		while (ras > 2.0 * Math.PI) {
			ras = ras - 2.0 * Math.PI;
		}
		while (ras < 0) {
			ras = ras + 2.0 * Math.PI;
		}

		coords = new EquatorialCoordinates(new Angle(ras, AngleUnit.RADIANS),
				new Angle(dec, AngleUnit.RADIANS), DEFAULT_EPOCHIDX);

		// The rotation above gives B1950 values, so the result is precessed to J2000 before it is
		// returned.
		return CoordinatesUtils.changeToEpoch(coords, EPOCH_J2000);
	}

	public static Coordinates2D eclipticToEquatorial(
			EclipticCoordinates eclipticCoords) {
		EquatorialCoordinates coords = null;
		double ras = 0.0;
		double dec = 0.0;
		Angle ln = eclipticCoords.getLon();
		Angle lt = eclipticCoords.getLat();
		
		AngleUnit lnUnit = ln.getUnit();
		AngleUnit ltUnit = lt.getUnit();
		double lnRadians = ln.getValue() * AngleUnit.convert(lnUnit,
				AngleUnit.RADIANS);
		double ltRadians = lt.getValue() * AngleUnit.convert(ltUnit,
				AngleUnit.RADIANS);

		ras = Math.atan2(Math.sin(lnRadians) * Math.cos(E_J2000) - Math.tan(ltRadians) 
			  * Math.sin(E_J2000), Math.cos(lnRadians));

		dec = Math.asin(Math.sin(ltRadians) * Math.cos(E_J2000)
				+ Math.cos(ltRadians) * Math.sin(E_J2000) * Math.sin(lnRadians));

		while (ras > 2.0 * Math.PI) {
			ras = ras - 2.0 * Math.PI;
		}
		while (ras < 0) {
			ras = ras + 2.0 * Math.PI;
		}

		// Tagged J2000 directly with no precession step, unlike galacticToEquatorial.
		coords = new EquatorialCoordinates(new Angle(ras, AngleUnit.RADIANS),
				new Angle(dec, AngleUnit.RADIANS), EPOCH_J2000);
		return coords;
	}

	/**
	 * Precesses equatorial coordinates to the epoch with index idx. When idx
	 * is the epoch index of the input the coordinates are returned unchanged.
	 * 
	 * @param equatorialCoordinates
	 *            coordinates to precess
	 * @param idx
	 *            index of the target epoch
	 * @return the precessed coordinates
	 */
	public static EquatorialCoordinates changeToEpoch(
			EquatorialCoordinates equatorialCoordinates, int idx) {
		// Returns the input unchanged when it already carries the requested epoch.
		if (equatorialCoordinates.getEpoch() == idx)
			return equatorialCoordinates;

		double nras = 0.0;
		double ndec = 0.0;

		// getEpoch() is used as an array index, so any epoch other than 0 or 1 throws
		// ArrayIndexOutOfBoundsException.
		double ep0 = epoch[equatorialCoordinates.getEpoch()], ep1 = epoch[idx];
		double[][] mat = new double[3][3];
		double[] v0 = new double[3];
		double[] v1 = new double[3];
		double[] v = new double[3];

		/* Get vector in ep0 */

		Angle ra = equatorialCoordinates.getRa();
		Angle dec = equatorialCoordinates.getDec();

		AngleUnit raUnit = ra.getUnit();
		AngleUnit decUnit = dec.getUnit();

		double raRad = ra.getValue() * AngleUnit.convert(raUnit,
				AngleUnit.RADIANS);
		double decRad = dec.getValue() * AngleUnit.convert(decUnit,
				AngleUnit.RADIANS);

		v0[0] = Math.cos(raRad) * Math.cos(decRad);
		v0[1] = Math.sin(raRad) * Math.cos(decRad);
		v0[2] = Math.sin(decRad);

		/* Prec to 2000.0 */

		mat = buildPrecessionMatrix(ep0);

		// Multiplies by the transpose of the ep0 matrix. Because the matrix is a rotation, its
		// transpose is its inverse, so this undoes the J2000-to-ep0 precession and gives the J2000
		// vector.
		v[0] = mat[0][0] * v0[0] + (mat[1][0]) * v0[1] + (mat[2][0]) * v0[2];
		v[1] = mat[0][1] * v0[0] + (mat[1][1]) * v0[1] + (mat[2][1]) * v0[2];
		v[2] = mat[0][2] * v0[0] + (mat[1][2]) * v0[1] + (mat[2][2]) * v0[2];

		/* Prec to ep1 */

		mat = buildPrecessionMatrix(ep1);

		// Ordinary matrix product, which applies the J2000-to-ep1 rotation.
		v1[0] = mat[0][0] * v[0] + mat[0][1] * v[1] + mat[0][2] * v[2];
		v1[1] = mat[1][0] * v[0] + mat[1][1] * v[1] + mat[1][2] * v[2];
		v1[2] = mat[2][0] * v[0] + mat[2][1] * v[1] + mat[2][2] * v[2];

		ndec = Math.asin(v1[2]);
		// Both arguments share the factor 1/cos(decRad), which leaves the direction that atan2
		// measures unchanged while that factor is positive.
		nras = (Math.atan2((v1[1]) / Math.cos(decRad), (v1[0])
				/ Math.cos(decRad)));

		final double maxRaValue = 2.0 * Math.PI;
		final double minRaValue = 0.0;

		// Unlike the other methods, 2π itself wraps to 0 here, so the result lies in [0, 2π).
		while (nras >= maxRaValue) {
			nras = nras - maxRaValue;
		}
		while (nras < minRaValue) {
			nras = nras + maxRaValue;
		}

		return new EquatorialCoordinates(new Angle(nras, AngleUnit.RADIANS),
				new Angle(ndec, AngleUnit.RADIANS), idx);
	}

	/**
	 * Builds the precession matrix from J2000 to the given epoch.
	 * 
	 * @param t
	 *            epoch in years
	 * @return the 3x3 precession matrix
	 */
	private static double[][] buildPrecessionMatrix(double t) {

		double[][] p1 = new double[3][3];

		// Converts the epoch year to centuries from 2000: 1950 gives -0.5, and 2000 gives 0.
		t = (t - 2000.0) / 100.0;

		// Angles in degrees. For t = -0.5, zeta = -0.32030805 + 0.00002098 - 0.00000063 ≈
		// -0.320288. At t = 0 all three angles are 0, so the matrix is the identity.
		double zeta = 0.6406161 * t + 0.0000839 * t * t + 0.0000050 * t * t * t;
		double z = 0.6406161 * t + 0.0003041 * t * t + 0.0000051 * t * t * t;
		double theta = 0.5567530 * t - 0.0001185 * t * t - 0.0000116 * t * t
				* t;

		zeta *= AngleUnit.convert(AngleUnit.DEGREES, AngleUnit.RADIANS);
		z *= AngleUnit.convert(AngleUnit.DEGREES, AngleUnit.RADIANS);
		theta *= AngleUnit.convert(AngleUnit.DEGREES, AngleUnit.RADIANS);

		double cx = Math.cos(zeta);
		double sx = Math.sin(zeta);

		double cz = Math.cos(z);
		double sz = Math.sin(z);

		double ct = Math.cos(theta);
		double st = Math.sin(theta);

		// Product of rotations through zeta, theta and z; p1 · v maps a J2000 vector to epoch t.
		p1[0][0] = cx * ct * cz - sx * sz;
		p1[0][1] = -sx * ct * cz - cx * sz;
		p1[0][2] = -st * cz;

		p1[1][0] = cx * ct * sz + sx * cz;
		p1[1][1] = -sx * ct * sz + cx * cz;
		p1[1][2] = -st * sz;

		p1[2][0] = cx * st;
		p1[2][1] = -sx * st;
		p1[2][2] = ct;

		return p1;
	}

}
