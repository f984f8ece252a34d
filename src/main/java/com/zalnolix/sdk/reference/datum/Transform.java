/*
 * Parses a comma-separated list of numeric datum-shift parameters and turns it, by method name,
 * into a math transform. The constructor keeps the raw string and its parsed values;
 * getMathTransform upper-cases the method and builds either a Molodensky-Badekas transform or a
 * Bursa-Wolf affine transform.
 */
package com.zalnolix.sdk.reference.datum;

import com.zalnolix.sdk.reference.operation.AbstractMathTransform;
import com.zalnolix.sdk.reference.operation.AffineTransform;
import com.zalnolix.sdk.reference.operation.MolodenskyBadekasTransform;

import java.util.Arrays;

/**
 * 坐标系转换
 * 
 */
public class Transform {

	/**Badekas transformation*/
	public static final String METHOD_BADEKAS1 = "BADEKAS";
	
	/**Molodensky-Badekas transformation*/
	public static final String METHOD_BADEKAS2 = "MOLODENSKY-BADEKAS";
	
	/**Bursa-Wolf transformation: 7 parameter datum transformation*/
	public static final String METHOD_BURSAWOLF = "BURSAWOLF";
	
	/**
	 * The transform method.
	 */
	private String fMethod;

	/**
	 * The transform parameters.
	 */
	private double[] fParams;
	
	private String fParamString;

	/**
	 * Constructor
	 */
	public Transform(String method, String params) {
		fMethod = method;
		fParamString = params;
		// Each comma-separated piece must parse as a double, or parseDouble throws
		// NumberFormatException; whitespace around a number is accepted.
		String[] ss = params.split(",");
		fParams = new double[ss.length];
		for (int i = 0; i < ss.length; i++) {
			fParams[i] = Double.parseDouble(ss[i]);
		}
	}

	public String getMethod() {
		return fMethod;
	}
	
	public String getParamString() {
		return fParamString;
	}

	protected double[] getParams() {
		return fParams;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof Transform) {
			Transform tTrans = (Transform)obj;
			// The method is compared ignoring case, as getMathTransform does, and hashCode uses
			// only the parameters, so it stays consistent with this test.
			if (!this.fMethod.equalsIgnoreCase(tTrans.getMethod()) || !Arrays.equals(this.fParams, tTrans.getParams())) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Equal transforms have equal parameters, so the parameters' hash is theirs.
	 */
	@Override
	public int hashCode() {
		return Arrays.hashCode(fParams);
	}
	
	/**
	 * Get the instance of the MathTransform.
	 * @return
	 */
	public AbstractMathTransform getMathTransform() {
		String tMethod = this.fMethod.toUpperCase();
		if (METHOD_BADEKAS1.equals(tMethod) || METHOD_BADEKAS2.equals(tMethod)) {
			return new MolodenskyBadekasTransform(fParams);
		} else if (METHOD_BURSAWOLF.equals(tMethod)) {
			BursaWolfParameters bwp = new BursaWolfParameters(GeodeticDatum.WGS84);
			// Bursa-Wolf needs at least three parameters, or indexing throws. Rotations and scale
			// are read only when there are seven or more. For example, "1,2,3" or "1,2,3,4" sets
			// only the translation and leaves the other fields as BursaWolfParameters sets them.
			bwp.dx  = fParams[0]; bwp.dy  = fParams[1]; bwp.dz  = fParams[2];
			if (fParams.length > 6) {
				bwp.ex  = fParams[3]; bwp.ey  = fParams[4]; bwp.ez  = fParams[5];
				bwp.ppm = fParams[6];
			}
			return new AffineTransform(bwp.getAffineTransform());
		}
		// Any other method name yields null, so callers must check the result.
		return null;
	}
}
