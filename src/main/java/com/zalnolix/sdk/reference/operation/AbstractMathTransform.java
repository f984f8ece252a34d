package com.zalnolix.sdk.reference.operation;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.util.ArrayList;
import java.util.List;

import org.opengis.geometry.MismatchedDimensionException;

/**
 * 数学转换抽象类，参考GeoAPI的MathTransform类
 *
 */
public abstract class AbstractMathTransform {

	/**
	 * Factory used to build the transformed geometries.
	 */
	protected static final GeometryFactory sGeometryFactory = new GeometryFactory();
	
	/**
	 * The abstract inverse math transformation class.
	 */
	protected abstract class Inverse extends AbstractMathTransform {

		/**
		 * Inverse is an inner class, so it stays bound to the transform it inverts and reads that
		 * transform's dimensions.
		 */
		public Inverse() {
		}

		@Override
		public int getSourceDimensions() {
			// The source and target dimensions swap: the inverse of a 2D-to-3D transform takes 3D
			// input and gives 2D output.
			return AbstractMathTransform.this.getTargetDimensions();
		}

		@Override
		public int getTargetDimensions() {
			return AbstractMathTransform.this.getSourceDimensions();
		}
	}

	/**
	 * keeps longitude value sensible.<br>
	 * ensure x is in -M_PI <-> M_PI interval<br>
	 * x    is longitude (lambda) value in radian.<br>
	 * Return longitude value in (-PI <-> PI) radian range.<br>
	 * 
	 * @param x
	 *            longitude in radians
	 * @return longitude in radians between -PI and PI
	 */
	protected static double rollLongitude(double x) {
		// 6.283185307179586d == 2*PI
		return x - 6.283185307179586d * Math.floor(x / 6.283185307179586d + 0.5d);
	}

	/**
	 * Returns the number of dimensions of input points.
	 * 
	 * @return The number of dimensions of source coordinate points.
	 */
	public abstract int getSourceDimensions();

	/**
	 * Returns the number of dimensions of output points.
	 * 
	 * @return The number of dimensions of transformed coordinate points.
	 */
	public abstract int getTargetDimensions();

	/**
	 * Get number source dimensions.
	 * @return The number of source dimensions.
	 */
	public int getDimSource() {
		return getSourceDimensions();
	}
	
	/**
	 * Get number target dimensions.
	 * @return The number of target dimensions.
	 */
	public int getDimTarget() {
		return getTargetDimensions();
	}
	
	/**
	 * Return true if this is the null transform.
	 * @return true if this is null transform.
	 */
	public boolean isIdentity() {
		// Returns false by default, so inverse() throws unless a subclass overrides one of the two
		// methods.
		return false;
	}
	
	/**
	 * Returns the inverse transformation.Applying this transformation and inversing it should result in the original point coordinates.
	 * 
	 * @return the inverse coordinate transformation
	 * @throws NoninvertibleTransformException 如果不支持反向转换会抛出此异常
	 */
	public AbstractMathTransform inverse() throws NoninvertibleTransformException {
		if (isIdentity()) {
			return this;
		} else {
			throw new NoninvertibleTransformException();
		}
	}

