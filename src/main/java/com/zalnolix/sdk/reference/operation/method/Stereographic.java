/*
 * Supplies the stereographic projection as two singleton operation methods, Equatorial and
 * Oblique, which share one parameter layout and one transform selector. getMathTransform reads the
 * latitude of origin and the two semi-axes, picks a polar, equatorial or oblique transform, and
 * caches it against the parameter group it was built from. Forward, each transform takes longitude
 * and latitude in radians in a two-element array and overwrites them in place with x and y; the
 * inverse does the reverse. USGSTransform holds the shared conformal-latitude formulas, and
 * EquatorialTransform and ObliqueTransform override parts of it. Oblique swaps in ObliqueTransform
 * for ellipsoids through createMathTransform.
 */
package com.zalnolix.sdk.reference.operation.method;

import com.zalnolix.sdk.reference.Authority;
import com.zalnolix.sdk.reference.CRSHelper;
import com.zalnolix.sdk.reference.ReferenceIdentifier;
import com.zalnolix.sdk.reference.operation.AbstractMathTransform;
import com.zalnolix.sdk.reference.operation.TransformException;
import com.zalnolix.sdk.reference.parameter.IParameterDescriptor;
import com.zalnolix.sdk.reference.parameter.ParameterDescriptorGroup;
import com.zalnolix.sdk.reference.parameter.ParameterValue;
import com.zalnolix.sdk.reference.parameter.ParameterValueGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.units.NonSI;
import javax.units.SI;

/**
 * Provide the transform equations for the stereographic projection, both oblique and equatorial.
 *
 */
public abstract class Stereographic extends AbstractProjectionMethod {

	/**
	 * Parameter group that fMathTransform was built from. It is compared by identity, so an equal
	 * but distinct group builds a new transform.
	 */
	private ParameterValueGroup fParamValues;
	private AbstractProjectionTransform fMathTransform;
	/**
	 * Built on the first getParameters call and kept per instance, so Equatorial and Oblique each
	 * hold their own group.
	 */
	private ParameterDescriptorGroup fParamDescGroup;

	protected Stereographic(final Map<String, Object> map) {
		super(map);
	}

	/**
	 * Synchronized so that the cache pair fParamValues and fMathTransform is read and written
	 * together. Poles match within 1e-6 rad of ±π/2 and the equator within 1e-6 of 0. For example,
	 * 90 degrees becomes π/2 and takes the polar branch, while 0.5 degrees (about 0.0087 rad)
	 * takes the oblique branch.
	 */
	@Override
	public synchronized AbstractMathTransform getMathTransform(final ParameterValueGroup parameters) {

		if (fParamValues == parameters) {
			return fMathTransform;
		}
		// Cleared until the new transform is built, so that a failed build is not cached.
		fParamValues = null;

		// get the value of the latitude of origin
		final double phi0 = toRadian(parameters.parameter("latitude_of_origin"));
		final double a = parameters.parameter("semi_major").doubleValue();
		final double b = parameters.parameter("semi_minor").doubleValue();
		// Sphericity is exact equality of the axes, so any flattening, however small, routes to
		// createMathTransform.
		final boolean isspherical = a == b;
		final double epsilon = 1.0e-6;
		// polar
		if (Math.abs(Math.abs(phi0) - Math.PI / 2.) < epsilon) {
			// Polar origins go to PolarStereographic whether or not the ellipsoid is a sphere.
			fMathTransform = new PolarStereographic.Transform(this, parameters, null);
		} else if (Math.abs(phi0) < epsilon) { // equatorial
			if (isspherical) {
				fMathTransform = new EquatorialTransform(this, parameters);
			} else {
				// Ellipsoidal equatorial origins take the same path as oblique ones, so Oblique
				// gives them an ObliqueTransform and any other subclass gives them a
				// USGSTransform.
				fMathTransform = createMathTransform(parameters);
			}
		} else { // oblique
			if (isspherical) {
				fMathTransform = new USGSTransform(this, parameters);
			} else {
				fMathTransform = createMathTransform(parameters);
			}
		}
		fParamValues = parameters;
		return fMathTransform;
	}

