package com.zalnolix.sdk.reference.crs;

import java.util.Map;

/**
 * 기본 좌표계로부터의 "변환"을 포함하는 CRS
 * 
 */
public abstract class GeneralDerivedCRS extends CoordinateReferenceSystem{
	
	/**
	 * Adds no state. Subclasses supply the coordinate system and the datum.
	 */
	public GeneralDerivedCRS(Map<String, ?> properties) {
		super(properties);
	}
}
