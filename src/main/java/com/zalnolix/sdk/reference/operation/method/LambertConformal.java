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

/**
 * Lambert Conformal Conic.
 */
public abstract class LambertConformal extends AbstractProjectionMethod {
	private LambertConformalTransform fMathTransform;
	private ParameterValueGroup fParamGroup;
	public  static LambertConformal mInstance  = null;	// the singleton instance



	/**
	 * Creates a new instance of LambertConformal
	 * 
	 * @param map The propeties
	 */
	private LambertConformal (Map<String, Object> map) {
		super (map);
	}

	/**
	 * @see com.zalnolix.sdk.reference.operation.method.AbstractProjectionMethod#getMathTransform(ParameterValueGroup)
	 */
	@Override 
	public AbstractMathTransform getMathTransform (ParameterValueGroup paramGroup) {
		if (fParamGroup != paramGroup)
		{
			fParamGroup = paramGroup;
			// The cache is compared by reference, so a new transform is built only when a
			// different group object is passed. Passing the same group again returns the cached
			// transform.
			fMathTransform  = new LambertConformalTransform (this, fParamGroup, isForBelgium());
		}
		return fMathTransform;
	}

	/**
	 * Tells if this projection is on Belgium or not.
	 * 
	 * @return true if it is a projection for Belgium, false otherwise.
	 */
	protected abstract boolean isForBelgium();

	/**
	 * Lambert Conformal Conic (1 SP).
	 */
	public static class SP1 extends LambertConformal {
		private static ParameterDescriptorGroup sParamDescGroup;

		/**
		 * Creates a new instance of LambertConformal.SP1
		 * 
		 * @param map The propeties
		 */
		private SP1 (Map<String, Object> map) {
			super (map);
		}

		/**
		 * Gets an instance of the LambertConformal projection.
		 * 
		 * @return An instance of LambertConformal projection.
		 */
		public static LambertConformal getInstance () {
			if (mInstance == null) {
				Map<String, Object> map = CRSHelper.createMap 
						(
								new ReferenceIdentifier (Authority.OGC, "Lambert_Conformal_Conic_1SP"),
								new ReferenceIdentifier (Authority.EPSG, "Lambert Conic Conformal (1SP)"),
								new ReferenceIdentifier []  
										{
										new ReferenceIdentifier (Authority.EPSG, "9801"),
										new ReferenceIdentifier (Authority.GEOTIFF, "CT_LambertConfConic_1SP")
										}
						);
				mInstance = new SP1 (map) ;
			}
			return mInstance;
		}

		/**
		 * @see com.zalnolix.sdk.reference.operation.method.AbstractProjectionMethod#getParameters()
		 */
		public ParameterDescriptorGroup getParameters () {
			if (sParamDescGroup == null) {
				List<IParameterDescriptor> paramDescs = new ArrayList<IParameterDescriptor>();
				paramDescs.add (SemiMajor);
				paramDescs.add (SemiMinor);
				paramDescs.add (CentralMeridian);
				paramDescs.add (LatitudeOfOrigin);
				paramDescs.add (ScaleFactor);
				paramDescs.add (FalsEasting);
				paramDescs.add (FalseNorthing);
				sParamDescGroup = new ParameterDescriptorGroup (getMap(), paramDescs, 1, 1);
			}
			return sParamDescGroup;
		}

		@Override
		protected boolean isForBelgium() {
			return false;
		}
	}

	/**
	 * Lambert Conformal Conic (2 SP).
	 */
	public static class SP2 extends LambertConformal {
		private static ParameterDescriptorGroup sParamDescGroup;
		private static LambertConformal mInstance = null;

		/**
		 * Creates a new instance of LambertConformal.SP2
		 * 
		 * @param map The propeties
		 */
		private SP2 (Map<String, Object> map) {
			super (map);
		}