	/** Method for instantiating the math transform class for non-spherical, oblique projection. */
	protected AbstractProjectionTransform createMathTransform(final ParameterValueGroup parameters) {
		// Default for ellipsoids at equatorial or oblique origins. Equatorial keeps it and Oblique
		// overrides it.
		return new USGSTransform(this, parameters);
	}

	/** formats EPSG metadata-parameters to radians from degrees */
	private double toRadian(final ParameterValue<Double> value) {
		// A value in degrees is converted directly, any other angular unit through its converter;
		// a value without a unit yields 0, which then selects the equatorial branch.
		if (NonSI.DEGREE_ANGLE.equals(value.getUnit())) {
			return Math.toRadians(value.doubleValue());
		}
		if (value.getUnit() != null) {
			return value.getUnit().getConverterTo(SI.RADIAN).convert(value.doubleValue());
		}
		return 0;
	}

	/**
	 * Each of Equatorial and Oblique has its own group, named as the method, so that the group
	 * leads MathTransformFactory back to the method it came from.
	 */
	public ParameterDescriptorGroup getParameters() {
		/*
		 * In each new IOperationMethod implementation, we need to build the static parameter descriptor which come
		 * from different sources.
		 */
		if (fParamDescGroup == null) {
			final List<IParameterDescriptor> sparams = new ArrayList<>();
			sparams.add(SemiMajor);
			sparams.add(SemiMinor);
			sparams.add(CentralMeridian);
			sparams.add(LatitudeOfOrigin);
			sparams.add(ScaleFactor);
			sparams.add(FalsEasting);
			sparams.add(FalseNorthing);
			fParamDescGroup = new ParameterDescriptorGroup(this.getMap(), sparams, 1, 1);
		}

		return fParamDescGroup;
	}

	/**
	 * Spherical stereographic about an origin on the equator, where the sinφ0 terms drop out.
	 * getMathTransform builds it only when the semi-axes are equal. It inherits transformInverse
	 * from USGSTransform, which dispatches to the overridden transformInverseSpherical when the
	 * spherical flag is set.
	 */
	private static class EquatorialTransform extends USGSTransform {
		/** Contant value from equations. */
		static final double k0 = 2.0;

		/** Constructs the transform with a latitude of origin of zero. */
		EquatorialTransform(final AbstractProjectionMethod method, final ParameterValueGroup parameters) {
			super(method, parameters);
			// USGSTransform already snaps origins within 1e-6 of the equator to 0, and those are
			// the only origins getMathTransform builds this for, so the fields it derived stay
			// consistent.
			mLatitudeOfOrigin = 0.0;
		}

		@Override
		protected void transform(final double[] srcPts) throws TransformException {
			if (mIsSpherical) {
				transformSpherical(srcPts);
				return;
			}

			// Ellipsoidal transformation
			final double lambda = srcPts[0];
			// Conformal latitude of the point via ssfn; with zero eccentricity it equals the
			// geodetic latitude.
			final double phi = 2 * Math.atan(ssfn(srcPts[1], Math.sin(srcPts[1]))) - Math.PI / 2.0;
			final double cosPhi = Math.cos(phi);
			// Equatorial form of the scale term: the origin's sine term is gone and k0 is fixed at
			// 2.
			final double A = k0 / (1.0 + cosPhi * Math.cos(lambda));
			srcPts[0] = A * cosPhi * Math.sin(lambda);
			srcPts[1] = A * Math.sin(phi);
		}

		@Override
		void transformSpherical(final double[] ptSrc) throws TransformException {

			final double coslat = Math.cos(ptSrc[1]);
			final double f = 1.0 + coslat * Math.cos(ptSrc[0]);
			// f falls to 0 at the antipode of the origin (longitude ±π on the equator), where x
			// and y would be infinite.
			if (f < 1.0e-6) {
				throw new TransformException();
			}
			// For example, longitude π/2 and latitude 0 give f = 1, so x = 2 and y = 0.
			ptSrc[0] = (k0 / f) * coslat * Math.sin(ptSrc[0]);
			ptSrc[1] = (k0 / f) * Math.sin(ptSrc[1]);
		}

