/*
 * Models a projected coordinate reference system: a geographic base CRS, a Cartesian coordinate
 * system, and either an operation method with its parameters and math transform or a ready-made
 * conversion. When no conversion is supplied, one is built on first request from the method parts
 * and cached. toWKT assembles a PROJCS string from the remarks, base, method, parameters,
 * first-axis unit, axes and authority. equals compares the base, the method's class, the parameter
 * values and the units of the first two axes.
 */
package com.zalnolix.sdk.reference.crs;

import com.zalnolix.sdk.reference.CRSHelper;
import com.zalnolix.sdk.reference.cs.CartesianCS;
import com.zalnolix.sdk.reference.cs.CoordinateSystem;
import com.zalnolix.sdk.reference.cs.CoordinateSystemAxis;
import com.zalnolix.sdk.reference.datum.Datum;
import com.zalnolix.sdk.reference.operation.AbstractMathTransform;
import com.zalnolix.sdk.reference.operation.Conversion;
import com.zalnolix.sdk.reference.operation.IOperationMethod;
import com.zalnolix.sdk.reference.operation.Projection;
import com.zalnolix.sdk.reference.parameter.IParameterDescriptor;
import com.zalnolix.sdk.reference.parameter.IParameterValue;
import com.zalnolix.sdk.reference.parameter.ParameterDescriptor;
import com.zalnolix.sdk.reference.parameter.ParameterValue;
import com.zalnolix.sdk.reference.parameter.ParameterValueGroup;
import com.zalnolix.sdk.reference.wkt.WKTHelper;

import java.util.List;
import java.util.Map;

import javax.units.Unit;

public class ProjectedCRS extends GeneralDerivedCRS {

	private GeographicCRS fBase;

	private CartesianCS fCS;

	private AbstractMathTransform fMathTransform;

	private IOperationMethod fOperationMethod;

	private Conversion fConversionFromBase;

	private ParameterValueGroup fParameterGroup;

	/**
	 * Read once when the class loads; only a case-insensitive "true" enables it, and an unset
	 * property defaults to false.
	 */
	private static final boolean ArcGISCompatible = "TRUE".equalsIgnoreCase(
			System.getProperty("arcgis.compatible", "FALSE"));

	/**
	 * Creates a projected CRS from a map projection.
	 */
	public ProjectedCRS(Map<String, ?> properties, IOperationMethod om,
			GeographicCRS base, AbstractMathTransform mt, CartesianCS cs,
			ParameterValueGroup valueGroup) {
		super(properties);
		this.fOperationMethod = om;
		this.fBase = base;
		this.fParameterGroup = valueGroup;
		this.fMathTransform = mt;
		this.fCS = cs;
	}

	/**
	 * Creates a projected CRS from a map projection.
	 */
	public ProjectedCRS(Map<String, ?> properties, IOperationMethod om,
			GeographicCRS base, AbstractMathTransform mt, CartesianCS cs) {
		// With no parameter group, toWKT writes no PARAMETER entries for this CRS.
		this(properties, om, base, mt, cs, null);
	}

	/**
	 * Creates a projected CRS from an existing conversion.
	 */
	public ProjectedCRS(Map<String, ?> properties, GeographicCRS baseCRS,
			Conversion conversionFromBase, CartesianCS cs) {
		super(properties);
		this.fBase = baseCRS;
		this.fConversionFromBase = conversionFromBase;
		// The conversion must be non-null. The operation method and parameter group stay null
		// here, so toWKT writes neither PROJECTION nor PARAMETER entries for a CRS built this way.
		this.fMathTransform = conversionFromBase.getMathTransform();
		this.fCS = cs;
	}

	/**
	 * Returns the base geographic CRS.
	 */
	public GeographicCRS getBaseCRS() {
		return fBase;
	}

	protected IOperationMethod getOperationMethod() {
		return fOperationMethod;
	}

	protected ParameterValueGroup getParameterValues() {
		return fParameterGroup;
	}

	/**
	 * Returns the conversion from the base CRS to this CRS.
	 */
	public Conversion getConversionFromBase() {
		if (fConversionFromBase == null) {
			// Passes this CRS as the conversion target; the result is kept, so later calls return
			// the same object.
			fConversionFromBase = new Projection(null, fBase, this,
					fMathTransform, fOperationMethod, fParameterGroup);
		}
		return fConversionFromBase;
	}

	@Override
	public CartesianCS getCoordinateSystem() {
		return fCS;
	}

