package com.pelmenix.gss.driver.parse.param;

/**
 * An INSERT statement that ParamScanner can't read.
 */
public class ParseException extends Exception {

	public ParseException(String message) {
		super(message);
	}
}
