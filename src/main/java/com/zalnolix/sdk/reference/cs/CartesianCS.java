package com.zalnolix.sdk.reference.cs;

import com.zalnolix.sdk.reference.CRSHelper;
import com.zalnolix.sdk.reference.ReferenceIdentifier;

import java.util.Map;

import javax.units.SI;
import javax.units.Unit;

/**
 * Defines an n-dimensional Cartesian coordinate system. A Cartesian coordinate
 * system is a coordinate system with two or more straight axes, each pair of
 * which intersect at the origin and are mutually perpendicular. The axes have
 * the same length with the equivalent unit of measure.
 */
public class CartesianCS extends AffineCS {

	/**
	 * The geocentric Cartesian coordinate system, with the first axis pointing
	 * towards the prime meridian. The Z axis is towards the north pole.
	 */
	public static CartesianCS GEOCENTRIC = new CartesianCS(CRSHelper
			.createMap(new ReferenceIdentifier(null, "Geocentric")),
			new CoordinateSystemAxis[] {
					new CoordinateSystemAxis(null, "X", AxisDirection.OTHER,
							SI.METER),
					new CoordinateSystemAxis(null, "Y", AxisDirection.EAST,
							SI.METER),
					new CoordinateSystemAxis(null, "Z", AxisDirection.NORTH,
							SI.METER) });

	/**
	 * The projected Cartesian coordinate system, with easting towards East and
	 * northing towards North.
	 */
	public static CartesianCS PROJECTED = new CartesianCS(CRSHelper
			.createMap(new ReferenceIdentifier(null, "Projected")),
			new CoordinateSystemAxis[] {
					new CoordinateSystemAxis(null, "E", AxisDirection.EAST,
							SI.METER),
					new CoordinateSystemAxis(null, "N", AxisDirection.NORTH,
							SI.METER) });

	/**
	 * The array is passed on without checks on axis count or units.
	 */
	public CartesianCS(Map<String, ? extends Object> map, CoordinateSystemAxis[] axis) {
		super(map, axis);
	}

	/**
	 * Returns a Cartesian coordinate system similar to this one but with
	 * different units.
	 */
	public CartesianCS usingUnit(Unit unit) throws IllegalArgumentException {
		// Throws IllegalArgumentException if any axis unit cannot be converted to the given unit.
		CoordinateSystemAxis[] axis = axisUsingUnit(unit);
		if (axis == null) {
			// Every axis already uses the unit, so the same instance is returned instead of a
			// copy.
			return this;
		}

		// The properties map is reused, so only the axes differ from this system.
		return new CartesianCS(getMap(), axis);
	}

}
