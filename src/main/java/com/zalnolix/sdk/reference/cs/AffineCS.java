/*
 * Affine coordinate system over properties and an axis array; its WKT form is unsupported and
 * always throws.
 */
package com.zalnolix.sdk.reference.cs;

import java.util.Map;

public class AffineCS extends CoordinateSystem {

	public AffineCS(Map<String, ? extends Object> map, CoordinateSystemAxis[] axis) {
		super(map, axis);
	}

	public String toWKT() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}
}
