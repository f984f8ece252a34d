package com.pelmenix.gss.driver;

/**
 * A geometry that a layer can't store.
 */
public class UnsupportedGeometryException extends Exception {

	public UnsupportedGeometryException(String message) {
		super(message);
	}
}
