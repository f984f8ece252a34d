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
 * Equidistant Conic projection.
 * When {@code standard_parallel_2} is not set, it is taken equal to {@code standard_parallel_1}.
 */
public class EquidistantConic  extends AbstractProjectionMethod {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static EquidistantConic sInstance = null;

    /**
     * The parameters group for this math transform.
     */
    private static ParameterDescriptorGroup sParamDescGroup = null;

    private ParameterValueGroup fParamGroup = null;
    private EquidistantConicTransform mMathTransform = null;

    private EquidistantConic(Map<String, Object> map) {
        super(map);
    }

    public static EquidistantConic getInstance() {
        if (sInstance == null) {
            Map<String, Object> map = CRSHelper.createMap(
                    new ReferenceIdentifier(Authority.OGC, "Equidistant_Conic"),
                    new ReferenceIdentifier(Authority.EPSG, "Equidistant Conic"),
                    new ReferenceIdentifier[]{
                            new ReferenceIdentifier(Authority.ESRI, "Equidistant Conic"),
                            new ReferenceIdentifier(Authority.GEOTIFF, "Equidistant_Conic")
                    }
            );
            sInstance = new EquidistantConic(map);
        }
        return sInstance;
    }

    /**
     * Returns the parameters for the equidistant conic projection.
     *
     * @return The parameters for the Equidistant Conic projection.
     */
    public ParameterDescriptorGroup getParameters() {
        if (sParamDescGroup == null) {
            List<IParameterDescriptor> paramDescs = new ArrayList<IParameterDescriptor>();
            paramDescs.add(SemiMajor);
            paramDescs.add(SemiMinor);
            paramDescs.add(FalsEasting);
            paramDescs.add(FalseNorthing);
            paramDescs.add(CentralMeridian);
            paramDescs.add(STANDARD_PARALLEL_1);
            paramDescs.add(STANDARD_PARALLEL_2);
            paramDescs.add(LatitudeOfOrigin);
            sParamDescGroup = new ParameterDescriptorGroup(
                    getMap(),
                    paramDescs,
                    1, 1);
        }
        return sParamDescGroup;
    }

    @Override
    public AbstractMathTransform getMathTransform(ParameterValueGroup paramGroup) {
        // This is a reference comparison. Only a different group object triggers a rebuild, and
        // the constants are computed once.
        if (fParamGroup != paramGroup) {
            fParamGroup = paramGroup;
            mMathTransform = new EquidistantConicTransform(this, fParamGroup);
        }
        return mMathTransform;
    }

    /**
     * Equidistant conic map projection with the specified parameters.
     *
     * @see EquidistantConic
     */
    private class EquidistantConicTransform extends AbstractProjectionTransform {
        /**
         * The cone constant, and the radii of the equator and of the latitude of origin on the
         * unit-radius cone.
         */
        private double mN, mG, mRho0;

        /**
         * Constructs an equidistant conic map projection with the specified parameter values.
         *
         * @param  parameters The parameter values in standard units.
         */
        private EquidistantConicTransform(EquidistantConic method, ParameterValueGroup parameters) {
            super(method, parameters);
            final double phi1 = Math.toRadians(parameters.parameter("standard_parallel_1").doubleValue());
            ensureLatitudeInRange(phi1, true);
            double phi2 = Math.toRadians(parameters.parameter("standard_parallel_2").doubleValue());
            // An unset second parallel reads as NaN and is replaced by the first, which gives the
            // single-parallel (tangent) cone.
            if (Double.isNaN(phi2)) {
                phi2 = phi1;
            }
            ensureLatitudeInRange(phi2, true);
            final double m1 = msfn(Math.sin(phi1), Math.cos(phi1));
            final double ml1 = mlfn(phi1, Math.sin(phi1), Math.cos(phi1));
            if (Math.abs(phi1 - phi2) >= 1e-10) {
                mN = (m1 - msfn(Math.sin(phi2), Math.cos(phi2)))
                        / (mlfn(phi2, Math.sin(phi2), Math.cos(phi2)) - ml1);
            } else {
                mN = Math.sin(phi1);
            }
            // Parallels placed symmetrically about the equator give no cone.
            if (Math.abs(mN) < 1e-10) {
                throw new IllegalArgumentException();
            }
            mG = m1 / mN + ml1;
            mRho0 = mG - mlfn(mLatitudeOfOrigin, Math.sin(mLatitudeOfOrigin), Math.cos(mLatitudeOfOrigin));
        }

        /**
         * Parallels are equally spaced arcs: the radius falls by the meridian distance.
         */
        @Override
        protected void transform(final double[] p)
                throws TransformException {
            final double rho = mG - mlfn(p[1], Math.sin(p[1]), Math.cos(p[1]));
            final double theta = mN * p[0];
            p[0] = rho * Math.sin(theta);
            p[1] = mRho0 - rho * Math.cos(theta);
        }

        @Override
        protected void transformInverse(final double[] p)
                throws TransformException {
            double x = p[0];
            double y = mRho0 - p[1];
            double rho = Math.hypot(x, y);
            // For a southern cone (n < 0) the signs are flipped so that atan2 returns the angle
            // in the right quadrant.
            if (mN < 0) {
                rho = -rho;
                x = -x;
                y = -y;
            }
            p[0] = Math.atan2(x, y) / mN;
            p[1] = inv_mlfn(mG - rho);
        }
    }
}
