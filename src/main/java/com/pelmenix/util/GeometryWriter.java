/*
 * Chooses the encoder once per instance: compressed output uses CGBWriter with the stored scale,
 * and otherwise JTS WKB, optionally after rounding coordinates.
 */
package com.pelmenix.util;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.precision.SimpleGeometryPrecisionReducer;

import java.io.IOException;

public class GeometryWriter
{
    private boolean compressed;
    private double scalefactor;
    private WKBWriter wkbWriter;
    private SimpleGeometryPrecisionReducer reducer;

    public GeometryWriter(boolean compressed, double scalefactor) {
        this.compressed = compressed;
        this.scalefactor = scalefactor;
        if (!compressed) {
            wkbWriter = new WKBWriter();
            // A fixed PrecisionModel with this scale snaps coordinates to a 1/scale grid before
            // WKB encoding; for example, scale 100 rounds 1.234 to 1.23. A zero or negative scale
            // skips rounding.
            if(scalefactor > 0.0) reducer = new SimpleGeometryPrecisionReducer(new PrecisionModel(scalefactor));
        }
    }

    public byte[] write(Geometry g) throws IOException {
        return compressed ? CGBWriter.write(g, scalefactor) : wkbWriter.write(reducer == null ? g : reducer.reduce(g));
    }
}
