/*
 * Holds the rows of one query in batches and walks them forward only. The constructor reads the
 * reply header, the metadata and the first batch from the statement's stream. next() moves a
 * cursor through fBatch and, past the last row, calls takeNextBatch. Here that method fetches
 * synchronously with fetchBatch; GSSResultSet overrides it to wait for a batch it began fetching
 * in batchReceived. Rows keep the raw objects readValue produced, with geometries still as bytes,
 * and the getters convert them on demand. All getters share value() for cursor and index checks
 * and for wasNull tracking. Fetch and close requests use the statement's input and output, and a
 * fetch must finish before the next request is sent.
 */
package com.pelmenix.gss.driver;

import com.pelmenix.gss.ErrorConstants;
import com.pelmenix.gss.GSSConstants;
import com.pelmenix.gss.jdbc.driver.IGSSResultSet;
import com.pelmenix.util.GeometryReader;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The rows of a query, read from the statement's stream. The reply holds G N I S, the metadata as
 * GSSResultSetMetaData.readFrom reads it, and the first batch of rows. A batch is an int row
 * count, the rows, each value in GSSNullableDataWriter's layout for its column type, and a
 * boolean that tells whether the server holds more rows. The next batch is asked with request
 * 1002 when the caller moves past the current one; a result set closed before its end sends
 * 1105 so that the server drops the rest.
 */
public class GSSResultSetOriginal extends GSSCommunicable implements IGSSResultSet {

	/**
	 * Rows of one batch, and whether the server holds more after them.
	 */
	protected static class Batch {
		/**
		 * Rows in the order the server sent them; each array has one slot per column.
		 */
		final List<Object[]> mRows = new ArrayList<Object[]>();
		/**
		 * False on the last batch. next() then stops without fetching, and close() sends nothing
		 * to the server.
		 */
		boolean mMore;
	}

	private final GSSStatement fStatement;
	private final String fEncoding;
	private final GSSResultSetMetaData fMetaData;
	/**
	 * Copied once from the metadata, so readValue and isGeometry don't ask the metadata for every
	 * value.
	 */
	private final int[] fColumnTypes;
	/**
	 * Created on the first non-null geometry read and reused afterwards; the storage type comes
	 * from the metadata and doesn't change.
	 */
	private GeometryReader fGeometryReader;
	/**
	 * Protected because GSSResultSet replaces it in close() with a batch that is already on its
	 * way.
	 */
	protected Batch fBatch;
	/**
	 * Index of the current row in fBatch.mRows. It is -1 before the first row of a batch and
	 * equals the batch size after the last row.
	 */
	private int fCursor = -1;
	/**
	 * Null before the first next(), after the end is reached and after close(); value() rejects
	 * reads in those states.
	 */
	private Object[] fRow;
	/**
	 * Set by each value() call, including the calls the getters make, so wasNull reports the last
	 * column read.
	 */
	private boolean fWasNull;
	private boolean fIsClosed;

	/**
	 * Reads the reply that follows a query's non-negative reply int.
	 */
	protected GSSResultSetOriginal(GSSStatement statement, InputStream input, OutputStream output,
			String encoding) throws IOException, SQLException {
		fStatement = statement;
		fEncoding = encoding;
		// The streams are the statement's own; this result set reads its reply and later writes
		// its fetch requests on them.
		initializeIO(input, output);
		readMarker();
		fMetaData = GSSResultSetMetaData.readFrom(fInput, encoding);
		// The column count fixes the length of every row array that readBatch builds.
		fColumnTypes = new int[fMetaData.getColumnCount()];
		// Every column type is checked before any row is read. Without this check, readValue's
		// default branch would read any other type as a string and lose its place in the stream.
		for (int i = 0; i < fColumnTypes.length; i++) {
			fColumnTypes[i] = fMetaData.getColumnType(i + 1);
			if (!isReadable(fColumnTypes[i]))
				throw new SQLException(SqlMessages.getMessage("UNSUPPORTED_COLUMN_TYPE") + " " + fColumnTypes[i]);
		}
		// The first batch arrives in the same reply as the metadata, so no fetch request is
		// needed.
		fBatch = readBatch();
		// Called after fBatch is set, so the prefetching subclass sees this batch's mMore flag.
		batchReceived();
	}

