/*
 * Supplies the Albers conic equal-area method as a lazily built singleton, with an identifier map
 * and a shared group of eight parameter descriptors, and builds its projection transform for a
 * given value group. The inner transform reads the two standard parallels once. From them it
 * derives the cone constant n, the constant c and the origin radius rho0, for either the sphere or
 * the ellipsoid. The forward and inverse methods reuse these constants to rewrite two-element
 * arrays in place, between radians and unit-sphere distances. The ellipsoidal inverse also needs
 * ec and an iterative latitude solver.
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
 * Albers Conical Equal Area projection.
 * When {@code standard_parallel_2} is not set, it is taken equal to {@code standard_parallel_1}.
 */
public class AlbersEqualArea extends AbstractProjectionMethod {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static AlbersEqualArea mInstance = null;
    /**
     * The parameters group for this math transform.
     */
    private static ParameterDescriptorGroup sParamDescGroup = null;

    /**
     * The value group that fMathTransform was built from, compared by reference in
     * getMathTransform.
     */
    private ParameterValueGroup fParamGroup = null;
    private AlbersEqualAreaTransform fMathTransform = null;

    private AlbersEqualArea(Map<String, Object> map) {
        super(map);
    }

    public static AlbersEqualArea getInstance() {
        if (mInstance == null) {
            Map<String, Object> map = CRSHelper.createMap(
                    new ReferenceIdentifier(Authority.OGC, "Albers_Conic_Equal_Area"),
                    new ReferenceIdentifier(Authority.EPSG, "Albers Equal Area"),
                    new ReferenceIdentifier[]{
                            new ReferenceIdentifier(Authority.EPSG, "9822"),
                            new ReferenceIdentifier(Authority.GEOTIFF, "CT_AlbersEqualArea")
                    }
            );
            mInstance = new AlbersEqualArea(map);
        }
        return mInstance;
    }

