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
 * The transform only computes its constants; the point transforms leave the coordinates unchanged.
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
        private double mProjectionLatitude, mProjectionLongitude, mStandardParallel1, mStandardParallel2, mN, mF, mRho0;
        /**
         * The radius is fixed at 1, so mRho0 is measured on a unit-radius cone.
         */
        private double mRadius = 1;
        /**
         * Constructs an equidistant conic map projection with the specified parameter values.
         *
         * @param  parameters The parameter values in standard units.
         */
        private EquidistantConicTransform(EquidistantConic method, ParameterValueGroup parameters) {
            super(method, parameters);
            // Replaces the eccentricity set by the superclass constructor. Every t and m value
            // below uses this literal rather than a value derived from the semi-axes.
            mExcentricity = 0.822719;
            mProjectionLatitude = Math.toRadians(mLatitudeOfOrigin);
            // The latitude of origin only selects the hemisphere. Positive values give +pi/2. Zero
            // and negative values give -pi/2.
            mProjectionLatitude = mProjectionLatitude > 0 ? Math.PI / 2 : -Math.PI / 2;
            mProjectionLongitude = Math.toRadians(mCentralMeridian);
            mStandardParallel1 = parameters.parameter("standard_parallel_1").doubleValue();
            ensureLatitudeInRange(Math.toRadians(mStandardParallel1), true);
            mStandardParallel2 = parameters.parameter("standard_parallel_2").doubleValue();
            // An unset second parallel reads as NaN and is replaced by the first, which leads to
            // the single-parallel branch for mN.
            if (Double.isNaN(mStandardParallel2)) {
                mStandardParallel2 = mStandardParallel1;
            }
            // For each latitude, t = tan(pi/4 - phi/2) / ((1 - e sin)/(1 + e sin))^(e/2) and m =
            // cos / sqrt(1 - e^2 sin^2).
            final double t_standardLatitude1 = Math.tan(Math.PI/4 - 0.5*mStandardParallel1)/
                    Math.pow((1-mExcentricity*Math.sin(mStandardParallel1))/(1+mExcentricity*Math.sin(mStandardParallel1)),0.5*mExcentricity);
            final double m_standardLatitude1 = Math.cos(mStandardParallel1)/
                    (Math.sqrt(1 - mExcentricity*mExcentricity*Math.pow(Math.sin(mStandardParallel1),2)));
            final double t_standardLatitude2 = Math.tan(Math.PI/4 - 0.5*mStandardParallel2)/Math.pow((1-mExcentricity*Math.sin(mStandardParallel2))/(1+mExcentricity*Math.sin(mStandardParallel2)),0.5*mExcentricity);
            final double m_standardLatitude2 = Math.cos(mStandardParallel2)/Math.sqrt(1-mExcentricity*mExcentricity*Math.pow(Math.sin(mStandardParallel2),2));
            final double t_rlat0 = Math.tan(Math.PI/4-0.5*mProjectionLatitude)/Math.pow((1-mExcentricity*Math.sin(mProjectionLatitude))/(1+mExcentricity*Math.sin(mProjectionLatitude)),0.5*mExcentricity);
            // This is an exact comparison. Parallels that differ only slightly still take the
            // log-ratio branch, where the numerator and denominator both approach 0.
            if (mStandardParallel1 != mStandardParallel2)
                mN = (Math.log(m_standardLatitude1)-Math.log(m_standardLatitude2))/(Math.log(t_standardLatitude1)-Math.log(t_standardLatitude2));
            else {
                mN = Math.sin(mStandardParallel1);
            }
            // mF is scaled so that the first standard parallel satisfies m1 = mF * mN * t1^mN.
            mF = m_standardLatitude1/(mN*Math.pow(t_standardLatitude1,mN));
            mRho0 = mRadius*mF*Math.pow(t_rlat0,mN);
        }

        @Override
        protected void transform(final double[] p)
                throws TransformException {
        }

        @Override
        protected void transformInverse(final double[] p)
                throws TransformException {
        }
    }
}
