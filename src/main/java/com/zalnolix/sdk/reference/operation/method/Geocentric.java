/*
 * Builds the conversion between geographic longitude and latitude in degrees and geocentric X, Y,
 * Z in metres on an ellipsoid given by its two semi axes. Two singletons, each created on first
 * request, describe the two directions. Both build the same GeocentricTransform from the
 * semi_major and semi_minor values; the inverse one hands back its inverse(), which drops the
 * ellipsoidal height. Float arrays go through the double versions by way of transformFloats.
 */
package com.zalnolix.sdk.reference.operation.method;

import com.zalnolix.sdk.reference.Authority;
import com.zalnolix.sdk.reference.CRSHelper;
import com.zalnolix.sdk.reference.ReferenceIdentifier;
import com.zalnolix.sdk.reference.operation.AbstractMathTransform;
import com.zalnolix.sdk.reference.operation.OperationMethod;
import com.zalnolix.sdk.reference.operation.TransformException;
import com.zalnolix.sdk.reference.parameter.IParameterDescriptor;
import com.zalnolix.sdk.reference.parameter.ParameterDescriptorGroup;
import com.zalnolix.sdk.reference.parameter.ParameterValueGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Conversion between geographic coordinates (longitude, latitude in degrees, on the ellipsoid
 * surface) and geocentric X, Y, Z in metres. One instance goes each way.
 */
public class Geocentric extends OperationMethod {

	/**
	 * Created on first request and reused afterwards; the forward one carries an OGC name, an EPSG
	 * code and an alias, the inverse one only its OGC name.
	 */
	private static Geocentric sInstance;
	private static Geocentric sInverseInstance;

	/**
	 * Chooses the direction: true swaps the dimensions to 3 in and 2 out, and makes
	 * getMathTransform return the inverse of the forward transform.
	 */
	private final boolean fInverse;
	private ParameterDescriptorGroup fParamDescGroup;

	private Geocentric(final Map<String, Object> map, final boolean inverse) {
		super(map);
		fInverse = inverse;
	}

	public static Geocentric getInstance() {
		if (sInstance == null) {
			sInstance = new Geocentric(CRSHelper.createMap(
					new ReferenceIdentifier(Authority.OGC, "Ellipsoid_To_Geocentric"),
					new ReferenceIdentifier(Authority.EPSG, "9602"),
					new ReferenceIdentifier[] { new ReferenceIdentifier(Authority.EPSG,
							"Geographic/geocentric conversions") }), false);
		}
		return sInstance;
	}

	public static Geocentric getInverseInstance() {
		if (sInverseInstance == null) {
			sInverseInstance = new Geocentric(CRSHelper.createMap(
					new ReferenceIdentifier(Authority.OGC, "Geocentric_To_Ellipsoid")), true);
		}
		return sInverseInstance;
	}

	public int getSourceDimensions() {
		return fInverse ? 3 : 2;
	}

	public int getTargetDimensions() {
		return fInverse ? 2 : 3;
	}

	/**
	 * Built once per instance from the two shared semi-axis descriptors; getMathTransform reads
	 * values under these same names, semi_major and semi_minor.
	 */
	public ParameterDescriptorGroup getParameters() {
		if (fParamDescGroup == null) {
			final List<IParameterDescriptor> descriptors = new ArrayList<IParameterDescriptor>();
			descriptors.add(AbstractProjectionMethod.SemiMajor);
			descriptors.add(AbstractProjectionMethod.SemiMinor);
			fParamDescGroup = new ParameterDescriptorGroup(getMap(), descriptors, 1, 1);
		}
		return fParamDescGroup;
	}

	@Override
	public AbstractMathTransform getMathTransform(final ParameterValueGroup parameters) {
		final GeocentricTransform transform = new GeocentricTransform(
				parameters.parameter("semi_major").doubleValue(),
				parameters.parameter("semi_minor").doubleValue());
		return fInverse ? transform.inverse() : transform;
	}

