package com.zalnolix.sdk.reference.operation;

/**
 * A coordinate could not be transformed, for example a point outside the domain of a map
 * projection.
 */
public class TransformException extends Exception {

	public TransformException() {
		super();
	}

	public TransformException(final String message) {
		super(message);
	}

	public TransformException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
