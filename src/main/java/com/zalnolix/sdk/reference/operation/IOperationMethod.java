package com.zalnolix.sdk.reference.operation;

import com.zalnolix.sdk.reference.IIdentifiedObject;
import com.zalnolix.sdk.reference.parameter.ParameterDescriptorGroup;

/**
 * Describes a transform algorithm: its expected source and target dimensions and its parameter
 * descriptors. MathTransformFactory looks these up by name.
 */
public interface IOperationMethod extends IIdentifiedObject {

	/**
     * Returns the expected number of dimensions of the source CRS. For
     * example if the operation is a projection from 3-dimensional coordinate
     * system to a 2-dimensional one, then this method should returns 3.
     */
    int getSourceDimensions();

    /**
     * Returns the expected number of dimensions of the target CRS. For
     * example if the operation is a projection from 3-dimensional coordinate
     * system to a 2-dimensional one, then this method should returns 2.
     */
    int getTargetDimensions();

    /**
     * Describes parameter values for the operation method pair.
     */
    ParameterDescriptorGroup getParameters();

}
