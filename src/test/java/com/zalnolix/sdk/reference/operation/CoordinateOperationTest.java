/*
 * Builds transforms with CoordinateOperationFactory between CRSs from the authority factory or
 * from WKT, and checks the transformed points against reference values. The cases cover projection
 * and its inverse, seven-parameter shifts through geocentric coordinates, three-parameter
 * Molodensky shifts (including a Paris prime meridian), methods chosen by name through
 * MathTransformFactory, and conversion between geographic and geocentric coordinates. They also
 * cover identity for the same CRS, transforming whole JTS geometries and envelopes, and the errors
 * raised for a dimension mismatch or a point outside the projection's domain.
 */
package com.zalnolix.sdk.reference.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;
import com.zalnolix.sdk.reference.MolodenskyBadekasParamsRegistryTest;
import com.zalnolix.sdk.reference.crs.CRSAuthorityFactory;
import com.zalnolix.sdk.reference.crs.CRSFactory;
import com.zalnolix.sdk.reference.crs.CoordinateReferenceSystem;
import com.zalnolix.sdk.reference.crs.GeocentricCRS;
import com.zalnolix.sdk.reference.crs.GeographicCRS;
import com.zalnolix.sdk.reference.cs.CartesianCS;
import com.zalnolix.sdk.reference.parameter.ParameterValueGroup;

import org.junit.Test;
import org.opengis.geometry.MismatchedDimensionException;

/**
 * Expected coordinates are those of cs2cs and cct of Debian's proj-bin.
 */
public class CoordinateOperationTest {

	static final String TOKYO = "GEOGCS[\"Tokyo\",DATUM[\"Tokyo\",SPHEROID[\"Bessel 1841\",6377397.155,299.1528128],"
			+ "TOWGS84[-146.414,507.337,680.507]],PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]";

	private static CoordinateReferenceSystem crs(String code) throws Exception {
		return CRSAuthorityFactory.getInstance().createCoordinateReferenceSystem(code);
	}

	static AbstractMathTransform transform(CoordinateReferenceSystem source, CoordinateReferenceSystem target) throws Exception {
		return CoordinateOperationFactory.getInstance().createOperation(source, target).getMathTransform();
	}

	/**
	 * The point count is the array length divided by the source dimension, so two values make one
	 * 2D point and three values one 3D point. The array is overwritten and returned.
	 */
	private static double[] apply(AbstractMathTransform t, double... p) throws TransformException {
		t.transform(p, 0, p, 0, p.length / t.getSourceDimensions());
		return p;
	}

	@Test
	public void geographicToProjectedAndBack() throws Exception {
		AbstractMathTransform t = transform(crs("EPSG:4326"), crs("EPSG:5186"));
		double[] p = apply(t, 127.5, 37.2);
		assertEquals(244389.150, p[0], 1e-3);
		assertEquals(511325.962, p[1], 1e-3);
		// Feeding the projected result straight into the inverse transform checks the round trip
		// to 1e-9 degrees.
		p = apply(transform(crs("EPSG:5186"), crs("EPSG:4326")), p);
		assertEquals(127.5, p[0], 1e-9);
		assertEquals(37.2, p[1], 1e-9);
	}

	@Test
	public void sevenParameterShiftThroughGeocentric() throws Exception {
		// cs2cs EPSG:2097 EPSG:4326, by EPSG:5191 which the TOWGS84 of 2097 reproduces
		double[] p = apply(transform(crs("EPSG:2097"), crs("EPSG:4326")), 200185.02, 499695.20);
		assertEquals(127, p[0], 1e-5);
		assertEquals(38, p[1], 1e-5);
		// The result lands within a centimetre of the EPSG:5186 false origin, because 2097's
		// TOWGS84 reproduces the EPSG:5191 shift.
		p = apply(transform(crs("EPSG:2097"), crs("EPSG:5186")), 200185.02, 499695.20);
		assertEquals(200000.004, p[0], 1e-2);
		assertEquals(599999.999, p[1], 1e-2);
	}

