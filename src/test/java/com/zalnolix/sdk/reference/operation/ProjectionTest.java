/*
 * Checks the math transforms of projected CRSs in both directions, from geographic longitude and
 * latitude in degrees to x and y in metres and back again. projcs assembles PROJCS WKT from a
 * geographic CRS and name/value parameter pairs, and projection parses it through CRSFactory and
 * takes the transform of its conversion from the base CRS. check then projects one point in place,
 * compares it with the expected metres, inverts it and compares the result with the input. Several
 * tests reuse one parameter array and overwrite a single value between calls, so each check sees
 * the values set before it. Two tests bypass the WKT: one builds a transform from a
 * MathTransformFactory parameter group, and one expects TransformException for points outside a
 * projection's domain.
 */
package com.zalnolix.sdk.reference.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zalnolix.sdk.reference.crs.CRSFactory;
import com.zalnolix.sdk.reference.crs.GeographicCRS;
import com.zalnolix.sdk.reference.crs.ProjectedCRS;
import com.zalnolix.sdk.reference.parameter.ParameterValueGroup;

import javax.units.SI;
import org.junit.Test;

/**
 * Every registered projection method, forward and back through a projected CRS. The expected
 * coordinates are those of Debian's proj-bin (proj, cs2cs) for the same definition, unless said
 * otherwise.
 */
public class ProjectionTest {

	static final String GRS80 = "GEOGCS[\"G\",DATUM[\"D\",SPHEROID[\"GRS 1980\",6378137,298.257222101]],PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]";
	/**
	 * An inverse flattening of 0 marks a sphere in WKT, so this CRS has a single radius of 6371000
	 * m.
	 */
	static final String SPHERE = "GEOGCS[\"S\",DATUM[\"D\",SPHEROID[\"Sphere\",6371000,0]],PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]";
	/**
	 * Built from the library's own WGS84 constant, so these tests also depend on what its toWKT
	 * produces.
	 */
	static final String WGS84 = GeographicCRS.WGS84.toWKT();
	static final String INTL = "GEOGCS[\"I\",DATUM[\"D\",SPHEROID[\"International 1924\",6378388,297]],PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]";

	/** PROJCS of the projection with parameters given as name, value pairs. */
	static String projcs(String geogcs, String projection, Object... parameters) {
		// The parameters alternate name, value. An odd count makes parameters[i + 1] throw. Values
		// are appended through their toString, so 38 is written as 38 and 0.9996 as 0.9996. With
		// no pairs, no PARAMETER element is written at all.
		StringBuilder wkt = new StringBuilder("PROJCS[\"p\",").append(geogcs).append(",PROJECTION[\"").append(projection).append("\"]");
		for (int i = 0; i < parameters.length; i += 2) {
			wkt.append(",PARAMETER[\"").append(parameters[i]).append("\",").append(parameters[i + 1]).append(']');
		}
		// For example, projcs(GRS80, "Mercator_1SP", "central_meridian", 100) gives
		// PROJCS["p",GEOGCS[...],PROJECTION["Mercator_1SP"],PARAMETER["central_meridian",100],UNIT["metre",1]].
		return wkt.append(",UNIT[\"metre\",1]]").toString();
	}

	static AbstractMathTransform projection(String wkt) throws Exception {
		// The cast requires the WKT to parse to a projected CRS; any other result fails the test
		// with a ClassCastException.
		return ((ProjectedCRS) CRSFactory.getInstance().createFromWKT(wkt)).getConversionFromBase().getMathTransform();
	}

	private static void check(String wkt, double lon, double lat, double x, double y, double tolerance) throws Exception {
		AbstractMathTransform t = projection(wkt);
		double[] p = { lon, lat };
		// Source and destination are the same array at offset 0 with one point, so p is
		// overwritten by x and y and then fed to the inverse.
		t.transform(p, 0, p, 0, 1);
		// The WKT is used as the assertion message so that a failure names the definition that
		// broke.
		assertEquals(wkt, x, p[0], tolerance);
		assertEquals(wkt, y, p[1], tolerance);
		t.inverse().transform(p, 0, p, 0, 1);
		// The round trip is held to 1e-8 degrees whatever tolerance the forward check used.
		assertEquals(wkt, lon, p[0], 1e-8);
		assertEquals(wkt, lat, p[1], 1e-8);
	}

	private static void check(String wkt, double lon, double lat, double x, double y) throws Exception {
		// Because every WKT from projcs ends in UNIT["metre",1], 1e-3 here means one millimetre.
		check(wkt, lon, lat, x, y, 1e-3);
	}

	@Test
	public void transverseMercator() throws Exception {
		Object[] params = { "latitude_of_origin", 38, "central_meridian", 127, "scale_factor", 1, "false_easting", 200000, "false_northing", 600000 };
		check(projcs(GRS80, "Transverse_Mercator", params), 129.1, 35.2, 391252.020, 291304.221);
		// Index 5 holds the value of scale_factor, so this switches it from 1 to 0.9996 for the
		// spherical check that follows.
		params[5] = 0.9996;
		check(projcs(SPHERE, "Transverse_Mercator", params), 129.1, 35.2, 390748.967, 290794.281);
	}