	private void readMarker() throws IOException, SQLException {
		// Each read() gives one byte, or -1 at end of stream, and the checks stop at the first
		// byte that differs. Here a wrong or short reply raises SQLException directly, not an
		// IOException.
		if (fInput.read() != 'G' || fInput.read() != 'N' || fInput.read() != 'I' || fInput.read() != 'S')
			throw new SQLException(SqlMessages.getMessage("INVALID_RESPONSE_STREAM"));
	}

	/**
	 * The accepted types are exactly the types readValue has a branch for, plus the three
	 * character types that fall to its default string branch.
	 */
	private static boolean isReadable(int type) {
		switch (type) {
		case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.REAL: case Types.FLOAT:
		case Types.DOUBLE: case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.DATE:
		case Types.TIME: case Types.TIMESTAMP: case Types.BOOLEAN: case Types.BIT: case Types.BINARY:
		case Types.VARBINARY: case Types.LONGVARBINARY: case GSSConstants.SQLTypeOfWKBGeometry:
		case GSSConstants.SQLTypeOfNativeGeometry:
			return true;
		default:
			return false;
		}
	}

	private Batch readBatch() throws IOException {
		Batch batch = new Batch();
		// A negative count is rejected. Zero is allowed and gives an empty batch, whose mMore flag
		// still tells next() whether to fetch again.
		int rows = GSSDataReader.readInt(fInput);
		if (rows < 0)
			throw new IOException("Invalid row count: " + rows);
		for (int r = 0; r < rows; r++) {
			// A new array for each row, so stored rows never share slots.
			Object[] row = new Object[fColumnTypes.length];
			for (int c = 0; c < row.length; c++)
				row[c] = readValue(fColumnTypes[c]);
			batch.mRows.add(row);
		}
		// The more-rows flag comes after the last row of the batch.
		batch.mMore = GSSDataReader.readBoolean(fInput);
		return batch;
	}

	/**
	 * A flag byte, 1 for null, then the value in the plain layout of its type.
	 */
	private Object readValue(int type) throws IOException {
		// End of stream (-1) is an error, not a null. Flag 1 means null with no value after it;
		// any other flag byte means a value follows in its type's layout.
		int flag = fInput.read();
		if (flag < 0)
			throw new EOFException();
		if (flag == 1)
			return null;
		switch (type) {
		case Types.SMALLINT:
			return GSSDataReader.readShort(fInput);
		case Types.INTEGER:
			return GSSDataReader.readInt(fInput);
		case Types.BIGINT:
			return GSSDataReader.readLong(fInput);
		// REAL becomes a Float, while FLOAT and DOUBLE are both read as a Double.
		case Types.REAL:
			return GSSDataReader.readFloat(fInput);
		case Types.FLOAT:
		case Types.DOUBLE:
			return GSSDataReader.readDouble(fInput);
		case Types.DATE:
			return GSSDataReader.readDate(fInput);
		case Types.TIME:
		case Types.TIMESTAMP:
			// Dates are read through the DATE layout and rewrapped from their milliseconds as Time
			// or Timestamp; a null from the reader stays null.
			Date date = GSSDataReader.readDate(fInput);
			return date == null ? null : type == Types.TIME ? new Time(date.getTime()) : new Timestamp(date.getTime());
		case Types.BOOLEAN:
		case Types.BIT:
			return GSSDataReader.readBoolean(fInput);
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		// Geometry columns keep their raw stored bytes. Decoding waits until getObject is called,
		// and getBytes can still return the bytes as stored.
		case GSSConstants.SQLTypeOfWKBGeometry:
		case GSSConstants.SQLTypeOfNativeGeometry:
			return GSSDataReader.readBytes(fInput);
		default:
			// Only CHAR, VARCHAR and LONGVARCHAR reach this branch, since the constructor rejects
			// every type without a case here.
			return GSSDataReader.readString(fInput, fEncoding);
		}
	}

	/**
	 * Called when a batch has been read; the prefetching subclass starts on the next one.
	 */
	protected void batchReceived() {
	}

	/**
	 * The batch after the current one.
	 */
	protected Batch takeNextBatch() throws SQLException {
		// Fetches on the caller's thread. GSSResultSet overrides this method to wait for a batch
		// fetched in the background instead.
		return fetchBatch();
	}

