/*
 * Supplies the Cassini-Soldner method as a lazily built singleton with a shared group of seven
 * parameter descriptors, and hands out a transform cached per value-group object. The inner
 * transform keeps ml0, the meridian distance of the latitude of origin, and rewrites coordinates
 * in place. On a sphere it uses closed trigonometric formulas; on an ellipsoid it uses truncated
 * series whose coefficients are the constants C1 to C5. Forward output and inverse input are
 * unit-sphere distances, with northings measured from the latitude of origin.
 */
package com.zalnolix.sdk.reference.operation.method;

import com.zalnolix.sdk.reference.Authority;
import com.zalnolix.sdk.reference.CRSHelper;
import com.zalnolix.sdk.reference.ReferenceIdentifier;
import com.zalnolix.sdk.reference.operation.AbstractMathTransform;
import com.zalnolix.sdk.reference.operation.TransformException;
import com.zalnolix.sdk.reference.parameter.IParameterDescriptor;
import com.zalnolix.sdk.reference.parameter.ParameterDescriptorGroup;
import com.zalnolix.sdk.reference.parameter.ParameterValueGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Cassini-Soldner projection.
 */
public class CassiniSoldner extends AbstractProjectionMethod{
    private static CassiniSoldner mInstance = null;
    /**
     * The parameters group for this math transform.
     */
    private static ParameterDescriptorGroup sParamDescGroup = null;

    private ParameterValueGroup fParamGroup = null;
    private CassiniSoldnerTransform fMathTransform = null;

    private CassiniSoldner(Map<String, Object> map) {
        super(map);
    }

    public static CassiniSoldner getInstance() {
        if (mInstance == null) {
            Map<String, Object> map = CRSHelper.createMap(
                    new ReferenceIdentifier(Authority.OGC, "Cassini_Soldner"),
                    new ReferenceIdentifier(Authority.EPSG, "Cassini-Soldner"),
                    new ReferenceIdentifier[]{
                            new ReferenceIdentifier(Authority.EPSG, "9806"),
                            new ReferenceIdentifier(Authority.GEOTIFF, "CT_CassiniSoldner")
                    }
            );
            mInstance = new CassiniSoldner(map);
        }
        return mInstance;
    }

    /**
     * Returns the parameters for the Cassini-Soldner projection.
     *
     * @return The parameters for the Cassini-Soldner projection.
     */
    public ParameterDescriptorGroup getParameters() {
        // The group is built once and kept in a static field, so it carries the identifier map of
        // the first call.
        if (sParamDescGroup == null) {
            List<IParameterDescriptor> paramDescs = new ArrayList<IParameterDescriptor>();
            paramDescs.add(SemiMajor);
            paramDescs.add(SemiMinor);
            paramDescs.add(CentralMeridian);
            paramDescs.add(LatitudeOfOrigin);
            paramDescs.add(ScaleFactor);
            paramDescs.add(FalsEasting);
            paramDescs.add(FalseNorthing);
            sParamDescGroup = new ParameterDescriptorGroup(
                    getMap(),
                    paramDescs,
                    1, 1);
        }
        return sParamDescGroup;
    }

    @Override
    public AbstractMathTransform getMathTransform(ParameterValueGroup parameterValues) {
        // Reference comparison: the same group object reuses the cached transform, and any other
        // object builds a new one.
        if (fParamGroup != parameterValues) {
            fParamGroup = parameterValues;
            fMathTransform = new CassiniSoldnerTransform(this, parameterValues);
        }
        return fMathTransform;
    }


    /**
     * The mathematics for Cassini-Soldner projections. See the {@linkplain CassiniSoldner enclosing class} for a
     * system overview.
     */
    private class CassiniSoldnerTransform extends AbstractProjectionTransform {
        /**
         * {@link #ml0} is the meridian distance for the latitude of origin.
         */
        private double ml0 = mlfn(mLatitudeOfOrigin, Math.sin(mLatitudeOfOrigin), Math.cos(mLatitudeOfOrigin));

