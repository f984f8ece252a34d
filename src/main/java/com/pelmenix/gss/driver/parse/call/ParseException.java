package com.pelmenix.gss.driver.parse.call;

/**
 * A procedure call that does not have the form CallScanner reads.
 */
public class ParseException extends Exception {

	public ParseException(String message) {
		super(message);
	}
}
