package com.pelmenix.gss;

/**
 * One column of a result set or table schema, with the fields of java.sql.ResultSetMetaData, as
 * the server sends them.
 */
public class GSSColumnDefinition {
	public String fCatalogName;
	public String fColumnClassName;
	public int fColumnDisplaySize;
	public String fColumnLabel;
	public String fColumnName;
	/** A java.sql.Types code, or one of the geometry types of GSSConstants. */
	public int fColumnType;
	public String fColumnTypeName;
	public int fPrecision;
	public int fScale;
	public String fSchemaName;
	public String fTableName;
	public boolean fIsAutoIncrement;
	public boolean fIsCaseSensitive;
	public boolean fIsCurrency;
	public boolean fIsDefinitelyWritable;
	/** One of the ResultSetMetaData nullability codes. */
	public int fIsNullable;
	public boolean fIsReadOnly;
	public boolean fIsSearchable;
	public boolean fIsSigned;
	public boolean fIsWritable;
}
