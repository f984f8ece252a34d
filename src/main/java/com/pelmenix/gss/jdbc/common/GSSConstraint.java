package com.pelmenix.gss.jdbc.common;

/**
 * A constraint on the columns of a table, as GSSResultSetMetaData.getConstraints would list them;
 * the server sends none, and that method is not supported.
 */
public class GSSConstraint {
}
