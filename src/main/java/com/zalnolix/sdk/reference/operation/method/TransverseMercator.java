/*
 * Supplies the Transverse Mercator projection as a singleton operation method. It has one shared
 * parameter descriptor group and a transform cached against the parameter group passed to
 * getMathTransform. The inner transform works in place on a two-element array: longitude and
 * latitude in radians forward, x and y inverse. Ellipsoids use power series in the longitude
 * offset, added to an mlfn term taken relative to its value at the latitude of origin, with
 * inv_mlfn undoing it in the inverse. Spheres use closed forms.
 */
package com.zalnolix.sdk.reference.operation.method;

import com.zalnolix.sdk.reference.Authority;
import com.zalnolix.sdk.reference.CRSHelper;
import com.zalnolix.sdk.reference.ReferenceIdentifier;
import com.zalnolix.sdk.reference.operation.AbstractMathTransform;
import com.zalnolix.sdk.reference.operation.IOperationMethod;
import com.zalnolix.sdk.reference.operation.TransformException;
import com.zalnolix.sdk.reference.parameter.IParameterDescriptor;
import com.zalnolix.sdk.reference.parameter.ParameterDescriptorGroup;
import com.zalnolix.sdk.reference.parameter.ParameterValueGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TransverseMercator extends AbstractProjectionMethod implements IOperationMethod {
	/**
	 * Created by the first getInstance call.
	 */
	private static TransverseMercator sInstance;
	/**
	 * Static and built once, so every caller shares the same descriptor group.
	 */
	private static ParameterDescriptorGroup sParamDescGroup;
	private ParameterValueGroup fParamGroup;
	private TransverseMercatorTransform fMathTransform;

	public static TransverseMercator getInstance() {
		if (sInstance == null) {
			final Map<String, Object> map = CRSHelper.createMap(new ReferenceIdentifier(Authority.OGC, "Transverse_Mercator"),
					new ReferenceIdentifier(Authority.EPSG, "9807"),
					new ReferenceIdentifier[] { new ReferenceIdentifier(Authority.EPSG, "Transverse Mercator"),
							new ReferenceIdentifier(Authority.EPSG, "Gauss-Kruger"),
							new ReferenceIdentifier(Authority.GEOTIFF, "CT_TransverseMercator") });
			sInstance = new TransverseMercator(map);
		}
		return sInstance;
	}

	private TransverseMercator(final Map<String, Object> map) {
		super(map);
	}

	public ParameterDescriptorGroup getParameters() {
		if (sParamDescGroup == null) {
			final List<IParameterDescriptor> sparams = new ArrayList<>();
			sparams.add(SemiMajor);
			sparams.add(SemiMinor);
			sparams.add(CentralMeridian);
			sparams.add(LatitudeOfOrigin);
			sparams.add(ScaleFactor);
			sparams.add(FalsEasting);
			sparams.add(FalseNorthing);
			sParamDescGroup = new ParameterDescriptorGroup(this.getMap(), sparams, 1, 1);
		}

		return sParamDescGroup;
	}

	@Override
	public AbstractMathTransform getMathTransform(final ParameterValueGroup paramGroup) {
		// Compared by identity: a new group object builds a new transform even if its values are
		// equal.
		if (fParamGroup != paramGroup) {
			fParamGroup = paramGroup;
			fMathTransform = new TransverseMercatorTransform(this, fParamGroup);
		}
		return fMathTransform;
	}

	private class TransverseMercatorTransform extends AbstractProjectionTransform {

		/**
		 * For n ≥ 2, FCn equals 1/(n(n − 1)), e.g. FC5 = 1/20 and FC8 = 1/56; FC1 is 1.
		 */
		private static final double FC1 = 1.0;
		private static final double FC2 = 0.5;
		private static final double FC3 = 0.16666666666666666;
		private static final double FC4 = 0.08333333333333333;
		private static final double FC5 = 0.05;
		private static final double FC6 = 0.03333333333333333;
		private static final double FC7 = .023809523809523808;
		private static final double FC8 = .017857142857142856;
		private double esp;
		private double ml0;
		private double es;

		private TransverseMercatorTransform(final TransverseMercator method, final ParameterValueGroup parameters) {
			super(method, parameters);

			if (mIsSpherical) {
				esp = mScaleFactor;
				ml0 = 0.5 * esp;
			} else {
				// e²/(1 − e²), used as n = esp·cos²φ in both directions.
				esp = mExcentricitySquared / (1.0 - mExcentricitySquared);
				// ml0 is mlfn at the latitude of origin. transform subtracts it and
				// transformInverse adds it back, so the origin sits at northing 0.
				ml0 = mlfn(mLatitudeOfOrigin, Math.sin(mLatitudeOfOrigin), Math.cos(mLatitudeOfOrigin));
			}

			final double f = (mSemiMajor - mSemiMinor) / mSemiMajor;
			es = 2.0 * f - f * f;
		}

		/** Real transform implementation. */
		@Override
		protected void transform(final double[] ptSrc) {
			if (mIsSpherical) {
				transformSpherical(ptSrc);
				return;
			}

			final double phi = ptSrc[1];
			final double sinphi = Math.sin(phi);
			final double cosphi = Math.cos(phi);
			// t is tanφ, set to 0 within 1e-6 of the poles where cosφ vanishes, and squared on the
			// next line.
			double t = Math.abs(cosphi) > 1.0e-6 ? sinphi / cosphi : 0.;

			t *= t;
			double al = cosphi * ptSrc[0];
			// als is taken before al is divided by the radius term, so the series in als uses the
			// plain (λ·cosφ)².
			final double als = al * al;

			al /= Math.sqrt(1.0 - mExcentricitySquared * sinphi * sinphi);
			final double n = esp * cosphi * cosphi;
			// At the origin, λ = 0 makes al 0, so both series vanish: y = mlfn(φ0) − ml0 = 0 and x
			// = 0.
			ptSrc[1] = (mlfn(phi, sinphi, cosphi) - ml0) + sinphi * al * ptSrc[0] * FC2
					* (1.0 + FC4 * als * (5.0 - t + n * (9.0 + 4.0 * n) + FC6 * als
							* (61.0 + t * (t - 58.0) + n * (270.0 - 330.0 * t) + FC8 * als
									* (1385.0 + t * (t * (543.0 - t) - 3111.0)))));
			ptSrc[0] = al * (FC1 + FC3 * als * (1.0 - t + n + FC5 * als
					* (5.0 + t * (t - 18.0) + n * (14.0 - 58.0 * t) + FC7 * als * (61.0 + t * (t * (179.0 - t) - 479.0)))));
		}

		void transformSpherical(final double[] ptSrc) {
			final double cosphi = Math.cos(ptSrc[1]);
			final double b = cosphi * Math.sin(ptSrc[0]);
			// |b| = 1 is a point on the equator 90° from the central meridian, where x = atanh(b)
			// is infinite.
			if (Math.abs(Math.abs(b) - 1.0) <= 1.0e-6) {
				throw new RuntimeException();
			}
			// For example, λ = 0 gives b = 0, so x = 0 and y = φ − φ0.
			ptSrc[1] = Math.atan2(Math.tan(ptSrc[1]),
					Math.cos(ptSrc[0])) - mLatitudeOfOrigin;
			ptSrc[0] = 0.5 * Math.log((1. + b) / (1. - b));
		}

		@Override
		protected void transformInverse(final double[] ptSrc) throws TransformException {
			if (mIsSpherical) {
				transformInverseSpherical(ptSrc);
				return;
			}

			double d;
			double t;
			double n;
			double con;
			// Footpoint latitude for the northing measured from the origin. At or beyond a pole,
			// the point is placed at the pole on the side given by y, with longitude 0.
			final double phi = inv_mlfn(ml0 + ptSrc[1]);
			if (Math.abs(phi) >= Math.PI / 2.) {
				ptSrc[1] = ptSrc[1] < 0.0 ? -Math.PI / 2.0 : Math.PI / 2.0;
				ptSrc[0] = 0.0;
			} else {
				final double sinphi = Math.sin(phi);
				final double cosphi = Math.cos(phi);
				t = Math.abs(cosphi) > 1.0e-6 ? sinphi / cosphi : 0.0;
				n = esp * cosphi * cosphi;
				con = 1.0 - mExcentricitySquared * sinphi * sinphi;
				d = ptSrc[0] * Math.sqrt(con);
				// con becomes (1 − e²sin²φ)·tanφ and t becomes tan²φ; the latitude series below
				// relies on both.
				con *= t;
				t *= t;
				final double ds = d * d;
				ptSrc[1] = phi - (con * ds / (1.0 - mExcentricitySquared)) * FC2
						* (1.0 - ds * FC4 * (5.0 + t * (3.0 - 9.0 * n) + n * (1.0 - 4.0 * n) - ds * FC6 * (61.0
								+ t * (90.0 - 252.0 * n + 45.0 * t) + 46.0 * n - ds * FC8
										* (1385.0 + t * (3633.0 + t * (4095.0 + 1574.0 * t))))));
				// The division by cosφ is reached only when |φ| < π/2.
				ptSrc[0] = d * (1.0 - ds * FC3 * (1.0 + 2.0 * t + n - ds * FC5
						* (5.0 + t * (28.0 + 24.0 * t + 8.0 * n) + 6.0 * n - ds * FC7 * (61.0 + t * (662.0 + t * (1320.0 + 720.0 * t))))))
						/ cosphi;
			}
		}

		void transformInverseSpherical(final double[] ptSrc) throws TransformException {
			/* Inverse equations */
			final double t = Math.exp(ptSrc[0]);
			final double sinhX = 0.5 * (t - 1.0 / t);
			final double cosD = Math.cos(mLatitudeOfOrigin + ptSrc[1]);
			// With D = φ0 + y, this is |sin D| / cosh x, and the sign of D restores the
			// hemisphere. For example, x = 0, y = 0 and φ0 = 0 give latitude 0 and longitude
			// atan2(0, 1) = 0.
			final double phi = Math.asin(Math.sqrt((1.0 - cosD * cosD) / (1.0 + sinhX * sinhX)));

			ptSrc[1] = ptSrc[1] + mLatitudeOfOrigin < 0.0 ? -phi : phi;
			ptSrc[0] = Math.abs(sinhX) <= 1.0e-6 && Math.abs(cosD) <= 1.0e-6 ? 0.0 : Math.atan2(sinhX, cosD);
		}
	}
}
