/*
 * Exercises CRSAuthorityFactory's lookup of CRS objects by code: plain "EPSG:n" codes, OGC URNs,
 * the special code "NONE", and URNs of extra authorities whose code-to-WKT tables are installed
 * with setCRSSpec. A code of the wrong kind or an unresolvable code raises FactoryException.
 * Proj4Lookup returns null for an unknown code but throws a RuntimeException for an identifier
 * without a colon, and the EPSG domain lookup returns null for an unknown code.
 */
package com.zalnolix.sdk.reference.crs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vividsolutions.jts.geom.Envelope;
import com.zalnolix.sdk.reference.CRSHelper;
import com.zalnolix.sdk.reference.FactoryException;
import com.zalnolix.sdk.reference.Proj4Lookup;

import java.util.Properties;

import org.junit.Test;

public class CRSAuthorityFactoryTest {

	private final CRSAuthorityFactory factory = CRSAuthorityFactory.getInstance();

	@Test
	public void crsByCode() throws Exception {
		ProjectedCRS tm = factory.createProjectedCRS("EPSG:5186");
		assertEquals("EPSG:5186", CRSHelper.getCRSCode(tm));
		double[] p = { 127, 38 };
		// The natural origin (127, 38) maps onto the false easting and false northing, 200000 and
		// 600000.
		tm.getConversionFromBase().getMathTransform().transform(p, 0, p, 0, 1);
		assertEquals(200000, p[0], 1e-6);
		assertEquals(600000, p[1], 1e-6);

		// The URN form resolves to the same code and equals the WGS84 constant.
		GeographicCRS wgs84 = factory.createGeographicCRS("urn:ogc:def:crs:EPSG::4326");
		assertEquals("EPSG:4326", CRSHelper.getCRSCode(wgs84));
		assertEquals(GeographicCRS.WGS84, wgs84);

		CoordinateReferenceSystem none = factory.createCoordinateReferenceSystem("NONE");
		assertTrue(none instanceof ProjectedCRS);
		assertEquals("PCS_ITRF2000_TM", none.getRemarks());

		// an OGC URN of another authority reads that authority's table
		Properties cci = new Properties();
		cci.setProperty("1", tm.toWKT());
		CRSAuthorityFactory.setCRSSpec("cci", cci);
		// The URN names the authority "CCI" while the table was installed as "cci", so the test
		// expects the authority match to ignore case.
		assertEquals(tm, factory.createCoordinateReferenceSystem("urn:ogc:def:crs:CCI::1"));
	}

	@Test
	public void wrongKindOrUnknownCodeIsFactoryException() {
		// Each row is the kind of call and a code that must fail: a geographic code asked for as
		// projected, an unknown code, a code with no authority, a projected code asked for as
		// geocentric, and an unknown authority.
		String[][] bad = { { "projected", "EPSG:4326" }, { "projected", "EPSG:1" }, { "any", "4326" },
				{ "geocentric", "EPSG:5186" }, { "any", "nosuchauthority:4326" } };
		for (String[] call : bad) {
			try {
				if (call[0].equals("projected")) {
					factory.createProjectedCRS(call[1]);
				} else if (call[0].equals("geocentric")) {
					factory.createGeocentricCRS(call[1]);
				} else {
					factory.createCoordinateReferenceSystem(call[1]);
				}
				fail(call[1]);
			} catch (FactoryException expected) {
			}
		}
	}

	@Test
	public void lookups() {
		// The lower-case authority is accepted.
		assertEquals("+proj=longlat +datum=WGS84 +no_defs", Proj4Lookup.getProj4String("epsg:4326"));
		assertTrue(Proj4Lookup.getProj4String("EPSG", "2097").contains("+towgs84=-114.62,475.963,675.018"));
		// An unknown code gives null here, whereas an identifier without a colon throws (see the
		// last test).
		assertNull(Proj4Lookup.getProj4String("epsg:1"));

		Envelope domain = CRSAuthorityFactory.getDomainOfEpsgCRS("5186");
		// Envelope takes x1, x2, y1, y2, so this is longitudes 126 to 128 and latitudes 33.14 to
		// 38.33.
		assertEquals(new Envelope(126, 128, 33.14, 38.33), domain);
		assertNull(CRSAuthorityFactory.getDomainOfEpsgCRS("1"));
	}

	@Test(expected = RuntimeException.class)
	public void proj4IdentifierNeedsOneColon() {
		Proj4Lookup.getProj4String("epsg4326");
	}
}
