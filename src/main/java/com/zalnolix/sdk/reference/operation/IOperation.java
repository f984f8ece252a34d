package com.zalnolix.sdk.reference.operation;

import com.zalnolix.sdk.reference.parameter.ParameterValueGroup;

/**
 * A single operation that also exposes the method and the parameter values it was built from.
 */
public interface IOperation extends ISingleOperation {
	/**
	 * Method associated with this coordinate operation.
	 * @return This operation Method.
	 */
	IOperationMethod getMethod();
	
	/**
	 * Parameter values for this coordinate operation.
	 * @return Parameters for this operation.
	 */
	ParameterValueGroup getParameterValues();
}
