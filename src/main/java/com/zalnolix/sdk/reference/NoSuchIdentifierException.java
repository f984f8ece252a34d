/*
 * FactoryException that also carries an identifier string, returned unchanged by
 * getIdentifierCode.
 */
package com.zalnolix.sdk.reference;

public class NoSuchIdentifierException extends FactoryException {

	private final String identifier;

	public NoSuchIdentifierException(final String message, final String identifier) {
		super(message);
		this.identifier = identifier;
	}

	public String getIdentifierCode() {
		return identifier;
	}
}