	@Override
	public Datum getDatum() {
		// The datum comes from the base CRS, so a null base makes this throw NullPointerException.
		return fBase.getDatum();
	}

	public String toWKT() throws UnsupportedOperationException {
		StringBuffer sb = new StringBuffer();
		sb.append("PROJCS[");
		// Remarks fill the quoted name slot right after PROJCS[; when absent, the base CRS follows
		// the bracket directly.
		if (getRemarks() != null) {
			sb.append("\"");
			sb.append(getRemarks());
			sb.append("\",");
		}

		// BASEGEOGCRS["GCS_Beijing_1954"]
		sb.append(getBaseCRS().toWKT());

		// PROJECTION[“Transverse_Mercator”]
		if (this.fOperationMethod != null) {
			sb.append(",");
			sb.append(this.fOperationMethod.toWKT());
		}

		// The unit of axis 0 stands for all linear values; a CS with no axes throws
		// IndexOutOfBoundsException here.
		Unit linearUnit = fCS.getAxis(0).getUnit();// default to the x axis

		// PARAMETER[“False_Easting”, 500000.0]
		if (fParameterGroup != null) {
			List<IParameterValue> values = fParameterGroup.values();
			for (IParameterValue value : values) {
				IParameterDescriptor desc = value.getDescriptor();
				if (!(desc instanceof ParameterDescriptor)) {
					// One parameter whose descriptor is of another type aborts the whole WKT
					// output.
					throw new IllegalArgumentException();
				}

				String name = desc.getName().getCode();
				// Semi_Major is never written, in either mode.
				if (name.equalsIgnoreCase("Semi_Major"))
					continue;

				// in ArcGIS compatible mode Semi_Minor is only written for Web Mercator codes
				if (ArcGISCompatible
						&& name.equalsIgnoreCase("Semi_Minor")) {
					String code = CRSHelper.getCRSCode(this);
					// A null code matches none of these, so Semi_Minor is skipped.
					boolean isWebMercator = "EPSG:900913"
							.equalsIgnoreCase(code)
							|| "EPSG:3857".equalsIgnoreCase(code)
							|| "EPSG:3785".equalsIgnoreCase(code);
					if (!isWebMercator)
						continue;
				}

				sb.append(",");
				sb.append("PARAMETER[\"");
				sb.append(name);
				sb.append("\",");
				WKTHelper.appendObject(((ParameterValue) value).getValue(),
						sb);
				sb.append("]");
			}
		}

		WKTHelper.appendLinearUnit(sb, linearUnit, true);

		// Axes are written in array order; for CartesianCS.PROJECTED this appends
		// AXIS["E",EAST],AXIS["N",NORTH].
		for (int i = 0; i < fCS.getDimension(); i++) {
			CoordinateSystemAxis axis = fCS.getAxis(i);
			sb.append(",");
			sb.append(axis.toWKT());
		}

		WKTHelper.appendAuthority(sb, CRSHelper.getIdentifier(this), true);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * @see java.lang.Object#equals(Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			// shortcut
			return true;
		}

		if (o == null || (!(o instanceof ProjectedCRS))) {
			return false;
		}

		ProjectedCRS other = (ProjectedCRS) o;

		GeographicCRS baseCRS1 = this.getBaseCRS();
		GeographicCRS baseCRS2 = other.getBaseCRS();
		if (!baseCRS1.equals(baseCRS2)) {
			return false;
		}

		IOperationMethod om1 = this.getOperationMethod();
		IOperationMethod om2 = other.getOperationMethod();
		// Operation methods match on runtime class alone. Parameter values are compared separately
		// below. A CRS built from an existing conversion has no operation method; two such CRSs
		// match only on the same conversion.
		if (om1 == null || om2 == null) {
			if (om1 != om2 || fConversionFromBase != other.fConversionFromBase)
				return false;
		} else if (om1.getClass() != om2.getClass())
			return false;

		ParameterValueGroup params1 = this.getParameterValues();
		ParameterValueGroup params2 = other.getParameterValues();
		if (!compareEquality(params1, params2)) {
			return false;
		}

		CoordinateSystem cs1 = this.getCoordinateSystem();
		CoordinateSystem cs2 = other.getCoordinateSystem();

		// Only the first two axes' units are compared, so both systems need at least two axes;
		// directions and abbreviations are ignored.
		if (!cs1.getAxis(0).getUnit().equals(cs2.getAxis(0).getUnit())
				|| !cs1.getAxis(1).getUnit().equals(cs2.getAxis(1).getUnit())) {
			return false;
		}

		return true;
	}

}