	/**
	 * Asks the server for the next batch with request 1002 and reads it.
	 */
	protected Batch fetchBatch() throws SQLException {
		try {
			// The request has no body; the server works out which result it continues from the
			// stream it arrives on.
			sendRequest(GSSConstants.REQUEST_NEXT_RESULTS, null);
			int response = GSSDataReader.readInt(fInput);
			// A negative reply is followed by the server's error, which is thrown in place of a
			// batch.
			if (response < 0)
				throw GSSSQLException.generateSQLException(fInput, fEncoding);
			// Every fetched batch is preceded by the marker again, but not by the metadata.
			readMarker();
			return readBatch();
		} catch (IOException e) {
			// An I/O failure during a fetch becomes FETCH_RECORDS_FAIL with the AbnormalConnection
			// error code.
			SQLException se = new SQLException(SqlMessages.getMessage("FETCH_RECORDS_FAIL"), null, ErrorConstants.AbnormalConnection, e);
			se.setStackTrace(e.getStackTrace());
			throw se;
		}
	}

	public boolean next() throws SQLException {
		checkOpen();
		// A loop rather than a single check, so a fetched batch with no rows but more to come
		// leads straight to another fetch. For example, with 100 rows and the cursor at 99, 99 + 1
		// >= 100 triggers a fetch; if that batch is empty with mMore false, next() returns false.
		while (fCursor + 1 >= fBatch.mRows.size()) {
			if (!fBatch.mMore) {
				// The cursor is parked at the batch size with mMore false, so later next() calls
				// keep returning false without sending anything.
				fCursor = fBatch.mRows.size();
				fRow = null;
				return false;
			}
			// The cursor is reset and batchReceived is called for each new batch, so the
			// prefetching subclass can start on the next one.
			fBatch = takeNextBatch();
			fCursor = -1;
			batchReceived();
		}
		// Pre-increment: the first call after a new batch moves the cursor from -1 to row 0.
		fRow = fBatch.mRows.get(++fCursor);
		return true;
	}

	/**
	 * Rows the server still holds are dropped with request 1105.
	 */
	public void close() throws SQLException {
		// A second close sends nothing.
		if (fIsClosed)
			return;
		// Marked closed before the request, so a failed drop request still leaves the result set
		// closed while the exception propagates.
		fIsClosed = true;
		fRow = null;
		// With mMore false the server has already sent every row, and nothing has to be dropped.
		// In GSSResultSet, fBatch is by then the prefetched batch, and its own flag decides.
		if (fBatch.mMore) {
			try {
				sendRequest(GSSConstants.REQUEST_CLOSE_RESULTS, null);
				// A negative reply is followed by the server's error, which is thrown.
				if (GSSDataReader.readInt(fInput) < 0)
					throw GSSSQLException.generateSQLException(fInput, fEncoding);
			} catch (IOException e) {
				SQLException se = new SQLException(SqlMessages.getMessage("ABNORMAL_CONNECTION"), null, ErrorConstants.AbnormalConnection, e);
				se.setStackTrace(e.getStackTrace());
				throw se;
			}
		}
	}

	public boolean isClosed() throws SQLException {
		return fIsClosed;
	}

	private void checkOpen() throws SQLException {
		if (fIsClosed)
			throw new SQLException(SqlMessages.getMessage("CLOSED_RESULTSET"));
	}

	/**
	 * The value of the column in the current row; records whether it was null.
	 */
	private Object value(int columnIndex) throws SQLException {
		// Checks run in order: closed result set, no current row, then a column index outside 1 to
		// the column count.
		checkOpen();
		if (fRow == null)
			throw new SQLException(SqlMessages.getMessage("INVALID_CURSOR_LOCATION"));
		// Column indexes are 1-based. With three columns, 0 and 4 both fail and 3 reads fRow[2].
		if (columnIndex < 1 || columnIndex > fRow.length)
			throw new SQLException(SqlMessages.getMessage("FIND_COLUMN_FAIL") + " " + columnIndex);
		Object value = fRow[columnIndex - 1];
		fWasNull = value == null;
		return value;
	}