	public String toWKT() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	private static class GeocentricTransform extends AbstractMathTransform {
		private final double a;
		private final double b;
		private final double e2;

		GeocentricTransform(final double semiMajor, final double semiMinor) {
			a = semiMajor;
			b = semiMinor;
			// Eccentricity squared from the axes; a sphere, where a equals b, gives 0, and rn
			// below is then simply a.
			e2 = 1.0 - (b * b) / (a * a);
		}

		@Override
		public int getSourceDimensions() {
			return 2;
		}

		@Override
		public int getTargetDimensions() {
			return 3;
		}

		@Override
		public void transform(final double[] srcPts, final int srcOff, final double[] dstPts,
				final int dstOff, final int numPts) throws TransformException {
			// Backwards, so that in place the three outputs of a point never overwrite the two
			// inputs of a later one.
			for (int i = numPts - 1; i >= 0; i--) {
				final double lambda = Math.toRadians(srcPts[srcOff + 2 * i]);
				final double phi = Math.toRadians(srcPts[srcOff + 2 * i + 1]);
				final double sinphi = Math.sin(phi);
				final double cosphi = Math.cos(phi);
				// Radius of curvature in the prime vertical. At latitude 0 and longitude 0 it
				// equals a, so the point becomes (a, 0, 0); at the north pole it is a*a/b, and Z =
				// rn(1 - e2) works out to b.
				final double rn = a / Math.sqrt(1.0 - e2 * sinphi * sinphi);
				dstPts[dstOff + 3 * i] = rn * cosphi * Math.cos(lambda);
				dstPts[dstOff + 3 * i + 1] = rn * cosphi * Math.sin(lambda);
				dstPts[dstOff + 3 * i + 2] = rn * (1.0 - e2) * sinphi;
			}
		}

		@Override
		public void transform(final float[] srcPts, final int srcOff, final float[] dstPts,
				final int dstOff, final int numPts) throws TransformException {
			AbstractProjectionTransform.transformFloats(this, srcPts, srcOff, dstPts, dstOff, numPts);
		}

		@Override
		public AbstractMathTransform inverse() {
			return new Inverse() {
				/** Bowring's formula; the height is dropped. */
				@Override
				public void transform(final double[] srcPts, final int srcOff,
						final double[] dstPts, final int dstOff, final int numPts) {
					// Second eccentricity squared, (a*a - b*b)/(b*b), used with the parametric
					// latitude theta in the latitude correction.
					final double ep2 = (a * a - b * b) / (b * b);
					// Going forward is enough in place: point i writes indices 2i and 2i+1, which
					// lie below 3(i+1), where the reads of every later point begin.
					for (int i = 0; i < numPts; i++) {
						final double x = srcPts[srcOff + 3 * i];
						final double y = srcPts[srcOff + 3 * i + 1];
						final double z = srcPts[srcOff + 3 * i + 2];
						final double p = Math.hypot(x, y);
						final double theta = Math.atan2(z * a, p * b);
						final double sin = Math.sin(theta);
						final double cos = Math.cos(theta);
						// Longitude comes from atan2 of Y and X, so it lies between -180 and 180
						// degrees, and Z never affects it.
						dstPts[dstOff + 2 * i] = Math.toDegrees(Math.atan2(y, x));
						dstPts[dstOff + 2 * i + 1] = Math.toDegrees(Math.atan2(
								z + ep2 * b * sin * sin * sin, p - e2 * a * cos * cos * cos));
					}
				}

				@Override
				public void transform(final float[] srcPts, final int srcOff,
						final float[] dstPts, final int dstOff, final int numPts)
						throws TransformException {
					AbstractProjectionTransform.transformFloats(this, srcPts, srcOff, dstPts,
							dstOff, numPts);
				}

				@Override
				public AbstractMathTransform inverse() {
					return GeocentricTransform.this;
				}
			};
		}
	}
}
