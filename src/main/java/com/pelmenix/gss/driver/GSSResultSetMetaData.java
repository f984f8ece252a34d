package com.pelmenix.gss.driver;

import com.pelmenix.gss.jdbc.common.GSSConstraint;
import com.pelmenix.gss.jdbc.driver.IGSSResultSetMetaData;

import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Column accessors take 1-based indexes and read the array directly. An index of 0, or one past
 * getColumnCount(), throws ArrayIndexOutOfBoundsException rather than SQLException.
 */
public class GSSResultSetMetaData implements ResultSetMetaData,
		IGSSResultSetMetaData {

	private boolean fHasGeometry;
	private int fGeometryType;
	private int fStorageType;
	private double[] fBounds;
	private int fBitMask;
	private String fWKTCRS;
	private String fGeometryColumn;
	private com.pelmenix.gss.GSSColumnDefinition[] fColumnDefinitions;
	private int fScaleFactor;
	private double fGridSize;
	private int fNetworkId;

	/**
	 * Used only by readFrom, which fills the fields from the stream.
	 */
	private GSSResultSetMetaData() {
	}

	/**
	 * Describes plain columns without geometry. The geometry getters then throw
	 * IllegalStateException.
	 */
	public GSSResultSetMetaData(com.pelmenix.gss.GSSColumnDefinition[] columnDefinitions) {
		fHasGeometry = false;
		fColumnDefinitions = columnDefinitions;
	}

	@Deprecated
	protected static GSSResultSetMetaData readFrom(InputStream inputStream)
			throws IOException {
		return readFrom(inputStream, null);
	}

	/**
	 * Reads must follow the incoming field order exactly, since any change here shifts every later
	 * field. The geometry block is present only when the leading boolean is true. An IOException
	 * aborts the whole read, and no partial metadata is returned.
	 */
	protected static GSSResultSetMetaData readFrom(InputStream inputStream,
			String enc) throws IOException {
		GSSResultSetMetaData metaData = new GSSResultSetMetaData();
		metaData.fHasGeometry = GSSDataReader.readBoolean(inputStream);
		if (metaData.fHasGeometry) {
			metaData.fGeometryType = GSSDataReader.readInt(inputStream);
			metaData.fStorageType = GSSDataReader.readInt(inputStream);
			// MBR
			double minx = GSSDataReader.readDouble(inputStream);
			double miny = GSSDataReader.readDouble(inputStream);
			double maxx = GSSDataReader.readDouble(inputStream);
			double maxy = GSSDataReader.readDouble(inputStream);
			metaData.fScaleFactor = GSSDataReader.readInt(inputStream);
			metaData.fGridSize = GSSDataReader.readDouble(inputStream);
			metaData.fNetworkId = GSSDataReader.readInt(inputStream);
			metaData.fBitMask = GSSDataReader.readInt(inputStream);
			metaData.fWKTCRS = GSSDataReader.readWKTCRS(inputStream, enc);
			// The order is minx, miny, maxx, maxy.
			metaData.fBounds = new double[] { minx, miny, maxx, maxy };
			metaData.fGeometryColumn = GSSDataReader.readString(inputStream,
					enc);
		}
		// A count of 0 gives an empty column array, while a negative count stops the read.
		int columnCount = GSSDataReader.readInt(inputStream);
		if (columnCount < 0)
			throw new IOException("Invalid column count: " + columnCount);
		List<com.pelmenix.gss.GSSColumnDefinition> columnDefinitions = new ArrayList<com.pelmenix.gss.GSSColumnDefinition>();
		for (int i = 0; i < columnCount; i++) {
			// Each column is 20 fields read in a fixed order. The column is added to the list
			// before its fields are filled; this has no effect if a read fails, because the
			// exception leaves the method.
			com.pelmenix.gss.GSSColumnDefinition column = new com.pelmenix.gss.GSSColumnDefinition();
			columnDefinitions.add(column);
			column.fCatalogName = GSSDataReader.readString(
					inputStream, enc);
			column.fColumnClassName = GSSDataReader.readString(
					inputStream, enc);
			column.fColumnDisplaySize = GSSDataReader
					.readInt(inputStream);
			column.fColumnLabel = GSSDataReader.readString(
					inputStream, enc);
			column.fColumnName = GSSDataReader.readString(
					inputStream, enc);
			column.fColumnType = GSSDataReader.readInt(inputStream);
			// The national-character type codes are folded into their plain counterparts, so
			// callers only ever see VARCHAR and CHAR for these.
			if (column.fColumnType == Types.NVARCHAR)
				column.fColumnType = Types.VARCHAR;
			if (column.fColumnType == Types.NCHAR)
				column.fColumnType = Types.CHAR;
			column.fColumnTypeName = GSSDataReader.readString(
					inputStream, enc);
			column.fPrecision = GSSDataReader.readInt(inputStream);
			column.fScale = GSSDataReader.readInt(inputStream);
			column.fSchemaName = GSSDataReader.readString(
					inputStream, enc);
			column.fTableName = GSSDataReader.readString(
					inputStream, enc);
			column.fIsAutoIncrement = GSSDataReader
					.readBoolean(inputStream);
			column.fIsCaseSensitive = GSSDataReader
					.readBoolean(inputStream);
			column.fIsCurrency = GSSDataReader.readBoolean(inputStream);
			column.fIsDefinitelyWritable = GSSDataReader
					.readBoolean(inputStream);
			// This holds one of the ResultSetMetaData nullability codes as an int, unlike the
			// boolean flags around it.
			column.fIsNullable = GSSDataReader.readInt(inputStream);
			column.fIsReadOnly = GSSDataReader.readBoolean(inputStream);
			column.fIsSearchable = GSSDataReader
					.readBoolean(inputStream);
			column.fIsSigned = GSSDataReader.readBoolean(inputStream);
			column.fIsWritable = GSSDataReader.readBoolean(inputStream);
		}
		metaData.fColumnDefinitions = columnDefinitions
				.toArray(new com.pelmenix.gss.GSSColumnDefinition[columnDefinitions.size()]);
		return metaData;
	}

	/**
	 * Not supported; always throws UnsupportedOperationException.
	 * 
	 * @return GSSConstraint[]
	 */
	public GSSConstraint[] getConstraints() {
		throw new UnsupportedOperationException();
	}

	/**
	 * These geometry getters throw IllegalStateException when the result has no geometry column,
	 * so check hasGeometryColumn first.
	 */
	public int getGeometryType() {
		if (fHasGeometry)
			return fGeometryType;
		else
			throw new IllegalStateException(
					SqlMessages.getMessage("NOT_CONTAIN_GEOMETRY_COLUMN"));
	}

	public int getStorageType() {
		if (fHasGeometry)
			return fStorageType;
		else
			throw new IllegalStateException(
					SqlMessages.getMessage("NOT_CONTAIN_GEOMETRY_COLUMN"));
	}

	/**
	 * Returns the stored array itself, so changes a caller makes to it are seen by later calls.
	 */
	public double[] getBounds() {
		if (fHasGeometry)
			return fBounds;
		else
			throw new IllegalStateException(
					SqlMessages.getMessage("NOT_CONTAIN_GEOMETRY_COLUMN"));
	}

	public boolean hasGeometryColumn() {
		return fHasGeometry;
	}

	public int getBitMask() {
		if (fHasGeometry)
			return fBitMask;
		else
			throw new IllegalStateException(
					SqlMessages.getMessage("NOT_CONTAIN_GEOMETRY_COLUMN"));
	}

	public String getWKTCoordinateReferenceSystem() {
		if (fHasGeometry)
			return fWKTCRS;
		else
			throw new IllegalStateException(
					SqlMessages.getMessage("NOT_CONTAIN_GEOMETRY_COLUMN"));
	}

	public String getGeometryColumn() {
		if (fHasGeometry)
			return fGeometryColumn;
		else
			throw new IllegalStateException(
					SqlMessages.getMessage("NOT_CONTAIN_GEOMETRY_COLUMN"));
	}

	/**
	 * Unlike the geometry getters above, these three do not check for a geometry column. They
	 * return 0 when there is none.
	 */
	@Override
	public int getScaleFactor() {
		return fScaleFactor;
	}

	@Override
	public double getGridSize() {
		return fGridSize;
	}

	@Override
	public int getNetworkId() {
		return fNetworkId;
	}

	/**
	 * Get the designated column's catalog name.
	 * 
	 * @param column
	 *            the first column is 1, the second is 2, ...
	 * @return catalog name
	 * @exception SQLException
	 *                exception
	 */
	public String getCatalogName(int column) throws SQLException {
		return fColumnDefinitions[column - 1].fCatalogName;
	}

	/**
	 * Get the designated column's class name.
	 * 
	 * @param column
	 *            the first column is 1, the second is 2, ...
	 * @return the Fully-Qualified Class Name
	 * @exception SQLException
	 *                exception
	 */
	public String getColumnClassName(int column) throws SQLException {
		return fColumnDefinitions[column - 1].fColumnClassName;
	}

	/**
	 * What's the number of columns in the ResultSet?
	 * 
	 * @return the number
	 * @exception SQLException
	 *                exception
	 */
	public int getColumnCount() throws SQLException {
		return fColumnDefinitions.length;
	}

	/**
	 * What's the designated column's max column size?
	 * 
	 * @param column
	 *            the first column is 1, the second is 2, ...
	 * @return column size
	 * @exception SQLException
	 *                exception
	 */
	public int getColumnDisplaySize(int column) throws SQLException {
		return fColumnDefinitions[column - 1].fColumnDisplaySize;
	}

	/**
	 * What's the suggested column title for use in printouts and displays?
	 * 
	 * @param column
	 *            the first column is 1, the second is 2, ...
	 * @return column label
	 * @exception SQLException
	 *                exception
	 */
	public String getColumnLabel(int column) throws SQLException {
		return fColumnDefinitions[column - 1].fColumnLabel;
	}

	/**
	 * What's a column's name?
	 * 
	 * @param column
	 *            the first column is 1, the second is 2, ...
	 * @return column name
	 * @exception SQLException
	 *                exception
	 */
	public String getColumnName(int column) throws SQLException {
		return fColumnDefinitions[column - 1].fColumnName;
	}

	/**
	 * What's a column's SQL type?
	 * 
	 * @param column
	 *            the first column is 1, the second is 2, ...
	 * @return SQL type
	 * @exception SQLException
	 *                exception
	 * @see Types
	 */
	public int getColumnType(int column) throws SQLException {
		return fColumnDefinitions[column - 1].fColumnType;
	}

	/**
	 * What's a column's data source specific type name?
	 * 
	 * @param column
	 *            the first column is 1, the second is 2, ...
	 * @return type name
	 * @exception SQLException
	 *                exception
	 */
	public String getColumnTypeName(int column) throws SQLException {
		return fColumnDefinitions[column - 1].fColumnTypeName;
	}

	/**
	 * Get the designated column's number of decimal digits.
	 * 
	 * @param column
	 *            the first column is 1, the second is 2, ...
	 * @return precision
	 * @exception SQLException
	 *                exception
	 */
	public int getPrecision(int column) throws SQLException {
		return fColumnDefinitions[column - 1].fPrecision;
	}

	/**
	 * Gets the designated column's number of digits to right of the decimal
	 * point.
	 * 
	 * @param column
	 *            the first column is 1, the second is 2, ...
	 * @return scale
	 * @exception SQLException
	 *                exception
	 */
	public int getScale(int column) throws SQLException {
		return fColumnDefinitions[column - 1].fScale;
	}

	/**
	 * Get the designated column's table's schema.
	 * 
	 * @param column
	 *            the first column is 1, the second is 2, ...
	 * @return schema name
	 * @exception SQLException
	 *                exception
	 */
	public String getSchemaName(int column) throws SQLException {
		return fColumnDefinitions[column - 1].fSchemaName;
	}

	/**
	 * Get the designated column's table name.
	 * 
	 * @param column
	 *            the first column is 1, the second is 2, ...
	 * @return table name
	 * @exception SQLException
	 *                exception
	 */
	public String getTableName(int column) throws SQLException {
		return fColumnDefinitions[column - 1].fTableName;
	}

	/**
	 * Is the column automatically numbered?
	 * 
	 * @param column
	 *            the first column is 1, the second is 2, ...
	 * @return true if so
	 * @exception SQLException
	 *                exception
	 */
	public boolean isAutoIncrement(int column) throws SQLException {
		return fColumnDefinitions[column - 1].fIsAutoIncrement;
	}

	/**
	 * Does a column's case matter?
	 * 
	 * @param column
	 *            the first column is 1, the second is 2, ...
	 * @return true if so
	 * @exception SQLException
	 *                exception
	 */
	public boolean isCaseSensitive(int column) throws SQLException {
		return fColumnDefinitions[column - 1].fIsCaseSensitive;
	}

	/**
	 * Is the column a cash value?
	 * 
	 * @param column
	 *            the first column is 1, the second is 2, ...
	 * @return true if so
	 * @exception SQLException
	 *                exception
	 */
	public boolean isCurrency(int column) throws SQLException {
		return fColumnDefinitions[column - 1].fIsCurrency;
	}

	/**
	 * Will a write on this column definitely succeed?
	 * 
	 * @param column
	 *            the first column is 1, the second is 2, ...
	 * @return true if so
	 * @exception SQLException
	 *                exception
	 */
	public boolean isDefinitelyWritable(int column) throws SQLException {
		return fColumnDefinitions[column - 1].fIsDefinitelyWritable;
	}

	/**
	 * Can you put a NULL in this column?
	 * 
	 * @param column
	 *            the first column is 1, the second is 2, ...
	 * @return columnNoNulls, columnNullable or columnNullableUnknown
	 * @exception SQLException
	 *                exception
	 */
	public int isNullable(int column) throws SQLException {
		return fColumnDefinitions[column - 1].fIsNullable;
	}

	/**
	 * Is the column definitely not writable?
	 * 
	 * @param column
	 *            the first column is 1, the second is 2, ...
	 * @return true if so
	 * @exception SQLException
	 *                exception
	 */
	public boolean isReadOnly(int column) throws SQLException {
		return fColumnDefinitions[column - 1].fIsReadOnly;
	}

	/**
	 * Can the column be used in a WHERE clause?
	 * 
	 * @param column
	 *            the first column is 1, the second is 2, ...
	 * @return true if so
	 * @exception SQLException
	 *                exception
	 */
	public boolean isSearchable(int column) throws SQLException {
		return fColumnDefinitions[column - 1].fIsSearchable;
	}

	/**
	 * Is the column a signed number?
	 * 
	 * @param column
	 *            the first column is 1, the second is 2, ...
	 * @return true if so
	 * @exception SQLException
	 *                exception
	 */
	public boolean isSigned(int column) throws SQLException {
		return fColumnDefinitions[column - 1].fIsSigned;
	}

	public boolean isWritable(int column) throws SQLException {
		return fColumnDefinitions[column - 1].fIsWritable;
	}

	/**
	 * readFrom reads no key information, so every column reports false.
	 */
	public boolean isKeyColumn(int column) throws SQLException {
		return false;
	}

	/**
	 * Wrapping is not supported. Both methods throw the unchecked UnsupportedOperationException
	 * instead of SQLException.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new UnsupportedOperationException();
	}
}
