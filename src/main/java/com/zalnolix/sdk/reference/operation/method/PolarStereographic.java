package com.zalnolix.sdk.reference.operation.method;

import com.zalnolix.sdk.reference.operation.TransformException;
import com.zalnolix.sdk.reference.parameter.ParameterValueGroup;

/**
 * Stereographic projection centred on a pole, with the scale factor at the pole.
 */
public class PolarStereographic {

	private PolarStereographic() {
	}

	/**
	 * The transform that Stereographic builds when the latitude of origin is a pole.
	 */
	static class Transform extends AbstractProjectionTransform {
		/** True for the north pole. */
		private final boolean mNorth;
		/** Ratio of the polar radius of the stereographic plane to the conformal t. */
		private final double mK;

		/**
		 * @param north
		 *            the pole, or null for the one of the latitude of origin
		 */
		Transform(final AbstractProjectionMethod method, final ParameterValueGroup parameters,
				final Boolean north) {
			super(method, parameters);
			mNorth = north != null ? north : mLatitudeOfOrigin >= 0;
			final double e = mExcentricity;
			mK = 2.0 / Math.sqrt(Math.pow(1 + e, 1 + e) * Math.pow(1 - e, 1 - e));
		}

		@Override
		protected void transform(final double[] p) throws TransformException {
			final double phi = mNorth ? p[1] : -p[1];
			if (phi <= -Math.PI / 2 + 1e-10) {
				throw new TransformException("The opposite pole can't be projected");
			}
			final double rho = mK * tsfn(phi, Math.sin(phi));
			final double x = rho * Math.sin(p[0]);
			final double y = rho * Math.cos(p[0]);
			p[0] = x;
			p[1] = mNorth ? -y : y;
		}

		@Override
		protected void transformInverse(final double[] p) throws TransformException {
			final double rho = Math.hypot(p[0], p[1]);
			final double phi = cphi2(rho / mK);
			p[0] = Math.atan2(p[0], mNorth ? -p[1] : p[1]);
			p[1] = mNorth ? phi : -phi;
		}
	}
}