		@Override
		void transformInverseSpherical(final double[] ptSrc) throws TransformException {
			final double rh = Math.hypot(ptSrc[0], ptSrc[1]);
			// Points within 1e-6 of the centre map back to the origin, which avoids dividing by rh
			// below.
			if (Math.abs(rh) < 1.0e-6) {
				ptSrc[1] = 0.0;
				ptSrc[0] = 0.0;
			} else {
				// Angular distance from the centre. For x = 2 and y = 0: rh = 2 and c = π/2,
				// giving latitude 0 and longitude atan2(2, 0) = π/2, the inverse of the forward
				// example.
				final double c = 2.0 * Math.atan(rh / k0);
				final double cosc = Math.cos(c);
				final double sinc = Math.sin(c);
				ptSrc[1] = Math.asin(ptSrc[1] * sinc / rh);
				final double t = ptSrc[0] * sinc;
				final double ct = rh * cosc;
				// When both atan2 arguments are near zero the angle is undefined, so longitude is
				// set to 0.
				ptSrc[0] = Math.abs(t) < 1.0e-6 && Math.abs(ct) < 1.0e-6 ? 0.0 : Math.atan2(t, ct);
			}
		}
	}

	/**
	 * Singleton under the ESRI and GEOTIFF stereographic names, created by the first getInstance
	 * call.
	 */
	public static class Equatorial extends Stereographic {
		private static Equatorial mInstance;

		private Equatorial(final Map<String, Object> map) {
			super(map);
		}

		public static Equatorial getInstance() {
			if (mInstance == null) {
				final Map<String, Object> map = CRSHelper.createMap(new ReferenceIdentifier(Authority.ESRI, "Stereographic"),
						new ReferenceIdentifier(Authority.GEOTIFF, "CT_Stereographic"));
				mInstance = new Equatorial(map);
			}
			return mInstance;
		}
	}

	/**
	 * Singleton under the oblique stereographic names. It differs from Equatorial only in building
	 * an ObliqueTransform for ellipsoids.
	 */
	public static class Oblique extends Stereographic {

		private static Oblique mInstance;

		private Oblique(final Map<String, Object> map) {
			super(map);
		}

		public static Oblique getInstance() {
			if (mInstance == null) {
				final Map<String, Object> map = CRSHelper.createMap(new ReferenceIdentifier(Authority.OGC, "Oblique_Stereographic"),
						new ReferenceIdentifier(Authority.EPSG, "Oblique Stereographic"),
						new ReferenceIdentifier[] { new ReferenceIdentifier(Authority.EPSG, "Roussilhe"),
								new ReferenceIdentifier(Authority.EPSG, "9809"),
								new ReferenceIdentifier(Authority.ESRI, "Double_Stereographic"),
								new ReferenceIdentifier(Authority.GEOTIFF, "CT_ObliqueStereographic") });
				mInstance = new Oblique(map);
			}
			return mInstance;
		}

		/** Method for instantiating the math transform class for non-spherical projections. */
		@Override
		protected AbstractProjectionTransform createMathTransform(final ParameterValueGroup parameters) {
			return new ObliqueTransform(this, parameters);
		}
	}

	/**
	 * Ellipsoidal oblique stereographic done in two steps. First, geodetic latitude is mapped onto
	 * a conformal sphere and longitude is scaled by C. Then the spherical oblique formulas are
	 * applied with scale R2. The constructor derives every constant once, and transform and
	 * transformInverse only read them.
	 */
	private static class ObliqueTransform extends USGSTransform {
		/** Convergence tolerance for iterative computations. */
		private static final double ITERATION_TOLERANCE = 1E-14;
		private final double C;
		private final double K;
		private final double ratexp;
		private final double phic0;
		private final double cosc0;
		private final double sinc0;
		private final double R2;

