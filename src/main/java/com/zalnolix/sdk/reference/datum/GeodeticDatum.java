package com.zalnolix.sdk.reference.datum;

import com.zalnolix.sdk.reference.CRSHelper;
import com.zalnolix.sdk.reference.wkt.WKTHelper;

import java.util.Map;

/**
 * A datum on an ellipsoid. The shift to WGS84 (TOWGS84 in WKT), when known, is given in the
 * properties under {@link #BURSA_WOLF_KEY}.
 */
public class GeodeticDatum extends Datum {

	public static final String BURSA_WOLF_KEY = "BURSA_WOLF_KEY";

	public static final GeodeticDatum WGS84 = new GeodeticDatum(CRSHelper.createMap("WGS_1984"),
			Ellipsoid.WGS84, PrimeMeridian.GREENWICH);

	private final Ellipsoid fEllipsoid;

	private final PrimeMeridian fPrimeMeridian;

	private final BursaWolfParameters fBursaWolf;

	public GeodeticDatum(final Map<String, ? extends Object> properties, final Ellipsoid ellipsoid,
			final PrimeMeridian primeMeridian) {
		super(properties);
		fEllipsoid = ellipsoid;
		fPrimeMeridian = primeMeridian;
		fBursaWolf = properties == null ? null : (BursaWolfParameters) properties.get(BURSA_WOLF_KEY);
	}

	public Ellipsoid getEllipsoid() {
		return fEllipsoid;
	}

	public PrimeMeridian getPrimeMeridian() {
		return fPrimeMeridian;
	}

	/**
	 * The shift to WGS84, or null when the datum has none.
	 */
	public BursaWolfParameters getBursaWolfParameters() {
		return fBursaWolf;
	}

	/**
	 * DATUM["name",SPHEROID[...],TOWGS84[...],AUTHORITY[...]]; TOWGS84 only when there is a shift.
	 */
	public String toWKT() throws UnsupportedOperationException {
		final StringBuffer sb = new StringBuffer();
		sb.append("DATUM[\"").append(getName().getCode()).append("\",");
		sb.append(fEllipsoid.toWKT());
		if (fBursaWolf != null) {
			sb.append(",TOWGS84[");
			final double[] values = { fBursaWolf.dx, fBursaWolf.dy, fBursaWolf.dz, fBursaWolf.ex,
					fBursaWolf.ey, fBursaWolf.ez, fBursaWolf.ppm };
			for (int i = 0; i < values.length; i++) {
				if (i > 0) {
					sb.append(',');
				}
				WKTHelper.appendObject(values[i], sb);
			}
			sb.append(']');
		}
		WKTHelper.appendAuthority(sb, CRSHelper.getIdentifier(this), true);
		sb.append(']');
		return sb.toString();
	}

	/**
	 * Datums are equal when their ellipsoids, prime meridians and shifts to WGS84 are; names are
	 * not compared.
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof GeodeticDatum)) {
			return false;
		}
		final GeodeticDatum that = (GeodeticDatum) o;
		return CRSHelper.equals(fEllipsoid, that.fEllipsoid)
				&& CRSHelper.equals(fPrimeMeridian, that.fPrimeMeridian)
				&& CRSHelper.equals(fBursaWolf, that.fBursaWolf);
	}

	@Override
	public int hashCode() {
		return fEllipsoid == null ? 0 : Double.hashCode(fEllipsoid.getSemiMajorAxis());
	}
}
