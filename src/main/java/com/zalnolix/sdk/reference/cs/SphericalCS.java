package com.zalnolix.sdk.reference.cs;

import java.util.Map;

/**
 * Defines a 3-dimensional coordinate system embedding spherical coordinates
 * consisting of three axes, as defined in ISO 19111. The primary axis defines
 * the zero axis for a second axis rotating about a perpendicular axis. The
 * remaining axis completes a right-handed coordinate system.
 */
public class SphericalCS extends CoordinateSystem {

	/**
	 * The class expects three axes, but the count is not checked here.
	 */
	public SphericalCS(Map<String, ? extends Object> map, CoordinateSystemAxis[] axis) {
		super(map, axis);
	}

	/**
	 * A spherical system has no WKT form here, so this always throws.
	 */
	public String toWKT() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}
}
