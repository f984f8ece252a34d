/*
 * Represents a prime meridian as a longitude from Greenwich in a given angular unit, with
 * GREENWICH at 0 degrees as a shared default. Longitudes convert to other units through the stored
 * unit's converter. Both the metadata-free equality and the WKT output use that conversion to
 * bring values into degrees.
 */
package com.zalnolix.sdk.reference.datum;

import com.zalnolix.sdk.reference.CRSHelper;
import com.zalnolix.sdk.reference.IdentifiedObject;
import com.zalnolix.sdk.reference.wkt.WKTHelper;

import java.util.Map;

import javax.units.Converter;
import javax.units.NonSI;
import javax.units.Unit;

public class PrimeMeridian extends IdentifiedObject {
	public static PrimeMeridian GREENWICH = new PrimeMeridian("Greenwich", 0,
			NonSI.DEGREE_ANGLE);

	private double fLongitude;
	private Unit fAngularUnit;

	private PrimeMeridian(String name, double longitude, Unit angularUnit) {
		this(CRSHelper.createMap(name), longitude, angularUnit);
	}

	public PrimeMeridian(Map<String, ? extends Object> properties,
			double longitude, Unit angularUnit) {
		super(properties);

		fLongitude = longitude;
		fAngularUnit = angularUnit;
	}

	public Unit getAngularUnit() {
		return fAngularUnit;
	}

	public double getGreenwichLongitude() {
		return fLongitude;
	}

	public double getGreenwichLongitude(Unit targetUnit) {
		// With a longitude of π/2 stored in radians and degrees as the target, this returns 90.
		return getAngularUnit().getConverterTo(targetUnit)
				.convert(getGreenwichLongitude());
	}

	@Override
	public boolean equals(IdentifiedObject object, boolean compareMetadata) {
		if (object == this) // Optimization
		{
			return true;
		}

		if (super.equals(object, compareMetadata)) {
			PrimeMeridian that = (PrimeMeridian) object;
			// With metadata, raw value and unit must both match, so 180 degrees and π radians are
			// unequal here even though they name the same meridian.
			if (compareMetadata) {
				if ((Double.doubleToLongBits(this.fLongitude) != Double
						.doubleToLongBits(that.fLongitude))
						|| !CRSHelper.equals(this.fAngularUnit,
								that.fAngularUnit)) {
					return false;
				}
				return true;
			}
			// without metadata, compare the longitudes converted to degrees
			else if (Double.doubleToLongBits(this
					.getGreenwichLongitude(NonSI.DEGREE_ANGLE)) == Double
					.doubleToLongBits(that
							.getGreenwichLongitude(NonSI.DEGREE_ANGLE))) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || !(o instanceof PrimeMeridian)) {
			return false;
		}

		PrimeMeridian pm = (PrimeMeridian) o;
		// Converts the other meridian into this one's unit before an exact == test, ignoring
		// names; a NaN longitude never matches.
		double v1 = getGreenwichLongitude();
		double v2 = pm.getGreenwichLongitude(getAngularUnit());
		return (v1 == v2);

	}

	public String toWKT() throws UnsupportedOperationException {
		StringBuffer sb = new StringBuffer();
		sb.append("PRIMEM[\"");
		sb.append(this.getName().getCode());
		sb.append("\",");
		// Writes the longitude in degrees with no unit or authority element, so a radian meridian
		// at π/2 prints as 90.
		Converter c = this.getAngularUnit().getConverterTo(NonSI.DEGREE_ANGLE);
		WKTHelper.appendObject(c.convert(getGreenwichLongitude()), sb);
		sb.append("]");
		return sb.toString();
	}
}