		ObliqueTransform(final AbstractProjectionMethod method, final ParameterValueGroup parameters) {
			super(method, parameters);
			double sphi = Math.sin(mLatitudeOfOrigin);
			double cphi = Math.cos(mLatitudeOfOrigin);
			// cphi now holds cos²φ0, so cphi * cphi below is cos⁴φ0.
			cphi *= cphi;

			// Twice the radius of the conformal sphere.
			R2 = 2.0 * Math.sqrt(1.0 - mExcentricitySquared) / (1.0 - mExcentricitySquared * sphi * sphi);
			// C stretches longitudes onto the conformal sphere. With zero eccentricity, C = 1, R2
			// = 2, phic0 = φ0 and K = 1, so the transform reduces to the plain spherical one.
			C = Math.sqrt(1.0 + mExcentricitySquared * cphi * cphi / (1.0 - mExcentricitySquared));
			// Latitude of origin on the conformal sphere; its sine and cosine serve both
			// directions.
			phic0 = Math.asin(sphi / C);
			sinc0 = Math.sin(phic0);
			cosc0 = Math.cos(phic0);
			ratexp = 0.5 * C * mExcentricity;
			// K makes the latitude of origin land exactly on phic0 in transform.
			K = Math.tan(0.5 * phic0 + Math.PI / 4.) / (Math.pow(Math.tan(0.5 * mLatitudeOfOrigin + Math.PI / 4.),
					C) * srat(mExcentricity * sphi, ratexp));
		}

		@Override
		protected void transform(final double[] srcPts) throws TransformException {
			// Replaces the geodetic latitude with the conformal one first, since every following
			// line works on the sphere.
			srcPts[1] = 2.0
					* Math.atan(K * Math.pow(Math.tan(0.5 * srcPts[1] + Math.PI / 4.0),
							C) * srat(mExcentricity * Math.sin(srcPts[1]), ratexp)) - Math.PI / 2.0;
			srcPts[0] *= C;
			final double sinc = Math.sin(srcPts[1]);
			final double cosc = Math.cos(srcPts[1]);
			final double cosl = Math.cos(srcPts[0]);
			// Spherical scale about (0, phic0). At the origin, sinc = sinc0, cosc = cosc0 and cosl
			// = 1, so k = R2 / 2 and x = y = 0.
			final double k = R2 / (1.0 + sinc0 * sinc + cosc0 * cosc * cosl);
			srcPts[0] = k * cosc * Math.sin(srcPts[0]);
			srcPts[1] = k * (cosc0 * sinc - sinc0 * cosc * cosl);
		}

		@Override
		protected void transformInverse(final double[] ptSrc) throws TransformException {
			int i;
			double c;
			final double rh = Math.hypot(ptSrc[0], ptSrc[1]);
			// At the centre the result is the origin on the conformal sphere, and the division by
			// rh below is skipped.
			if (Math.abs(rh) < 1.0e-6) {
				ptSrc[0] = 0.0;
				ptSrc[1] = phic0;
			} else {
				double sinc;
				double cosc;
				// Angular distance from the centre on the conformal sphere, undoing the factor R2
				// used forward.
				c = 2.0 * Math.atan2(rh, R2);
				sinc = Math.sin(c);
				cosc = Math.cos(c);
				ptSrc[0] = Math.atan2(ptSrc[0] * sinc,
						rh * cosc0 * cosc - ptSrc[1] * sinc0 * sinc);
				ptSrc[1] = cosc * sinc0 + ptSrc[1] * sinc * cosc0 / rh;
				// Rounding can push the sine just past ±1, so it is clamped to the pole rather
				// than letting asin return NaN.
				if (Math.abs(ptSrc[1]) >= 1.0) {
					ptSrc[1] = ptSrc[1] < 0.0
							? -Math.PI / 2.0
							: Math.PI / 2.0;
				} else {
					ptSrc[1] = Math.asin(ptSrc[1]);
				}
			}
			// Undoes the longitude scaling. The centre case also reaches this point, with
			// longitude 0 and latitude phic0.
			ptSrc[0] = ptSrc[0] / C;
			// num is fixed by the conformal latitude. The loop solves for the geodetic latitude
			// that maps onto it, starting from the conformal value.
			final double num = Math.pow(Math.tan(0.5 * ptSrc[1] + Math.PI / 4.0) / K, 1.0 / C);
			// At most 16 passes, stopping when the change is under 1e-14. Each pass that does not
			// stop writes its estimate into ptSrc[1].
			for (i = 15; i >= 0; --i) {
				c = 2.0 * Math.atan(num
						* srat(mExcentricity * Math.sin(ptSrc[1]), -0.5 * mExcentricity)) - Math.PI / 2.0;
				if (Math.abs(c - ptSrc[1]) < ITERATION_TOLERANCE) {
					break;
				}
				ptSrc[1] = c;
			}

			// i drops below 0 only when no pass converged. The exception is then thrown with ptSrc
			// holding the last estimate.
			if (i < 0) {
				throw new TransformException();
			}
		}