		/**
		 * Gets an instance of the LambertConformal projection.
		 * 
		 * @return An instance of LambertConformal projection.
		 */
		public static LambertConformal getInstance () {
			if (mInstance == null) {
				Map<String, Object> map = CRSHelper.createMap 
						(
								new ReferenceIdentifier (Authority.OGC, "Lambert_Conformal_Conic_2SP"),
								new ReferenceIdentifier (Authority.EPSG, "Lambert Conic Conformal (2SP)"),
								new ReferenceIdentifier []  
										{
										new ReferenceIdentifier (Authority.EPSG, "9802"),
										new ReferenceIdentifier (Authority.GEOTIFF, "CT_LambertConfConic_2SP"),
										new ReferenceIdentifier (Authority.GEOTIFF, "CT_LambertConfConic")
										}
						);
				mInstance = new SP2 (map) ;
			}
			return mInstance;
		}

		/**
		 * @see com.zalnolix.sdk.reference.operation.method.AbstractProjectionMethod#getParameters()
		 */
		public ParameterDescriptorGroup getParameters () {
			if (sParamDescGroup == null) {
				List<IParameterDescriptor> paramDescs = new ArrayList<IParameterDescriptor>();
				paramDescs.add (SemiMajor);
				paramDescs.add (SemiMinor);
				paramDescs.add (CentralMeridian);
				paramDescs.add (LatitudeOfOrigin);
				// Including STANDARD_PARALLEL_2 here is what switches the transform into
				// two-parallel mode.
				paramDescs.add (STANDARD_PARALLEL_1);
				paramDescs.add (STANDARD_PARALLEL_2);
				paramDescs.add (FalsEasting);
				paramDescs.add (FalseNorthing);
				paramDescs.add (ScaleFactor);
				sParamDescGroup = new ParameterDescriptorGroup (getMap(), paramDescs, 1, 1);
			}
			return sParamDescGroup;
		}

		@Override
		protected boolean isForBelgium() {
			return false;
		}
	}

	/**
	 * Lambert Conformal Conic (2 SP Belgium).
	 */
	public static class Belgium extends LambertConformal {
		private static ParameterDescriptorGroup sParamDescGroup;
		private static LambertConformal mInstance = null;

		/**
		 * Creates a new instance of LambertConformal.Belgium
		 * 
		 * @param map The propeties
		 */
		private Belgium (Map<String, Object> map) {
			super (map);
		}

		/**
		 * Gets an instance of the LambertConformal projection (Belgium).
		 * 
		 * @return An instance of LambertConformal projection (Belgium).
		 */
		public static LambertConformal getInstance () {
			if (mInstance == null) {
				Map<String, Object> map = CRSHelper.createMap 
						(
								new ReferenceIdentifier (Authority.OGC, "Lambert_Conformal_Conic_2SP_Belgium"),
								new ReferenceIdentifier (Authority.EPSG, "Lambert Conic Conformal (2SP Belgium)"),
								new ReferenceIdentifier []  
										{
										new ReferenceIdentifier (Authority.EPSG, "9803"),
										new ReferenceIdentifier (Authority.GEOTIFF, "CT_LambertConfConic_Belgium")
										}
						);
				mInstance = new Belgium (map) ;
			}
			return mInstance;
		}

		/**
		 * @see com.zalnolix.sdk.reference.operation.method.AbstractProjectionMethod#getParameters()
		 */
		public ParameterDescriptorGroup getParameters () {
			if (sParamDescGroup == null) {
				List<IParameterDescriptor> paramDescs = new ArrayList<IParameterDescriptor>();
				paramDescs.add (SemiMajor);
				paramDescs.add (SemiMinor);
				paramDescs.add (CentralMeridian);
				paramDescs.add (LatitudeOfOrigin);
				// Including STANDARD_PARALLEL_2 here is what switches the transform into
				// two-parallel mode.
				paramDescs.add (STANDARD_PARALLEL_1);
				paramDescs.add (STANDARD_PARALLEL_2);
				paramDescs.add (FalsEasting);
				paramDescs.add (FalseNorthing);
				sParamDescGroup = new ParameterDescriptorGroup (getMap(), paramDescs, 1, 1);
			}
			return sParamDescGroup;
		}