    public ParameterDescriptorGroup getParameters() {
        // The descriptor group is static, so it is built once, carries the identifier map of the
        // first call, and is then shared.
        if (sParamDescGroup == null) {
            List<IParameterDescriptor> paramDescs = new ArrayList<IParameterDescriptor>();
            paramDescs.add(SemiMajor);
            paramDescs.add(SemiMinor);
            paramDescs.add(CentralMeridian);
            paramDescs.add(LatitudeOfOrigin);
            paramDescs.add(STANDARD_PARALLEL_1);
            paramDescs.add(STANDARD_PARALLEL_2);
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
    public AbstractMathTransform getMathTransform(ParameterValueGroup paramGroup) {
        // Compared by reference, so a new transform is built only when a different group object is
        // passed; passing the same object again returns the cached transform.
        if (fParamGroup != paramGroup) {
            fParamGroup = paramGroup;
            fMathTransform = new AlbersEqualAreaTransform(this, fParamGroup);
        }
        return fMathTransform;
    }

    private class AlbersEqualAreaTransform extends AbstractProjectionTransform {
        /**
         * Constant used in projection equations.
         */
        private double n, c, rho0, ec;

		/**
         * The two standard parallels.
         */
        private double phi1, phi2;

        /**
         * Constructs a new map projection from the supplied parameters.
         */
        private AlbersEqualAreaTransform(final AlbersEqualArea method, final ParameterValueGroup parameters) {
            super(method, parameters);
            // Parallels are given in degrees and stored in radians, and each is checked by
            // ensureLatitudeInRange after conversion.
            phi1 = parameters.parameter("standard_parallel_1").doubleValue();
            phi1 = Math.toRadians(phi1);
            ensureLatitudeInRange(phi1, true);
            phi2 = parameters.parameter("standard_parallel_2").doubleValue();
            phi2 = Math.toRadians(phi2);
            // A NaN second parallel, which Math.toRadians keeps as NaN, is replaced by the first,
            // giving a single tangent parallel.
            if (Double.isNaN(phi2)) {
                phi2 = phi1;
            }
            ensureLatitudeInRange(phi2, true);

            // Parallels placed symmetrically about the equator, such as 30 and -30 degrees, make
            // the cone constant zero (on the sphere n = (sin 30° + sin -30°)/2 = 0). Both rho0 and
            // the inverse divide by n, so such parallels are rejected; 0 and 0 also fail this
            // check.
            if (Math.abs(phi1 + phi2) < 1e-06) {
                throw new IllegalArgumentException();
            }
            double sinphi = Math.sin(phi1);
            double cosphi = Math.cos(phi1);
            // This local shadows the field n, which is assigned only at the end of the
            // constructor; for a tangent cone it stays sin(phi1).
            double n = sinphi;
            // Parallels closer than 1e-6 radians are treated as one, which gives a tangent cone.
            final boolean secant = Math.abs(phi1 - phi2) >= 1e-06;
            if (mIsSpherical) {
                if (secant) {
                    n = 0.5 * (n + Math.sin(phi2));
                }
                // Worked example on the sphere with both parallels at 30 degrees and the origin at
                // 0: n = 0.5, c = 0.75 + 2*0.5*0.5 = 1.25, and rho0 = sqrt(1.25)/0.5 ≈ 2.236.
                c = cosphi * cosphi + (n * 2 * sinphi);
                rho0 = Math.sqrt(c - (n * 2 * Math.sin(mLatitudeOfOrigin))) / n;
                // ec is read only by the ellipsoidal inverse, so the sphere leaves it NaN.
                ec = Double.NaN;
            } else {
                final double m1 = msfn(sinphi, cosphi);
                final double q1 = qsfn(sinphi);
                if (secant) {
                    sinphi = Math.sin(phi2);
                    cosphi = Math.cos(phi2);
                    final double m2 = msfn(sinphi, cosphi);
                    final double q2 = qsfn(sinphi);
                    // On the ellipsoid, the secant cone constant comes from the msfn and qsfn
                    // values at both parallels, while c and rho0 below use only those of the first
                    // parallel.
                    n = (m1 * m1 - m2 * m2) / (q2 - q1);
                }
                c = (m1 * m1) + (n * q1);
                rho0 = Math.sqrt(c - n * qsfn(Math.sin(mLatitudeOfOrigin))) / n;
                // ec equals qsfn(1), the q of a pole, which the inverse compares against to detect
                // polar points.
                ec = 1 - .5 * (1 - mExcentricitySquared) * Math.log((1 - mExcentricity) / (1 + mExcentricity)) / mExcentricity;
            }
            // Copies the local cone constant into the field that transform and transformInverse
            // read.
            this.n = n;
        }

        /**
         * Returns the dimension of input points, which is 2.
         */
        @Override
        public int getSourceDimensions() {
            return 2;
        }

        /**
         * Returns the dimension of output points, which is 2.
         */
        @Override
        public int getTargetDimensions() {
            return 2;
        }

        /**
         * Returns <var>q</var>.
         */
        private double qsfn(double sinphi) {
            final double one_es = 1.0 - mExcentricitySquared;
            // Below an eccentricity of 1e-6 the sphere formula 2 sin(phi) is used, which matches
            // the spherical branches and avoids dividing by mExcentricity.
            if (mExcentricity >= 1e-06) {
                final double con = mExcentricity * sinphi;
                return one_es * ((sinphi / (1.0 - con * con)) -
                        (.5 / mExcentricity) * Math.log((1.0 - con) / (1.0 + con)));
            } else {
                return sinphi + sinphi;
            }
        }

        /**
         * Transforms the specified (<var>x</var>,<var>y</var>) coordinates (units in radians)
         * in place (linear distance on a unit sphere).
         */
        @Override
        protected void transform(final double[] p)
                throws TransformException {
            double lam = p[0];
            double phi = p[1];
            // The longitude becomes the polar angle n*lambda on the cone.
            lam *= n;
            double rho;
            if (mIsSpherical) {
                // On the sphere q is 2 sin(phi), the same term used for c and rho0.
                rho = c - n * 2 * Math.sin(phi);
            } else {
                rho = c - n * qsfn(Math.sin(phi));
            }
            // c - n*q can fall slightly below zero by rounding near the apex. Values down to -1e-6
            // are clamped to zero; anything more negative is a point the cone cannot reach and
            // raises TransformException.
            if (rho < 0) {
                if (rho > -1e-06) {
                    rho = 0;
                } else {
                    throw new TransformException();
                }
            }
            rho = Math.sqrt(rho) / n;
            // With the worked constants (n = 0.5, c = 1.25, rho0 ≈ 2.236), the point lambda = 0,
            // phi = 0 gives rho ≈ 2.236, so x = 0 and y = 0: the origin maps to zero.
            phi = rho0 - rho * Math.cos(lam);
            lam = rho * Math.sin(lam);
            p[0] = lam;
            p[1] = phi;
        }

        /**
         * Transforms the specified (<var>x</var>,<var>y</var>) coordinates (linear distance on a unit
         * sphere) in place (units in radians).
         */
        @Override
        protected void transformInverse(final double[] p)
                throws TransformException {
            double lam = p[0];
            double phi = p[1];
            // y is re-measured from the apex, so phi holds rho0 - y here before it becomes a
            // latitude.
            phi = rho0 - phi;
            double rho = Math.sqrt(lam * lam + phi * phi);
            // Points within 1e-6 of the apex skip the division by n and map to the pole on the
            // side of n's sign, with longitude 0.
            if (rho > 1e-06) {
                // For a southern cone (n < 0) the signs are flipped, so atan2 returns the polar
                // angle in the right quadrant and rho*n stays positive.
                if (n < 0.0) {
                    rho = -rho;
                    lam = -lam;
                    phi = -phi;
                }
                lam = Math.atan2(lam, phi) / n;
                phi = rho * n;
                if (mIsSpherical) {
                    // Undoes rho = sqrt(c - 2n sin(phi))/n; values just outside [-1, 1] from
                    // rounding are clamped to a pole instead of being passed to asin.
                    phi = (c - phi * phi) / (n * 2);
                    if (Math.abs(phi) <= 1) {
                        phi = Math.asin(phi);
                    } else {
                        phi = (phi < 0) ? -Math.PI / 2 : Math.PI / 2;
                    }
                } else {
                    phi = (c - (phi * phi)) / n;
                    // When |q| is within 1e-6 of ec, the q of a pole, the latitude is set to that
                    // pole directly instead of iterating.
                    if (Math.abs(ec - Math.abs(phi)) > 1e-06) {
                        phi = phi1(phi);
                    } else {
                        phi = (phi < 0) ? -Math.PI / 2 : Math.PI / 2;
                    }
                }
            } else {
                lam = 0;
                phi = (n > 0.0) ? Math.PI / 2 : -Math.PI / 2;
            }
            p[0] = lam;
            p[1] = phi;
        }

        /**
         * Computes the latitude from <var>q</var> by iteration.
         */
        private double phi1(final double qs) throws TransformException {
            final double tone_es = 1.0 - mExcentricitySquared;
            // The start value asin(q/2) is the spherical answer, and it is returned unchanged when
            // the eccentricity is below 1e-6.
            double phi = Math.asin(0.5 * qs);
            if (mExcentricity < 1e-06) {
                return phi;
            }
            // Each step adds a correction dphi. The loop ends once a step is at most 1e-10
            // radians, and after 15 steps without reaching that it throws TransformException.
            for (int i = 0; i < 15; i++) {
                final double sinpi = Math.sin(phi);
                final double cospi = Math.cos(phi);
                final double con = mExcentricity * sinpi;
                final double com1 = 1 - (con * con);
                final double dphi = 0.5 * com1 * com1 / cospi * (qs / tone_es -
                        sinpi / com1 + 0.5 / mExcentricity * Math.log((1 - con) / (1 + con)));
                phi += dphi;
                if (Math.abs(dphi) <= 1e-10) {
                    return phi;
                }
            }
            throw new TransformException();
        }
    }
}
