/*
 * Conversion subtype that adds nothing; its one constructor passes the properties, both CRSs, the
 * transform, the method and the parameter group to Conversion unchanged.
 */
package com.zalnolix.sdk.reference.operation;

import com.zalnolix.sdk.reference.crs.CoordinateReferenceSystem;
import com.zalnolix.sdk.reference.parameter.ParameterValueGroup;

import java.util.Map;

/**
 * Projection
 */
public class Projection extends Conversion {

	public Projection(Map<String, ? extends Object> properties,
			CoordinateReferenceSystem sourceCRS, CoordinateReferenceSystem targetCRS,
			AbstractMathTransform mathTransform, IOperationMethod method,
			ParameterValueGroup paramGroup) {
		super(properties, sourceCRS, targetCRS, mathTransform, method, paramGroup);
	}
}
