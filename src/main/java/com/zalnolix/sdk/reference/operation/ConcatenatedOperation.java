/*
 * Chains coordinate operations into one. It takes its source CRS from the first operation and its
 * target CRS from the last. Nested concatenations are flattened into a single list of single
 * operations. On first request it builds one combined transform and caches it.
 */
package com.zalnolix.sdk.reference.operation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 连接坐标操作
 *
 */
public class ConcatenatedOperation extends CoordinateOperation {

	/**
	 * An ordered sequence of coordinate operations.
	 */
	private List<ISingleOperation> fOperations;

	/**
	 * The coordinate operation transform object.
	 */
	private AbstractMathTransform fTransform = null;

	/**
	 * 构造函数
	 * @param properties 可选属性
	 * @param operations 合成坐标操作列表
	 */
	public ConcatenatedOperation(Map<String, ? extends Object> properties, CoordinateOperation[] operations) {
		// The operations array must be non-empty, or indexing it throws
		// ArrayIndexOutOfBoundsException.
		super(properties,//
				operations[0].getSourceCRS(),//
				operations[operations.length - 1].getTargetCRS(),
				null);
		fOperations = new ArrayList<ISingleOperation>();
		// Operations that are neither single nor concatenated are skipped without error.
		for (CoordinateOperation co : operations) {
			if (co instanceof ISingleOperation) {
				fOperations.add((ISingleOperation) co);
			} else if (co instanceof ConcatenatedOperation) {
				fOperations.addAll(((ConcatenatedOperation) co).getOperations());
			}
		}
	}

	/**
	 * Get sequence of operations.
	 * @return 合成坐标操作列表
	 */
	public List<ISingleOperation> getOperations() {
		return fOperations;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AbstractMathTransform getMathTransform() {
		// The cache is built left to right, so the first operation is applied first: [A, B, C]
		// becomes concat(concat(A, B), C). With an empty list the result stays null and is rebuilt
		// on every call.
		if (fTransform == null) {
			MathTransformFactory mathFac = new MathTransformFactory();
			AbstractMathTransform lastTransform = null;
			for (Iterator<ISingleOperation> it = fOperations.iterator(); it.hasNext();) {
				ISingleOperation operation = it.next();
				if (lastTransform == null) {
					lastTransform = operation.getMathTransform();
				} else {
					lastTransform = mathFac.createConcatenatedTransform(lastTransform, operation.getMathTransform());
				}
			}
			fTransform = lastTransform;
		}
		return fTransform;
	}

}
