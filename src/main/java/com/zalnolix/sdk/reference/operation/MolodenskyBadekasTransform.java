/*
 * Shifts packed x, y, z points about a pivot point. Each point first has the pivot (xp, yp, zp)
 * subtracted. It then goes through one 4x4 affine matrix that holds the scale, the small
 * rotations, and the translation plus the pivot, giving M·R·(p − pivot) + pivot + (dx, dy, dz).
 * The inner Inverse applies the inverted matrix and then adds the pivot back.
 */
package com.zalnolix.sdk.reference.operation;

import com.zalnolix.sdk.reference.operation.matrix.NurisMatrix4;

public class MolodenskyBadekasTransform extends AbstractMathTransform {
	/**
	 * Pivot point; it is subtracted before the affine step and folded into the matrix's last
	 * column as dx + xp, dy + yp and dz + zp.
	 */
	private double  xp,  yp,  zp;
    private AffineTransform at;

    public MolodenskyBadekasTransform(double dx, double dy, double dz, double ex, double ey, double ez, double ppm,
            double xp, double yp, double zp) {
        this.xp = xp; this.yp = yp; this.zp = zp;

        // RM converts arc seconds to radians, scaled by M
        double M = 1.0 + ppm / 1e6, RM = (Math.PI / 648000 * M);
        
        // The diagonal holds M and the off-diagonal entries hold the rotation angles times RM. For
        // example, ppm = 2 gives M = 1.000002, and ex = 1 then puts about 4.85e-6 × M into the y
        // and z rows.
        at = new AffineTransform(new NurisMatrix4(
                M, ez * RM, -ey * RM, dx + xp,
                -ez * RM, M, ex * RM, dy + yp,
                ey * RM, -ex * RM, M, dz + zp,
                0, 0, 0, 1));
    }

    /**
     * Needs at least ten values in the constructor's order; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public MolodenskyBadekasTransform(double[] params) {
        this(params[0], params[1], params[2], params[3], params[4], params[5], params[6],
                params[7], params[8], params[9]);
    }

    @Override
	public int getSourceDimensions() {
		return 3;
	}

	@Override
	public int getTargetDimensions() {
		return 3;
	}

	private class Inverse extends AbstractMathTransform.Inverse {
        private AbstractMathTransform mt;

        /**
         * The matrix is inverted once per Inverse, and any failure is rethrown unchecked, so
         * inverse() can throw RuntimeException.
         */
        public Inverse() {
            super();
            try {
                mt = at.inverse();
            } catch (final Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
		public void transform(double[] src, int srcOff, double[] dst, int dstOff, int num)
            throws TransformException {
            mt.transform(src, srcOff, dst, dstOff, num);
            // Adding the pivot back after the inverted matrix undoes the subtraction that the
            // forward transform does first.
            for (int i = 0; i < num; ++i) {
                dst[i * 3 + dstOff] += xp;
                dst[i * 3 + dstOff + 1] += yp;
                dst[i * 3 + dstOff + 2] += zp;
            }
        }
        
        @Override
        public void transform(float[] srcPts, int srcOff, float[] dstPts, int dstOff, int numPts)
                throws TransformException {
            mt.transform(srcPts, srcOff, dstPts, dstOff, numPts);
            for(int i = 0; i < numPts; i++)
            {
                dstPts[i*3 + dstOff] += xp;
                dstPts[i*3 + dstOff+1] += yp;
                dstPts[i*3 + dstOff+2] += zp;
            }

        }
    }
    
    @Override
	public AbstractMathTransform inverse() {
        return new MolodenskyBadekasTransform.Inverse();
    }
    
    @Override
    public void transform(double[] src, int srcOff, double[] dst, int dstOff, int num)
            throws TransformException {
        // Each point is read before its own slot is written, so src and dst may be the same array
        // at the same offset.
        for (int i = 0; i < num; ++i) {
            double x = src[i * 3 + srcOff];
            double y = src[i * 3 + srcOff + 1];
            double z = src[i * 3 + srcOff + 2];
            dst[i * 3 + dstOff] = x - xp;
            dst[i * 3 + dstOff + 1] = y - yp;
            dst[i * 3 + dstOff + 2] = z - zp;
        }

        // The affine step then runs in place on dst over the same num points.
        at.transform(dst, dstOff, dst, dstOff, num);
    }

    @Override
    public void transform(float[] srcPts, int srcOff, float[] dstPts, int dstOff, int numPts)
            throws TransformException {
        for (int i = 0; i < numPts; ++i) {
            double x = srcPts[i * 3 + srcOff];
            double y = srcPts[i * 3 + srcOff + 1];
            double z = srcPts[i * 3 + srcOff + 2];
            dstPts[i * 3 + dstOff] = (float) (x - xp);
            dstPts[i * 3 + dstOff + 1] = (float) (y - yp);
            dstPts[i * 3 + dstOff + 2] = (float) (z - zp);
        }

        at.transform(dstPts, dstOff, dstPts, dstOff, numPts);
    }
}
