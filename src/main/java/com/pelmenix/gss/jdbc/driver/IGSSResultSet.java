package com.pelmenix.gss.jdbc.driver;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The rows of a GSS query. The value of a geometry column is a JTS geometry (getObject), its
 * stored bytes (getBytes) or its WKT (getString).
 */
public interface IGSSResultSet extends ResultSet {

	IGSSResultSetMetaData getMetaData() throws SQLException;
}