	@Test
	public void translationShiftByMolodensky() throws Exception {
		CoordinateReferenceSystem tokyo = CRSFactory.getInstance().createFromWKT(TOKYO);
		AbstractMathTransform t = transform(tokyo, crs("EPSG:4326"));
		// cct +proj=molodensky +a=6377397.155 +rf=299.1528128 +da=739.845 +df=0.000010037483 +dx=-146.414 ...
		double[] p = apply(t, 139.7, 35.6);
		assertEquals(139.696774708, p[0], 1e-9);
		assertEquals(35.603246552, p[1], 1e-9);
		// and within a decimetre of the geocentric translation (cs2cs +towgs84)
		assertEquals(139.696774981, p[0], 1e-6);
		assertEquals(35.603246207, p[1], 1e-6);
		p = apply(t.inverse(), p);
		assertEquals(139.7, p[0], 1e-5);
		assertEquals(35.6, p[1], 1e-5);

		// longitudes counted from Paris, within a decimetre of cs2cs +pm=paris +towgs84=-168,-60,320
		CoordinateReferenceSystem paris = CRSFactory.getInstance().createFromWKT("GEOGCS[\"NTF (Paris)\",DATUM[\"NTF\","
				+ "SPHEROID[\"Clarke 1880 (IGN)\",6378249.2,293.4660212936269],TOWGS84[-168,-60,320]],PRIMEM[\"Paris\",2.33722917],"
				+ "UNIT[\"degree\",0.0174532925199433]]");
		t = transform(paris, crs("EPSG:4326"));
		// Longitude 2 is counted from Paris: 2 + 2.33722917 = 4.33722917 from Greenwich, and the
		// datum shift moves it to about 4.33660.
		p = apply(t, 2, 48);
		assertEquals(4.3365977, p[0], 1e-6);
		assertEquals(47.9999484, p[1], 1e-6);
		p = apply(transform(crs("EPSG:4326"), paris), p);
		assertEquals(2, p[0], 1e-5);
		assertEquals(48, p[1], 1e-5);
	}

	@Test
	public void molodenskyMethodsByName() throws Exception {
		MathTransformFactory factory = new MathTransformFactory();
		// Default parameters for the named method are fetched and then filled by name.
		ParameterValueGroup abridged = factory.getDefaultParameters("Abridged Molodensky");
		// Name and value pairs, read two at a time by the loop below; each ellipsoid is given by
		// its semi-axes.
		Object[] values = { "dx", -146.414, "dy", 507.337, "dz", 680.507, "src_semi_major", 6377397.155, "src_semi_minor", 6356078.962818189,
				"tgt_semi_major", 6378137.0, "tgt_semi_minor", 6356752.314245179 };
		for (int i = 0; i < values.length; i += 2) {
			abridged.parameter((String) values[i]).setValue((Double) values[i + 1]);
		}
		// cct +proj=molodensky ... +abridged
		double[] p = apply(factory.createParameterizedTransform(abridged), 139.7, 35.6);
		assertEquals(139.696774708, p[0], 1e-9);
		assertEquals(35.603247155, p[1], 1e-8);

		ParameterValueGroup badekas = factory.getDefaultParameters("Molodensky-Badekas");
		String[] names = { "dx", "dy", "dz", "ex", "ey", "ez", "ppm", "xp", "yp", "zp" };
		for (int i = 0; i < names.length; i++) {
			// EPSG_5191 is in the same order as names.
			badekas.parameter(names[i]).setValue(MolodenskyBadekasParamsRegistryTest.EPSG_5191[i]);
		}
		// The clone keeps the shared BESSEL_XYZ constant unchanged, since apply writes into its
		// argument.
		p = apply(factory.createParameterizedTransform(badekas), MolodenskyBadekasParamsRegistryTest.BESSEL_XYZ.clone());
		assertEquals(MolodenskyBadekasParamsRegistryTest.WGS84_XYZ[2], p[2], 1e-3);
	}