	private Number number(int columnIndex) throws SQLException {
		Object value = value(columnIndex);
		// A null passes through as null, and the numeric getters turn it into 0. A non-numeric
		// value, such as a string or a date, is rejected.
		if (value == null || value instanceof Number)
			return (Number) value;
		throw new SQLException(SqlMessages.getMessage("TYPE_NOT_MATCH") + " " + columnIndex);
	}

	private java.util.Date date(int columnIndex) throws SQLException {
		Object value = value(columnIndex);
		// java.util.Date covers the java.sql Date, Time and Timestamp objects that readValue
		// stores.
		if (value == null || value instanceof java.util.Date)
			return (java.util.Date) value;
		throw new SQLException(SqlMessages.getMessage("TYPE_NOT_MATCH") + " " + columnIndex);
	}

	private boolean isGeometry(int columnIndex) {
		// Expects an index that value() has already checked; getObject calls value() first for
		// that reason.
		int type = fColumnTypes[columnIndex - 1];
		return type == GSSConstants.SQLTypeOfWKBGeometry || type == GSSConstants.SQLTypeOfNativeGeometry;
	}

	public boolean wasNull() throws SQLException {
		return fWasNull;
	}

	/**
	 * Matches labels without regard to case and returns the first match, so with two columns of
	 * the same label the later one can't be reached by name.
	 */
	public int findColumn(String columnLabel) throws SQLException {
		checkOpen();
		for (int i = 1; i <= fColumnTypes.length; i++) {
			if (columnLabel.equalsIgnoreCase(fMetaData.getColumnLabel(i)))
				return i;
		}
		throw new SQLException(SqlMessages.getMessage("FIND_COLUMN_FAIL") + " " + columnLabel);
	}

	/**
	 * A geometry column gives a JTS geometry, read from the compressed form when the storage type
	 * is STORAGE_TYPE_NATIVE and from WKB when it is STORAGE_TYPE_WKB.
	 */
	public Object getObject(int columnIndex) throws SQLException {
		Object value = value(columnIndex);
		// Values from other columns come back exactly as readValue stored them: Short, Integer,
		// Long, Float, Double, the java.sql date types, Boolean, byte[] or String.
		if (value == null || !isGeometry(columnIndex))
			return value;
		try {
			if (fGeometryReader == null) {
				// Only the two storage types are accepted. With any other type the reader is never
				// created, so every geometry read fails the same way.
				int storage = fMetaData.getStorageType();
				if (storage != GSSConstants.STORAGE_TYPE_WKB && storage != GSSConstants.STORAGE_TYPE_NATIVE)
					throw new SQLException(SqlMessages.getMessage("UNSUPPORTED_STORAGE_TYPE_GEOMETRY") + " " + storage);
				// True selects the compressed native layout, false selects WKB.
				fGeometryReader = new GeometryReader(storage == GSSConstants.STORAGE_TYPE_NATIVE);
			}
			// The bytes are decoded again on every call; the result is not cached in the row.
			return fGeometryReader.read((byte[]) value);
		} catch (IOException e) {
			throw new SQLException(SqlMessages.getMessage("FETCH_RECORDS_FAIL"), e);
		} catch (ParseException e) {
			throw new SQLException(SqlMessages.getMessage("FETCH_RECORDS_FAIL"), e);
		}
	}

	/**
	 * Any value as text; a geometry as its WKT. Bytes have no text.
	 */
	public String getString(int columnIndex) throws SQLException {
		// Goes through getObject so that a geometry is decoded before it is turned into text.
		// Plain binary columns are refused, since bytes have no text form here.
		Object value = getObject(columnIndex);
		if (value instanceof byte[])
			throw new SQLException(SqlMessages.getMessage("TYPE_NOT_MATCH") + " " + columnIndex);
		if (value instanceof Geometry)
			return ((Geometry) value).toText();
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		Object value = value(columnIndex);
		// A null reads as false, and wasNull tells it apart from a stored false.
		if (value == null)
			return false;
		if (value instanceof Boolean)
			return (Boolean) value;
		if (value instanceof Number)
			return ((Number) value).doubleValue() != 0;
		throw new SQLException(SqlMessages.getMessage("TYPE_NOT_MATCH") + " " + columnIndex);
	}

	public short getShort(int columnIndex) throws SQLException {
		Number value = number(columnIndex);
		// Narrows with Java's primitive rules, so an Integer 70000 comes back as 4464 (70000 −
		// 65536).
		return value == null ? 0 : value.shortValue();
	}

