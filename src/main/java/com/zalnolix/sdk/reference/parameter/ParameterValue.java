/*
 * Holds one parameter's value and unit together with the descriptor it belongs to.
 * ParameterDescriptor.createValue fills it with the default value and unit, and a later
 * setValue(double) changes only the number.
 */
package com.zalnolix.sdk.reference.parameter;

import com.zalnolix.sdk.reference.CRSHelper;

import javax.units.Unit;

/**
 * The value of one parameter and its unit. A value set without a unit keeps the unit it had.
 */
public class ParameterValue<T> implements IParameterValue {

	private final IParameterDescriptor fDescriptor;

	private T fValue;

	private Unit fUnit;

	public ParameterValue(final IParameterDescriptor descriptor) {
		fDescriptor = descriptor;
	}

	public IParameterDescriptor getDescriptor() {
		return fDescriptor;
	}

	public T getValue() {
		return fValue;
	}

	public Unit getUnit() {
		return fUnit;
	}

	/**
	 * Needs a value to have been set first: with fValue still null the cast gives null and the
	 * call throws NullPointerException.
	 */
	public double doubleValue() {
		return ((Number) fValue).doubleValue();
	}

	@SuppressWarnings("unchecked")
	public void setValue(final double value) {
		// Stores a Double whatever T is declared as, and leaves the unit as it was.
		fValue = (T) Double.valueOf(value);
	}

	public void setValue(final double value, final Unit unit) {
		setValue(value);
		fUnit = unit;
	}

	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof ParameterValue)) {
			return false;
		}
		final ParameterValue<?> other = (ParameterValue<?>) o;
		// Descriptors must be the same object, while values and units are compared through
		// CRSHelper.equals.
		return fDescriptor == other.fDescriptor && CRSHelper.equals(fValue, other.fValue)
				&& CRSHelper.equals(fUnit, other.fUnit);
	}

	@Override
	public int hashCode() {
		// The unit is left out of the hash. This still agrees with equals, since equal objects
		// share descriptor and value.
		return fDescriptor.hashCode() ^ (fValue == null ? 0 : fValue.hashCode());
	}
}
