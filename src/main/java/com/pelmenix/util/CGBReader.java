/*
 * Decodes the compact geometry bytes produced by CGBWriter back into JTS geometries. read takes
 * the leading type tag and dispatches to one reader per geometry kind. Each reader reads the scale
 * factor double first, then passes it to the shared line, ring and polygon helpers, so every
 * nested part of a multi-geometry uses one scale. Coordinates come back as packed integers divided
 * by that scale. Except for a single point, they are delta-encoded, so each value is added to the
 * previous one. All geometries are built by the shared static factory.
 */
package com.pelmenix.util;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CGBReader
{
    /**
     * Public and reassignable, so replacing it changes the factory used for every geometry built
     * afterwards by all callers.
     */
    public static GeometryFactory factory = new GeometryFactory();
    public static Geometry read(byte[] cgb) throws IOException {
        InputStream input = new ByteArrayInputStream(cgb);
        // first byte is the geometry type tag written by CGBWriter
        int type = input.read();
        // An empty array makes read() return -1. That value falls into the default branch and
        // raises a RuntimeException rather than an IOException.
        switch (type) {
            case 1: return readPoint(input);
            case 2: return readLineString(input);
            case 3: return readPolygon(input);
            case 4: return readMultiPoint(input);
            case 5: return readMultiLineString(input);
            case 6: return readMultiPolygon(input);
            default:
                throw new RuntimeException("Unknown type " + type);
        }
    }

    private static Point readPoint(InputStream input) throws IOException {
        double scalefactor = IOUtilities.readDouble(input);
        // A lone point is stored as absolute scaled integers, not deltas; for example, scale 100
        // with a stored 1235 gives x = 12.35.
        double x = IntegerCompress.unpackInt(input);
        double y = IntegerCompress.unpackInt(input);
        return factory.createPoint(new Coordinate(x / scalefactor, y / scalefactor));
    }

    private static LineString readLineString(InputStream input) throws IOException {
        double scalefactor = IOUtilities.readDouble(input);
        return readLineString(scalefactor, input);
    }

    private static LineString readLineString(double scalefactor, InputStream input) throws IOException {
        int size = readCount(input);
        Coordinate[] coordinates = new Coordinate[size];
        // Deltas restart from zero for each line or ring, matching the writer. With scale 10 and
        // stored deltas (10,20) then (5,5), the points decode to (1.0,2.0) and (1.5,2.5).
        int prevX = 0, prevY = 0;
        for (int i = 0; i < size; i++){
            int deltaX = IntegerCompress.unpackInt(input);
            int deltaY = IntegerCompress.unpackInt(input);
            int x = prevX + deltaX;
            int y = prevY + deltaY;
            coordinates[i] = new Coordinate(x / scalefactor, y / scalefactor);
            prevX = x;
            prevY = y;
        }
        return factory.createLineString(coordinates);
    }

    private static Polygon readPolygon(InputStream input) throws IOException {
        double scalefactor = IOUtilities.readDouble(input);
        return readPolygon(scalefactor, input);
    }

    private static Polygon readPolygon(double scalefactor, InputStream input) throws IOException {
        int numRings = readCount(input);
        LinearRing shell = null;
        LinearRing[] holes = null;
        // A ring count of zero leaves both shell and holes null when the factory is called. The
        // writer always emits at least one ring, and the first ring is the shell.
        if (numRings > 0){
            shell = readLinearRing(scalefactor, input);
            if (numRings > 1) {
                holes = new LinearRing[numRings - 1];
                for (int i = 0; i < holes.length; i++){
                    holes[i] = readLinearRing(scalefactor, input);
                }
            }
        }
        return factory.createPolygon(shell, holes);
    }

    private static MultiPoint readMultiPoint(InputStream input) throws IOException {
        double scalefactor = IOUtilities.readDouble(input);
        int numParts = readCount(input);
        Coordinate[] coordinates = new Coordinate[numParts];
        // Unlike line parts, multipoint deltas chain across all its points rather than restarting
        // for each point.
        int prevX = 0, prevY = 0;
        for (int i = 0; i < numParts; i++){
            int deltaX = IntegerCompress.unpackInt(input);
            int deltaY = IntegerCompress.unpackInt(input);
            int x = prevX + deltaX;
            int y = prevY + deltaY;
            coordinates[i] = new Coordinate(x / scalefactor, y / scalefactor);
            prevX = x;
            prevY = y;
        }
        return factory.createMultiPoint(coordinates);
    }

    private static MultiLineString readMultiLineString(InputStream input) throws IOException {
        double scalefactor = IOUtilities.readDouble(input);
        int numParts = readCount(input);
        LineString[] lineStrings = new LineString[numParts];
        for (int i = 0; i < numParts; i++){
            lineStrings[i] = readLineString(scalefactor, input);
        }
        return factory.createMultiLineString(lineStrings);
    }

    private static MultiPolygon readMultiPolygon(InputStream input) throws IOException {
        double scalefactor = IOUtilities.readDouble(input);
        int numParts = readCount(input);
        Polygon[] polygons = new Polygon[numParts];
        for (int i = 0; i < numParts; i++){
            polygons[i] = readPolygon(scalefactor, input);
        }
        return factory.createMultiPolygon(polygons);
    }

    private static LinearRing readLinearRing(double scalefactor, InputStream input) throws IOException {
        int size = readCount(input);
        Coordinate[] coordinates = new Coordinate[size];
        int prevX = 0, prevY = 0;
        for (int i = 0; i < size; i++){
            int deltaX = IntegerCompress.unpackInt(input);
            int deltaY = IntegerCompress.unpackInt(input);
            int x = prevX + deltaX;
            int y = prevY + deltaY;
            coordinates[i] = new Coordinate(x / scalefactor, y / scalefactor);
            prevX = x;
            prevY = y;
        }
        // createLinearRing requires a closed ring of valid size; otherwise JTS throws
        // IllegalArgumentException, not IOException.
        return factory.createLinearRing(coordinates);
    }

    // every counted element occupies at least one byte of the remaining input
    private static int readCount(InputStream input) throws IOException {
        int count = IntegerCompress.unpackInt(input);
        // available() on a ByteArrayInputStream is the number of unread bytes. A corrupt count
        // therefore cannot allocate an array larger than the rest of the input.
        if (count < 0 || count > input.available()) {
            throw new IOException("Invalid element count " + count);
        }
        return count;
    }

}
