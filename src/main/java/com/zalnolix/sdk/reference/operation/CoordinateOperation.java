package com.zalnolix.sdk.reference.operation;

import com.zalnolix.sdk.reference.ReferenceSystem;
import com.zalnolix.sdk.reference.crs.CoordinateReferenceSystem;

import java.util.Map;

/**
 * 坐标操作
 *
 */
public class CoordinateOperation extends ReferenceSystem implements ICoordinateOperation {

	/**
	 * Source CRS.
	 */
	private CoordinateReferenceSystem fSourceCRS;

	/**
	 * Target CRS.
	 */
	private CoordinateReferenceSystem fTargetCRS;

	/**
	 * Constructor
	 * 
	 * @param properties
	 * @param sourceCRS
	 * @param targetCRS
	 * @param transform
	 */
	public CoordinateOperation(Map<String, ? extends Object> properties, CoordinateReferenceSystem sourceCRS,
			CoordinateReferenceSystem targetCRS, AbstractMathTransform transform) {
		// The transform may be null. ConcatenatedOperation passes null and builds its own
		// transform.
		super(properties);
		fSourceCRS = sourceCRS;
		fTargetCRS = targetCRS;
		fTransform = transform;
	}

	/**
	 * Math transform
	 */
	private AbstractMathTransform fTransform;

	/**
	 * Get the math transform.
	 * @return 数学转换
	 */
	public AbstractMathTransform getMathTransform() {
		// May return null when the subclass does not override this method.
		return fTransform;
	}

	/**
	 * Source CRS.
	 * @return 源坐标参考系统
	 */
	public CoordinateReferenceSystem getSourceCRS() {
		return fSourceCRS;
	}

	/**
	 * Target CRS.
	 * @return 目标坐标参考系统
	 */
	public CoordinateReferenceSystem getTargetCRS() {
		return fTargetCRS;
	}
	
	/**
	 * Always throws; no operation here has a WKT form.
	 */
	public String toWKT() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}
}
