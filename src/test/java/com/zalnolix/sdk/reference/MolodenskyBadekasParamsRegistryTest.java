/*
 * Checks that MolodenskyBadekasParamsRegistry stores ten-value Molodensky-Badekas shifts per
 * ordered pair of CRSs. getMathTransformBetween applies a registered shift, both between
 * geographic CRSs and between projected CRSs built on them. For a pair that is not registered it
 * returns exactly what CoordinateOperationFactory returns. Registration is refused when source and
 * target are the same CRS, and unregistering succeeds only once. The file also builds datum
 * transforms from a method name and a comma-separated value list through Transform. Its constants
 * are shared with CoordinateOperationTest.
 */
package com.zalnolix.sdk.reference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnolix.sdk.reference.crs.CRSAuthorityFactory;
import com.zalnolix.sdk.reference.crs.CRSFactory;
import com.zalnolix.sdk.reference.crs.GeographicCRS;
import com.zalnolix.sdk.reference.crs.ProjectedCRS;
import com.zalnolix.sdk.reference.datum.Transform;
import com.zalnolix.sdk.reference.operation.AbstractMathTransform;
import com.zalnolix.sdk.reference.operation.AffineTransform;
import com.zalnolix.sdk.reference.operation.CoordinateOperationFactory;
import com.zalnolix.sdk.reference.operation.MolodenskyBadekasTransform;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/**
 * EPSG:5191, Korean 1985 to WGS 84, a Molodensky-Badekas shift; expected coordinates are those of
 * cs2cs and cct of Debian's proj-bin.
 */
public class MolodenskyBadekasParamsRegistryTest {

	/**
	 * The order is dx, dy, dz, ex, ey, ez, ppm, xp, yp, zp, the same parameter names
	 * CoordinateOperationTest sets one by one from this array.
	 */
	public static final double[] EPSG_5191 = { -145.907, 505.034, 685.756, -1.162, 2.347, 1.592, 6.342,
			-3159521.31, 4068151.32, 3748113.85 };

	static final String KOREAN_1985 = "GEOGCS[\"Korean 1985\",DATUM[\"Korean_Datum_1985\",SPHEROID[\"Bessel 1841\",6377397.155,299.1528128]],"
			+ "PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]";

	/** Geocentric (127, 38) on the Bessel ellipsoid, and shifted by EPSG:5191. */
	public static final double[] BESSEL_XYZ = { -3028228.7492, 4018595.2803, 3905054.7601 };
	public static final double[] WGS84_XYZ = { -3028375.9918, 4019098.1025, 3905742.7262 };

	/**
	 * Transforms one point in place, with the array as both source and target, and returns that
	 * same array. Callers pass a clone wherever a shared constant must stay unchanged.
	 */
	private static double[] apply(AbstractMathTransform t, double... p) throws Exception {
		t.transform(p, 0, p, 0, 1);
		return p;
	}