    	/**
    	 * Useful constants used in projection.
	     */
    	private static final double C1 = 1.0/6.0;
    	/**
    	 * C1 and C2 (1/6, 1/120) weight the forward easting series, C3 (1/24) the northing terms
    	 * in both directions, and C4 and C5 (1/3, 1/15) the inverse longitude series.
    	 */
    	private static final double C2 = 1.0/120.0;
    	private static final double C3 = 1.0/24.0;
    	private static final double C4 = 1.0/3.0;
    	private static final double C5 = 1.0/15.0;
    	/**
    	 * Constructs a new map projection from the supplied parameters.
    	 *
    	 * @param  parameters The parameter values in standard units.
    	 */
        CassiniSoldnerTransform(final CassiniSoldner method, final ParameterValueGroup parameters) {
            // Field initializers, including ml0, run right after this call, so mlfn there uses the
            // mLatitudeOfOrigin value held once the superclass constructor returns.
            super(method, parameters);
        }
    	/**
    	 * Transforms the specified (<var>&lambda;</var>,<var>&phi;</var>) coordinates
         * (units in radians) in place (linear distance on the unit sphere).
         */
        @Override
        protected void transform(final double[] p)
                throws TransformException {
            if (mIsSpherical) {
                transformSpherical(p);
                return;
            }
            double x, y;
            final double sinphi = Math.sin(p[1]);
            final double cosphi = Math.cos(p[1]);
            // n is the prime-vertical radius of curvature for a unit semi-major axis, t is tan² of
            // the latitude, and c is the term e²cos²φ/(1 - e²).
            final double n = 1.0 / Math.sqrt(1.0 - mExcentricitySquared * sinphi * sinphi);
            final double tn = Math.tan(p[1]);
        	final double t = tn*tn;
            final double a1 = p[0] * cosphi;
        	final double c = cosphi*cosphi * mExcentricitySquared / (1.0 - mExcentricitySquared);
        	final double a2 = a1*a1;
            // At the equator sin and tan are 0, so n = 1, t = 0 and x reduces to lambda. On the
            // central meridian a1 = 0, so x = 0 and y is just mlfn(phi) - ml0.
            x = n * a1 * (1.0 - a2 * t * (C1 + ((8.0 - t + 8.0*c)* a2 * C2)));
            y = mlfn(p[1], sinphi, cosphi) - ml0 +
                    n * tn * a2 * (0.5 + ((5.0 - t + 6.0 * c) * a2 * C3));

        	p[0] = x;
        	p[1] = y;
        }
        /**
         * Spherical transform
         */
        private void transformSpherical(final double[] p) {
			// x is kept in a local because the next statement overwrites p[1], and both outputs
			// need the original inputs. With lambda = 0 this gives x = 0 and y = phi minus the
			// latitude of origin.
			final double x = Math.asin(Math.cos(p[1])
					* Math.sin(p[0]));
			p[1] = Math.atan2(
					Math.tan(p[1]), Math.cos(p[0]))
					- mLatitudeOfOrigin;
			p[0] = x;
		}

        /**
         * Transforms the specified (<var>x</var>,<var>y</var>) coordinates (unit = linear distance
         * on a unit sphere) in place (in radians).
         */
        @Override
        protected void transformInverse(final double[] p)
                throws TransformException {
            if (mIsSpherical) {
                transformInverseSpherical(p);
                return;
            }
            double x, y;
        	// ph1 is the latitude whose meridian distance equals ml0 + y, the footpoint at which
        	// the correction series are evaluated.
        	final double ph1 = inv_mlfn(ml0 + p[1]);
        	final double tn  = Math.tan(ph1);
        	final double t   = tn*tn;
        	// n first holds sin(ph1). Then r = 1/(1 - e² sin²), n becomes its square root (the
        	// prime-vertical radius), and r is turned into (1 - e²) n³, the meridian radius.
        	double n   = Math.sin(ph1);
        	double r = 1.0/(1.0 - mExcentricitySquared * n*n);
        	n = Math.sqrt(r);
        	r*= (1.0 - mExcentricitySquared) * n;
        	final double dd  = p[0] / n;
        	final double d2  = dd*dd;
        	// With x = 0, dd is 0, so the latitude is ph1 and the longitude is 0.
        	y = ph1 - (n*tn/r) * d2*(0.5 - (1.0 + 3.0*t)*d2*C3);
        	x = dd*(1.0 + t*d2*(-C4 + (1.0 + 3.0*t)*d2*C5)) / Math.cos(ph1);
        	p[0] = x;
        	p[1] = y;
        }

        /**
         * Inverse transform when the ellipsoid is a sphere.
         */
        private void transformInverseSpherical(final double[] p) {
            // dd adds the latitude of origin back before the spherical relations are inverted.
            // p[1] is written first, which is fine because the longitude line reads only p[0] and
            // dd.
            final double dd = p[1] + mLatitudeOfOrigin;
            p[1] = Math.asin(Math.sin(dd) * Math.cos(p[0]));
            p[0] = Math.atan2(Math.tan(p[0]), Math.cos(dd));
        }
    }

}
