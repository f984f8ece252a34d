package com.zalnolix.sdk.reference.operation;

import com.zalnolix.sdk.reference.crs.CoordinateReferenceSystem;
import com.zalnolix.sdk.reference.parameter.ParameterValueGroup;

import java.util.Map;

/**
 * 圆锥投影
 *
 */
public class ConicProjection extends Projection {

	/**
	 * 构造函数
	 * 
	 * @param properties
	 * @param sourceCRS
	 * @param targetCRS
	 * @param mathTransform
	 * @param method
	 * @param paramGroup
	 */
	public ConicProjection(Map<String, ? extends Object> properties, CoordinateReferenceSystem sourceCRS,
			CoordinateReferenceSystem targetCRS, AbstractMathTransform mathTransform, IOperationMethod method,
			ParameterValueGroup paramGroup) {
		// Adds no behaviour to Projection; only the type marks the projection as conic.
		super(properties, sourceCRS, targetCRS, mathTransform, method, paramGroup);
	}

}
