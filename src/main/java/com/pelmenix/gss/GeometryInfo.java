/*
 * Summarises one JTS geometry as a flat record of type code, point and part counts, bounding box,
 * area and length, filled in one pass by readFromJTSGeometry; the getters and setters then read or
 * overwrite single fields without checks. A record made with new starts with type 0, zero counts
 * and every bound at negative infinity, so an unfilled box differs from any real one.
 */
package com.pelmenix.gss;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

public class GeometryInfo {
	public int fGType;		// 0 : null, 1 : point, 2 : linestring, 3 : polygon, 4 : multipoint, 5: multilinestring, 6 : multipolygon
	public int fNumPoints;
	public int fNumParts;
	public double fMinX = Double.NEGATIVE_INFINITY;
	public double fMinY = Double.NEGATIVE_INFINITY;
	public double fMaxX = Double.NEGATIVE_INFINITY;
	public double fMaxY = Double.NEGATIVE_INFINITY;
	public double fArea;
	public double fLength;
	
	/**
	 * Subclasses are tested in order; a JTS LinearRing is a LineString and gets code 2, while a
	 * plain GeometryCollection or a null argument reaches the else branch and throws (null fails
	 * on getGeometryType). Example: the square from (0,0) to (2,2) gives type 3, 5 points because
	 * the ring repeats its first point, 1 part, area 4 and length 8.
	 */
	static public GeometryInfo readFromJTSGeometry(Geometry geom) {
		GeometryInfo ginfo = new GeometryInfo();
		
		if (geom instanceof Point) {
			ginfo.fGType = GSSConstants.TYPE_POINT;
		} else if (geom instanceof LineString) {
			ginfo.fGType = GSSConstants.TYPE_LINESTRING;
		} else if (geom instanceof Polygon) {
			ginfo.fGType = GSSConstants.TYPE_POLYGON;
		} else if (geom instanceof MultiPoint) {
			ginfo.fGType = GSSConstants.TYPE_MULTI_POINT;
		} else if (geom instanceof MultiLineString) {
			ginfo.fGType = GSSConstants.TYPE_MULTI_LINESTRING;
		} else if (geom instanceof MultiPolygon) {
			ginfo.fGType = GSSConstants.TYPE_MULTI_POLYGON;
		} else {
			throw new RuntimeException("unsupported geometry type " + geom.getGeometryType());
		}
		ginfo.fNumPoints = geom.getNumPoints();
		ginfo.fNumParts = geom.getNumGeometries();
		Envelope envl = geom.getEnvelopeInternal();
		ginfo.fMinX = envl.getMinX();
		ginfo.fMinY = envl.getMinY();
		ginfo.fMaxX = envl.getMaxX();
		ginfo.fMaxY = envl.getMaxY();
		ginfo.fArea = geom.getArea();
		ginfo.fLength = geom.getLength();
		return ginfo;
	}

	public int getGType () {
		return fGType;
	}
	
	/**
	 * No range check: any int is stored, including values outside 0 to 6.
	 */
	public void setGType(int gType) {
		this.fGType = gType;
	}

	public int getNumPoints () {
		return fNumPoints;
	}
	
	public void setNumPoints(int fNumPoints) {
		this.fNumPoints = fNumPoints;
	}

	public int getNumParts () {
		return fNumParts;
	}
	
	public void setNumParts(int fNumParts) {
		this.fNumParts = fNumParts;
	}

	public double getMinX () {
		return fMinX;
	}
	
	public void setMinX(double fMinX) {
		this.fMinX = fMinX;
	}

	public double getMinY () {
		return fMinY;
	}
	
	public void setMinY(double fMinY) {
		this.fMinY = fMinY;
	}

	public double getMaxX () {
		return fMaxX;
	}
	
	public void setMaxX(double fMaxX) {
		this.fMaxX = fMaxX;
	}

	public double getMaxY () {
		return fMaxY;
	}
	
	public void setMaxY(double fMaxY) {
		this.fMaxY = fMaxY;
	}
	
	public double getArea () {
		return fArea;
	}
	
	public void setArea(double fArea) {
		this.fArea = fArea;
	}
	
	public double getLength () {
		return fLength;
	}
	
	public void setLength(double fLength) {
		this.fLength = fLength;
	}
}