		/** Returns ((1 - esinp) / (1 + esinp)) raised to the given exponent. */
		private static double srat(final double esinp, final double exp) {
			return Math.pow((1.0 - esinp) / (1.0 + esinp), exp);
		}
	}

	/**
	 * Stereographic transform following the USGS formulas, for both the ellipsoidal and the spherical case.
	 */
	private static class USGSTransform extends AbstractProjectionTransform {
		/** Linear scaling factor */
		private final double k0;
		/**
		 * Sine and cosine of the geodetic latitude of origin, used by the spherical formulas and
		 * by k0.
		 */
		private final double sinphi0;
		private final double cosphi0;
		/**
		 * Conformal latitude of origin, used by the ellipsoidal formulas together with its sine
		 * and cosine.
		 */
		private final double chi1;
		private final double sinChi1;
		private final double cosChi1;

		/**
		 * Constructs a new map projection from the supplied parameters.
		 */
		USGSTransform(final AbstractProjectionMethod method, final ParameterValueGroup parameters) {
			super(method, parameters);
			// Origins within 1e-6 of the equator are snapped to exactly 0, so the sine, cosine and
			// conformal terms are exact.
			if (Math.abs(mLatitudeOfOrigin) < 1.0e-6) {
				mLatitudeOfOrigin = 0.0;
				cosphi0 = 1.0;
				sinphi0 = 0.0;
				chi1 = 0.0;
				cosChi1 = 1.0;
				sinChi1 = 0.0;
			} else {
				cosphi0 = Math.cos(mLatitudeOfOrigin);
				sinphi0 = Math.sin(mLatitudeOfOrigin);
				// Conformal latitude of origin; it equals mLatitudeOfOrigin when eccentricity is
				// 0.
				chi1 = 2.0 * Math.atan(ssfn(mLatitudeOfOrigin, sinphi0)) - Math.PI / 2.0;
				cosChi1 = Math.cos(chi1);
				sinChi1 = Math.sin(chi1);
			}
			// On a sphere the scale at the origin is 2 on the unit sphere, whatever its latitude.
			k0 = mIsSpherical ? 2.0 : 2.0 * msfn(sinphi0, cosphi0);
		}

		/** Routine to compute ssfn */
		double ssfn(final double phit, final double sinphi) {
			// Multiplies tan(π/4 + phit/2) by ((1 − e·sinφ)/(1 + e·sinφ))^(e/2). Taking 2·atan of
			// the result minus π/2 gives the conformal latitude. The sine is passed separately so
			// callers can reuse one they already hold.
			final double eslp = mExcentricity * sinphi;
			return Math.tan(Math.PI / 4.0 + phit / 2.0) * Math.pow((1. - eslp) / (1. + eslp), mExcentricity / 2.0);
		}

		/** Converts a single point in the specified primitive array. */
		@Override
		protected void transform(final double[] srcPts) throws TransformException {
			if (mIsSpherical) {
				transformSpherical(srcPts);
				return;
			}
			final double lambda = srcPts[0];
			// Conformal latitude of the point. The remaining lines apply the spherical oblique
			// formula to chi about chi1.
			final double chi = 2.0 * Math.atan(ssfn(srcPts[1], Math.sin(srcPts[1]))) - Math.PI / 2.0;
			final double sinChi = Math.sin(chi);
			final double cosChi = Math.cos(chi);

			final double cosChiCosLngt = cosChi * Math.cos(lambda);
			// At the origin, chi = chi1 and lambda = 0, so the denominator is 2 and x = y = 0.
			final double A = k0 / cosChi1 / (1.0 + sinChi1 * sinChi + cosChi1 * cosChiCosLngt);
			srcPts[0] = A * cosChi * Math.sin(lambda);
			srcPts[1] = A * (cosChi1 * sinChi - sinChi1 * cosChiCosLngt);
		}

