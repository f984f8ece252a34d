package com.zalnolix.sdk.reference.parameter;

import com.zalnolix.sdk.reference.CRSHelper;
import com.zalnolix.sdk.reference.IdentifiedObject;

import javax.units.Unit;

/**
 * A numeric parameter with its default value and the unit that values are given in unless a
 * unit is set with them: degrees for angles, metres for lengths, none for a scale.
 */
public class ParameterDescriptor extends IdentifiedObject implements IParameterDescriptor {

	private final double fDefaultValue;

	private final Unit fUnit;

	public ParameterDescriptor(final String name, final double defaultValue, final Unit unit) {
		super(CRSHelper.createMap(name));
		fDefaultValue = defaultValue;
		fUnit = unit;
	}

	public ParameterValue<Double> createValue() {
		final ParameterValue<Double> value = new ParameterValue<Double>(this);
		value.setValue(fDefaultValue, fUnit);
		return value;
	}

	public String toWKT() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}
}
