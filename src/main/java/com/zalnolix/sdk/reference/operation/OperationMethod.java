/*
 * Abstract operation method that builds a math transform from parameter values;
 * MathTransformFactory treats an IllegalArgumentException from it as a refusal and tries the next
 * method with the same name.
 */
package com.zalnolix.sdk.reference.operation;

import com.zalnolix.sdk.reference.IdentifiedObject;
import com.zalnolix.sdk.reference.parameter.ParameterValueGroup;

import java.util.Map;

public abstract class OperationMethod extends IdentifiedObject implements IOperationMethod {

	public OperationMethod(Map<String, ? extends Object> map) {
		super(map);
	}
	
	public abstract AbstractMathTransform getMathTransform(ParameterValueGroup parameters);
	
}