		@Override
		protected void transformInverse(final double[] ptSrc) throws TransformException {
			if (mIsSpherical) {
				transformInverseSpherical(ptSrc);
				return;
			}
			double phi;
			final double rh = Math.hypot(ptSrc[0], ptSrc[1]);

			// Angular distance from the centre, undoing the forward scale k0 / cosChi1.
			final double c = 2.0 * Math.atan2(rh * cosChi1, k0);
			final double sinc = Math.sin(c);
			final double cosc = Math.cos(c);
			// At the centre the conformal latitude is chi1, which avoids dividing by rh.
			final double a = Math.abs(rh) < 1.0e-6 ? chi1
					: Math.asin(cosc * sinChi1 + ptSrc[1] * sinc * cosChi1 / rh);
			final double tp = Math.tan(Math.PI / 4. + a / 2.0);
			final double t = ptSrc[0] * sinc;
			final double ct = rh * cosChi1 * cosc - ptSrc[1] * sinChi1 * sinc;

			phi = a;
			// Exponent e/2 with the ratio inverted relative to ssfn, to go from conformal back to
			// geodetic latitude.
			double f = mExcentricity / 2.0;
			int i = 15;
			// Fixed-point iteration of at most 16 passes from the conformal latitude, stopping
			// when successive values differ by under 1e-10. ptSrc is written only on convergence.
			do {
				final double eslp = mExcentricity * Math.sin(phi);

				final double annexPhi = 2.0 * Math.atan(tp * Math.pow((1.0 + eslp) / (1.0 - eslp), f)) - Math.PI / 2.0;

				if (Math.abs(annexPhi - phi) < 1.0e-10) {
					// Longitude is 0 at the centre, and also where both atan2 arguments are near
					// zero.
					ptSrc[0] = !(Math.abs(rh) < 1.0e-6 || Math.abs(t) < 1.0e-6
							&& Math.abs(ct) < 1.0e-6) ? Math.atan2(t, ct) : 0.0;
					ptSrc[1] = annexPhi;
					break;
				}
				phi = annexPhi;
			} while (--i >= 0);
			// No pass converged, so ptSrc is still unchanged when the exception is thrown.
			if (i < 0) {
				throw new TransformException();
			}
		}

		/**
		 * Transforms the geodetic coordinate (in radians) to easting and northing from the central longitude on the
		 * given sphere radius.
		 */
		void transformSpherical(final double[] ptSrc) throws TransformException {
			final double coslat = Math.cos(ptSrc[1]);
			final double sinlat = Math.sin(ptSrc[1]);
			final double coslon = Math.cos(ptSrc[0]);
			// f approaches 0 at the antipode of the origin. For example, origin latitude 0 and a
			// point at latitude 0, longitude π give f = 0.
			final double f = 1. + sinphi0 * sinlat + cosphi0 * coslat * coslon;
			if (f < 1.0e-6) {
				throw new TransformException();
			}

			ptSrc[0] = (k0 / f) * coslat * Math.sin(ptSrc[0]);
			ptSrc[1] = (k0 / f) * (cosphi0 * sinlat - sinphi0 * coslat * coslon);
		}

		/** Inverse projection from (x,y) cartesian coord to (long, lat) geographic coord. */
		void transformInverseSpherical(final double[] ptSrc) throws TransformException {
			final double rho = Math.hypot(ptSrc[0], ptSrc[1]);
			// The centre maps back to the latitude of origin with longitude 0.
			if (Math.abs(rho) < 1.0e-6) {
				ptSrc[1] = mLatitudeOfOrigin;
				ptSrc[0] = 0.0;
			} else {
				// c is the angular distance from the origin; rho = k0 gives c = π/2.
				final double c = 2.0 * Math.atan(rho / k0);
				final double cosc = Math.cos(c);
				final double sinc = Math.sin(c);

				final double ct = rho * cosphi0 * cosc - ptSrc[1] * sinphi0 * sinc;
				final double t = ptSrc[0] * sinc;

				ptSrc[1] = Math.asin(cosc * sinphi0 + ptSrc[1] * sinc * cosphi0 / rho);
				// An undefined atan2 with both arguments near zero yields longitude 0.
				ptSrc[0] = Math.abs(ct) < 1.0e-6 && Math.abs(t) < 1.0e-6 ? 0.0 : Math.atan2(t, ct);
			}
		}
	}
}
