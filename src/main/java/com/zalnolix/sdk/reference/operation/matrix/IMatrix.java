package com.zalnolix.sdk.reference.operation.matrix;

/**
 * A matrix of doubles, read by row and column from zero.
 */
public interface IMatrix {

	int getNumRow();

	int getNumCol();

	double getElement(int row, int column);
}
