package com.zalnolix.sdk.reference.operation.method;

import com.zalnolix.sdk.reference.Authority;
import com.zalnolix.sdk.reference.CRSHelper;
import com.zalnolix.sdk.reference.ReferenceIdentifier;
import com.zalnolix.sdk.reference.operation.AbstractMathTransform;
import com.zalnolix.sdk.reference.operation.IOperationMethod;
import com.zalnolix.sdk.reference.operation.TransformException;
import com.zalnolix.sdk.reference.parameter.IParameterDescriptor;
import com.zalnolix.sdk.reference.parameter.ParameterDescriptorGroup;
import com.zalnolix.sdk.reference.parameter.ParameterValueGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Equidistant Cylindrical (Plate Carree) projection.
 */
public class EquidistantCylindrical extends AbstractProjectionMethod implements IOperationMethod{

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static EquidistantCylindrical mInstance = null;

    /**
     * The parameters group for this math transform.
     */
    private static ParameterDescriptorGroup sParamDescGroup = null;

    private ParameterValueGroup fParamGroup = null;
    /**
     * The transform built from fParamGroup, returned as long as the same group object is passed.
     */
    private EquidistantCylindricalTransform fMathTransform = null;

    private EquidistantCylindrical(Map<String, Object> map) {
        super(map);
    }
    public static EquidistantCylindrical getInstance() {
        if (mInstance == null) {
            Map<String, Object> map = CRSHelper.createMap(
                    new ReferenceIdentifier(Authority.OGC, "Equidistant_Cylindrical"),
                    new ReferenceIdentifier(Authority.EPSG, "Equidistant Cylindrical"),
                    new ReferenceIdentifier[]{
                            new ReferenceIdentifier(Authority.EPSG, "9823"),
                            new ReferenceIdentifier(Authority.GEOTIFF, "CT_EquidistantCylindrical")
                    }
            );
            mInstance = new EquidistantCylindrical(map);
        }
        return mInstance;
    }

    /**
     * Returns the parameters for the equidistant cylindrical projection.
     *
     * @return The parameters for the Equidistant Cylindrical projection.
     */
    public ParameterDescriptorGroup getParameters() {
        if (sParamDescGroup == null) {
            List<IParameterDescriptor> paramDescs = new ArrayList<IParameterDescriptor>();
            paramDescs.add(SemiMajor);
            paramDescs.add(SemiMinor);
            paramDescs.add(CentralMeridian);
            paramDescs.add(STANDARD_PARALLEL_1);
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
        // This is a reference comparison. Only a different group object triggers a rebuild, and
        // the cosine is computed once.
        if (fParamGroup != parameterValues) {
            fParamGroup = parameterValues;
            fMathTransform = new EquidistantCylindricalTransform(this, fParamGroup);
        }
        return fMathTransform;
    }

	/**
	 * The mathematics for Equidistant Cylindrical (Plate Carree) projections. See the {@linkplain EquidistantCylindrical
     * enclosing class} for a system overview. The standard parallel is optional.
	 */
	private class EquidistantCylindricalTransform extends AbstractProjectionTransform {

        /**
         * The standard parallel may be other than the Equator
         */
        protected double standardParallel;

        /**
         * Cosine of the <cite>standard parallel</cite>.
         */
        private double cosStandardParallel;

        /**
         * Constructs an Equidistant Cylindrical (Plate Carree) projection.
         *
         * @param  parameters The parameters of the projection to construct.
         */
        EquidistantCylindricalTransform(EquidistantCylindrical method, ParameterValueGroup parameters) {
            super(method, parameters);
            // Any Throwable here, whether reading the parameter or failing the range check, falls
            // back to the equator with a scale of 1. Construction therefore does not fail because
            // of this parameter.
            try {
                // Cosine is even, so the absolute value changes only the stored parallel and what
                // the range check sees, not the scale factor.
                standardParallel = Math.abs(Math.toRadians(parameters.parameter("standard_parallel_1").doubleValue()));
                ensureLatitudeInRange(standardParallel, true);
                cosStandardParallel = Math.cos(standardParallel);
            } catch (Throwable t) {
                // Fall back to the Equator
                standardParallel = 0.0;
                cosStandardParallel = 1.0;
            }

        }

        /**
         * Transforms the specified (<var>&lambda;</var>,<var>&phi;</var>) coordinates in place (linear
         * distance on a unit sphere).
         */
        @Override
        protected void transform(final double[] p)
                throws TransformException {
            // Only x is scaled and y passes through unchanged. For example, a cosine of 0.5 halves
            // every x value.
            p[0] = p[0] * cosStandardParallel;
        }

        /**
         * Transforms the specified (<var>x</var>,<var>y</var>) coordinates (unit = linear distance
         * on a unit sphere) in place.
         */
        @Override
        protected void transformInverse(final double[] p)
                throws TransformException {
            // This divides by the same cosine, so a round trip returns the original longitude.
            // Near plus or minus 90 degrees, x grows without bound.
            p[0] = p[0] / cosStandardParallel;
        }
    }
}
