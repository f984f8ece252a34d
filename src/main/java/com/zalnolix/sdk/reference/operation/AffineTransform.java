/*
 * Applies a matrix to points in homogeneous coordinates and builds its inverse. transform
 * multiplies each point (x, y, ..., 1) by every matrix row through homogeneous and divides by the
 * last row's value; the float version widens to doubles and reuses it. inverse runs Gauss-Jordan
 * elimination on a copy and wraps the result in a new transform, leaving this one unchanged.
 */
package com.zalnolix.sdk.reference.operation;

import com.zalnolix.sdk.reference.operation.matrix.GeneralMatrix;
import com.zalnolix.sdk.reference.operation.matrix.IMatrix;

/**
 * Transforms points by a matrix in homogeneous coordinates: a matrix of n+1 columns and m+1 rows
 * takes points of n dimensions to points of m dimensions, its last column being the translation.
 */
public class AffineTransform extends AbstractMathTransform {

	private final IMatrix fMatrix;

	public AffineTransform(final IMatrix matrix) {
		fMatrix = matrix;
	}

	@Override
	public int getSourceDimensions() {
		return fMatrix.getNumCol() - 1;
	}

	@Override
	public int getTargetDimensions() {
		return fMatrix.getNumRow() - 1;
	}

	@Override
	public boolean isIdentity() {
		// A non-square matrix is never the identity; elements are compared exactly, so any
		// rounding error counts as not identity.
		if (fMatrix.getNumRow() != fMatrix.getNumCol()) {
			return false;
		}
		for (int i = 0; i < fMatrix.getNumRow(); i++) {
			for (int j = 0; j < fMatrix.getNumCol(); j++) {
				if (fMatrix.getElement(i, j) != (i == j ? 1 : 0)) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void transform(final double[] srcPts, final int srcOff, final double[] dstPts,
			final int dstOff, final int numPts) throws TransformException {
		final int srcDim = getSourceDimensions();
		final int dstDim = getTargetDimensions();
		// computed apart first, so that source and destination may overlap
		final double[] result = new double[dstDim * numPts];
		for (int p = 0; p < numPts; p++) {
			final int src = srcOff + p * srcDim;
			// The row after the output rows gives the weight w; with a last row of 0, ..., 0, 1, w
			// is 1. For [[1,0,5],[0,1,0],[0,0,1]], the point (2, 7) becomes (7, 7).
			final double w = homogeneous(srcPts, src, dstDim);
			for (int i = 0; i < dstDim; i++) {
				result[p * dstDim + i] = homogeneous(srcPts, src, i) / w;
			}
		}
		System.arraycopy(result, 0, dstPts, dstOff, result.length);
	}

	/** Row {@code row} of the matrix times the point (x, y, ..., 1). */
	private double homogeneous(final double[] pts, final int offset, final int row) {
		final int srcDim = getSourceDimensions();
		// Starts from the last column, the translation, which stands for the implicit 1 of the
		// point.
		double sum = fMatrix.getElement(row, srcDim);
		for (int j = 0; j < srcDim; j++) {
			sum += fMatrix.getElement(row, j) * pts[offset + j];
		}
		return sum;
	}

	@Override
	public void transform(final float[] srcPts, final int srcOff, final float[] dstPts,
			final int dstOff, final int numPts) throws TransformException {
		final double[] pts = new double[getSourceDimensions() * numPts];
		for (int i = 0; i < pts.length; i++) {
			pts[i] = srcPts[srcOff + i];
		}
		final double[] result = new double[getTargetDimensions() * numPts];
		transform(pts, 0, result, 0, numPts);
		for (int i = 0; i < result.length; i++) {
			dstPts[dstOff + i] = (float) result[i];
		}
	}

	/**
	 * The transform by the inverse matrix, by Gauss-Jordan elimination.
	 * 
	 * @throws NoninvertibleTransformException
	 *             if the matrix is not square or is singular
	 */
	@Override
	public AbstractMathTransform inverse() throws NoninvertibleTransformException {
		final int n = fMatrix.getNumRow();
		if (n != fMatrix.getNumCol()) {
			throw new NoninvertibleTransformException("Matrix is not square");
		}
		// Each row is the matrix row followed by the identity row, so the right half ends as the
		// inverse.
		final double[][] a = new double[n][2 * n];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				a[i][j] = fMatrix.getElement(i, j);
			}
			a[i][n + i] = 1;
		}
		for (int col = 0; col < n; col++) {
			// Partial pivoting: the row with the largest absolute value at or below the diagonal
			// is used, to limit rounding.
			int pivot = col;
			for (int row = col + 1; row < n; row++) {
				if (Math.abs(a[row][col]) > Math.abs(a[pivot][col])) {
					pivot = row;
				}
			}
			// A pivot under 1e-15 is taken as zero.
			if (Math.abs(a[pivot][col]) < 1e-15) {
				throw new NoninvertibleTransformException("Matrix is singular");
			}
			final double[] swap = a[col];
			a[col] = a[pivot];
			a[pivot] = swap;
			final double divisor = a[col][col];
			for (int j = 0; j < 2 * n; j++) {
				a[col][j] /= divisor;
			}
			// Clears the column in every other row, above and below, leaving the left half as the
			// identity.
			for (int row = 0; row < n; row++) {
				final double factor = a[row][col];
				if (row != col && factor != 0) {
					for (int j = 0; j < 2 * n; j++) {
						a[row][j] -= factor * a[col][j];
					}
				}
			}
		}
		final double[][] inverse = new double[n][n];
		for (int i = 0; i < n; i++) {
			System.arraycopy(a[i], n, inverse[i], 0, n);
		}
		return new AffineTransform(new GeneralMatrix(inverse));
	}
}
