/*
 * Parses WKT into CRS objects with CRSFactory and checks the result. toWKT must parse back to an
 * equal CRS whose own text is identical. AUTHORITY supplies the CRS code, and TOWGS84 becomes
 * Bursa-Wolf parameters. Foot-based projected units become a scaled metre, and geocentric CRSs get
 * three axes. The file also covers equality and hashing of CRSs and ellipsoids, unit conversion of
 * a Cartesian CS, and FactoryException, carrying a cause, for malformed WKT.
 */
package com.zalnolix.sdk.reference.crs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalnolix.sdk.reference.FactoryException;
import com.zalnolix.sdk.reference.cs.AxisDirection;
import com.zalnolix.sdk.reference.cs.CartesianCS;
import com.zalnolix.sdk.reference.cs.CoordinateSystemAxis;
import com.zalnolix.sdk.reference.datum.BursaWolfParameters;
import com.zalnolix.sdk.reference.datum.Ellipsoid;

import java.util.Arrays;
import java.util.HashSet;

import javax.units.SI;
import javax.units.Unit;
import org.junit.Test;

public class CRSFactoryTest {

	/**
	 * A Korea 2000 geographic CRS with no AUTHORITY, reused as the base of the projected WKTs
	 * below.
	 */
	static final String GRS80 = "GEOGCS[\"Korea 2000\",DATUM[\"Geocentric_datum_of_Korea\",SPHEROID[\"GRS 1980\",6378137,298.257222101]],"
			+ "PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]";

	private static CoordinateReferenceSystem parse(String wkt) throws FactoryException {
		return CRSFactory.getInstance().createFromWKT(wkt);
	}

	/** toWKT parses back to an equal CRS, whose own WKT is the same text. */
	private static CoordinateReferenceSystem roundTrip(CoordinateReferenceSystem crs) throws FactoryException {
		// Comparing the two texts as well as the objects catches a toWKT that drops or reorders
		// something equals does not look at.
		String wkt = crs.toWKT();
		CoordinateReferenceSystem back = parse(wkt);
		assertEquals(wkt, back.toWKT());
		return back;
	}

	@Test
	public void projectedWithAuthority() throws Exception {
		ProjectedCRS crs = (ProjectedCRS) parse("PROJCS[\"Korea 2000 / Central Belt 2010\"," + GRS80.replace("]]]", "]],AUTHORITY[\"EPSG\",\"4737\"]]")
				+ ",PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"latitude_of_origin\",38],PARAMETER[\"central_meridian\",127],"
				+ "PARAMETER[\"scale_factor\",1],PARAMETER[\"false_easting\",200000],PARAMETER[\"false_northing\",600000],"
				+ "UNIT[\"metre\",1],AUTHORITY[\"EPSG\",\"5186\"]]");
		// Without an AUTHORITY element the code would be null, as in the next test.
		assertEquals("EPSG:5186", com.zalnolix.sdk.reference.CRSHelper.getCRSCode(crs));
		assertTrue(crs.toWKT().endsWith("AUTHORITY[\"EPSG\",\"5186\"]]"));
		assertEquals(crs, roundTrip(crs));
	}

	@Test
	public void projectedWithoutAuthorityInFeet() throws Exception {
		ProjectedCRS crs = (ProjectedCRS) parse("PROJCS[\"California zone 3 (ftUS)\"," + GRS80
				+ ",PROJECTION[\"Lambert_Conformal_Conic_2SP\"],PARAMETER[\"latitude_of_origin\",36.5],PARAMETER[\"central_meridian\",-120.5],"
				+ "PARAMETER[\"standard_parallel_1\",38.4333333333333],PARAMETER[\"standard_parallel_2\",37.0666666666667],"
				+ "PARAMETER[\"false_easting\",6561666.667],PARAMETER[\"false_northing\",1640416.667],UNIT[\"US survey foot\",0.304800609601219]]");
		assertNull(com.zalnolix.sdk.reference.CRSHelper.getCRSCode(crs));
		// The axis unit is the metre scaled by the foot factor, not a separate foot unit.
		assertEquals(SI.METER.multiply(0.304800609601219), crs.getCoordinateSystem().getAxis(0).getUnit());
		// cs2cs EPSG:4269 EPSG:2227
		double[] p = { -122, 37.5 };
		// The outputs are in US survey feet, the unit that the false easting and northing are
		// given in.
		crs.getConversionFromBase().getMathTransform().transform(p, 0, p, 0, 1);
		assertEquals(6126548.244, p[0], 1e-3);
		assertEquals(2008012.813, p[1], 1e-3);

		ProjectedCRS back = (ProjectedCRS) roundTrip(crs);
		assertEquals(crs, back);
		// The written unit keeps the name "metre" while carrying the foot factor.
		assertTrue(back.toWKT().contains("UNIT[\"metre\",0.304800609601219]"));
	}

