/*
 * Adds no state or behavior over Projection; its constructor forwards all six arguments unchanged,
 * so the class differs from Projection only as a type.
 */
package com.zalnolix.sdk.reference.operation;

import com.zalnolix.sdk.reference.crs.CoordinateReferenceSystem;
import com.zalnolix.sdk.reference.parameter.ParameterValueGroup;

import java.util.Map;

/**
 * 2차원 평면좌표계
 */
public class PlanarProjection extends Projection {
	public PlanarProjection(Map<String, ? extends Object> properties,
		CoordinateReferenceSystem sourceCRS, CoordinateReferenceSystem targetCRS,
		AbstractMathTransform mathTransform, IOperationMethod method,
		ParameterValueGroup paramGroup) {
		super(properties, sourceCRS, targetCRS, mathTransform, method, paramGroup);
	}
}
