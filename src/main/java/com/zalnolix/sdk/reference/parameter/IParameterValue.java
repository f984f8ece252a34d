package com.zalnolix.sdk.reference.parameter;

/**
 * The value of one parameter, together with the descriptor it was created from.
 */
public interface IParameterValue {

	IParameterDescriptor getDescriptor();
}
