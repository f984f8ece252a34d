/*
 * Checked exception thrown while building operations; the cause-only constructor reuses the
 * cause's localized message.
 */
package com.zalnolix.sdk.reference;

public class FactoryException extends Exception {

	public FactoryException() {
		super();
	}

	public FactoryException(final String message) {
		super(message);
	}

	public FactoryException(final Exception cause) {
		super(cause.getLocalizedMessage(), cause);
	}

	public FactoryException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
