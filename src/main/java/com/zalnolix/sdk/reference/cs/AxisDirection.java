package com.zalnolix.sdk.reference.cs;

import com.zalnolix.sdk.reference.CodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * The direction of a coordinate system axis, as WKT AXIS elements name it.
 */
public final class AxisDirection extends CodeList<AxisDirection> {

	/**
	 * List of {@code AxisDirection} created so far.
	 */
	private static final List<AxisDirection> VALUES = new ArrayList<AxisDirection>(4);

	public static final AxisDirection EAST = new AxisDirection("EAST");

	public static final AxisDirection NORTH = new AxisDirection("NORTH");

	public static final AxisDirection UP = new AxisDirection("UP");

	/**
	 * Neither of the others, such as the geocentric X axis towards the prime meridian.
	 */
	public static final AxisDirection OTHER = new AxisDirection("OTHER");

	private AxisDirection(final String name) {
		super(name, VALUES);
	}

	/**
	 * Returns all {@code AxisDirection} elements known to this JVM.
	 */
	public static AxisDirection[] values() {
		synchronized (VALUES) {
			return VALUES.toArray(new AxisDirection[VALUES.size()]);
		}
	}

	@Override
	public CodeList[] family() {
		return values();
	}

	/**
	 * Returns the direction of the given name, ignoring case. A name not known yet, such as
	 * "SOUTH", makes a new direction.
	 */
	public static AxisDirection valueOf(final String code) {
		if (code == null) {
			return null;
		}
		synchronized (VALUES) {
			for (final AxisDirection direction : VALUES) {
				if (code.equalsIgnoreCase(direction.name())) {
					return direction;
				}
			}
			return new AxisDirection(code);
		}
	}
}
