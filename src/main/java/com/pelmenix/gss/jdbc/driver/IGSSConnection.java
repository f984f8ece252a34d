package com.pelmenix.gss.jdbc.driver;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A connection to a GSS server.
 */
public interface IGSSConnection extends Connection {

	IGSSStatement createStatement() throws SQLException;

	IGSSPreparedStatement prepareStatement(String sql) throws SQLException;

	/**
	 * The value of a property given at connect, such as gss.encoding, gss.fetch.size or
	 * gss.rs.threading.mode; null when it was not given.
	 */
	String getConnectionProperty(String key);

	/**
	 * The fetch size of new statements: gss.fetch.size, or 100.
	 */
	int getDefaultFetchSize();
}
