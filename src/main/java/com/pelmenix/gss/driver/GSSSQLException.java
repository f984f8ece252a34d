package com.pelmenix.gss.driver;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * An error the server answered. Its body follows the negative reply: the server's error code, the
 * SQL state and the message. Codes of the backend DBMS lie in the range of
 * ErrorConstants.isBackendDBMSErrorCode.
 */
public class GSSSQLException extends SQLException {

	private GSSSQLException(String message, String sqlState, int code) {
		super(message, sqlState, code);
	}

	public static GSSSQLException generateSQLException(InputStream input) throws IOException {
		return generateSQLException(input, null);
	}

	public static GSSSQLException generateSQLException(InputStream input, String encoding) throws IOException {
		int code = GSSDataReader.readInt(input);
		String sqlState = GSSDataReader.readString(input, encoding);
		String message = GSSDataReader.readString(input, encoding);
		return new GSSSQLException(message, sqlState, code);
	}
}
