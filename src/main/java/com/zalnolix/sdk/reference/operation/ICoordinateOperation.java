package com.zalnolix.sdk.reference.operation;

import com.zalnolix.sdk.reference.IIdentifiedObject;
import com.zalnolix.sdk.reference.crs.CoordinateReferenceSystem;

/**
 * Interface definition for Coordinate Operation
 */
public interface ICoordinateOperation  extends IIdentifiedObject{
	
	/**
	 * Keys for optional metadata entries in an operation's properties map. They are plain strings,
	 * so a misspelled key is not caught by the compiler.
	 */
	public static final String OPERATION_VERSION_KEY = "operationVersion";
	public static final String COORDINATE_OPERATION_ACCURACY_KEY = "coordinateOperationAccuracy";
	public static final String DOMAIN_OF_VALIDITY_KEY = "domainOfValidity";
	public static final String SCOPE_KEY = "scope";
	
	/**
	 * Source coordinate reference system of the operation
	 * @return Source CRS of the operation
	 */
	CoordinateReferenceSystem getSourceCRS();
	
	/**
	 * Target coordinate reference system of the operation
	 * @return Target CRS of the operation
	 */
	CoordinateReferenceSystem getTargetCRS();
	
	/**
	 * Math transform for Coordinate Operation
	 * @return AbstractMathTransform
	 */
	AbstractMathTransform getMathTransform(); 
}