	@Test
	public void mercator() throws Exception {
		check(projcs(GRS80, "Mercator_1SP", "central_meridian", 100, "scale_factor", 0.997, "false_easting", 3900000, "false_northing", 900000),
				110.5, -6.2, 5065348.089, 215140.458);
		// The same parameters serve the GRS80 and the spherical checks, so their expected
		// coordinates differ only by the ellipsoid.
		Object[] sp2 = { "standard_parallel_1", 30, "central_meridian", 100, "false_easting", 100, "false_northing", 200 };
		check(projcs(GRS80, "Mercator_2SP", sp2), 110.5, -6.2, 1013205.943, -595188.861);
		check(projcs(SPHERE, "Mercator_2SP", sp2), 110.5, -6.2, 1011225.128, -598013.919);
		// beyond the latitude limit on the sphere, short of the pole
		check(projcs(SPHERE, "Mercator_1SP"), 10, 89.99995, 1111949.266, 93302413.879);
		// Web Mercator: EPSG:3857 is projected on the sphere of the WGS84 semi-major axis
		check("PROJCS[\"WGS 84 / Pseudo-Mercator\",GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\",6378137,298.257223563]],"
				+ "PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]],PROJECTION[\"Mercator_1SP\"],UNIT[\"metre\",1],AUTHORITY[\"EPSG\",\"3857\"]]",
				127, 38, 14137575.331, 4579425.813);
	}

	@Test
	public void lambertConformal() throws Exception {
		check(projcs(GRS80, "Lambert_Conformal_Conic_1SP", "latitude_of_origin", 46.8, "central_meridian", 2.337, "scale_factor", 0.99987742,
				"false_easting", 600000, "false_northing", 2200000), 3.5, 44.2, 693045.079, 1911658.081);
		// Shared by the two checks below, which therefore differ only by the ellipsoid.
		Object[] sp2 = { "standard_parallel_1", 33, "standard_parallel_2", 45, "latitude_of_origin", 23, "central_meridian", -96,
				"false_easting", 10, "false_northing", 20 };
		check(projcs(GRS80, "Lambert_Conformal_Conic_2SP", sp2), -80, 40, 1352013.253, 2016469.325);
		check(projcs(SPHERE, "Lambert_Conformal_Conic_2SP", sp2), -80, 40, 1348602.952, 2021600.827);
		// Belge Lambert 72, the example of the IOGP guidance note 7-2 (proj ignores the Belgian correction)
		check(projcs(INTL, "Lambert_Conformal_Conic_2SP_Belgium", "standard_parallel_1", 49.8333333333333, "standard_parallel_2", 51.1666666666667,
				"latitude_of_origin", 90, "central_meridian", 4.35693972222222, "false_easting", 150000.013, "false_northing", 5400088.438),
				5.807370278, 50.6795725, 251763.20, 153034.13, 0.01);
	}

	@Test
	public void stereographic() throws Exception {
		Object[] params = { "latitude_of_origin", 38, "central_meridian", 127, "scale_factor", 0.9999, "false_easting", 1000, "false_northing", 2000 };
		check(projcs(GRS80, "Stereographic", params), 129.1, 35.2, 192301.022, -306640.712);
		check(projcs(SPHERE, "Stereographic", params), 129.1, 35.2, 191904.411, -307289.879);
		// Index 1 is the latitude_of_origin value, so 38 becomes 0 and the next check projects the
		// same point with an equatorial origin on the sphere.
		params[1] = 0;
		check(projcs(SPHERE, "Stereographic", params), 129.1, 35.2, 211007.250, 4044817.271);
		check(projcs(GRS80, "Oblique_Stereographic", "latitude_of_origin", 52.156, "central_meridian", 5.387, "scale_factor", 0.9999079,
				"false_easting", 155000, "false_northing", 463000), 6.1, 51.2, 204833.787, 356884.882);
		check(projcs(GRS80, "Oblique_Stereographic", "latitude_of_origin", 90, "central_meridian", 0, "scale_factor", 0.994,
				"false_easting", 2000000, "false_northing", 2000000), 30, 70, 3121194.885, 58033.495);
		// the south pole as latitude of origin, cs2cs +proj=stere +lat_0=-90 (and +proj=sterea)
		for (String method : new String[] { "Stereographic", "Oblique_Stereographic" }) {
			// Both method names are given the same definition and must give the same coordinates.
			check(projcs(WGS84, method, "latitude_of_origin", -90, "central_meridian", 0, "scale_factor", 0.994, "false_easting", 2000000,
					"false_northing", 2000000), 30, -80, 2556475.569, 2963843.958);
		}
		// the same, its latitude of origin given in radians
		ParameterValueGroup values = new MathTransformFactory().getDefaultParameters("Stereographic");
		values.parameter("semi_major").setValue(6378137);
		// The semi-minor axis is derived as a(1 − 1/f) from the WGS84 inverse flattening, so this
		// ellipsoid matches the WGS84 CRS in the loop above and the expected coordinates are the
		// same.
		values.parameter("semi_minor").setValue(6378137 * (1 - 1 / 298.257223563));
		// Minus pi over 2 radians is -90 degrees; the value is given in radians to check that the
		// parameter's unit is converted.
		values.parameter("latitude_of_origin").setValue(-Math.PI / 2, SI.RADIAN);
		values.parameter("scale_factor").setValue(0.994);
		values.parameter("false_easting").setValue(2000000);
		values.parameter("false_northing").setValue(2000000);
		// Only the forward direction is checked here, because this transform is built from a
		// parameter group rather than through check.
		double[] p = { 30, -80 };
		new MathTransformFactory().createParameterizedTransform(values).transform(p, 0, p, 0, 1);
		assertEquals(2556475.569, p[0], 1e-3);
		assertEquals(2963843.958, p[1], 1e-3);
	}

