package com.zalnolix.sdk.reference.parameter;

import com.zalnolix.sdk.reference.IdentifiedObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The parameters of an operation method. Its name is the method's, which is how
 * MathTransformFactory finds the method for a group of values.
 */
public class ParameterDescriptorGroup extends IdentifiedObject {

	private final List<IParameterDescriptor> fDescriptors;

	/**
	 * The occurrence bounds are those of the group itself, which is always used once.
	 */
	public ParameterDescriptorGroup(final Map<String, ?> properties,
			final List<IParameterDescriptor> descriptors, final int minOccurs, final int maxOccurs) {
		super(properties);
		fDescriptors = Collections.unmodifiableList(new ArrayList<IParameterDescriptor>(descriptors));
	}

	public List<IParameterDescriptor> descriptors() {
		return fDescriptors;
	}

	/**
	 * A new group of values, each set to its descriptor's default.
	 */
	public ParameterValueGroup createValue() {
		final List<ParameterValue<Double>> values = new ArrayList<ParameterValue<Double>>();
		for (final IParameterDescriptor descriptor : fDescriptors) {
			values.add(((ParameterDescriptor) descriptor).createValue());
		}
		return new ParameterValueGroup(this, values);
	}

	public String toWKT() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}
}