	@Test
	public void registeredPairGoesThroughBadekas() throws Exception {
		GeographicCRS korean = (GeographicCRS) CRSFactory.getInstance().createFromWKT(KOREAN_1985);
		GeographicCRS wgs84 = CRSAuthorityFactory.getInstance().createGeographicCRS("EPSG:4326");
		MolodenskyBadekasParamsRegistry registry = new MolodenskyBadekasParamsRegistry();
		assertTrue(registry.registerBadekasDatumShiftParams(korean, wgs84, new double[10]));
		// Registering the same pair a second time still returns true and leaves a single entry,
		// and the shifted results below show that the later parameters are the ones applied.
		assertTrue(registry.registerBadekasDatumShiftParams(korean, wgs84, EPSG_5191));
		assertEquals(1, registry.getNumberOfRegisteredEntries());

		// cs2cs EPSG:4162 EPSG:4326
		double[] p = apply(registry.getMathTransformBetween(korean, wgs84), 127, 38);
		assertEquals(126.997893524, p[0], 1e-8);
		assertEquals(38.002746006, p[1], 1e-8);

		// projected on both sides: Korean 1985 / Central Belt without TOWGS84 to Central Belt 2010 on WGS 84
		ProjectedCRS centralBelt = (ProjectedCRS) CRSFactory.getInstance().createFromWKT("PROJCS[\"Korean 1985 / Central Belt\"," + KOREAN_1985
				+ ",PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"latitude_of_origin\",38],PARAMETER[\"central_meridian\",127],"
				+ "PARAMETER[\"false_easting\",200000],PARAMETER[\"false_northing\",500000],UNIT[\"metre\",1]]");
		// The EPSG:5186 WKT has its inverse flattening changed to WGS 84's, so the target is built
		// on WGS 84. The source has no TOWGS84, so only the registry can supply the shift, and the
		// test expects the pair to be found through the geographic bases of both projected CRSs.
		p = apply(registry.getMathTransformBetween(centralBelt, CRSFactory.getInstance().createFromWKT(CRSAuthorityFactory.getInstance()
				.createProjectedCRS("EPSG:5186").toWKT().replace("6378137,298.257222101", "6378137,298.257223563"))), 200000, 500000);
		assertEquals(199814.990, p[0], 1e-3);
		assertEquals(600304.799, p[1], 1e-3);

		// the other direction is not registered: the factory's own operation
		assertNull(registry.getBadekasParameters(wgs84, korean));
		double[] unregistered = apply(registry.getMathTransformBetween(wgs84, korean), 127, 38);
		double[] factory = apply(CoordinateOperationFactory.getInstance().createOperation(wgs84, korean).getMathTransform(), 127, 38);
		// A tolerance of 0 requires the fallback to give bit-for-bit the factory's result.
		assertEquals(factory[0], unregistered[0], 0);
		assertEquals(factory[1], unregistered[1], 0);

		// A pair whose source and target are the same CRS is rejected with false, not with an
		// exception.
		assertFalse(registry.registerBadekasDatumShiftParams(wgs84, wgs84, EPSG_5191));
		assertTrue(registry.unregisterBadekasDatumShiftParams(korean, wgs84));
		assertFalse(registry.unregisterBadekasDatumShiftParams(korean, wgs84));
		assertTrue(registry.isEmpty());
	}

	@Test
	public void datumTransformsByMethodName() throws Exception {
		StringBuilder badekas = new StringBuilder();
		for (double v : EPSG_5191) {
			// The separator is added only once the builder holds text, which gives
			// "-145.907,505.034,..." with no leading comma.
			badekas.append(badekas.length() > 0 ? "," : "").append(v);
		}
		AbstractMathTransform t = new Transform("Molodensky-Badekas", badekas.toString()).getMathTransform();
		assertTrue(t instanceof MolodenskyBadekasTransform);
		double[] p = apply(t, BESSEL_XYZ.clone());
		for (int i = 0; i < 3; i++) {
			assertEquals(WGS84_XYZ[i], p[i], 1e-3);
		}
		p = apply(t.inverse(), p);
		for (int i = 0; i < 3; i++) {
			assertEquals(BESSEL_XYZ[i], p[i], 1e-3);
		}

		// the TOWGS84 of EPSG:2097, position vector: cct +proj=helmert +convention=position_vector
		t = new Transform("bursawolf", "-114.62,475.963,675.018,1.162,-2.347,-1.592,6.342").getMathTransform();
		assertTrue(t instanceof AffineTransform);
		p = apply(t, BESSEL_XYZ.clone());
		assertEquals(-3028375.9918, p[0], 1e-3);
		assertEquals(4019098.1026, p[1], 1e-3);
		assertEquals(3905742.7258, p[2], 1e-3);

		// The name "TOWGS84" yields null rather than an exception.
		assertNull(new Transform("TOWGS84", "1,2,3").getMathTransform());
		// The set keeps one element, so equals and hashCode ignore case in the method name and
		// compare values by number, "1.0" against "1".
		assertEquals(1, new HashSet<Transform>(Arrays.asList(new Transform("BURSAWOLF", "1,2,3"), new Transform("bursawolf", "1.0,2,3"))).size());
	}
}
