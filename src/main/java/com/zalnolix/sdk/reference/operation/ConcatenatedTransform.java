/*
 * Applies fTransform1 and then fTransform2 to the same points. Its source dimensions come from the
 * first transform and its target dimensions from the second, so the first's output must suit the
 * second's input.
 */
package com.zalnolix.sdk.reference.operation;

/**
 * 连接转换矩阵
 *
 */
public class ConcatenatedTransform extends AbstractMathTransform {

	/**
	 * First member of concatenation.
	 */
	private AbstractMathTransform fTransform1;

	/**
	 * Second member of concatenation.
	 */
	private AbstractMathTransform fTransform2;

	/**
	 * Constructor
	 * @param transform1
	 * @param transform2
	 */
	public ConcatenatedTransform(AbstractMathTransform transform1, AbstractMathTransform transform2) {
		fTransform1 = transform1;
		fTransform2 = transform2;
	}

	@Override
	public int getSourceDimensions() {
		return fTransform1.getSourceDimensions();
	}

	@Override
	public int getTargetDimensions() {
		return fTransform2.getTargetDimensions();
	}

	@Override
	public void transform(double[] srcPts, int srcOff, double[] dstPts, int dstOff, int numPts) throws TransformException {
		// The intermediate buffer holds the first transform's output, for example 3 dimensions ×
		// 10 points = 30 values, written from offset 0. The first step finishes reading the source
		// before the second writes, so srcPts and dstPts may be the same array.
		double[] stepPts = new double[fTransform1.getTargetDimensions() * numPts];
		fTransform1.transform(srcPts, srcOff, stepPts, 0, numPts);
		fTransform2.transform(stepPts, 0, dstPts, dstOff, numPts);
	}

	@Override
	public void transform(float[] srcPts, int srcOff, float[] dstPts, int dstOff, int numPts) throws TransformException {
		// Float counterpart using the same intermediate-buffer sizing.
		float[] stepPts = new float[fTransform1.getTargetDimensions() * numPts];
		fTransform1.transform(srcPts, srcOff, stepPts, 0, numPts);
		fTransform2.transform(stepPts, 0, dstPts, dstOff, numPts);
	}

	public AbstractMathTransform getFirstMathTransform() {
		return fTransform1;
	}

	public AbstractMathTransform getSecondMathTransform() {
		return fTransform2;
	}

}