	@Test
	public void geographicToGeocentricAndBack() throws Exception {
		CoordinateReferenceSystem bessel = CRSFactory.getInstance().createFromWKT(TOKYO.replaceAll(",TOWGS84\\[[^]]*\\]", ""));
		GeocentricCRS geocentric = new GeocentricCRS(null, ((GeographicCRS) bessel).getDatum(), CartesianCS.GEOCENTRIC);
		// cct +proj=cart +ellps=bessel
		double[] p = apply(transform(bessel, geocentric), 127, 38, 0);
		assertEquals(-3028228.7492, p[0], 1e-4);
		assertEquals(4018595.2803, p[1], 1e-4);
		assertEquals(3905054.7601, p[2], 1e-4);
		p = apply(transform(geocentric, bessel), p);
		assertEquals(127, p[0], 1e-9);
		assertEquals(38, p[1], 1e-9);
		// a geometry has two ordinates, a geocentric point three
		try {
			// A JTS point has two ordinates, but this transform needs three, so it must throw
			// rather than guess a height.
			transform(bessel, geocentric).transform(new WKTReader().read("POINT (127 38)"));
			fail();
		} catch (MismatchedDimensionException expected) {
		}
	}

	@Test
	public void sameCRSIsIdentity() throws Exception {
		AbstractMathTransform t = transform(crs("EPSG:5186"), crs("EPSG:5186"));
		assertTrue(t.isIdentity());
		assertEquals(2, t.getSourceDimensions());
	}

	@Test
	public void geometriesAndEnvelopesBetweenProjectedCRSs() throws Exception {
		AbstractMathTransform t = transform(crs("EPSG:32652"), crs("EPSG:3857"));
		Polygon polygon = (Polygon) t.transform(new WKTReader().read(
				"POLYGON ((400000 4000000, 410000 4000000, 410000 4010000, 400000 4000000), (402000 4001000, 404000 4001000, 404000 4002000, 402000 4001000))"));
		// The interior ring survives the transform.
		assertEquals(1, polygon.getNumInteriorRing());
		// cs2cs EPSG:32652 EPSG:3857
		Coordinate first = polygon.getExteriorRing().getCoordinateN(0);
		assertEquals(14236485.144, first.x, 1e-3);
		assertEquals(4319841.706, first.y, 1e-3);

		Geometry lines = t.transform(new WKTReader().read("MULTILINESTRING ((400000 4000000, 410000 4010000), (300000 3000000, 300001 3000001))"));
		assertTrue(lines instanceof MultiLineString);
		assertEquals(2, lines.getNumGeometries());
		// Both geometries start at (400000, 4000000), so their transformed first coordinates must
		// be exactly equal.
		assertEquals(first, lines.getCoordinates()[0]);

		// Here the envelope's minimum corner equals the transformed lower-left corner.
		Envelope envelope = t.transform(new Envelope(400000, 410000, 4000000, 4010000));
		assertEquals(14236485.144, envelope.getMinX(), 1e-3);
		assertEquals(4319841.706, envelope.getMinY(), 1e-3);
	}

	@Test(expected = TransformException.class)
	public void pointOutsideTheDomainIsTransformException() throws Exception {
		CoordinateReferenceSystem worldMercator = CRSFactory.getInstance().createFromWKT("PROJCS[\"WGS 84 / World Mercator\","
				+ GeographicCRS.WGS84.toWKT() + ",PROJECTION[\"Mercator_1SP\"],UNIT[\"metre\",1]]");
		// Mercator northing grows without bound toward latitude 90, so the second vertex cannot be
		// projected and must raise TransformException.
		transform(crs("EPSG:4326"), worldMercator).transform(new WKTReader().read("LINESTRING (10 80, 10 90)"));
	}
}