		@Override
		protected boolean isForBelgium() {
			return true;
		}
	}

	/**
	 * Lambert Conformal Conic transformation.
	 */
	class LambertConformalTransform extends AbstractProjectionTransform {
		private double  n; 
		private double  F;
		private double  rho0;
		private double  phi1;
		private double  phi2;
		private boolean belgium;

		private static final double    BELGE_A     = 1.42043136359877e-4;

		/**
		 * Creates a Lambert transformation for the specified method and parameters.
		 * 
		 * @param method The projection method.
		 * @param parameterValues The projection parameters.
		 * @param belgium Flag to know if it is the Belgium case.
		 * @throws IllegalArgumentException if an illegal argument is passed.
		 */
		LambertConformalTransform (LambertConformal method, ParameterValueGroup parameterValues, boolean belgium ) {
			super (method, parameterValues );
			Collection<IParameterDescriptor> expected	 = method.getParameters().descriptors();
			// Two-parallel mode is chosen by whether the method's descriptors include
			// STANDARD_PARALLEL_2, not by which subclass is in use.
			boolean sp2 = expected.contains(STANDARD_PARALLEL_2);

			this.belgium    = belgium;

			if ( sp2 ) {
				phi1 = Math.toRadians(parameterValues.parameter("standard_parallel_1" ).doubleValue());
				ensureLatitudeInRange (phi1, true);

				phi2 = Math.toRadians(parameterValues.parameter("standard_parallel_2" ).doubleValue());
				// A missing second parallel (NaN) falls back to the first, which gives the tangent
				// case below.
				if( Double.isNaN(phi2))
					phi2 = phi1;
				ensureLatitudeInRange (phi2, true);
			} else {
				// The Belgium variant needs both standard parallels.
				if (belgium) {
					throw new IllegalArgumentException();
				}
				// With one parallel, the cone touches the ellipsoid at the latitude of origin.
				phi1 = phi2 = mLatitudeOfOrigin;
			}

			// Standard parallels symmetric about the equator give no usable cone.
			if( Math.abs( phi1 + phi2 ) < 1e-06 )
				throw new IllegalArgumentException();

			double cosphi1 = Math.cos (phi1);
			double sinphi1 = Math.sin (phi1);
			// The parallels must differ by more than 1e-6 rad to count as secant. Otherwise the
			// log ratio below would be 0/0, so n = sin(phi1) is used instead.
			boolean secant = Math.abs (phi1-phi2) > 1e-06;

			if ( mIsSpherical ) {
				if ( secant ) {
					n = Math.log(cosphi1 / Math.cos(phi2)) / Math.log( Math.tan(0.7853981633974483 + 0.5 * phi2) / Math.tan(0.7853981633974483 + 0.5 * phi1));					 
				} else {
					n = sinphi1;				 
				} 

				// Example for a sphere tangent at phi1 = 45 degrees: n = 0.7071, tan(67.5 degrees)
				// = 2.4142, and 2.4142^0.7071 = 1.865, so F = 0.7071 * 1.865 / 0.7071 = 1.865.
				F    = cosphi1 * Math.pow( Math.tan(0.7853981633974483 + 0.5 * phi1), n) / n;
				// At a pole, tan(pi/4 + phi/2) is infinite or zero, so rho0 is set to 0 directly.
				if (Math.abs(Math.abs(mLatitudeOfOrigin) - 1.5707963267948966) >= 1e-06) {
					rho0 =  F * Math.pow( Math.tan(0.7853981633974483 + 0.5 *  mLatitudeOfOrigin), -n );
				} else {
					rho0 = 0.0;
				}
			} else {
				double m1    = msfn( sinphi1, cosphi1 );
				double t1    =  tsfn(phi1, sinphi1);
				if( secant) {
					double sinphi2 = Math.sin(phi2);
					double m2    = msfn( sinphi2, Math.cos(phi2 ) );
					double t2    = tsfn(phi2, sinphi2);			 
					// The cone constant is taken from the two parallels' msfn and tsfn values.
					n = Math.log(m1 / m2) / Math.log( t1 / t2 );
				} else {
					n = sinphi1;
				}

				F    = m1 * Math.pow( t1, -n) / n;
				// At a pole, tsfn degenerates, so rho0 is set to 0 directly.
				if( Math.abs( Math.abs(mLatitudeOfOrigin) - 1.5707963267948966 ) >= 1e-06 ) {
					rho0 =  F * Math.pow(  tsfn(mLatitudeOfOrigin,  Math.sin(mLatitudeOfOrigin) ), n );
				}else{
					rho0 = 0.0;
				}
			}
		}

