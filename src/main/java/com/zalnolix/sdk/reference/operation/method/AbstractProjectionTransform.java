package com.zalnolix.sdk.reference.operation.method;

import com.zalnolix.sdk.reference.operation.AbstractMathTransform;
import com.zalnolix.sdk.reference.operation.TransformException;
import com.zalnolix.sdk.reference.parameter.IParameterValue;
import com.zalnolix.sdk.reference.parameter.ParameterValue;
import com.zalnolix.sdk.reference.parameter.ParameterValueGroup;

/**
 * A map projection from longitude and latitude in degrees to easting and northing. This class
 * takes the steps common to every method: degrees to radians, the central meridian, the scale
 * (semi-major axis times scale factor) and the false origin. Subclasses transform in place a
 * longitude relative to the central meridian and a latitude, both in radians, to coordinates on
 * an ellipsoid of semi-major axis 1, and back.
 */
public abstract class AbstractProjectionTransform extends AbstractMathTransform {

	protected double mSemiMajor;
	protected double mSemiMinor;
	protected double mExcentricity;
	protected double mExcentricitySquared;
	/** True when both semi axes are equal. */
	protected boolean mIsSpherical;
	/** Central meridian in radians. */
	protected double mCentralMeridian;
	/** Latitude of origin in radians. */
	protected double mLatitudeOfOrigin;
	protected double mScaleFactor;
	protected double mFalseEasting;
	protected double mFalseNorthing;
	/** Semi-major axis times scale factor: unit-ellipsoid results times this are metres. */
	protected double mGlobalScale;

	/** Third flattening, for the meridian distance series. */
	private final double n;

	protected AbstractProjectionTransform(final AbstractProjectionMethod method,
			final ParameterValueGroup parameters) {
		mSemiMajor = value(parameters, "semi_major", Double.NaN);
		mSemiMinor = value(parameters, "semi_minor", Double.NaN);
		mIsSpherical = mSemiMajor == mSemiMinor;
		mExcentricitySquared = 1.0 - (mSemiMinor * mSemiMinor) / (mSemiMajor * mSemiMajor);
		mExcentricity = Math.sqrt(mExcentricitySquared);
		mCentralMeridian = Math.toRadians(value(parameters, "central_meridian", 0));
		mLatitudeOfOrigin = Math.toRadians(value(parameters, "latitude_of_origin", 0));
		mScaleFactor = value(parameters, "scale_factor", 1);
		mFalseEasting = value(parameters, "false_easting", 0);
		mFalseNorthing = value(parameters, "false_northing", 0);
		mGlobalScale = mScaleFactor * mSemiMajor;
		n = (mSemiMajor - mSemiMinor) / (mSemiMajor + mSemiMinor);
	}

	/** A parameter that the method does not have takes the default. */
	private static double value(final ParameterValueGroup parameters, final String name,
			final double defaultValue) {
		for (final IParameterValue value : parameters.values()) {
			if (value.getDescriptor().getName().getCode().equalsIgnoreCase(name)) {
				return ((ParameterValue<?>) value).doubleValue();
			}
		}
		return defaultValue;
	}

	/**
	 * Makes the output unit one of {@code metresPerUnit} metres, the linear unit of the projected
	 * CRS (0.3048 for a foot). The false easting and northing are already in that unit.
	 */
	public void multiply(final double metresPerUnit) {
		mGlobalScale /= metresPerUnit;
	}

	@Override
	public int getSourceDimensions() {
		return 2;
	}

	@Override
	public int getTargetDimensions() {
		return 2;
	}

	/**
	 * Projects (longitude, latitude) in radians, the longitude relative to the central meridian,
	 * in place to coordinates on the unit ellipsoid.
	 */
	protected abstract void transform(double[] ordinates) throws TransformException;

	/**
	 * The inverse of {@link #transform(double[])}, in place.
	 */
	protected abstract void transformInverse(double[] ordinates) throws TransformException;

	@Override
	public void transform(final double[] srcPts, final int srcOff, final double[] dstPts,
			final int dstOff, final int numPts) throws TransformException {
		final double[] p = new double[2];
		for (int i = 0; i < 2 * numPts; i += 2) {
			p[0] = rollLongitude(Math.toRadians(srcPts[srcOff + i]) - mCentralMeridian);
			p[1] = Math.toRadians(srcPts[srcOff + i + 1]);
			transform(p);
			dstPts[dstOff + i] = p[0] * mGlobalScale + mFalseEasting;
			dstPts[dstOff + i + 1] = p[1] * mGlobalScale + mFalseNorthing;
		}
	}

	@Override
	public void transform(final float[] srcPts, final int srcOff, final float[] dstPts,
			final int dstOff, final int numPts) throws TransformException {
		transformFloats(this, srcPts, srcOff, dstPts, dstOff, numPts);
	}

	@Override
	public AbstractMathTransform inverse() {
		return new Inverse();
	}

	private class Inverse extends AbstractMathTransform.Inverse {

		@Override
		public void transform(final double[] srcPts, final int srcOff, final double[] dstPts,
				final int dstOff, final int numPts) throws TransformException {
			final double[] p = new double[2];
			for (int i = 0; i < 2 * numPts; i += 2) {
				p[0] = (srcPts[srcOff + i] - mFalseEasting) / mGlobalScale;
				p[1] = (srcPts[srcOff + i + 1] - mFalseNorthing) / mGlobalScale;
				transformInverse(p);
				dstPts[dstOff + i] = Math.toDegrees(rollLongitude(p[0] + mCentralMeridian));
				dstPts[dstOff + i + 1] = Math.toDegrees(p[1]);
			}
		}

