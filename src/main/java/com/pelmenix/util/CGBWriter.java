/*
 * Encodes JTS geometries into the compact byte form that CGBReader decodes. write dispatches on
 * the concrete geometry class, and each writer emits a one-byte type tag, then the scale factor as
 * a double. Coordinates follow, multiplied by the scale, rounded to integers and packed. Lines and
 * rings all go through writeCoordinates, so their count and delta layout is the same wherever they
 * appear. The order of fields written must stay in step with the reader's order of reads.
 */
package com.pelmenix.util;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CGBWriter
{

    /**
     * Buffers the whole encoding in memory and returns the bytes; the stream overload can write
     * straight to any output.
     */
    public static byte[] write(Geometry g, double scaleFactor) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        write(g, scaleFactor, baos);
        return baos.toByteArray();
    }

    public static void write(Geometry g, double scaleFactor, OutputStream baos) throws IOException {
        // JTS makes LinearRing a subtype of LineString, so a ring is tagged 2 and decodes as a
        // plain LineString. Other types, such as a general GeometryCollection, reach the
        // exception.
        if (g instanceof Point) {
            writePoint((Point) g, scaleFactor, baos);
        } else if (g instanceof LineString) {
            writeLineString((LineString) g, scaleFactor, baos);
        } else if (g instanceof Polygon) {
            writePolygon((Polygon) g, scaleFactor, baos);
        } else if (g instanceof MultiPoint) {
            writeMultiPoint((MultiPoint) g, scaleFactor, baos);
        } else if (g instanceof MultiLineString) {
            writeMultiLineString((MultiLineString) g, scaleFactor, baos);
        } else if (g instanceof MultiPolygon) {
            writeMultiPolygon((MultiPolygon) g, scaleFactor, baos);
        } else {
            throw new RuntimeException("Unsupported Geometry - " + g.getClass().getName());
        }
    }

    private static void writePoint(Point g, double scalefactor, OutputStream baos) throws IOException {
        baos.write(1);
        IOUtilities.writeDouble(scalefactor, baos);
        // Math.round yields a long and the cast keeps only its low 32 bits, so scaled coordinates
        // must stay within int range. For example, x = 1.25 at scale 10 rounds 12.5 up to 13.
        IntegerCompress.packInt((int)Math.round(g.getX() * scalefactor), baos);
        IntegerCompress.packInt((int)Math.round(g.getY() * scalefactor), baos);
    }

    private static void writeLineString(LineString g, double scalefactor, OutputStream baos) throws IOException {
        baos.write(2);
        IOUtilities.writeDouble(scalefactor, baos);
        writeCoordinates(g, scalefactor, baos);
    }

    private static void writePolygon(Polygon g, double scalefactor, OutputStream baos) throws IOException {
        baos.write(3);
        IOUtilities.writeDouble(scalefactor, baos);
        writeRingsOfPolygon(g, scalefactor, baos);
    }

    private static void writeMultiPoint(MultiPoint g, double scalefactor, OutputStream baos) throws IOException {
        baos.write(4);
        IOUtilities.writeDouble(scalefactor, baos);
        int numParts = g.getNumGeometries();
        // The point count comes before the deltas so the reader can size its array and check the
        // count against the remaining bytes.
        IntegerCompress.packInt(numParts, baos);
        int prevX = 0, prevY = 0;
        for (int i = 0; i < numParts; i++) {
            Point p = (Point) g.getGeometryN(i);
            int x = (int) Math.round(p.getX() * scalefactor);
            int y = (int) Math.round(p.getY() * scalefactor);
            // Deltas chain across all points of the multipoint, and the first delta is the
            // absolute value because prev starts at 0.
            int deltax = x - prevX;
            int deltaY = y - prevY;
            IntegerCompress.packInt(deltax, baos);
            IntegerCompress.packInt(deltaY, baos);
            prevX = x;
            prevY = y;
        }
    }

    private static void writeMultiLineString(MultiLineString g, double scalefactor, OutputStream baos)
            throws IOException {
        baos.write(5);
        IOUtilities.writeDouble(scalefactor, baos);
        int numParts = g.getNumGeometries();
        IntegerCompress.packInt(numParts, baos);
        for (int i = 0; i < numParts; i++) {
            LineString l = (LineString) g.getGeometryN(i);
            writeCoordinates(l, scalefactor, baos);
        }
    }

    private static void writeMultiPolygon(MultiPolygon g, double scalefactor, OutputStream baos) throws IOException {
        baos.write(6);
        IOUtilities.writeDouble(scalefactor, baos);
        int numParts = g.getNumGeometries();
        IntegerCompress.packInt(numParts, baos);
        for (int i = 0; i < numParts; i++) {
            Polygon p = (Polygon) g.getGeometryN(i);
            writeRingsOfPolygon(p, scalefactor, baos);
        }
    }

    // coordinates are scaled to integers and stored as deltas from the previous point
    private static void writeCoordinates(LineString g, double scalefactor, OutputStream baos) throws IOException {
        int size = g.getNumPoints();
        IntegerCompress.packInt(size, baos);
        // Starting prev at zero on each call makes the first delta of every line or ring its
        // absolute position. For example, scale 10 with (1.0,2.0),(1.5,2.5) writes count 2, then
        // 10, 20, 5, 5.
        int prevX = 0, prevY = 0;
        for (int i = 0; i < size; i++) {
            Coordinate c = g.getCoordinateN(i);
            int x = (int) Math.round(c.x * scalefactor);
            int y = (int) Math.round(c.y * scalefactor);
            int deltax = x - prevX;
            int deltaY = y - prevY;
            IntegerCompress.packInt(deltax, baos);
            IntegerCompress.packInt(deltaY, baos);
            prevX = x;
            prevY = y;
        }
    }

    private static void writeRingsOfPolygon(Polygon g, double scalefactor, OutputStream baos) throws IOException {
        int numInteriorRings = g.getNumInteriorRing();
        // The ring count includes the shell, so it is at least 1. The shell is always written
        // first, and the reader treats the first ring as the shell.
        IntegerCompress.packInt(numInteriorRings + 1, baos);
        LineString ring = g.getExteriorRing();
        writeCoordinates(ring, scalefactor, baos);
        for (int i = 0; i < numInteriorRings; i++) {
            ring = g.getInteriorRingN(i);
            writeCoordinates(ring, scalefactor, baos);
        }
    }
}
