package com.zalnolix.sdk.reference.datum;

import com.zalnolix.sdk.reference.operation.matrix.IMatrix;
import com.zalnolix.sdk.reference.operation.matrix.NurisMatrix4;

/**
 * The seven parameters that shift geocentric coordinates to a target datum (TOWGS84 in WKT):
 * translations in metres, rotations in arc seconds (position vector convention) and a scale
 * difference in parts per million.
 */
public class BursaWolfParameters {

	public double dx;
	public double dy;
	public double dz;
	public double ex;
	public double ey;
	public double ez;
	public double ppm;

	/**
	 * @param target
	 *            the datum the parameters shift to; TOWGS84 always shifts to WGS84
	 */
	public BursaWolfParameters(final GeodeticDatum target) {
	}

	/**
	 * The 4x4 matrix taking geocentric (X, Y, Z, 1) of this datum to the target datum.
	 */
	public IMatrix getAffineTransform() {
		final double s = 1 + ppm / 1e6;
		final double toRadians = Math.PI / 648000 * s;
		final double rx = ex * toRadians;
		final double ry = ey * toRadians;
		final double rz = ez * toRadians;
		return new NurisMatrix4(s, -rz, ry, dx,
				rz, s, -rx, dy,
				-ry, rx, s, dz,
				0, 0, 0, 1);
	}

	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof BursaWolfParameters)) {
			return false;
		}
		final BursaWolfParameters that = (BursaWolfParameters) o;
		return dx == that.dx && dy == that.dy && dz == that.dz && ex == that.ex
				&& ey == that.ey && ez == that.ez && ppm == that.ppm;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(dx) ^ Double.hashCode(dy) ^ Double.hashCode(dz);
	}
}