	/**
	 * Return a Well-Known Text description.
	 * @return <code>String</code> containing WKT.
	 * @throws UnsupportedOperationException If the treansform is not known to 
     *         be representable in WKT.
	 */
	public String toWKT() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Transforms a single coordinate location.This method is typically only suitable for plotting locations.
	 * 
	 * @param ptSrc 原始坐标，参考{@link AbstractMathTransform#transform(double[], int, double[], int, int)}
	 * @param ptDst 转换后坐标，参考{@link AbstractMathTransform#transform(double[], int, double[], int, int)}
	 * @return the transformed point coordinate
	 * @throws org.opengis.geometry.MismatchedDimensionException
	 * @throws TransformException
	 */
	public Coordinate transform(Coordinate ptSrc, Coordinate ptDst) throws MismatchedDimensionException, TransformException {
		// Only x and y are read and written. The source z is dropped, and z of a supplied ptDst is
		// left as it was.
		if (getSourceDimensions() != 2 || getTargetDimensions() != 2) {
			throw new MismatchedDimensionException();
		}
		if (ptDst == null) {
			ptDst = new Coordinate();
		}
		double[] cpts = new double[2];
		cpts[0] = ptSrc.x;
		cpts[1] = ptSrc.y;
		// Source and destination are the same array, so every subclass must allow in-place
		// transforms.
		transform(cpts, 0, cpts, 0, 1);
		for (int i = 0; i < cpts.length; i++) {
			ptDst.setOrdinate(i, cpts[i]);
		}
		return ptDst;
	}
	
	/**
	 * Transforms an envelope.
	 * 
	 * @param env The envelope to be transformed.
	 * @return 结果投影范围
	 * @throws TransformException 如果投影转换失败会抛出此异常
	 */
	public Envelope transform(Envelope env) throws TransformException {
		// Only the two corners are transformed, not the edges between them. The result is
		// re-sorted because the transform may reverse an axis, e.g. corner x values 10 and -5
		// become minX -5, maxX 10.
		double[] a = new double[4];
		a[0] = env.getMinX(); a[1] = env.getMinY();
		a[2] = env.getMaxX(); a[3] = env.getMaxY();
		transform(a, 0, a, 0, 2);
		return new Envelope(Math.min(a[0], a[2]), Math.max(a[0], a[2]),
							Math.min(a[1], a[3]), Math.max(a[1], a[3]));
	}
	
	/**
	 * Transforms a geometry. This method transforms all points of the geometry. 
	 * 
	 * @param g The geometry to be transformed.
	 * @return 结果几何要素
	 * @throws TransformException 如果投影转换失败会抛出此异常
	 */
	public Geometry transform(Geometry g) throws TransformException {
		return transform(g, 0);
	}

	/**
	 * Transforms a geometry with tolerance. This method transforms all points of the geometry. 
	 * When tolerance is positive, points closer than tolerance to the previously kept point are excluded.
	 * 
	 * @param g The geometry to be transformed.
	 * @param tolerance The tolerance used to exclude repeated points.
	 * @return 结果几何要素
	 * @throws TransformException 如果投影转换失败会抛出此异常
	 */
	public Geometry transform(Geometry g, double tolerance) throws TransformException {
		// A null geometry gives null back.
		if (g == null) {
			return g;
		}
		if (g instanceof Point) {
			Point p = (Point) g;
			Coordinate c = p.getCoordinate();
			// A point is never filtered, whatever the tolerance.
			c = transform(c, null);
			return sGeometryFactory.createPoint(c);
		} else if (g instanceof LineString) { // LinearRing and LineString
			LineString l = (LineString) g;
			Coordinate[] coordinates = l.getCoordinates();
			Coordinate[] transformed = new Coordinate[coordinates.length];
			int offset = 0; // Number of points kept in transformed.
			Coordinate prevC = null;
			// A point is kept when it differs from the last kept point by at least tolerance in x
			// or in y, measured in target units. The first and last points are always kept. With
			// tolerance 1 and kept point (0,0): (0.5,0.9) is dropped and (1.2,0) is kept. The
			// negated form !(a < t) also keeps points whose difference is NaN.
			if (tolerance > 0) {
				for (int i = 0; i < coordinates.length; i++) {
					Coordinate c = transform(coordinates[i], null);
					if (i == coordinates.length - 1//The last point must accept
							||prevC == null//The first point must accept
							|| !(Math.abs(c.x - prevC.x) < tolerance)//if it is different from last point
							|| !(Math.abs(c.y - prevC.y) < tolerance) 
					) {
						transformed[offset++] = c;
						prevC = c;
					}
				}
				// A ring that falls below four points becomes an empty ring. The polygon branch
				// then tests the point count and drops it.
				if (offset < 4 && g instanceof LinearRing) {//LinearRing need at leats 4 points, if less than 4 points, its invalid.
					transformed = new Coordinate[0];
				} else if (offset < transformed.length) {
					Coordinate[] temp = new Coordinate[offset];
					System.arraycopy(transformed, 0, temp, 0, offset);
					transformed = temp;
				}
			} else {
				// With zero or negative tolerance every point is kept; transform(Geometry) passes
				// 0.
				for (int i = 0; i < coordinates.length; i++) {
					transformed[i] = transform(coordinates[i], null);
				}
			}
			// LinearRing is a LineString, so this branch handles both and keeps a ring a ring.
			return g instanceof LinearRing ? sGeometryFactory.createLinearRing(transformed) : sGeometryFactory.createLineString(transformed);
		} else if (g instanceof Polygon) {
			Polygon p = (Polygon) g;
			// The cast holds because a ring input always comes back from the branch above as a
			// LinearRing.
			LinearRing shell = (LinearRing) transform(p.getExteriorRing(), tolerance);
			// If the shell collapses the whole polygon becomes null. A collapsed hole is only left
			// out.
			if (shell.getNumPoints() > 3) {
				List<LinearRing> holes = new ArrayList<LinearRing>(p.getNumInteriorRing());
				for (int i = 0, size = p.getNumInteriorRing(); i < size; i++) {
					LinearRing ring = (LinearRing) transform(p.getInteriorRingN(i), tolerance);
					if (ring.getNumPoints() > 3) {
						holes.add(ring);
					}
				}
				return sGeometryFactory.createPolygon(shell, holes.toArray(new LinearRing[holes.size()]));
			} else {
				// Callers must expect null here. The multipolygon branch drops these nulls.
				return null;
			}
		} else if (g instanceof MultiPoint) {
			MultiPoint mp = (MultiPoint) g;
			Coordinate[] coordinates = mp.getCoordinates();
			Coordinate[] transformed = new Coordinate[coordinates.length];
			// Points in a multipoint are never filtered.
			for (int i = 0; i < coordinates.length; i++) {
				transformed[i] = transform(coordinates[i], null);
			}
			return sGeometryFactory.createMultiPoint(transformed);
		} else if  (g instanceof MultiLineString) {
			MultiLineString ml = (MultiLineString) g;
			LineString[] lineStrings = new LineString[ml.getNumGeometries()];
			for (int i = 0; i < lineStrings.length; i++) {
				// A line is never dropped. Filtering keeps its first and last points, so it only
				// gets shorter.
				lineStrings[i] = (LineString) transform(ml.getGeometryN(i), tolerance);
				
			}
			return sGeometryFactory.createMultiLineString(lineStrings);
		} else if  (g instanceof MultiPolygon) {
			MultiPolygon mp = (MultiPolygon) g;
			List<Polygon> polygons = new ArrayList<Polygon>(mp.getNumGeometries());
			for (int i = 0, size = mp.getNumGeometries(); i < size; i++) {
				// Polygons whose shell collapsed are skipped, so the result may be an empty
				// multipolygon.
				Polygon p = (Polygon) transform(mp.getGeometryN(i), tolerance);
				if (p != null) {
					polygons.add(p);
				}
			}
			return sGeometryFactory.createMultiPolygon(polygons.toArray(new Polygon[polygons.size()]));
		} else if  (g instanceof GeometryCollection) {
			GeometryCollection mp = (GeometryCollection) g;
			Geometry[] geometries = new Geometry[mp.getNumGeometries()];
			for (int i = 0; i < geometries.length; i++) {
				geometries[i] = transform(mp.getGeometryN(i), tolerance);
				
			}
			return sGeometryFactory.createGeometryCollection(geometries);
		}
		// Any other geometry type is rejected here.
		throw new IllegalArgumentException("Unsupported Geometry Type.");
	}
	
	/**
	 * Transforms a list of coordinate point ordinal values.
	 * This method is provided for efficiently transforming many points.
	 * The supplied array of ordinal values will contain packed ordinal values. 
	 * 
	 * @param srcPts The array containing the source point coordinates.
	 * @param srcOff The offset to the first point to be transformed in the source array.
	 * @param dstPts The array into which the transformed point coordinates are returned.
	 * @param dstOff The offset to the location of the first transformed point that is stored in the destination array.
	 * @param numPts The number of point objects to be transformed.
	 * @throws TransformException If point transformation failed.
	 */
	public abstract void transform(double[] srcPts, int srcOff, double[] dstPts, int dstOff, int numPts) throws TransformException;
	
	/**
	 * Transforms a list of coordinate point ordinal values.
	 * This method is provided for efficiently transforming many points.
	 * The supplied array of ordinal values will contain packed ordinal values. 
	 * 
	 * @param srcPts The array containing the source point coordinates.
	 * @param srcOff The offset to the first point to be transformed in the source array.
	 * @param dstPts The array into which the transformed point coordinates are returned.
	 * @param dstOff The offset to the location of the first transformed point that is stored in the destination array.
	 * @param numPts The number of point objects to be transformed.
	 * @throws TransformException If point transformation failed.
	 */
	public abstract void transform(float[] srcPts, int srcOff, float[] dstPts, int dstOff, int numPts) throws TransformException;

}
