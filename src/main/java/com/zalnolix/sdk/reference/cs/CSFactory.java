package com.zalnolix.sdk.reference.cs;

import com.zalnolix.sdk.reference.FactoryException;

import java.util.Map;

import javax.units.Unit;

/**
 * A factory for coordinate system and coordinate system axis objects.
 */
public class CSFactory {

	/**
	 * Created on first use and reused afterwards. The factory holds no other state, so every
	 * instance would behave alike.
	 */
	private static CSFactory sInstance;

	private CSFactory() {
	}

	public static CSFactory getInstance() {
		if (sInstance == null) {
			sInstance = new CSFactory();
		}

		return sInstance;
	}

	/**
	 * Creates a cartesian coordinate system from a set of axis. The number of
	 * axis specified to this method determines the
	 * {@linkplain CartesianCS#getDimension dimension} of the cartesian
	 * coordinate system to be created.
	 * 
	 * @param properties
	 *            Name and other properties to give to the new object.
	 */
	public CartesianCS createCartesianCS(Map<String, ? extends Object> properties,
			CoordinateSystemAxis axis0, CoordinateSystemAxis axis1)
			throws FactoryException {
		// Axis order is kept as given: axis0 becomes dimension 0. The CS dimension is the number
		// of axes passed, here 2.
		return new CartesianCS(properties, new CoordinateSystemAxis[] { axis0,
				axis1 });
	}

	public CartesianCS createCartesianCS(Map<String, ? extends Object> properties,
			CoordinateSystemAxis axis0, CoordinateSystemAxis axis1,
			CoordinateSystemAxis axis2) throws FactoryException {
		// Three-axis variant; the resulting dimension is 3.
		return new CartesianCS(properties, new CoordinateSystemAxis[] { axis0,
				axis1, axis2 });
	}

	/**
	 * The axis gets an unbounded range (negative to positive infinity) with EXACT meaning.
	 */
	public CoordinateSystemAxis createCoordinateSystemAxis(
			Map<String, ? extends Object> properties, String abbreviation,
			AxisDirection direction, Unit unit) {
		return new CoordinateSystemAxis(properties, abbreviation, direction,
				unit);
	}

	/**
	 * Axes are not checked for angular units or directions here.
	 */
	public EllipsoidalCS createEllipsoidalCS(Map<String, ? extends Object> properties,
			CoordinateSystemAxis axis0, CoordinateSystemAxis axis1) {
		return new EllipsoidalCS(properties, new CoordinateSystemAxis[] { axis0,
				axis1 });
	}

	public EllipsoidalCS createEllipsoidalCS(Map<String, ? extends Object> properties,
			CoordinateSystemAxis axis0, CoordinateSystemAxis axis1,
			CoordinateSystemAxis axis2) {
		return new EllipsoidalCS(properties, new CoordinateSystemAxis[] { axis0,
				axis1, axis2 });
	}

	public SphericalCS createSphericalCS(Map<String, ? extends Object> properties,
			CoordinateSystemAxis axis0, CoordinateSystemAxis axis1,
			CoordinateSystemAxis axis2) {
		return new SphericalCS(properties, new CoordinateSystemAxis[] { axis0,
				axis1, axis2 });
	}

}
