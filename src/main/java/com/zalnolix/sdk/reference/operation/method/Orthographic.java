/*
 * Projects longitude and latitude in radians onto unit-radius plane coordinates and back, using
 * the orthographic method in three variants: Equatorial (origin latitude 0), Polar (origin at
 * either pole) and Oblique (any origin latitude). Each variant is a lazily created singleton. Its
 * getMathTransform builds and caches an inner transform for the parameter group it is given. That
 * transform reads mLatitudeOfOrigin from its base class, may snap it, and then rewrites ordinate
 * arrays in place. Forward transforms reject points on the hemisphere facing away from the origin,
 * and inverse transforms reject points farther than 1 + 1e-6 from the centre.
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

@SuppressWarnings("serial")
public abstract class Orthographic extends AbstractProjectionMethod {
    /**
     * Declared in the outer class, so the first getParameters call from any variant fixes the
     * group for all three; it is built from that caller's getMap().
     */
    private static ParameterDescriptorGroup sParamDescGroup = null;

    /**
     * The group last passed to getMathTransform, compared by reference to decide whether
     * fMathTransform can be reused.
     */
    protected ParameterValueGroup fParameterValues;
    /**
     * Transform built for fParameterValues; null until the first getMathTransform call.
     */
    protected AbstractProjectionTransform fMathTransform;

    /**
     * Private, so only the nested variants can extend and instantiate the class.
     */
    private Orthographic(final Map<String, Object> imap) {
        super(imap);
    }

    public ParameterDescriptorGroup getParameters() {
        if (sParamDescGroup == null) {
            List<IParameterDescriptor> paramDescs = new ArrayList<IParameterDescriptor>();

            paramDescs.add(SemiMajor);
            paramDescs.add(SemiMinor);
            paramDescs.add(CentralMeridian);
            paramDescs.add(LatitudeOfOrigin);
            paramDescs.add(ScaleFactor);
            paramDescs.add(FalsEasting);
            paramDescs.add(FalseNorthing);

            sParamDescGroup = new ParameterDescriptorGroup(getMap(), paramDescs, 1, 1);
        }
        return sParamDescGroup;
    }

    /**
     * Extends Oblique but overrides its transform factory with the simpler formulas that the
     * oblique ones reduce to when sin phi0 = 0 and cos phi0 = 1.
     */
    public static class Equatorial extends Orthographic.Oblique {
        /**
         * Separate from Oblique's mInstance, so the two getInstance methods return different
         * singletons.
         */
        private static Orthographic.Equatorial mInstance = null;

        private Equatorial(final Map<String, Object> imap) {
            super(imap);
        }

        /**
         * Retrieve or create an equatorial orthographic projection instance
         *
         * @return the singleton instance
         */
        public static Orthographic.Equatorial getInstance() {
            if (mInstance == null) {
                // All three variants register the same OGC and GeoTIFF identifiers; only the class
                // chosen tells them apart.
                Map<String, Object> map = CRSHelper.createMap(
                        new ReferenceIdentifier(Authority.OGC, "Orthographic"),
                        new ReferenceIdentifier(Authority.GEOTIFF, "CT_Orthographic"));
                mInstance = new Orthographic.Equatorial(map);
            }
            return mInstance;
        }

        @Override
        public AbstractMathTransform getMathTransform(ParameterValueGroup paramGroup) {
            // A different group object with equal values still rebuilds the transform, while
            // passing the same object again returns the cached one.
            if (fParameterValues != paramGroup) {
                fParameterValues = paramGroup;
                fMathTransform = new EquatorialTransform(this, fParameterValues);
            }
            return fMathTransform;
        }

        class EquatorialTransform extends AbstractProjectionTransform {

            /**
             * Construct the equatorial projection transformation.
             */
            EquatorialTransform(Orthographic.Equatorial method, ParameterValueGroup parameterValues) {
                super(method, parameterValues);

                // The supplied origin latitude is checked against 0 before it is overwritten.
                ensureLatitudeEquals(mLatitudeOfOrigin, 0.0);
                // Snapped to exactly 0 so the inverse returns a clean latitude at the centre.
                mLatitudeOfOrigin = 0;
            }

            /**
             * Rewrites [longitude, latitude] as x = cos phi · sin lambda, y = sin phi. The product
             * cos phi · cos lambda is the cosine of the angular distance from the origin; below
             * -1e-6 the point lies on the far hemisphere and is rejected. Example: lambda = pi/2,
             * phi = 0 gives x = 1, y = 0, the rim of the disc.
             */
            @SuppressWarnings("PMD.AvoidThrowingException")
            @Override
            protected void transform(double[] ordinates) throws TransformException {
                double cosphi = Math.cos(ordinates[1]);
                double coslam = Math.cos(ordinates[0]);
                if (cosphi * coslam < -1e-6) {
                    throw new TransformException();
                }
                ordinates[1] = Math.sin(ordinates[1]);
                ordinates[0] = cosphi * Math.sin(ordinates[0]);
            }

            /**
             * Inverts the forward formulas: sin c is the radius, latitude is asin(y · sin c / rho)
             * and longitude is atan2(x · sin c, cos c · rho). Example: x = 1, y = 0 gives rho = 1,
             * cos c = 0, latitude 0 and, through the zero-denominator branch, longitude pi/2.
             */
            @SuppressWarnings("PMD.AvoidThrowingException")
            @Override
            protected void transformInverse(double[] ordinates) throws TransformException {
                double cosc;
                double rho = Math.hypot(ordinates[0], ordinates[1]);
                double sinc = rho;
                // Radii up to 1 + 1e-6 are treated as rounding error and clamped to the rim;
                // larger ones lie outside the projected disc.
                if (sinc > 1) {
                    if ((sinc - 1) > 1e-6) {
                        throw new TransformException();
                    }
                    sinc = 1;
                }
                cosc = Math.sqrt(1 - sinc * sinc);
                // At the centre the direction is undefined, so the origin itself is returned.
                if (rho <= 1e-6) {
                    ordinates[1] = mLatitudeOfOrigin;
                    ordinates[0] = 0;
                } else {
                    // Holds sin phi for now; when rho was clamped, dividing by rho rescales y onto
                    // the unit circle.
                    double phi = ordinates[1] * sinc / rho;
                    ordinates[0] *= sinc;
                    ordinates[1] = cosc * rho;
                    // Rounding can push the sine just past ±1, where asin would return NaN, so it
                    // is mapped straight to a pole.
                    if (Math.abs(phi) >= 1) {
                        phi = (phi < 0) ? -Math.PI / 2 : Math.PI / 2;
                    } else {
                        phi = Math.asin(phi);
                    }
                    // With a zero denominator the longitude is ±pi/2 by the sign of x; if x is
                    // also zero it stays 0.
                    if (ordinates[1] != 0) {
                        ordinates[0] = Math.atan2(ordinates[0], ordinates[1]);
                    } else if (ordinates[0] != 0) {
                        ordinates[0] = (ordinates[0] < 0) ? -Math.PI / 2 : Math.PI / 2;
                    }
                    ordinates[1] = phi;
                }
            }
        }
    }

    public static class Polar extends Orthographic {
        private static Orthographic.Polar mInstance = null;

        private Polar(final Map<String, Object> imap) {
            super(imap);
        }

        /**
         * Retrieve or create a polar orthographic projection instance
         *
         * @return the singleton instance
         */
        public static Orthographic.Polar getInstance() {
            if (mInstance == null) {
                Map<String, Object> map = CRSHelper.createMap(
                        new ReferenceIdentifier(Authority.OGC, "Orthographic"),
                        new ReferenceIdentifier(Authority.GEOTIFF, "CT_Orthographic"));
                mInstance = new Orthographic.Polar(map);
            }
            return mInstance;
        }

        @Override
        public AbstractMathTransform getMathTransform(ParameterValueGroup paramGroup) {
            if (fParameterValues != paramGroup) {
                fParameterValues = paramGroup;
                fMathTransform = new PolarTransform(this, fParameterValues);
            }
            return fMathTransform;
        }

        class PolarTransform extends AbstractProjectionTransform {
            /** True for north pole and false for south pole. */
            private boolean northPole;

            PolarTransform(Polar method, ParameterValueGroup parameterValues) {
                super(method, parameterValues);
                // The check runs before the latitude is snapped, and the sign of the supplied
                // value picks the pole.
                ensureLatitudeEquals(mLatitudeOfOrigin, Math.PI / 2);
                northPole = (mLatitudeOfOrigin > 0);
                // Stored exactly as ±pi/2 so the inverse returns the pole itself at the centre.
                mLatitudeOfOrigin = northPole ? Math.PI / 2 : -Math.PI / 2;
            }

            /**
             * Rejects points more than pi/2 (plus 1e-6) from the pole, then gives x = cos phi ·
             * sin lambda and y = ±cos phi · cos lambda, negated for the north pole so longitude 0
             * runs toward negative y. Example, north: phi = 0, lambda = 0 gives x = 0, y = -1.
             */
            @SuppressWarnings("PMD.AvoidThrowingException")
            @Override
            protected void transform(double[] ordinates) throws TransformException {
                if ((Math.abs(ordinates[1] - mLatitudeOfOrigin) - 1e-6) > Math.PI / 2) {
                    throw new TransformException();
                }
                double cosphi = Math.cos(ordinates[1]);
                double coslam = Math.cos(ordinates[0]);
                if (northPole) {
                    coslam = -coslam;
                }
                ordinates[1] = cosphi * coslam;
                ordinates[0] = cosphi * Math.sin(ordinates[0]);
            }

            /**
             * The radius equals cos phi, so latitude is acos of the clamped radius, negated for
             * the south pole; longitude is atan2(x, y) after y is flipped back for the north pole.
             * Example, north: x = 0, y = -1 gives rho = 1, latitude 0 and longitude atan2(0, 1) =
             * 0.
             */
            @SuppressWarnings("PMD.AvoidThrowingException")
            @Override
            protected void transformInverse(double[] ordinates) throws TransformException {
                double rho = Math.hypot(ordinates[0], ordinates[1]);
                double sinc = rho;
                if (sinc > 1) {
                    if ((sinc - 1) > 1e-6) {
                        throw new TransformException();
                    }
                    sinc = 1;
                }
                // At the centre the longitude is undefined, so the pole and longitude 0 are
                // returned.
                if (rho <= 1e-6) {
                    ordinates[1] = mLatitudeOfOrigin;
                    ordinates[0] = 0;
                } else {
                    double phi;
                    if (northPole) {
                        ordinates[1] = -ordinates[1];
                        phi = Math.acos(sinc);
                    } else {
                        phi = -Math.acos(sinc);
                    }
                    ordinates[0] = Math.atan2(ordinates[0], ordinates[1]);
                    ordinates[1] = phi;
                }
            }
        }
    }

    public static class Oblique extends Orthographic {
        private static Orthographic.Oblique mInstance = null;

        private Oblique(final Map<String, Object> imap) {
            super(imap);
        }

        /**
         * Retrieve or create an oblique orthographic projection instance
         *
         * @return the singleton instance
         */
        public static Orthographic.Oblique getInstance() {
            if (mInstance == null) {
                Map<String, Object> map = CRSHelper.createMap(
                        new ReferenceIdentifier(Authority.OGC, "Orthographic"),
                        new ReferenceIdentifier(Authority.GEOTIFF, "CT_Orthographic"));
                mInstance = new Orthographic.Oblique(map);
            }
            return mInstance;
        }

        @Override
        public AbstractMathTransform getMathTransform(ParameterValueGroup paramGroup) {
            if (fParameterValues != paramGroup) {
                fParameterValues = paramGroup;
                fMathTransform = new ObliqueTransform(this, fParameterValues);
            }
            return fMathTransform;
        }

        class ObliqueTransform extends AbstractProjectionTransform {
            /** Sine of the latitude of origin. */
            private final double sinphi0;
            /** Cosine of the latitude of origin. */
            private final double cosphi0;

            ObliqueTransform(Oblique method, ParameterValueGroup parameterValues) {
                super(method, parameterValues);
                // Computed once per transform from the origin latitude as given and reused by
                // every call.
                sinphi0 = Math.sin(mLatitudeOfOrigin);
                cosphi0 = Math.cos(mLatitudeOfOrigin);
            }

            /**
             * g is cos c, the cosine of the angular distance from the origin; below -1e-6 the
             * point is on the far hemisphere. Otherwise x = cos phi · sin lambda and y = cos phi0
             * · sin phi − sin phi0 · cos phi · cos lambda. Example: phi0 = pi/4 with lambda = 0,
             * phi = pi/4 gives g = 1, x = 0, y = 0.5 − 0.5 = 0, the centre.
             */
            @SuppressWarnings("PMD.AvoidThrowingException")
            @Override
            protected void transform(double[] ordinates) throws TransformException {
                double cosphi = Math.cos(ordinates[1]);
                double coslam = Math.cos(ordinates[0]);
                double sinphi = Math.sin(ordinates[1]);
                double g = (sinphi0 * sinphi + cosphi0 * cosphi * coslam);
                if (g < -1e-6) {
                    throw new TransformException();
                }
                ordinates[1] = cosphi0 * sinphi - sinphi0 * cosphi * coslam;
                ordinates[0] = cosphi * Math.sin(ordinates[0]);
            }

            /**
             * Clamps the radius as the other variants do, recovers sin phi from cos c and sin c,
             * then takes the longitude from atan2 of the two terms built below.
             */
            @SuppressWarnings("PMD.AvoidThrowingException")
            @Override
            protected void transformInverse(double[] ordinates) throws TransformException {
                double cosc;
                double rho = Math.hypot(ordinates[0], ordinates[1]);
                double sinc = rho;
                if (sinc > 1) {
                    if ((sinc - 1) > 1e-6) {
                        throw new TransformException();
                    }
                    sinc = 1;
                }
                cosc = Math.sqrt((1 - sinc * sinc));
                // At the centre the direction is undefined, so the origin latitude and longitude 0
                // are returned.
                if (rho <= 1e-6) {
                    ordinates[1] = mLatitudeOfOrigin;
                    ordinates[0] = 0;
                } else {
                    // This is sin phi; it must stay a sine until both atan2 terms below have used
                    // it.
                    double phi = cosc * sinphi0 + ordinates[1] * sinc * cosphi0 / rho;
                    // This is the atan2 denominator (cos c − sin phi0 · sin phi)·rho, and the line after
                    // it gives the numerator x·sin c·cos phi0.
                    ordinates[1] = (cosc - sinphi0 * phi) * rho;
                    ordinates[0] *= sinc * cosphi0;
                    // Guards asin against a sine pushed just past ±1 by rounding, which would give
                    // NaN.
                    if (Math.abs(phi) >= 1) {
                        phi = (phi < 0) ? -Math.PI / 2 : Math.PI / 2;
                    } else {
                        phi = Math.asin(phi);
                    }
                    // When both terms are zero, 0 is written, which also keeps atan2 from
                    // returning ±pi for a −0.0 denominator; a zero denominator alone gives ±pi/2
                    // by the sign of x.
                    if (ordinates[1] == 0) {
                        if (ordinates[0] == 0) {
                            ordinates[0] = 0;
                        } else {
                            ordinates[0] = (ordinates[0] < 0) ? -Math.PI / 2 : Math.PI / 2;
                        }
                    } else {
                        ordinates[0] = Math.atan2(ordinates[0], ordinates[1]);
                    }
                    ordinates[1] = phi;
                }
            }
        }
    }
}
