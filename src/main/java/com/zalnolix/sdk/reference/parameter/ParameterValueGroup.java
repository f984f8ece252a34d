package com.zalnolix.sdk.reference.parameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The values of an operation method's parameters, one for each descriptor of the group.
 */
public class ParameterValueGroup {

	private final ParameterDescriptorGroup fDescriptor;

	private final List<ParameterValue<Double>> fValues;

	ParameterValueGroup(final ParameterDescriptorGroup descriptor,
			final List<ParameterValue<Double>> values) {
		fDescriptor = descriptor;
		fValues = values;
	}

	public ParameterDescriptorGroup getDescriptor() {
		return fDescriptor;
	}

	/**
	 * The value of the named parameter; names are matched ignoring case, so "Central_Meridian"
	 * finds "central_meridian".
	 * 
	 * @throws IllegalArgumentException
	 *             if the method has no such parameter
	 */
	public ParameterValue<Double> parameter(final String name) {
		for (final ParameterValue<Double> value : fValues) {
			if (value.getDescriptor().getName().getCode().equalsIgnoreCase(name)) {
				return value;
			}
		}
		throw new IllegalArgumentException("No parameter " + name + " in "
				+ fDescriptor.getName().getCode());
	}

	public List<IParameterValue> values() {
		return Collections.unmodifiableList(new ArrayList<IParameterValue>(fValues));
	}

	@Override
	public boolean equals(final Object o) {
		return o instanceof ParameterValueGroup
				&& fDescriptor == ((ParameterValueGroup) o).fDescriptor
				&& fValues.equals(((ParameterValueGroup) o).fValues);
	}

	@Override
	public int hashCode() {
		return fValues.hashCode();
	}
}