		@Override
		public void transform(final float[] srcPts, final int srcOff, final float[] dstPts,
				final int dstOff, final int numPts) throws TransformException {
			transformFloats(this, srcPts, srcOff, dstPts, dstOff, numPts);
		}

		@Override
		public AbstractMathTransform inverse() {
			return AbstractProjectionTransform.this;
		}
	}

	/**
	 * Transforms floats through the double version of the transform.
	 */
	static void transformFloats(final AbstractMathTransform transform, final float[] srcPts,
			final int srcOff, final float[] dstPts, final int dstOff, final int numPts)
			throws TransformException {
		final int srcDim = transform.getSourceDimensions();
		final int dstDim = transform.getTargetDimensions();
		final double[] pts = new double[Math.max(srcDim, dstDim) * numPts];
		for (int i = 0; i < srcDim * numPts; i++) {
			pts[i] = srcPts[srcOff + i];
		}
		transform.transform(pts, 0, pts, 0, numPts);
		for (int i = 0; i < dstDim * numPts; i++) {
			dstPts[dstOff + i] = (float) pts[i];
		}
	}

	/**
	 * Radius of the parallel at the latitude, divided by the semi-major axis.
	 */
	protected double msfn(final double sinphi, final double cosphi) {
		return cosphi / Math.sqrt(1.0 - mExcentricitySquared * sinphi * sinphi);
	}

	/**
	 * The conformal function t of the latitude: tan(pi/4 - phi/2) corrected for the
	 * eccentricity.
	 */
	protected double tsfn(final double phi, final double sinphi) {
		final double esinphi = mExcentricity * sinphi;
		return Math.tan(0.5 * (Math.PI / 2 - phi))
				/ Math.pow((1.0 - esinphi) / (1.0 + esinphi), 0.5 * mExcentricity);
	}

	/**
	 * The latitude whose {@link #tsfn} is {@code ts}, by iteration.
	 */
	protected double cphi2(final double ts) throws TransformException {
		double phi = Math.PI / 2 - 2.0 * Math.atan(ts);
		for (int i = 0; i < 16; i++) {
			final double esinphi = mExcentricity * Math.sin(phi);
			final double next = Math.PI / 2 - 2.0 * Math.atan(ts
					* Math.pow((1.0 - esinphi) / (1.0 + esinphi), 0.5 * mExcentricity));
			if (Math.abs(next - phi) <= 1e-12) {
				return next;
			}
			phi = next;
		}
		throw new TransformException("Latitude does not converge");
	}

	/**
	 * Meridian distance from the equator to the latitude on the unit ellipsoid, by Helmert's
	 * series in the third flattening.
	 */
	protected double mlfn(final double phi, final double sinphi, final double cosphi) {
		final double n2 = n * n;
		final double sin2phi = 2 * sinphi * cosphi;
		final double cos2phi = cosphi * cosphi - sinphi * sinphi;
		final double sin4phi = 2 * sin2phi * cos2phi;
		final double cos4phi = cos2phi * cos2phi - sin2phi * sin2phi;
		final double sin6phi = sin4phi * cos2phi + cos4phi * sin2phi;
		final double sin8phi = 2 * sin4phi * cos4phi;
		return ((1 + n2 / 4 + n2 * n2 / 64) * phi - 1.5 * n * (1 - n2 / 8) * sin2phi
				+ 15.0 / 16 * n2 * (1 - n2 / 4) * sin4phi - 35.0 / 48 * n2 * n * sin6phi
				+ 315.0 / 512 * n2 * n2 * sin8phi) / (1 + n);
	}

	/**
	 * The latitude whose {@link #mlfn} is {@code arg}, by Newton's method.
	 */
	protected double inv_mlfn(final double arg) throws TransformException {
		double phi = arg;
		for (int i = 0; i < 16; i++) {
			final double sinphi = Math.sin(phi);
			final double t = 1.0 - mExcentricitySquared * sinphi * sinphi;
			final double step = (mlfn(phi, sinphi, Math.cos(phi)) - arg) * t * Math.sqrt(t)
					/ (1.0 - mExcentricitySquared);
			phi -= step;
			if (Math.abs(step) <= 1e-12) {
				return phi;
			}
		}
		throw new TransformException("Latitude does not converge");
	}

	/**
	 * @param inclusive
	 *            whether a pole itself is allowed
	 * @throws IllegalArgumentException
	 *             for a latitude beyond the poles, or NaN
	 */
	protected static void ensureLatitudeInRange(final double latitude, final boolean inclusive) {
		final double limit = Math.abs(latitude) - Math.PI / 2;
		if (!(inclusive ? limit <= 1e-10 : limit < -1e-10)) {
			throw new IllegalArgumentException("Latitude out of range: " + Math.toDegrees(latitude));
		}
	}

	/**
	 * Requires the latitude to be the expected one, or its opposite.
	 * 
	 * @throws IllegalArgumentException
	 *             otherwise
	 */
	protected static void ensureLatitudeEquals(final double latitude, final double expected) {
		if (!(Math.abs(Math.abs(latitude) - expected) <= 1e-6)) {
			throw new IllegalArgumentException("Latitude " + Math.toDegrees(latitude)
					+ " is not " + Math.toDegrees(expected));
		}
	}
}
