/*
 * Coordinate operation that also holds the operation method and the parameter values it was
 * created with, returning both unchanged through the IOperation getters.
 */
package com.zalnolix.sdk.reference.operation;

import com.zalnolix.sdk.reference.crs.CoordinateReferenceSystem;
import com.zalnolix.sdk.reference.parameter.ParameterValueGroup;

import java.util.Map;

public class Operation extends CoordinateOperation implements IOperation{
	private IOperationMethod fMethod;
	private ParameterValueGroup fParamGroup;
	

	/**
	 * Neither method nor paramGroup is checked here, so a null passed in is exactly what getMethod
	 * or getParameterValues later returns.
	 */
	public Operation(Map<String, ? extends Object> properties,
			CoordinateReferenceSystem sourceCRS, CoordinateReferenceSystem targetCRS,
			AbstractMathTransform mathTransform, IOperationMethod method,
			ParameterValueGroup paramGroup) {
		super(properties, sourceCRS, targetCRS, mathTransform);
		fMethod = method;
		fParamGroup = paramGroup;
	}
	
	/* (non-Javadoc)
	 * @see com.zalnolix.sdk.reference.operation.IOperation#getMethod()
	 */
	@Override
	public IOperationMethod getMethod() {

		return fMethod;
	}

	/* (non-Javadoc)
	 * @see com.zalnolix.sdk.reference.operation.IOperation#getParameterValues()
	 */
	@Override
	public ParameterValueGroup getParameterValues() {

		return fParamGroup;
	}

}
