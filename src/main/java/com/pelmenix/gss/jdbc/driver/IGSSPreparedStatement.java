package com.pelmenix.gss.jdbc.driver;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A GSS prepared statement. An INSERT into a layer takes its geometry as WKT (setString) or WKB
 * (setBytes), and can add rows in bulk with addBatch and executeBatch.
 */
public interface IGSSPreparedStatement extends IGSSStatement, PreparedStatement {

	IGSSResultSet executeQuery() throws SQLException;
}
