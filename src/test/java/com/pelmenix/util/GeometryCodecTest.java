/*
 * Round-trips JTS geometries through GeometryWriter and GeometryReader, and through the static
 * CGBWriter and CGBReader, checking that coordinates come back exact or rounded to the given
 * scale. A writer and a reader must be built with the same compressed flag to match. With the flag
 * off, the output is plain WKB that the standard JTS WKBReader reads. A point count that runs past
 * the available bytes, or a buffer that ends early, must raise IOException rather than return a
 * geometry.
 */
package com.pelmenix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;

import java.io.IOException;
import org.junit.Test;

public class GeometryCodecTest {

	/**
	 * Every coordinate here is a multiple of 0.001, such as -300000.25 or 5.125, so a scale of
	 * 1000 loses nothing and the round trip can be checked with a 1e-9 tolerance.
	 */
	private static final String[] WKTS = {
		"POINT (-12.345 678.9)",
		"LINESTRING (1.5 2, 1.75 2.5, -300000.25 400000.5)",
		"POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 3 2, 3 3, 2 2))",
		"MULTIPOINT (1 2, -3 4, 5.125 -6)",
		"MULTILINESTRING ((0 0, 1 1), (5 -5, 6 6, 7 7))",
		"MULTIPOLYGON (((0 0, 4 0, 4 4, 0 0)), ((10 10, 12 10, 12 13, 10 10), (11 10.5, 11.5 10.5, 11.5 11, 11 10.5)))",
	};

	@Test
	public void compressedRoundTripOfEveryType() throws Exception {
		GeometryWriter writer = new GeometryWriter(true, 1000);
		GeometryReader reader = new GeometryReader(true);
		for (String wkt : WKTS) {
			Geometry g = new WKTReader().read(wkt);
			Geometry back = reader.read(writer.write(g));
			assertEquals(g.getGeometryType(), back.getGeometryType());
			assertTrue(wkt + " -> " + back, g.equalsExact(back, 1e-9));
		}
	}

	@Test
	public void compressedRoundsToScale() throws Exception {
		// With scale 1000, 12.34567 becomes 12345.67, rounds to 12346 and reads back as 12.346;
		// -0.0004 becomes -0.4 and rounds to 0.
		Geometry g = new WKTReader().read("LINESTRING (12.34567 -0.0004, 12.3461 1)");
		Geometry back = CGBReader.read(CGBWriter.write(g, 1000));
		assertEquals(12.346, back.getCoordinates()[0].x, 1e-12);
		assertEquals(0.0, back.getCoordinates()[0].y, 1e-12);
		assertEquals(12.346, back.getCoordinates()[1].x, 1e-12);
	}

	@Test
	public void wkbWithAndWithoutPrecision() throws Exception {
		Geometry g = new WKTReader().read("LINESTRING (1.23456 2.34567, 3.45678 -4.56789)");
		// Scale 0 with compression off writes the coordinates without rounding, so the exact
		// equality holds.
		Geometry plain = new GeometryReader(false).read(new GeometryWriter(false, 0).write(g));
		assertTrue(g.equalsExact(plain));
		// Scale 100 rounds each ordinate to two decimals: 2.34567 gives 234.567, then 235, then
		// 2.35; -4.56789 gives -457, then -4.57.
		byte[] reduced = new GeometryWriter(false, 100).write(g);
		Geometry back = new WKBReader().read(reduced);
		assertEquals(1.23, back.getCoordinates()[0].x, 1e-12);
		assertEquals(2.35, back.getCoordinates()[0].y, 1e-12);
		assertEquals(-4.57, back.getCoordinates()[1].y, 1e-12);
	}

	@Test
	public void corruptCountIsIOException() throws Exception {
		byte[] cgb = CGBWriter.write(new WKTReader().read("LINESTRING (1 2, 3 4)"), 10);
		// The copy is taken before cgb is corrupted, so truncated holds a valid prefix that simply
		// stops early.
		byte[] truncated = new byte[12];
		System.arraycopy(cgb, 0, truncated, 0, 12);
		cgb[9] = 100; // the packed point count, now far beyond the bytes that follow
		try {
			CGBReader.read(cgb);
			fail();
		} catch (IOException expected) {
		}
		try {
			CGBReader.read(truncated);
			fail();
		} catch (IOException expected) {
		}
	}
}
