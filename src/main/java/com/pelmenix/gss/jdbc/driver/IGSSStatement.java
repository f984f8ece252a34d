package com.pelmenix.gss.jdbc.driver;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

/**
 * A GSS statement: a java.sql.Statement that also runs native queries and user procedures.
 */
public interface IGSSStatement extends IBaseStatement, Statement {

	/**
	 * Runs "CALL name(args)" and returns the values of its out parameters by name.
	 */
	Map<String, Object> executeProcedure(String callStatement) throws SQLException;

	/**
	 * Runs a query as the backend DBMS's own SQL.
	 */
	IGSSResultSet executeNativeQuery(String sql) throws SQLException;

	IGSSResultSet executeQuery(String sql) throws SQLException;

	/**
	 * Sends a network request, such as a shortest path, and returns the path.
	 */
	IGSSPathResultSet executeNML(String nml) throws SQLException;

	IGSSConnection getConnection();
}
