package com.zalnolix.sdk.reference.cs;

import com.zalnolix.sdk.reference.IdentifiedObject;

import java.util.Collections;
import java.util.Map;

import javax.units.Unit;

/**
 * 
 * <p>
 * Defines a mathematical space in which coordinates define non-overlapping
 * positions. There are many coordinate system but only the follows are mainly
 * supported here.
 * </p>
 * <ul>
 * <li>{@linkplain CartesianCS Cartesian coordinate systems}</li>
 * 
 * <li>{@linkplain EllipsoidalCS Ellipsoidal coordinate systems}</li>
 * <li>{@linkplain SphericalCS Spherical coordinate systems}
 * </ul>
 * 
 */
public abstract class CoordinateSystem extends IdentifiedObject {

	/**
	 * The axis for this coordinate system. Axis is arranged in the order in
	 * which axis will be listed.
	 */
	private CoordinateSystemAxis[] fAxis;

	/**
	 * Creates a coordinate system using the specified axis.
	 * 
	 * @param name
	 *            The name for this object.
	 * @param axis
	 *            The axis for this coordinate system, listed in lexicographic
	 *            (<var>x</var><var>y</var>) order.
	 */
	public CoordinateSystem(String name, CoordinateSystemAxis[] axis) {
		// The name is wrapped in a single-entry, unmodifiable map under the key "name".
		this(Collections.singletonMap(NAME_KEY, name), axis);
	}

	/**
	 * Creates a coordinate system using the specified properties and axis.
	 * 
	 * @param map
	 *            The properties to be given to the identified object.
	 * @param axis
	 *            The axis for this coordinate system, listed in lexicographic
	 *            (<var>x</var><var>y</var>) order.
	 */
	public CoordinateSystem(Map<String, ? extends Object> map, CoordinateSystemAxis[] axis) {
		super(map);
		// The array reference is stored as is, so later changes by the caller show through.
		this.fAxis = axis;
	}

	/**
	 * Returns the axis for the specified dimension. In theory, axis order is
	 * used in lexicographic order.
	 * 
	 * @param dimension
	 *            The zero based index of axis (<var>x</var> is 0 and
	 *            <var>y</var> is 1).
	 * @return The CoordinateSystemAxis for the specified dimension.
	 * @throws IndexOutOfBoundsException
	 *             if <code>dimension</code> is out of bounds
	 */
	public CoordinateSystemAxis getAxis(int dimension) throws IndexOutOfBoundsException {
		// An index outside 0..getDimension()-1 throws ArrayIndexOutOfBoundsException.
		return fAxis[dimension];
	}

	/**
	 * Returns the number of dimensions of the coordinate system.
	 * 
	 * @return The dimension of this coordinate system.
	 */
	public int getDimension() {
		return fAxis.length;
	}

	/**
	 * Implementation for {@code usingUnit} subclass methods.
	 * 
	 * @return {@code null} if all axis using the specified unit, or a clone of
	 *         the axis array otherwise.
	 */
	CoordinateSystemAxis[] axisUsingUnit(Unit unit)
			throws IllegalArgumentException {
		// The result array stays null until the first axis whose unit differs, so null means
		// nothing changed.
		CoordinateSystemAxis[] axis = null;
		for (int i = 0; i < fAxis.length; i++) {
			CoordinateSystemAxis a = fAxis[i];
			if (!unit.equals(a.getUnit())) {
				CoordinateSystemAxis converted;
				if (!(a instanceof CoordinateSystemAxis)) {
					converted = new CoordinateSystemAxis(a);
					a = converted;
				} else {
					converted = a;
				}
				// Throws IllegalArgumentException for an incompatible unit. This system is left
				// untouched.
				converted = converted.usingUnit(unit);
				if (converted != a) {
					if (axis == null) {
						// Allocated lazily as a copy of all axes, whose slots from i on are replaced
						// as they are converted. Example: for axes (foot, metre) converted to
						// metre, the array is created at i = 0 and slot 1 keeps its axis.
						axis = new CoordinateSystemAxis[fAxis.length];
						System.arraycopy(fAxis, 0, axis, 0, fAxis.length);
					}
					axis[i] = converted;
				}
			}
		}
		return axis;
	}

}