	@Test
	public void geographicWithToWGS84() throws Exception {
		GeographicCRS crs = (GeographicCRS) parse("GEOGCS[\"Korean 1985\",DATUM[\"Korean_Datum_1985\",SPHEROID[\"Bessel 1841\",6377397.155,299.1528128],"
				+ "TOWGS84[-114.62,475.963,675.018,1.162,-2.347,-1.592,6.342]],PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433],AUTHORITY[\"EPSG\",\"4162\"]]");
		// TOWGS84 values map in order to dx, dy, dz, three rotations and ppm, so dy is the second
		// value and ppm the seventh.
		BursaWolfParameters shift = crs.getDatum().getBursaWolfParameters();
		assertEquals(475.963, shift.dy, 0);
		assertEquals(6.342, shift.ppm, 0);
		GeographicCRS back = (GeographicCRS) roundTrip(crs);
		assertEquals(crs, back);
		assertEquals(shift, back.getDatum().getBursaWolfParameters());

		// a TOWGS84 of zeros is no shift, and then the datum is WGS84's
		GeographicCRS zero = (GeographicCRS) parse(crs.toWKT().replaceAll("TOWGS84\\[[^]]*\\]", "TOWGS84[0,0,0]")
				.replace("6377397.155,299.1528128", "6378137,298.257223563"));
		assertNull(zero.getDatum().getBursaWolfParameters());
		assertEquals(GeographicCRS.WGS84, zero);

		// a sphere's inverse flattening is written 0, as it is read
		GeographicCRS sphere = (GeographicCRS) parse(GRS80.replace("\"GRS 1980\",6378137,298.257222101", "\"Sphere\",6371000,0"));
		assertEquals(sphere, roundTrip(sphere));
		assertTrue(sphere.toWKT().contains("SPHEROID[\"Sphere\",6371000,0]"));
	}

	@Test
	public void geocentric() throws Exception {
		GeocentricCRS crs = (GeocentricCRS) parse("GEOCCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\",6378137,298.257223563]],"
				+ "PRIMEM[\"Greenwich\",0],UNIT[\"metre\",1],AXIS[\"Geocentric X\",OTHER],AXIS[\"Geocentric Y\",EAST],"
				+ "AXIS[\"Geocentric Z\",NORTH],AUTHORITY[\"EPSG\",\"4978\"]]");
		assertEquals(3, crs.getCoordinateSystem().getDimension());
		assertEquals("NORTH", crs.getCoordinateSystem().getAxis(2).getDirection().name());
		GeocentricCRS back = (GeocentricCRS) roundTrip(crs);
		// Only the datums are compared after the round trip, not the whole CRS.
		assertEquals(crs.getDatum(), back.getDatum());
		assertTrue(back.toWKT().contains("UNIT[\"metre\",1]"));
	}

	@Test
	public void equalityHashingAndUnits() throws Exception {
		ProjectedCRS tm = CRSAuthorityFactory.getInstance().createProjectedCRS("EPSG:5186");
		CRSFactory factory = CRSFactory.getInstance();
		// A CRS built from tm's own parts with a null name is not equal to tm, but two such CRSs
		// built the same way are equal to each other.
		ProjectedCRS fromConversion = factory.createProjectedCRS(null, tm.getBaseCRS(), tm.getConversionFromBase(), tm.getCoordinateSystem());
		assertFalse(fromConversion.equals(tm));
		assertEquals(fromConversion, factory.createProjectedCRS(null, tm.getBaseCRS(), tm.getConversionFromBase(), tm.getCoordinateSystem()));

		// The set lookup succeeds only if equal CRSs also share a hash code.
		assertTrue(new HashSet<Object>(Arrays.asList(GeographicCRS.WGS84)).contains(CRSAuthorityFactory.getInstance().createGeographicCRS("EPSG:4326")));

		Ellipsoid grs80 = tm.getBaseCRS().getDatum().getEllipsoid();
		// The GRS 1980 and WGS 84 ellipsoids have the same semi-major axis and differ only in
		// inverse flattening, and equals tells them apart.
		assertFalse(grs80.equals(Ellipsoid.WGS84));
		grs80 = new Ellipsoid("GRS 1980", 6378137, 298.257222101, SI.METER);
		// toSphere changes the ellipsoid itself, which the following assertion reads.
		grs80.toSphere();
		assertEquals(0, grs80.getEccentricitySquared(), 0);

		// an axis already in metres after one in feet keeps its place
		Unit foot = SI.METER.multiply(0.3048);
		CartesianCS metres = new CartesianCS(null, new CoordinateSystemAxis[] { new CoordinateSystemAxis(null, "E", AxisDirection.EAST, foot),
				new CoordinateSystemAxis(null, "N", AxisDirection.NORTH, SI.METER) }).usingUnit(SI.METER);
		assertEquals(SI.METER, metres.getAxis(0).getUnit());
		assertEquals(AxisDirection.NORTH, metres.getAxis(1).getDirection());
	}

	@Test
	public void malformedWKTIsFactoryException() {
		// The inputs fail for different reasons: a vertical CS, text cut off mid-element, an
		// unknown projection, an unknown parameter, and standard parallels placed symmetrically
		// about the equator.
		String[] bad = {
			"VERT_CS[\"height\",VERT_DATUM[\"x\",2005]]",
			"GEOGCS[\"x\",DATUM[\"d\",SPHEROID[\"s\",6378137",
			"PROJCS[\"x\"," + GRS80 + ",PROJECTION[\"No_Such_Projection\"]]",
			"PROJCS[\"x\"," + GRS80 + ",PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"no_such_parameter\",1]]",
			"PROJCS[\"x\"," + GRS80 + ",PROJECTION[\"Lambert_Conformal_Conic_2SP\"],PARAMETER[\"standard_parallel_1\",30],PARAMETER[\"standard_parallel_2\",-30]]",
		};
		for (String wkt : bad) {
			try {
				parse(wkt);
				fail(wkt);
			} catch (FactoryException expected) {
				// Each failure must wrap its underlying cause.
				assertNotNull(expected.getCause());
			}
		}
	}
}