	public int getInt(int columnIndex) throws SQLException {
		Number value = number(columnIndex);
		// A Double is cut toward zero, so 2.9 gives 2 and −2.9 gives −2; a Long keeps only its low
		// 32 bits.
		return value == null ? 0 : value.intValue();
	}

	public long getLong(int columnIndex) throws SQLException {
		Number value = number(columnIndex);
		return value == null ? 0 : value.longValue();
	}

	public float getFloat(int columnIndex) throws SQLException {
		Number value = number(columnIndex);
		return value == null ? 0 : value.floatValue();
	}

	public double getDouble(int columnIndex) throws SQLException {
		Number value = number(columnIndex);
		return value == null ? 0 : value.doubleValue();
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		Number value = number(columnIndex);
		if (value == null)
			return null;
		// Float and Double go through valueOf(double), so 2.5 stays 2.5; a Float 0.1f becomes
		// 0.10000000149011612. Other numbers go through their long value.
		return value instanceof Double || value instanceof Float ? BigDecimal.valueOf(value.doubleValue())
				: BigDecimal.valueOf(value.longValue());
	}

	/**
	 * Binary values, and the stored bytes of a geometry.
	 */
	public byte[] getBytes(int columnIndex) throws SQLException {
		// For a geometry column this returns the bytes as stored, WKB or native, without decoding.
		Object value = value(columnIndex);
		if (value == null || value instanceof byte[])
			return (byte[]) value;
		throw new SQLException(SqlMessages.getMessage("TYPE_NOT_MATCH") + " " + columnIndex);
	}

	public Date getDate(int columnIndex) throws SQLException {
		// Accepts a DATE, TIME or TIMESTAMP value alike and copies its milliseconds. getDate on a
		// timestamp therefore keeps the time of day inside the java.sql.Date.
		java.util.Date value = date(columnIndex);
		return value == null ? null : new Date(value.getTime());
	}

	public Time getTime(int columnIndex) throws SQLException {
		java.util.Date value = date(columnIndex);
		return value == null ? null : new Time(value.getTime());
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		java.util.Date value = date(columnIndex);
		return value == null ? null : new Timestamp(value.getTime());
	}

	public Object getObject(String columnLabel) throws SQLException {
		// Each lookup by label scans the columns through findColumn again.
		return getObject(findColumn(columnLabel));
	}

	public String getString(String columnLabel) throws SQLException {
		return getString(findColumn(columnLabel));
	}

	public boolean getBoolean(String columnLabel) throws SQLException {
		return getBoolean(findColumn(columnLabel));
	}

	public short getShort(String columnLabel) throws SQLException {
		return getShort(findColumn(columnLabel));
	}

	public int getInt(String columnLabel) throws SQLException {
		return getInt(findColumn(columnLabel));
	}

	public long getLong(String columnLabel) throws SQLException {
		return getLong(findColumn(columnLabel));
	}

	public float getFloat(String columnLabel) throws SQLException {
		return getFloat(findColumn(columnLabel));
	}

