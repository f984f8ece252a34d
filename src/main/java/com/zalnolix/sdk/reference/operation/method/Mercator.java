/*
 * Defines the Mercator projection in two variants, one taking a scale factor and one taking a
 * standard parallel, each a lazily created singleton with its own identifiers and parameter
 * descriptors. A caller gets a variant through getInstance, then passes a parameter value group to
 * getMathTransform, which builds and caches a MercatorTransform. The transform's constructor
 * chooses how to derive its scale from the descriptors the variant declares. The forward and
 * inverse methods rewrite only the second ordinate in place, picking spherical or ellipsoidal
 * formulas from an inherited flag.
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
import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class Mercator extends AbstractProjectionMethod {
    private ParameterValueGroup fParamGroup;
    private MercatorTransform fMathTransform;

    private Mercator(Map<String, Object> properties) {
        super(properties);
    }

    public AbstractMathTransform getMathTransform(ParameterValueGroup parameterValueGroup) {
        // The cache is keyed on object identity. Passing the same group object again returns the
        // stored transform, while any other group object, even one with equal values, builds a new
        // transform and replaces the cached one.
        if(this.fParamGroup != parameterValueGroup) {
            this.fParamGroup = parameterValueGroup;
            this.fMathTransform = new MercatorTransform(this, this.fParamGroup, this.getParameters().descriptors());
        }

        return this.fMathTransform;
    }

    public static class SP1 extends Mercator {
        private static Mercator.SP1 sInstance;
        private static ParameterDescriptorGroup sParamDescGroup;

        private SP1(Map<String, Object> properties) {
            super(properties);
        }

        public static Mercator.SP1 getInstance() {
            if(sInstance == null) {
                // The first call builds the identifier map and the instance; later calls return
                // that same object. Every caller of getInstance therefore shares one transform
                // cache.
                Map<String, Object> properties = CRSHelper.createMap(new ReferenceIdentifier(Authority.OGC, "Mercator_1SP"), new ReferenceIdentifier(Authority.OGC, "Popular Visualisation Pseudo Mercator"), new ReferenceIdentifier[]{new ReferenceIdentifier(Authority.EPSG, "Popular Visualisation Pseudo Mercator"), new ReferenceIdentifier(Authority.EPSG, "Mercator (1SP)"), new ReferenceIdentifier(Authority.EPSG, "Mercator (1SP) (Spherical)"), new ReferenceIdentifier(Authority.EPSG, "9804"), new ReferenceIdentifier(Authority.GEOTIFF, "CT_Mercator")});
                sInstance = new Mercator.SP1(properties);
            }

            return sInstance;
        }

        public ParameterDescriptorGroup getParameters() {
            // The descriptor list is built once per variant on the first call and reused
            // afterwards.
            if(sParamDescGroup == null) {
                List<IParameterDescriptor> descriptors = new ArrayList<>();
                descriptors.add(SemiMajor);
                descriptors.add(SemiMinor);
                descriptors.add(LatitudeOfOrigin);
                descriptors.add(CentralMeridian);
                descriptors.add(ScaleFactor);
                descriptors.add(FalsEasting);
                descriptors.add(FalseNorthing);
                sParamDescGroup = new ParameterDescriptorGroup(this.getMap(), descriptors, 1, 1);
            }

            return sParamDescGroup;
        }
    }

    public static class SP2 extends Mercator {
        private static Mercator.SP2 sInstance;
        private static ParameterDescriptorGroup sParamDescGroup;

        private SP2(Map<String, Object> properties) {
            super(properties);
        }

        public static Mercator.SP2 getInstance() {
            if(sInstance == null) {
                Map<String, Object> properties = CRSHelper.createMap(new ReferenceIdentifier(Authority.OGC, "Mercator_2SP"), new ReferenceIdentifier(Authority.EPSG, "Mercator (2SP)"), new ReferenceIdentifier[]{new ReferenceIdentifier(Authority.EPSG, "9805"), new ReferenceIdentifier(Authority.GEOTIFF, "CT_Mercator")});
                sInstance = new Mercator.SP2(properties);
            }

            return sInstance;
        }

        public ParameterDescriptorGroup getParameters() {
            if(sParamDescGroup == null) {
                List<IParameterDescriptor> descriptors = new ArrayList<>();
                descriptors.add(SemiMajor);
                descriptors.add(SemiMinor);
                // The standard parallel takes the place of SP1's scale factor. Its presence in
                // this list is what MercatorTransform checks before deriving the scale from the
                // parallel.
                descriptors.add(STANDARD_PARALLEL_1);
                descriptors.add(LatitudeOfOrigin);
                descriptors.add(CentralMeridian);
                descriptors.add(FalsEasting);
                descriptors.add(FalseNorthing);
                sParamDescGroup = new ParameterDescriptorGroup(this.getMap(), descriptors, 1, 1);
            }

            return sParamDescGroup;
        }
    }

    class MercatorTransform extends AbstractProjectionTransform {
        /**
         * Holds the absolute standard parallel in radians for SP2, or NaN when the variant
         * declares no standard parallel.
         */
        double standardParallel;

        MercatorTransform(Mercator method, ParameterValueGroup parameterValueGroup, Collection<IParameterDescriptor> descriptors) {
            super(method, parameterValueGroup);
            // Only SP2 lists this descriptor, so SP1 transforms take the NaN branch and leave
            // mScaleFactor as it is. Taking the absolute value makes a northern and a southern
            // parallel of the same size give the same scale.
            if(descriptors.contains(AbstractProjectionMethod.STANDARD_PARALLEL_1)) {
                this.standardParallel = Math.abs(Math.toRadians(parameterValueGroup.parameter("standard_parallel_1").doubleValue()));
                ensureLatitudeInRange(this.standardParallel, false);
                if(this.mIsSpherical) {
                    // A parallel of 60° halves the scale factor, since cos(π/3) = 0.5.
                    this.mScaleFactor *= Math.cos(this.standardParallel);
                } else {
                    this.mScaleFactor *= msfn(Math.sin(this.standardParallel), Math.cos(this.standardParallel));
                }

                // Without a standard parallel, mGlobalScale is not reassigned here, so the factor
                // below applies to the value it already holds.
                this.mGlobalScale = this.mScaleFactor * this.mSemiMajor;
            } else {
                this.standardParallel = Double.NaN;
            }

            double sinPhi = Math.sin(this.mLatitudeOfOrigin);
            // With a latitude of origin of 0, the factor is cos 0 / sqrt(1) = 1, which leaves the
            // scale unchanged.
            this.mGlobalScale *= Math.cos(this.mLatitudeOfOrigin) / Math.sqrt(1.0D - this.mExcentricitySquared * sinPhi * sinPhi);
        }

        protected void transform(double[] ordinates) throws TransformException {
            if(this.mIsSpherical) {
                this.transformSpherical(ordinates);
            } else {
                // latitude limit just short of the pole
                if(Math.abs(ordinates[1]) > 1.5707953267948966D) {
                    throw new TransformException();
                }

                // The ellipsoidal northing is -ln of the value tsfn returns for the latitude.
                // Latitudes beyond the limit throw above instead of reaching this line.
                ordinates[1] = -Math.log(tsfn(ordinates[1], Math.sin(ordinates[1])));
            }

        }

        protected void transformInverse(double[] ordinates) throws TransformException {
            if(this.mIsSpherical) {
                this.transformInverseSpherical(ordinates);
            } else {
                // This reverses the forward step: exp(-y) recovers the tsfn value, and cphi2 turns
                // it back into a latitude.
                ordinates[1] = Math.exp(-ordinates[1]);
                ordinates[1] = cphi2(ordinates[1]);
            }

        }

        void transformSpherical(double[] ordinates) throws TransformException {
            // Unlike the ellipsoidal path, an out-of-range latitude here is wrapped rather than
            // rejected. For example, 1.6 % (π/2) ≈ 0.0292 rad.
            if(Math.abs(ordinates[1]) > 1.5707953267948966D) {
                ordinates[1] = ordinates[1] % (Math.PI / 2.0D);
            }

            // The constant 0.785398… is π/4. At latitude 0 this gives ln(tan(π/4)) = ln 1 = 0, so
            // the equator maps to 0.
            ordinates[1] = Math.log(Math.tan(0.7853981633974483D + 0.5D * ordinates[1]));
        }

        void transformInverseSpherical(double[] ordinates) throws TransformException {
            // This inverts the spherical forward formula. For example, y = 0 gives π/2 − 2·atan(1)
            // = π/2 − π/2 = 0, so 0 maps back to the equator.
            ordinates[1] = 1.5707963267948966D - 2.0D * Math.atan(Math.exp(-ordinates[1]));
        }
    }
}
