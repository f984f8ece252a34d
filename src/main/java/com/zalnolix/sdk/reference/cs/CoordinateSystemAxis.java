package com.zalnolix.sdk.reference.cs;

import com.zalnolix.sdk.reference.IdentifiedObject;

import java.util.Map;

import javax.units.Unit;

/**
 * 
 * <p>
 * An axis for {@linkplain CoordinateSystem coordinate system}. Axis definition
 * includes such things as its name (e.g. "Northing", "Southing"), orientation
 * (e.g. "northwards", "southwards"), unit of measure (e.g. "metre", "degree"),
 * and a min and max metadata value.
 * </p>
 * 
 * Example code
 * 
 * <pre>
 * CoordinateSystemAxis axis = new CoordinateSystemAxis(properties, &quot;Y&quot;, AxisDirection.NORTH,
 * 		SI.METER);
 * </pre>
 * 
 */
public class CoordinateSystemAxis extends IdentifiedObject {

	/**
	 * The abbreviation used for this coordinate system axis. Example: "X".
	 */
	private String fAbbreviation;

	/**
	 * Compass direction of this coordinate system axis. Example: "north" or
	 * "north-east" (for a <var>y</var> axis in some polar projections).
	 */
	private AxisDirection fDirection;

	/**
	 * The unit of measure used for this axis.
	 */
	private Unit fUnit;

	/**
	 * Lower bound of the axis range; negative infinity means no limit.
	 */
	private double fMin;

	/**
	 * Upper bound of the axis range; positive infinity means no limit.
	 */
	private double fMax;

	private RangeMeaning fRangeMeaning;

	/**
	 * Creates a new coordinate system axis with an unbounded, exact range.
	 * 
	 * @param properties
	 *            Name and other properties to give to the new object.
	 * @param abbreviation
	 *            The abbreviation used for this coordinate system axis.
	 * @param direction
	 *            The direction of this coordinate system axis.
	 * @param unit
	 *            The unit of measure used for this coordinate system axis.
	 */
	public CoordinateSystemAxis(Map<String, ? extends Object> properties, String abbreviation,
			AxisDirection direction, Unit unit) {
		// Defaults to an unbounded range with EXACT meaning, for example for projected easting or
		// northing.
		this(properties, abbreviation, direction, unit, Double.NEGATIVE_INFINITY,
				Double.POSITIVE_INFINITY, RangeMeaning.EXACT);
	}

	/**
	 * Creates a new coordinate system axis.
	 * 
	 * @param properties
	 *            Name and other properties to give to the new object.
	 * @param abbreviation
	 *            The abbreviation used for this coordinate system axis.
	 * @param direction
	 *            The direction of this coordinate system axis.
	 * @param unit
	 *            The unit of measure used for this coordinate system axis.
	 * @param min
	 *            The minimum values for the axis.
	 * @param max
	 *            The maximum values for the axis.
	 * @param rangeMeaning
	 *            The meaning of values that have no real meaning
	 */
	public CoordinateSystemAxis(Map<String, ? extends Object> properties, String abbreviation,
			AxisDirection direction, Unit unit, double min, double max,
			RangeMeaning rangeMeaning) {
		super(properties);
		this.fAbbreviation = abbreviation;
		this.fDirection = direction;
		this.fUnit = unit;
		this.fMin = min;
		this.fMax = max;
		this.fRangeMeaning = rangeMeaning;
	}

	/**
	 * Creates a new coordinate system axis with the same values as the
	 * specified axis.
	 */
	public CoordinateSystemAxis(CoordinateSystemAxis axis) {
		// No properties are passed, so the copy does not carry the source's name or identifiers.
		super(null);
		this.fAbbreviation = axis.getAbbreviation();
		this.fDirection = axis.getDirection();
		this.fUnit = axis.getUnit();
		this.fMin = axis.getMinimumValue();
		this.fMax = axis.getMaximumValue();
		this.fRangeMeaning = axis.getRangeMeaning();
	}

	/**
	 * Returns the abbreviation used for this coordinate system axis.
	 * 
	 * <strong>Note:</strong> Applications are advised to never parse the
	 * abbreviation, since this attribute may contain special characters.
	 * 
	 * @return The coordinate system axis abbreviation
	 */
	public String getAbbreviation() {
		return fAbbreviation;
	}

	/**
	 * Compass direction of this coordinate system axis. Example: "north" or
	 * "north-east" (for a <var>y</var> axis in some polar projections).
	 * 
	 * @return The direction.
	 */
	public AxisDirection getDirection() {
		return fDirection;
	}

	/**
	 * The unit of measure used for this coordinate system axis. For example,
	 * the unit of measure for latitude and longitude is
	 * "<cite>degree</cite>".
	 * 
	 * @return The axis unit.
	 */
	public Unit getUnit() {
		return fUnit;
	}

	/**
	 * Returns the maximum value normally allowed for this axis, or
	 * {@link Double#POSITIVE_INFINITY} if there is no limit.
	 * 
	 * @return The max axis value.
	 */
	public double getMaximumValue() {
		return fMax;
	}

	/**
	 * Returns the minimum value normally allowed for this axis, or
	 * {@link Double#NEGATIVE_INFINITY} if there is no limit.
	 * 
	 * @return The min axis value.
	 */
	public double getMinimumValue() {
		return fMin;
	}

	/**
	 * Returns the meaning of minimum and maximum values. Almost all projected
	 * coordinate systems and legacy CS will have "exact" range (as defined by
	 * ISO 19111 Annex F). Angular coordinates like longitudes and latitude will
	 * usually be "wraparound" range.
	 * 
	 * @return The range meaning.
	 */
	public RangeMeaning getRangeMeaning() {
		return fRangeMeaning;
	}

	public String toWKT() throws UnsupportedOperationException {
		StringBuffer sb = new StringBuffer();
		sb.append("AXIS[\"");
		// The abbreviation is quoted, not the axis name, and the direction name follows without
		// quotes. A null direction throws NullPointerException.
		sb.append(fAbbreviation).append("\",").append(fDirection.name());
		sb.append("]");

		return sb.toString();
	}

	/**
	 * Implementation of {@code usingUnit(Unit)}. This is a helper method for
	 * {@link CoordinateSystem#axisUsingUnit} implementations.
	 * 
	 * @return {@code this} if this axis is already using the specified unit, a
	 *         copy of this axis otherwise.
	 */
	final CoordinateSystemAxis usingUnit(Unit unit) throws IllegalArgumentException {
		// Returning this lets axisUsingUnit detect "no change" by identity.
		if (fUnit.equals(unit)) {
			return this;
		}
		// For compatible units, such as metre to foot, this returns a copy with the same
		// properties, direction and range. The min and max keep their numeric values.
		if (fUnit.isCompatible(unit)) {
			return new CoordinateSystemAxis(getMap(), fAbbreviation, fDirection, unit, fMin, fMax,
					fRangeMeaning);
		}

		// Units of different kinds, such as degree and metre, cannot be converted.
		throw new IllegalArgumentException("Incompatible Unit");
	}
}
