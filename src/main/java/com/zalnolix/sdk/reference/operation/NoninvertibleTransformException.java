package com.zalnolix.sdk.reference.operation;

/**
 * A TransformException subtype for a transform whose inverse cannot be computed. It is checked, so
 * callers must handle or declare it.
 */
public class NoninvertibleTransformException extends TransformException {
	 /**
     * Constructs an instance of <code>NoninvertibleTransformException</code>
     * with {@code null} as its error detail message.
     */
    public NoninvertibleTransformException() {
        super();
    }

    /**
     * Constructs an instance of <code>NoninvertibleTransformException</code>
     * with the specified detail message.
     *
     * @param message The detail message.
     */
    public NoninvertibleTransformException(final String message) {
        super(message);
    }

    /**
     * Constructs an instance of <code>NoninvertibleTransformException</code>
     * with the specified detail message and cause.
     *
     */
    public NoninvertibleTransformException(String message, Throwable cause) {
        super(message, cause);
    }
}
