package com.zalnolix.sdk.reference.operation.matrix;

/**
 * A matrix of any size, holding the rows it is given.
 */
public class GeneralMatrix implements IMatrix {

	private final double[][] fElements;

	/**
	 * @param elements
	 *            the rows, all of the same length; kept, not copied
	 */
	public GeneralMatrix(final double[][] elements) {
		fElements = elements;
	}

	public int getNumRow() {
		return fElements.length;
	}

	public int getNumCol() {
		return fElements[0].length;
	}

	public double getElement(final int row, final int column) {
		return fElements[row][column];
	}
}
