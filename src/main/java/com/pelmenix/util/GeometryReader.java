/*
 * Chooses the decoder once per instance: compressed bytes go to CGBReader, and otherwise to a JTS
 * WKBReader that is created only for that mode.
 */
package com.pelmenix.util;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;

import java.io.IOException;

public class GeometryReader
{
    private boolean compressed;
    private WKBReader wkbReader;

    public GeometryReader(boolean compressed) {
        this.compressed = compressed;
        if (!compressed) wkbReader = new WKBReader();
    }

    public Geometry read(byte[] bytes) throws IOException, ParseException {
        return compressed ? CGBReader.read(bytes)  : wkbReader.read(bytes);
    }
}
