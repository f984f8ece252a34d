/*
 * Concrete coordinate operation without a method or parameter values; it passes the properties,
 * both CRSs and the transform to CoordinateOperation and adds no behavior.
 */
package com.zalnolix.sdk.reference.operation;

import com.zalnolix.sdk.reference.crs.CoordinateReferenceSystem;

import java.util.Map;

public class SingleOperation extends CoordinateOperation implements ISingleOperation {
	public SingleOperation(Map<String, ? extends Object> properties,
			CoordinateReferenceSystem sourceCRS, CoordinateReferenceSystem targetCRS,
			AbstractMathTransform transform) {
		super(properties, sourceCRS, targetCRS, transform);
	}
}
