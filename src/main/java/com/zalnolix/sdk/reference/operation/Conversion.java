package com.zalnolix.sdk.reference.operation;

import com.zalnolix.sdk.reference.crs.CoordinateReferenceSystem;
import com.zalnolix.sdk.reference.parameter.ParameterValueGroup;

import java.util.Map;

/**
 * 转换
 * 
 */
public abstract class Conversion extends Operation {

	/**
	 * 构造函数.
	 * 
	 * @param properties
	 * @param sourceCRS
	 * @param targetCRS
	 * @param mathTransform
	 * @param method
	 * @param paramGroup
	 */
	public Conversion(Map<String, ? extends Object> properties, CoordinateReferenceSystem sourceCRS,
			CoordinateReferenceSystem targetCRS, AbstractMathTransform mathTransform, IOperationMethod method,
			ParameterValueGroup paramGroup) {
		// Abstract and passes everything through unchanged; the type alone marks an operation as a
		// conversion.
		super(properties, sourceCRS, targetCRS, mathTransform, method, paramGroup);
	}

}
