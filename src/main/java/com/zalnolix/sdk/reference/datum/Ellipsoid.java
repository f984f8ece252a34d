/*
 * Models a reference ellipsoid by semi-major axis, semi-minor axis, inverse flattening and unit,
 * plus the squared eccentricity fixed at construction. The full constructor prefers a nonzero
 * inverse flattening, recomputing the minor axis from it, and falls back to the two axes
 * otherwise. toSphere changes an instance in place, so a shared instance such as WGS84 changes for
 * every holder. Two equality rules coexist: the metadata-aware equals(IdentifiedObject, boolean)
 * and Object.equals, which looks at the axes only.
 */
package com.zalnolix.sdk.reference.datum;

import com.zalnolix.sdk.reference.CRSHelper;
import com.zalnolix.sdk.reference.IdentifiedObject;
import com.zalnolix.sdk.reference.wkt.WKTHelper;

import java.util.Map;

import javax.units.SI;
import javax.units.Unit;

public class Ellipsoid extends IdentifiedObject
{
   /**
    * With a=6378137 m and 1/f=298.257223563, the derived minor axis is about 6356752.314 m.
    */
   public static final Ellipsoid WGS84 = new Ellipsoid("WGS84", 6378137.0, 298.257223563, SI.METER);
   
	private double fSemiMajorAxis;
	private double fSemiMinorAxis;
	private double fInverseFlattening;
	private boolean fIvfDefinitive;
	private Unit fUnit;
	private double fEccentricity2;

	public Ellipsoid(String name, double semiMajorAxis,
			double inverseFlattening, Unit unit)
	{
		this(CRSHelper.createMap(name), semiMajorAxis, semiMajorAxis
				* (1 - 1 / inverseFlattening), inverseFlattening, true, unit);
	}

	public Ellipsoid(Map<String, ? extends Object> properties,
			double semiMajorAxis, double inverseFlattening, Unit unit)
	{
		this(properties, semiMajorAxis, semiMajorAxis
				* (1 - 1 / inverseFlattening), inverseFlattening, true, unit);
	}

	public Ellipsoid(Map<String, ? extends Object> properties,
			double semiMajorAxis, double semiMinorAxis,
			double inverseFlattening, boolean ivfDefinitive, Unit unit)
	{
		super(properties);

		fSemiMajorAxis = Double.NaN;
		fSemiMinorAxis = Double.NaN;
		fInverseFlattening = Double.NaN;
		fIvfDefinitive = false;
		fEccentricity2 = 1;

		fSemiMajorAxis = semiMajorAxis;
		fSemiMinorAxis = semiMinorAxis;
		fInverseFlattening = inverseFlattening;
		fIvfDefinitive = ivfDefinitive;
		fUnit = unit;

		// Both zero leave the shape undefined, so construction fails; a nonzero ivf alone is
		// enough.
		if ((semiMinorAxis == 0) && (inverseFlattening == 0))
			throw new IllegalArgumentException(
					"One of poleRadius or reciprocalFlattening must be specified");

		// Without ivf, e² = 1 - b²/a², the stored ivf stays 0, and the caller's minor axis is
		// kept.
		if (inverseFlattening == 0)
			fEccentricity2 = 1 - (semiMinorAxis * semiMinorAxis)
					/ (semiMajorAxis * semiMajorAxis);
		else
		{
			// With ivf, e² = 2f - f² and b becomes a√(1-e²), replacing the passed value;
			// 298.257223563 gives f ≈ 0.00335281 and e² ≈ 0.00669438, while an infinite ivf gives
			// f=0 and b exactly a.
			double f = 1 / inverseFlattening;
			fEccentricity2 = 2 * f - f * f;
			fSemiMinorAxis = semiMajorAxis * Math.sqrt(1 - fEccentricity2);

		}
	}

	public double getEccentricitySquared()
	{
		return fEccentricity2;
	}

	public Unit getAxisUnit()
	{
		return fUnit;
	}

	public double getInverseFlattening()
	{
		// Spheres report infinity whatever is stored, which may be 0 for an axis-built shape or a
		// stale value after toSphere.
		if (isSphere())
			return Double.POSITIVE_INFINITY;

		return fInverseFlattening;
	}

	public double getSemiMajorAxis()
	{
		return fSemiMajorAxis;
	}

	public double getSemiMinorAxis()
	{
		return fSemiMinorAxis;
	}

	public boolean isIvfDefinitive()
	{
		return fIvfDefinitive;
	}

	public boolean isSphere()
	{
		// Exact double comparison, which holds after toSphere or with an infinite ivf, because
		// both set b exactly to a.
		if (fSemiMajorAxis == fSemiMinorAxis)
			return true;
		return false;
	}

	public void toSphere()
	{
		// Leaves the stored inverse flattening unchanged; getInverseFlattening hides it through
		// isSphere.
		fSemiMinorAxis = fSemiMajorAxis;
		fEccentricity2 = 0;
	}

	@Override
	public boolean equals(IdentifiedObject object, boolean compareMetadata)
	{
		if (object == this) // Optimization
			return true;

		if (super.equals(object, compareMetadata))
		{
			// doubleToLongBits below makes NaN match NaN and tells 0.0 from -0.0, unlike ==.
			Ellipsoid that = (Ellipsoid) object;
			// the ivf flag is only compared with metadata; the axes, flattening and unit always are
			if ((compareMetadata && this.fIvfDefinitive != that.fIvfDefinitive)
					|| (Double.doubleToLongBits(this.fSemiMajorAxis) != Double
							.doubleToLongBits(that.fSemiMajorAxis))
					|| (Double.doubleToLongBits(this.fSemiMinorAxis) != Double
							.doubleToLongBits(that.fSemiMinorAxis))
					|| (Double.doubleToLongBits(this.fInverseFlattening) != Double
							.doubleToLongBits(that.fInverseFlattening))
					|| (!fUnit.equals(that.fUnit)))
				return false;

			return true;
		}
		return false;
	}

	public String toWKT() throws UnsupportedOperationException
	{
		StringBuffer sb = new StringBuffer();
		sb.append("SPHEROID[\"");
		sb.append(this.getName().getCode());
		sb.append("\",");
		// Only a and the stored inverse flattening are written, 0 for a sphere; the minor axis travels
		// through the flattening.
		WKTHelper.appendObject(fSemiMajorAxis, sb);
		sb.append(",");
		WKTHelper.appendObject(Double.isInfinite(fInverseFlattening) ? 0 : fInverseFlattening, sb);
		WKTHelper.appendAuthority(sb, CRSHelper.getIdentifier(this), true);
		sb.append("]");

		return sb.toString();
	}
	
	@Override
	public boolean equals(Object o) {
		if ( this == o) {
			return true;
		}

		if ( o == null || !(o instanceof Ellipsoid) ) {
			return false;
		}

		Ellipsoid other = (Ellipsoid) o;		
		// Only the two axes are compared with ==, so name, unit and flattening are ignored, and a
		// NaN axis matches only through the identity check above.
		if ( getSemiMajorAxis() != other.getSemiMajorAxis() ) { return false; }
		if ( getSemiMinorAxis() != other.getSemiMinorAxis() ) { return false; }
		
		return true;
	}

}
