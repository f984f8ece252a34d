/*
 * Tests WKT2WKB and GeometryInfo.readFromJTSGeometry. WKT2WKB writes a WKT string as WKB to a
 * stream and fills a GeometryInfo summary, and readFromJTSGeometry builds the same kind of summary
 * from a JTS geometry. Each conversion is checked by reading the WKB back with JTS and comparing
 * it exactly with JTS's own parse of the WKT. The summary's type code, part and point counts and
 * bounds are then compared with the expected values.
 */
package com.pelmenix.gss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import org.junit.Test;

public class WKT2WKBTest {

	private static GeometryInfo convert(String wkt, ByteArrayOutputStream out) throws Exception {
		GeometryInfo info = new GeometryInfo();
		new WKT2WKB().convert(wkt, out, info);
		return info;
	}

	/**
	 * The type codes run 1 for a point up to 6 for a multipolygon, as in WKB. Parts counts the
	 * members of a multi geometry and is 1 otherwise. Points counts every vertex, ring closures
	 * included.
	 */
	private static void assertRoundTrip(String wkt, int type, int parts, int points,
			double minX, double minY, double maxX, double maxY) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GeometryInfo info = convert(wkt, out);
		Geometry expected = new WKTReader().read(wkt);
		Geometry actual = new WKBReader().read(out.toByteArray());
		assertTrue(wkt, expected.equalsExact(actual));
		assertEquals(type, info.fGType);
		assertEquals(parts, info.fNumParts);
		assertEquals(points, info.fNumPoints);
		assertEquals(minX, info.fMinX, 0);
		assertEquals(minY, info.fMinY, 0);
		assertEquals(maxX, info.fMaxX, 0);
		assertEquals(maxY, info.fMaxY, 0);
	}

	@Test
	public void convertsEveryTypeToWKBAndSummary() throws Exception {
		assertRoundTrip("POINT (3.5 -4)", 1, 1, 1, 3.5, -4, 3.5, -4);
		assertRoundTrip("LINESTRING (3 4, 1 7, 2 -1.25)", 2, 1, 3, 1, -1.25, 3, 7);
		// The shell's 5 vertices and the hole's 4 give nine points, yet the polygon is one part.
		// The hole lies inside the shell, so the bounds are the shell's.
		assertRoundTrip("POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 3 2, 3 3, 2 2))",
				3, 1, 9, 0, 0, 10, 10);
		assertRoundTrip("MULTIPOINT ((1 2), (-3 4))", 4, 2, 2, -3, 2, 1, 4);
		assertRoundTrip("MULTILINESTRING ((0 0, 1 1), (5 -5, 6 6, 7 7))", 5, 2, 5, 0, -5, 7, 7);
		assertRoundTrip("MULTIPOLYGON (((0 0, 4 0, 4 4, 0 0)), ((10 10, 12 10, 12 13, 10 10), (11 10.5, 11.5 10.5, 11.5 11, 11 10.5)))",
				6, 2, 12, 0, 0, 12, 13);
	}

	@Test
	public void bigEndianPointLayout() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		convert("point(1 2)", out);
		byte[] wkb = out.toByteArray();
		// The 21 bytes are one byte-order byte, a four-byte type and two eight-byte coordinates. A
		// leading 0 marks big-endian order, so type 1 sits in byte 4, and bytes 5 and 6 are the
		// high bytes of the big-endian double 1.0. The lower-case "point" must be accepted too.
		assertEquals(21, wkb.length);
		assertEquals(0, wkb[0]);
		assertEquals(1, wkb[4]);
		assertEquals(0x3F, wkb[5] & 0xFF);
		assertEquals(0xF0, wkb[6] & 0xFF);
	}

	@Test
	public void malformedWKTIsParseException() throws Exception {
		// Each case must throw ParseException: an unknown type, a bad ordinate, EMPTY geometries,
		// a one-ordinate coordinate, multipoint members without their own parentheses, and the
		// empty string. Only ParseException is caught, so any other exception fails the test.
		String[] bad = { "CIRCLE (1 2)", "POINT (1 x2)", "POINT EMPTY", "POLYGON EMPTY",
				"MULTIPOLYGON EMPTY", "LINESTRING (1 2, 3)", "MULTIPOINT (1 2, 3 4)", "" };
		for (String wkt : bad) {
			try {
				convert(wkt, new ByteArrayOutputStream());
				fail(wkt);
			} catch (ParseException expected) {
			}
		}
	}

	@Test
	public void summaryFromJTSGeometry() throws Exception {
		WKTReader reader = new WKTReader();
		GeometryInfo line = GeometryInfo.readFromJTSGeometry(reader.read("LINESTRING (0 0, 3 4)"));
		assertEquals(GSSConstants.TYPE_LINESTRING, line.fGType);
		assertEquals(1, line.fNumParts);
		assertEquals(2, line.fNumPoints);
		// Length 5 is the hypotenuse of the 3-4 segment.
		assertEquals(5, line.fLength, 1e-12);
		assertEquals(4, line.fMaxY, 0);

		GeometryInfo multi = GeometryInfo.readFromJTSGeometry(
				reader.read("MULTIPOLYGON (((0 0, 2 0, 2 2, 0 2, 0 0)), ((5 5, 6 5, 6 6, 5 5)))"));
		assertEquals(GSSConstants.TYPE_MULTI_POLYGON, multi.fGType);
		assertEquals(2, multi.fNumParts);
		// The square's five vertices and the triangle's four give nine points, and areas 4 and 0.5
		// add to 4.5.
		assertEquals(9, multi.fNumPoints);
		assertEquals(4.5, multi.fArea, 1e-12);
		assertEquals(6, multi.fMaxX, 0);
	}

	/**
	 * A geometry collection, even one holding a single point, must be refused with a
	 * RuntimeException.
	 */
	@Test(expected = RuntimeException.class)
	public void geometryCollectionIsRefused() throws Exception {
		GeometryInfo.readFromJTSGeometry(new GeometryFactory().createGeometryCollection(
				new Geometry[] { new WKTReader().read("POINT (1 1)") }));
	}
}
