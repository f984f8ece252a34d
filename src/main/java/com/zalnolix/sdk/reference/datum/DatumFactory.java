/*
 * Lazily created singleton that builds ellipsoids, prime meridians and geodetic datums. For
 * ellipsoids it derives the missing shape parameter and states which one is definitive before
 * handing off to the Ellipsoid constructor.
 */
package com.zalnolix.sdk.reference.datum;

import java.util.Map;

import javax.units.Unit;

public class DatumFactory
{
  private static DatumFactory sInstance = null;

  public static DatumFactory getInstance()
  {
    if (sInstance == null)
    {
      sInstance = new DatumFactory();
    }

    return sInstance;
  }

  private DatumFactory()
  {
    // prevent construction of instances
  }

  public Ellipsoid createEllipsoid(Map<String, ? extends Object> properties,
      double semiMajorAxis, double semiMinorAxis, Unit axisUnit)
  {
    // Derives inverse flattening as a/(a-b) and marks it non-definitive; a=6378137,
    // b=6356752.314245 gives about 298.2572, and equal axes give +Infinity, which the constructor
    // treats as a sphere.
    return new Ellipsoid(properties, semiMajorAxis, semiMinorAxis,
        semiMajorAxis / (semiMajorAxis - semiMinorAxis), false, axisUnit);
  }

  public Ellipsoid createFlattenedSphere(
      Map<String, ? extends Object> properties, double semiMajorAxis,
      double inverseFlattening, Unit axisUnit)
  {
    // Derives b = a(1 - 1/ivf) and marks ivf definitive; the constructor then recomputes b from
    // ivf.
    return new Ellipsoid(properties, semiMajorAxis, semiMajorAxis
        * (1 - 1 / inverseFlattening), inverseFlattening, true, axisUnit);
  }

  public GeodeticDatum createGeodeticDatum(Map<String, ? extends Object> properties,
      Ellipsoid ellipsoid, PrimeMeridian primeMeridian)
  {
    return new GeodeticDatum(properties, ellipsoid, primeMeridian);
  }

  public PrimeMeridian createPrimeMeridian(Map<String, ? extends Object> properties,
      double longitude, Unit units)
  {
    return new PrimeMeridian(properties, longitude, units);
  }

}