	@Test
	public void orthographicEquatorialPolarAndOblique() throws Exception {
		// Index 1 is changed from 0 to 90 and then to 38 to give the equatorial, polar and oblique
		// aspects. On the sphere x = R·cos(lat)·sin(lon − central_meridian) does not depend on the
		// latitude of origin, so all three expect the same x.
		Object[] params = { "latitude_of_origin", 0, "central_meridian", 127, "scale_factor", 1, "false_easting", 1000, "false_northing", 2000 };
		check(projcs(SPHERE, "Orthographic", params), 129.1, 35.2, 191768.252, 3674450.286);
		params[1] = 90;
		check(projcs(SPHERE, "Orthographic", params), 129.1, 35.2, 191768.252, -5200533.745);
		params[1] = 38;
		check(projcs(SPHERE, "Orthographic", params), 129.1, 35.2, 191768.252, -307069.283);
	}

	@Test
	public void cassiniSoldner() throws Exception {
		Object[] params = { "latitude_of_origin", 10.44166666, "central_meridian", -61.33333333, "scale_factor", 1,
				"false_easting", 86501.46, "false_northing", 65379.01 };
		check(projcs(GRS80, "Cassini_Soldner", params), -64, 14, -201583.093, 460640.662);
		check(projcs(SPHERE, "Cassini_Soldner", params), -62, 10, 13497.759, 16341.674);
	}

	@Test
	public void equidistantCylindrical() throws Exception {
		check(projcs(GRS80, "Equidistant_Cylindrical", "standard_parallel_1", 30, "central_meridian", 10, "false_easting", 100, "false_northing", 200),
				40, 35.2, 2892265.209, 3918646.076);
	}

	@Test
	public void albersEqualArea() throws Exception {
		Object[] params = { "standard_parallel_1", 29.5, "standard_parallel_2", 45.5, "latitude_of_origin", 23, "central_meridian", -96 };
		check(projcs(GRS80, "Albers_Conic_Equal_Area", params), -80, 40, 1347574.627, 2000686.614);
		check(projcs(SPHERE, "Albers_Conic_Equal_Area", params), -80, 40, 1344154.782, 2005708.459);
	}

	@Test
	public void equidistantConic() throws Exception {
		check(projcs(GRS80, "Equidistant_Conic", "standard_parallel_1", 29.5, "standard_parallel_2", 45.5, "latitude_of_origin", 23,
				"central_meridian", -96), -80, 40, 1347595.048, 1999447.406);
		// one parallel, southern cone
		check(projcs(SPHERE, "Equidistant_Conic", "standard_parallel_1", -29.5, "latitude_of_origin", -23, "central_meridian", -60),
				-50, -40, 866380.106, -1927566.826);
	}

	@Test
	public void pointOutsideTheDomainIsTransformException() throws Exception {
		// Each row holds the WKT, the longitude and the latitude, the last two as strings parsed
		// below. (-53, -38) is the antipode of the orthographic centre (127, 38): 127 − 180 = -53.
		// The other rows project a pole that the projection maps to infinity.
		String[][] cases = {
			{ projcs(SPHERE, "Orthographic", "latitude_of_origin", 38, "central_meridian", 127), "-53", "-38" },
			{ projcs(GRS80, "Mercator_1SP"), "10", "90" },
			{ projcs(GRS80, "Oblique_Stereographic", "latitude_of_origin", 90), "10", "-90" },
			{ projcs(GRS80, "Lambert_Conformal_Conic_2SP", "standard_parallel_1", 33, "standard_parallel_2", 45), "10", "-90" },
		};
		for (String[] c : cases) {
			double[] p = { Double.parseDouble(c[1]), Double.parseDouble(c[2]) };
			try {
				projection(c[0]).transform(p, 0, p, 0, 1);
				// Reached only when no exception was thrown. By then p holds the transform's
				// output, so the message shows the coordinates that came back.
				fail(c[0] + " " + p[0] + " " + p[1]);
			} catch (TransformException expected) {
			}
		}
		// beyond the disc of the orthographic projection on the way back
		double[] p = { 7e6, 0 };
		try {
			// Reuses the orthographic WKT of the first case.
			projection(cases[0][0]).inverse().transform(p, 0, p, 0, 1);
			fail();
		} catch (TransformException expected) {
		}
	}
}
