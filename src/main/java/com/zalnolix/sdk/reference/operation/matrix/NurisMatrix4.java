package com.zalnolix.sdk.reference.operation.matrix;

/**
 * A 4x4 matrix, such as the affine transform of three-dimensional points.
 */
public class NurisMatrix4 extends GeneralMatrix {

	/**
	 * The sixteen elements row by row.
	 */
	public NurisMatrix4(final double m00, final double m01, final double m02, final double m03,
			final double m10, final double m11, final double m12, final double m13,
			final double m20, final double m21, final double m22, final double m23,
			final double m30, final double m31, final double m32, final double m33) {
		super(new double[][] { { m00, m01, m02, m03 }, { m10, m11, m12, m13 },
				{ m20, m21, m22, m23 }, { m30, m31, m32, m33 } });
	}
}
