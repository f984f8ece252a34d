package com.zalnolix.sdk.reference.operation.method;

import com.zalnolix.sdk.reference.operation.OperationMethod;
import com.zalnolix.sdk.reference.parameter.ParameterDescriptor;

import java.util.Map;

import javax.units.NonSI;
import javax.units.SI;

/**
 * A map projection method: two-dimensional, from longitude and latitude in degrees to easting and
 * northing. The descriptors below are shared by the methods; angles are given in degrees and
 * lengths in metres, as WKT PARAMETER elements give them.
 */
public abstract class AbstractProjectionMethod extends OperationMethod {

	public static final ParameterDescriptor SemiMajor = new ParameterDescriptor("semi_major", Double.NaN, SI.METER);
	public static final ParameterDescriptor SemiMinor = new ParameterDescriptor("semi_minor", Double.NaN, SI.METER);
	public static final ParameterDescriptor CentralMeridian = new ParameterDescriptor("central_meridian", 0, NonSI.DEGREE_ANGLE);
	public static final ParameterDescriptor LatitudeOfOrigin = new ParameterDescriptor("latitude_of_origin", 0, NonSI.DEGREE_ANGLE);
	public static final ParameterDescriptor ScaleFactor = new ParameterDescriptor("scale_factor", 1, null);
	public static final ParameterDescriptor FalsEasting = new ParameterDescriptor("false_easting", 0, SI.METER);
	public static final ParameterDescriptor FalseNorthing = new ParameterDescriptor("false_northing", 0, SI.METER);
	/**
	 * Standard parallels have no default: an unset one reads as NaN.
	 */
	public static final ParameterDescriptor STANDARD_PARALLEL_1 = new ParameterDescriptor("standard_parallel_1", Double.NaN, NonSI.DEGREE_ANGLE);
	public static final ParameterDescriptor STANDARD_PARALLEL_2 = new ParameterDescriptor("standard_parallel_2", Double.NaN, NonSI.DEGREE_ANGLE);

	protected AbstractProjectionMethod(final Map<String, Object> map) {
		super(map);
	}

	public int getSourceDimensions() {
		return 2;
	}

	public int getTargetDimensions() {
		return 2;
	}

	/**
	 * PROJECTION["Transverse_Mercator"], the method's name as ProjectedCRS writes it.
	 */
	public String toWKT() throws UnsupportedOperationException {
		return "PROJECTION[\"" + getName().getCode() + "\"]";
	}
}
