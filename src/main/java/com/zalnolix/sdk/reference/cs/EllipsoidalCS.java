package com.zalnolix.sdk.reference.cs;

import java.util.Map;

import javax.units.NonSI;
import javax.units.SI;
import javax.units.Unit;

/**
 * Defines an ellipsoidal coordinate system with two or three axis. For
 * geographic coordinate system, axis are usually listed as (<var>latitude</var>,
 * <var>longitude</var>, <var>height</var>), but axis with the reverse
 * (east-north) orientation should also be supported.
 */
public class EllipsoidalCS extends CoordinateSystem {

	/**
	 * A 2-dimensional coordinate system with {@linkplain AxisDirection#EAST
	 * east} and {@linkplain AxisDirection#NORTH north} axis.
	 */
	public static EllipsoidalCS GEODETIC_2D = new EllipsoidalCS(null,
			new CoordinateSystemAxis[] {
					new CoordinateSystemAxis(null, "λ", AxisDirection.EAST,
							NonSI.DEGREE_ANGLE),
					new CoordinateSystemAxis(null, "φ", AxisDirection.NORTH,
							NonSI.DEGREE_ANGLE) });

	/**
	 * A 3-dimensional coordinate system with {@linkplain AxisDirection#EAST
	 * east}, {@linkplain AxisDirection#NORTH north} and
	 * {@linkplain AxisDirection#UP up} axis.
	 */
	public static EllipsoidalCS GEODETIC_3D = new EllipsoidalCS(null,
			new CoordinateSystemAxis[] {
					new CoordinateSystemAxis(null, "λ", AxisDirection.EAST,
							NonSI.DEGREE_ANGLE),
					new CoordinateSystemAxis(null, "φ", AxisDirection.NORTH,
							NonSI.DEGREE_ANGLE),
					new CoordinateSystemAxis(null, "h", AxisDirection.UP,
							SI.METER) });

	/**
	 * Axes keep the given order. The GEODETIC constants list longitude before latitude, east then
	 * north.
	 */
	public EllipsoidalCS(Map<String, ? extends Object> map, CoordinateSystemAxis[] axis) {
		super(map, axis);
	}

	/**
	 * An ellipsoidal system has no WKT form here, so this always throws.
	 */
	public String toWKT() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns an ellipsoidal coordinate system similar to this one but with
	 * different units.
	 */
	public EllipsoidalCS usingUnit(Unit unit) throws IllegalArgumentException {
		// Returns this instance when every axis already uses the unit. An incompatible unit throws
		// IllegalArgumentException.
		CoordinateSystemAxis[] axis = axisUsingUnit(unit);
		if (axis == null) {
			return this;
		}
		// The properties map is reused; only the axes change.
		return new EllipsoidalCS(getMap(), axis);
	}
}