	public double getDouble(String columnLabel) throws SQLException {
		return getDouble(findColumn(columnLabel));
	}

	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return getBigDecimal(findColumn(columnLabel));
	}

	public byte[] getBytes(String columnLabel) throws SQLException {
		return getBytes(findColumn(columnLabel));
	}

	public Date getDate(String columnLabel) throws SQLException {
		return getDate(findColumn(columnLabel));
	}

	public Time getTime(String columnLabel) throws SQLException {
		return getTime(findColumn(columnLabel));
	}

	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return getTimestamp(findColumn(columnLabel));
	}

	public GSSResultSetMetaData getMetaData() throws SQLException {
		return fMetaData;
	}

	public Statement getStatement() throws SQLException {
		return fStatement;
	}

	/**
	 * Only forward reading of read-only rows is offered, which matches next() as the only way to
	 * move.
	 */
	public int getType() throws SQLException {
		return ResultSet.TYPE_FORWARD_ONLY;
	}

	public int getConcurrency() throws SQLException {
		return ResultSet.CONCUR_READ_ONLY;
	}

	public int getFetchDirection() throws SQLException {
		return ResultSet.FETCH_FORWARD;
	}

	/**
	 * This method and every one below it throw the unchecked UnsupportedOperationException instead
	 * of an SQLException.
	 */
	public byte getByte(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public java.io.InputStream getAsciiStream(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public java.io.InputStream getUnicodeStream(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public java.io.InputStream getBinaryStream(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public byte getByte(String columnLabel) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public java.io.InputStream getAsciiStream(String columnLabel) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public java.io.InputStream getUnicodeStream(String columnLabel) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public java.io.InputStream getBinaryStream(String columnLabel) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public SQLWarning getWarnings() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void clearWarnings() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public String getCursorName() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public java.io.Reader getCharacterStream(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public java.io.Reader getCharacterStream(String columnLabel) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public boolean isBeforeFirst() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public boolean isAfterLast() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public boolean isFirst() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public boolean isLast() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void beforeFirst() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void afterLast() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public boolean first() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public boolean last() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public int getRow() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public boolean absolute( int row ) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public boolean relative( int rows ) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public boolean previous() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setFetchDirection(int direction) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setFetchSize(int rows) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public int getFetchSize() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public boolean rowUpdated() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public boolean rowInserted() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public boolean rowDeleted() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateNull(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateBytes(int columnIndex, byte x[]) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateDate(int columnIndex, java.sql.Date x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateTime(int columnIndex, java.sql.Time x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateNull(String columnLabel) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateByte(String columnLabel, byte x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateShort(String columnLabel, short x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateInt(String columnLabel, int x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateLong(String columnLabel, long x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateFloat(String columnLabel, float x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateDouble(String columnLabel, double x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateString(String columnLabel, String x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateBytes(String columnLabel, byte x[]) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateDate(String columnLabel, java.sql.Date x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateTime(String columnLabel, java.sql.Time x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateTimestamp(String columnLabel, java.sql.Timestamp x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateAsciiStream(String columnLabel, java.io.InputStream x, int length) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateBinaryStream(String columnLabel, java.io.InputStream x, int length) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateCharacterStream(String columnLabel, java.io.Reader reader, int length) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateObject(String columnLabel, Object x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void insertRow() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateRow() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void deleteRow() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void refreshRow() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void cancelRowUpdates() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void moveToInsertRow() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void moveToCurrentRow() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public Object getObject(int columnIndex, java.util.Map<String,Class<?>> map) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public Ref getRef(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public Clob getClob(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public Array getArray(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public Object getObject(String columnLabel, java.util.Map<String,Class<?>> map) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public Ref getRef(String columnLabel) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public Blob getBlob(String columnLabel) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public Clob getClob(String columnLabel) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public Array getArray(String columnLabel) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public java.sql.Date getDate(int columnIndex, Calendar cal) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public java.sql.Date getDate(String columnLabel, Calendar cal) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public java.sql.Time getTime(int columnIndex, Calendar cal) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public java.sql.Time getTime(String columnLabel, Calendar cal) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public java.sql.Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public java.sql.Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public java.net.URL getURL(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public java.net.URL getURL(String columnLabel) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateRef(int columnIndex, java.sql.Ref x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateRef(String columnLabel, java.sql.Ref x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateBlob(int columnIndex, java.sql.Blob x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateBlob(String columnLabel, java.sql.Blob x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateClob(int columnIndex, java.sql.Clob x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateClob(String columnLabel, java.sql.Clob x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateArray(int columnIndex, java.sql.Array x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateArray(String columnLabel, java.sql.Array x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public RowId getRowId(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public RowId getRowId(String columnLabel) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public int getHoldability() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateNString(int columnIndex, String nString) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateNString(String columnLabel, String nString) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public NClob getNClob(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public NClob getNClob(String columnLabel) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public String getNString(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public String getNString(String columnLabel) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public java.io.Reader getNCharacterStream(String columnLabel) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateNCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateNCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateAsciiStream(String columnLabel, java.io.InputStream x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateBinaryStream(String columnLabel, java.io.InputStream x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateClob(int columnIndex, Reader reader) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateClob(String columnLabel, Reader reader) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateNClob(int columnIndex, Reader reader) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void updateNClob(String columnLabel, Reader reader) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new UnsupportedOperationException();
	}
}