		/**
		 * Transforms the specified (<var>x</var>,<var>y</var>) coordinate in place.<br>
		 * For a projection, coordinates are in this order :
		 * <var>longitude</var>,<var>latitude</var> (radians) then
		 * <var> easting</var>, <var>northing</var>.<br>
		 * 
		 * @param src An array containing (<var>longitude</var>,<var>latitude</var>) in
		 *            radians, overwritten with (<var>easting</var>,<var>northing</var>).
		 */
		@Override
		protected void transform (double[] src) throws TransformException {
			double lam = src[0];
			double phi = src[1];
			double rho;

			//Compute x, y values from longitude, latitude (radians)
			if( Math.abs( Math.abs(phi) - 1.5707963267948966)  < 1e-06 ) {
				// The pole on the side away from the cone's apex (phi and n of opposite sign) maps
				// to infinity and is rejected. The apex pole maps to rho = 0.
				if( phi*n <= 0.0 )
					throw new TransformException();
				rho = 0.0;
			} else {
				if( mIsSpherical )
					rho = F * Math.pow( Math.tan( 0.7853981633974483+0.5 *phi), -n ); 
				else 
					rho = F * Math.pow(  tsfn(phi, Math.sin(phi) ), n );
			}
			// The angle around the apex is n times the longitude.
			lam *= n;
			// The same constant is added back in transformInverse, so the two directions stay
			// consistent.
			if( belgium )
				lam -= BELGE_A;
			src[1] = rho0 - rho * Math.cos(lam);
			src[0] = rho * Math.sin(lam);
		}

		/**
		 * Transforms the specified (<var>x</var>,<var>y</var>) coordinate in place.<br>
		 * For a projection, coordinates are in this order :
		 * <var>  easting</var>, <var>northing</var> then
		 * <var>longitude</var>,<var>latitude</var> (radians).<br>
		 * 
		 * @param src An array containing (<var>easting</var>,<var>northing</var>),
		 *            overwritten with (<var>longitude</var>,<var>latitude</var>) in radians.
		 */
		@Override
		protected void transformInverse (double[] src) throws TransformException {
			double x = src[0];
			double y = src[1];

			y = rho0 - y;
			double rho = Math.hypot (x, y);
			if (rho > 1e-06) {
				// When n is negative, rho and both offsets are negated. This keeps the power below
				// on a positive base and lets atan2 return the angle in the right quadrant.
				if ( n < 0.0 ) {
					rho = -rho;
					x = -x;
					y = -y;
				}
				double theta = Math.atan2 (x, y);
				if( belgium )
					theta += BELGE_A;
				x = theta / n;
				if( mIsSpherical ) {
					// This inverts the spherical forward formula: phi = 2 atan((F/rho)^(1/n)) -
					// pi/2.
					y = 2.0* Math.atan( Math.pow( F/rho, 1.0/n) ) - 1.5707963267948966;
				} else {
					// cphi2 solves for latitude from the t value, which is the inverse of tsfn.
					y = (cphi2(Math.pow( rho/F, 1.0/n) ));
				}
			} else {
				// A point within 1e-6 of the apex returns the pole on the side given by the sign
				// of n, with longitude 0.
				x = 0.0;
				y = n < 0.0 ? -1.5707963267948966 : 1.5707963267948966;
			}
			src[0] = x;
			src[1] = y;
		}
	}

}
