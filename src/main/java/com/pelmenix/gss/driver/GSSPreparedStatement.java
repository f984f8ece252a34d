/*
 * Implements a prepared statement for a geometry-aware SQL driver. The constructor trims the SQL
 * and classifies it by its first word. For INSERT it hands the SQL to ParamScanner, which supplies
 * fixed slot types, the values array, the mapping from each '?' to an internal slot, the target
 * table metadata and the geometry slot. Setters store values into fParamValues: for INSERT they
 * check the value against the scanned type, and for other commands the setter assigns the type.
 * executeQuery and executeUpdate serialize the SQL, types and values into one request and read
 * back an int response. For INSERT into a table with a geometry column, addBatch converts each
 * geometry and feeds rows into a bulk insert, with auto-commit switched off until close.
 */
package com.pelmenix.gss.driver;

import com.pelmenix.gss.ErrorConstants;
import com.pelmenix.gss.GSSConstants;
import com.pelmenix.gss.GeometryInfo;
import com.pelmenix.gss.driver.parse.param.ParamScanner;
import com.pelmenix.gss.driver.parse.param.ParseException;
import com.pelmenix.gss.jdbc.driver.IGSSPreparedStatement;
import com.pelmenix.gss.jdbc.driver.IGSSResultSet;
import com.pelmenix.util.GeometryWriter;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.Socket;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class GSSPreparedStatement extends GSSStatement implements
		IGSSPreparedStatement {

	/**
	 * Command kinds set by parseSql. They decide which setter branch runs, which execute method
	 * accepts the statement, and which request code executeUpdate sends.
	 */
	static final int UNKNOWN = 0;
	static final int SELECT = 1;
	static final int INSERT = 2;
	static final int UPDATE = 3;
	static final int DELETE = 4;
	static final int LOAD = 5;
	/**
	 * Sentinels that some writer cases compare with the stored value. A slot equal to Integer -1
	 * (boolean, string and binary cases) or Long -1 (date cases) is sent as null.
	 */
	private static Integer NULL = new Integer(-1);
	private static Long LNULL = new Long(-1);

	/**
	 * Trimmed SQL. For INSERT it is replaced by the scanner's refined SQL, and that refined text
	 * is what gets sent.
	 */
	private String fSql;
	private int fCommandType;
	/**
	 * Table named in the INSERT. It is passed to every bulk-insert call made by addBatch.
	 */
	private String fTargetTable;
	/**
	 * Auto-commit state recorded when addBatch starts a bulk insert. close restores it after
	 * ending the bulk.
	 */
	private boolean fOriginAutoCommit;
	/**
	 * Internal slot holding the geometry value, or -1. Only the INSERT scanner can set it to
	 * another value.
	 */
	private int fGeometryIndex;
	/**
	 * Type code per internal slot. Outside INSERT each entry starts at -1 and is set by the last
	 * setter used. For INSERT it comes fixed from the scanner.
	 */
	private int[] fParamTypes;
	private Object[] fParamValues;
	/**
	 * For INSERT, maps (1-based '?' number - 1) to an internal slot. For example, entry 2 holding
	 * 4 means the third '?' fills fParamValues[4].
	 */
	private List<Integer> fParamIndexes4Insert;
	/**
	 * Target table metadata from the scanner. Only set for INSERT, so any use of it is guarded by
	 * a command-type check first.
	 */
	private GSSResultSetMetaData fTableMetadata;
	/**
	 * Geometry readers and writer, created by the constructor only for an INSERT with a geometry
	 * slot. fGeometryWriter can stay null for WKB input, which makes addBatch pass the bytes
	 * through unchanged.
	 */
	private WKBReader fWKBReader;
	private WKTReader fWKTReader;
	private GeometryWriter fGeometryWriter;

	/**
	 * Delegates with a null encoding.
	 */
	@Deprecated
	protected GSSPreparedStatement(GSSConnection producer, int connectionID,
			Socket socket, boolean legacySocket, String sql,
			boolean ioBuffering, int defaultFetchSize) throws SQLException {
		this(producer, connectionID, socket, legacySocket, sql, ioBuffering,
				defaultFetchSize, null);
	}

	/**
	 * sql must be non-null. parseSql needs at least one token, so a blank string makes
	 * StringTokenizer.nextToken throw NoSuchElementException. Parameter state is built differently
	 * for INSERT than for every other command kind.
	 */
	protected GSSPreparedStatement(GSSConnection producer, int connectionID,
			Socket socket, boolean legacySocket, String sql,
			boolean ioBuffering, int defaultFetchSize, String encoding)
			throws SQLException {
		super(producer, connectionID, socket, legacySocket, ioBuffering,
				defaultFetchSize, encoding);

		this.fSql = sql.trim();
		parseSql();

		switch (fCommandType) {
		case SELECT:
		case DELETE:
		case UPDATE:
		case LOAD:
		case UNKNOWN: {
			// Each '?' character in the trimmed SQL outside a quoted literal reserves one
			// parameter slot. Its type is decided later by whichever setter is called.
			int numOfQuestionMarks = 0;
			boolean inLiteral = false;
			// A quote toggles the literal state, so a doubled quote inside a literal toggles twice
			// and keeps it. For example, WHERE a = ? AND b = 'it''s ?' counts one slot.
			for (char c : fSql.toCharArray()) {
				if (c == '\'') {
					inLiteral = !inLiteral;
				} else if (c == '?' && !inLiteral) {
					numOfQuestionMarks++;
				}
			}
			fParamTypes = new int[numOfQuestionMarks];
			// -1 marks a parameter whose type is not yet known
			Arrays.fill(fParamTypes, -1);
			fParamValues = new Object[numOfQuestionMarks];
			// No geometry slot outside INSERT, so executeUpdate's geometry branch is skipped for
			// these commands.
			fGeometryIndex = -1;
			break;
		}
		case INSERT: {
			// The scanner is given this statement before SQLInsert parses the text. A
			// ParseException becomes an SQLException carrying the invalid-statement message plus
			// the SQL, with the parser's stack trace.
			ParamScanner scanner = new ParamScanner(fSql);
			scanner.readyToBind(GSSPreparedStatement.this);
			try {
				scanner.SQLInsert();
			} catch (ParseException e) {
				SQLException se = new SQLException(SqlMessages
						.getMessage("INVALID_SQL_STATEMENT")
						+ " " + fSql);
				se.setStackTrace(e.getStackTrace());
				throw se;
			}
			// Every piece of parameter state, the target table and the SQL itself now come from
			// the scanner's results.
			fParamTypes = scanner.fParameterTypes;
			fParamValues = scanner.fParameterValues;
			fParamIndexes4Insert = scanner.fInternalIndexesOfQM;
			fTargetTable = scanner.fTableName;
			fTableMetadata = scanner.fTableMetadata;
			fGeometryIndex = scanner.fGeometryIndex;
			fSql = scanner.fRefinedSql;

			if (fGeometryIndex >= 0) {
				// the native storage type means compressed geometry storage
				boolean compress = (fTableMetadata.getStorageType() == GSSConstants.STORAGE_TYPE_NATIVE);
				// geometry given as WKT text
				if (fParamTypes[fGeometryIndex] == GSSConstants.SQLTypeOfWKTGeometry) {
					fWKTReader = new WKTReader();
					fGeometryWriter = new GeometryWriter(compress,
							fTableMetadata.getScaleFactor());
				// geometry given as WKB bytes
				} else if (fParamTypes[fGeometryIndex] == GSSConstants.SQLTypeOfWKBGeometry) {
					fWKBReader = new WKBReader();
					// WKB needs rewriting only when storage is compressed or a positive scale
					// factor is set.
					if (compress || fTableMetadata.getScaleFactor() > 0) {
						fGeometryWriter = new GeometryWriter(compress,
								fTableMetadata.getScaleFactor());
					}
				}
				break;
			}
		}
		// An INSERT without a geometry slot falls through to here and needs nothing more.
		default:
			break;
		}

	}

	/**
	 * Uses the first whitespace-separated token, upper-cased, so "select" gives SELECT. "(SELECT
	 * ..." gives UNKNOWN because the parenthesis is part of the token.
	 */
	private void parseSql() throws SQLException {
		StringTokenizer tokens = new StringTokenizer(fSql);
		String command = tokens.nextToken().toUpperCase();
		if (command.equals("SELECT")) {
			fCommandType = SELECT;
		} else if (command.equals("INSERT")) {
			fCommandType = INSERT;
		} else if (command.equals("UPDATE")) {
			fCommandType = UPDATE;
		} else if (command.equals("DELETE")) {
			fCommandType = DELETE;
		} else if (command.equals("LOAD")) {
			fCommandType = LOAD;
		} else {
			// UNKNOWN commands, such as a WITH query, may be run by executeQuery or executeUpdate.
			fCommandType = UNKNOWN;
		}
	}

	@Override
	public void close() throws SQLException {
		// The bulk insert is ended before auto-commit is restored, so pending rows are finished
		// under the non-auto-commit mode used to add them.
		// Auto-commit is restored and the statement closed even when ending the bulk insert fails.
		try {
			if (bulkInsertPrepared()) {
				try {
					endBulkInsert();
				} finally {
					fProducer.setAutoCommit(fOriginAutoCommit);
				}
			}
		} finally {
			super.close();
		}
	}

	/**
	 * Batching works only for INSERT into a table with a geometry column. Other statements get the
	 * unchecked UnsupportedOperationException. The first call of a bulk records auto-commit, turns
	 * it off and prepares the bulk insert. Later calls reuse it until close ends it.
	 */
	public void addBatch() throws SQLException {
		// The command check comes first, so fTableMetadata, which is null outside INSERT, is not
		// touched for other statements.
		if (fCommandType != INSERT || !fTableMetadata.hasGeometryColumn()) {
			throw new UnsupportedOperationException();
		}

		if (!bulkInsertPrepared()) {
			fOriginAutoCommit = fProducer.getAutoCommit();
			if (fOriginAutoCommit) {
				fProducer.setAutoCommit(false);
			}
			prepareBulkInsert(fTargetTable);
		}

		try {
			byte[] geomBytes = null;
			GeometryInfo geomInfo = null;

			int type = fParamTypes[fGeometryIndex];
			if (type == GSSConstants.SQLTypeOfWKTGeometry) {
				String wkt = (String) fParamValues[fGeometryIndex];
				// The geometry slot is overwritten with the "$GEOMETRY" marker before the row is
				// sent, and the encoded geometry travels separately as geomBytes. Each row
				// therefore needs its geometry bound again before the next addBatch.
				fParamValues[fGeometryIndex] = "$GEOMETRY";
				// A null geometry leaves both geomBytes and geomInfo null for this row.
				if (wkt != null) {
					Geometry g = fWKTReader.read(wkt);
					geomInfo = GeometryInfo.readFromJTSGeometry(g);
					// The WKT is parsed into a JTS Geometry. GeometryInfo is derived from that
					// geometry, and the writer encodes it with the compression and scale factor
					// chosen in the constructor.
					geomBytes = fGeometryWriter.write(g);
				}
			} else if (type == GSSConstants.SQLTypeOfWKBGeometry) {
				byte[] wkb = (byte[]) fParamValues[fGeometryIndex];
				fParamValues[fGeometryIndex] = "$GEOMETRY";
				if (wkb != null) {
					Geometry g = fWKBReader.read(wkb);
					geomInfo = GeometryInfo.readFromJTSGeometry(g);
					// No writer means neither compression nor scaling applies, so the client's WKB
					// is sent as given. It is still parsed here to derive geomInfo.
					if (fGeometryWriter == null) {
						geomBytes = wkb;
					} else {
						geomBytes = fGeometryWriter.write(g);
					}
				}
			}
			executeBulkInsert(fTargetTable, fParamValues, geomBytes, geomInfo);
		} catch (Exception e) {
			SQLException se = new SQLException(e.getMessage(), e);
			se.setStackTrace(e.getStackTrace());
			throw se;
		}
	}

	@Override
	public void clearBatch() throws SQLException {
		// Same guard as addBatch. initializeBulk's IOException is wrapped in an SQLException.
		if (fCommandType != INSERT || !fTableMetadata.hasGeometryColumn()) {
			throw new UnsupportedOperationException();
		}
		try {
			initializeBulk();
		} catch (IOException e) {
			throw new SQLException(e);
		}
	}

	@Override
	public int[] executeBatch() throws SQLException {
		if (fCommandType != INSERT || !fTableMetadata.hasGeometryColumn()) {
			throw new UnsupportedOperationException();
		}
		// Each submitted row is reported as one affected row. For example, a count of 3 returns
		// {1, 1, 1}. Auto-commit stays off until close restores it.
		int count = submitBulkedInsertion();
		int[] result = new int[count];
		Arrays.fill(result, 1);
		return result;
	}

	/**
	 * Only values are cleared; types stay. Outside INSERT a slot keeps the type of its last
	 * setter, and a slot cleared this way is written as null.
	 */
	public void clearParameters() throws SQLException {
		Arrays.fill(fParamValues, null);
	}

	public boolean execute() throws SQLException {
		if (fIsClosed) {
			throw new SQLException(SqlMessages.getMessage("CLOSED_STATEMENT"));
		}

		// Returns true when executeQuery succeeds. A failing SELECT throws its own error; for other
		// statements any Throwable from executeQuery leads to executeUpdate, and the exception
		// from executeUpdate is what the caller sees.
		try {
			executeQuery();
			return true;
		} catch (Throwable t) {
			if (fCommandType == SELECT) {
				throw t;
			}
			executeUpdate();
			return false;
		}
	}

	/**
	 * Accepts SELECT and UNKNOWN only. With no parameter slots the SQL goes through the inherited
	 * plain executeQuery.
	 */
	public IGSSResultSet executeQuery() throws SQLException {
		if (fIsClosed) {
			throw new SQLException(SqlMessages.getMessage("CLOSED_STATEMENT"));
		}
		if (fCommandType != SELECT && fCommandType != UNKNOWN) {
			throw new SQLException(
					SqlMessages.getMessage("NOT_QUERY_STATEMENT"));
		}
		if (fParamTypes == null || fParamTypes.length == 0) {
			return super.executeQuery(fSql);
		}
		try {
			// Request body order: fetch size, SQL, a has-parameters flag, slot count, each type
			// code, then each value in slot order.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GSSDataWriter.writeInt(fFetchSize, baos);
			GSSDataWriter.writeString(fSql, fEncoding, baos);
			if (fParamTypes == null || fParamTypes.length == 0) {
				GSSDataWriter.writeBoolean(false, baos);
			} else {
				GSSDataWriter.writeBoolean(true, baos);
				GSSDataWriter.writeInt(fParamTypes.length, baos);
				for (int type : fParamTypes) {
					GSSDataWriter.writeInt(type, baos);
				}
				for (int i = 0; i < fParamTypes.length; i++) {
					Object value = fParamValues[i];
					// Numeric types use the nullable writers, so null values are accepted. An
					// unset slot outside INSERT still has type -1 and reaches default, so the
					// request fails before anything is sent.
					switch (fParamTypes[i]) {
					case Types.BOOLEAN:
					case Types.BIT:
						if (NULL.equals(value)) {
							value = null;
						}
						GSSNullableDataWriter.writeBoolean(value, baos);
						break;
					case Types.SMALLINT:
						GSSNullableDataWriter.writeShort(value, baos);
						break;
					case Types.INTEGER:
						GSSNullableDataWriter.writeInt(value, baos);
						break;
					case Types.BIGINT:
						GSSNullableDataWriter.writeLong(value, baos);
						break;
					case Types.FLOAT:
						GSSNullableDataWriter.writeFloat(value, baos);
						break;
					case Types.DOUBLE:
						GSSNullableDataWriter.writeDouble(value, baos);
						break;
					case Types.CHAR:
					case Types.VARCHAR:
					case Types.LONGVARCHAR:
					case Types.NCHAR:
					case Types.NVARCHAR:
					case Types.LONGNVARCHAR:
					case Types.CLOB:
						if (NULL.equals(value)) {
							value = null;
						}
						GSSDataWriter.writeString((String) value, fEncoding,
								baos);
						break;
					case Types.BINARY:
					case Types.VARBINARY:
					case Types.LONGVARBINARY:
					case Types.BLOB:
						if (NULL.equals(value)) {
							value = null;
						}
						GSSDataWriter.writeBytes((byte[]) value, baos);
						break;
					case Types.DATE:
					case Types.TIMESTAMP:
						if (LNULL.equals(value)) {
							value = null;
						}
						GSSDataWriter.writeDate((Date) value, baos);
						break;
					default:
						System.out.println(fSql);
						System.out.println(fGeometryIndex);
						System.out.println(Arrays.toString(fParamTypes));
						System.out.println(Arrays.toString(fParamValues));
						throw new SQLException(SqlMessages
								.getMessage("UNSUPPORTED_DATA_TYPE_PARAMETER")
								+ " " + fParamTypes[i]);
					}
				}
			}
			baos.flush();
			sendRequest(GSSConstants.REQUEST_EXECUTE_QUERY, baos
					.toByteArray());

			// A negative response means error details follow on the input stream.
			// generateSQLException reads them into the exception that is thrown.
			int response = GSSDataReader.readInt(fInput);
			if (response < 0) {
				throw GSSSQLException.generateSQLException(fInput, fEncoding);
			}
			// The result set reads its rows from the same streams and is remembered as the
			// statement's current result.
			fCurrentResultSet = new GSSResultSetOriginal(this, fInput, fOutput,
					fEncoding);

			return fCurrentResultSet;
		} catch (IOException e) {
			SQLException se = new SQLException(SqlMessages
					.getMessage("ABNORMAL_CONNECTION"), null,
					ErrorConstants.AbnormalConnection, e);
			se.setStackTrace(e.getStackTrace());
			throw se;
		}

	}

	/**
	 * Rejects only SELECT, so UNKNOWN statements can run here too. Without parameter slots the SQL
	 * goes through the inherited plain executeUpdate.
	 */
	public int executeUpdate() throws SQLException {
		if (fIsClosed) {
			throw new SQLException(SqlMessages.getMessage("CLOSED_STATEMENT"));
		}
		if (fCommandType == SELECT) {
			throw new SQLException(SqlMessages.getMessage("QUERY_STATEMENT"));
		}
		if (fParamTypes == null || fParamTypes.length == 0) {
			return super.executeUpdate(fSql);
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Unlike executeQuery, no fetch size precedes the SQL in this request.
			GSSDataWriter.writeString(fSql, fEncoding, baos);
			if (fParamTypes == null || fParamTypes.length == 0) {
				GSSDataWriter.writeBoolean(false, baos);
			} else {
				GSSDataWriter.writeBoolean(true, baos);
				GSSDataWriter.writeInt(fParamTypes.length, baos);
				for (int type : fParamTypes) {
					GSSDataWriter.writeInt(type, baos);
				}
				for (int i = 0; i < fParamValues.length; i++) {
					Object value = fParamValues[i];
					// The geometry slot bypasses the type switch. It is written as raw bytes for
					// BINARY, BLOB or WKB, and as an encoded string for VARCHAR or WKT.
					if (i == fGeometryIndex) {
						if (fParamTypes[i] == Types.BINARY
								|| fParamTypes[i] == Types.BLOB
								|| fParamTypes[i] == GSSConstants.SQLTypeOfWKBGeometry) {
							GSSDataWriter.writeBytes((byte[]) value, baos);
						} else if (fParamTypes[i] == Types.VARCHAR
								|| fParamTypes[i] == GSSConstants.SQLTypeOfWKTGeometry) {
							GSSDataWriter.writeString((String) value,
									fEncoding, baos);
						}
						continue;
					}
					switch (fParamTypes[i]) {
					case Types.BOOLEAN:
					case Types.BIT:
						if (NULL.equals(value)) {
							value = null;
						}
						GSSNullableDataWriter.writeBoolean(value, baos);
						break;
					case Types.SMALLINT:
						GSSNullableDataWriter.writeShort(value, baos);
						break;
					case Types.INTEGER:
						GSSNullableDataWriter.writeInt(value, baos);
						break;
					case Types.BIGINT:
						GSSNullableDataWriter.writeLong(value, baos);
						break;
					case Types.FLOAT:
						GSSNullableDataWriter.writeFloat(value, baos);
						break;
					case Types.DOUBLE:
						GSSNullableDataWriter.writeDouble(value, baos);
						break;
					case Types.CHAR:
					case Types.VARCHAR:
					case Types.LONGVARCHAR:
					case Types.NCHAR:
					case Types.NVARCHAR:
					case Types.LONGNVARCHAR:
					case Types.CLOB:
						if (NULL.equals(value)) {
							value = null;
						}
						GSSDataWriter.writeString((String) value, fEncoding,
								baos);
						break;
					case Types.BINARY:
					case Types.VARBINARY:
					case Types.LONGVARBINARY:
					case Types.BLOB:
						if (NULL.equals(value)) {
							value = null;
						}
						GSSDataWriter.writeBytes((byte[]) value, baos);
						break;
					case Types.DATE:
					case Types.TIMESTAMP:
						if (LNULL.equals(value)) {
							value = null;
						}
						GSSDataWriter.writeDate((Date) value, baos);
						break;
					default:
						System.out.println(fSql);
						System.out.println(fGeometryIndex);
						System.out.println(Arrays.toString(fParamTypes));
						System.out.println(Arrays.toString(fParamValues));
						throw new SQLException(SqlMessages
								.getMessage("UNSUPPORTED_DATA_TYPE_PARAMETER")
								+ " " + fParamTypes[i]);
					}
				}
			}
			baos.flush();
			// LOAD statements use their own request code. Every other command uses the plain
			// update request.
			int request = (fCommandType == LOAD) ? GSSConstants.REQUEST_LOAD_DATA
					: GSSConstants.REQUEST_EXECUTE_UPDATE;

			sendRequest(request, baos.toByteArray());

			int response = GSSDataReader.readInt(fInput);
			if (response < 0) {
				throw GSSSQLException.generateSQLException(fInput, fEncoding);
			}
			// An update leaves no current result set, and the positive response is the update
			// count.
			fCurrentResultSet = null;
			fCurrentUpdateCount = response;
			return response;
		} catch (IOException e) {
			SQLException se = new SQLException(SqlMessages
					.getMessage("ABNORMAL_CONNECTION"), null,
					ErrorConstants.AbnormalConnection, e);
			se.setStackTrace(e.getStackTrace());
			throw se;
		}
	}

	/**
	 * Always throws an SQLException with no message.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		throw new SQLException();
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * This and the other stream, array, reference and similar setters throw the unchecked
	 * UnsupportedOperationException rather than SQLException.
	 */
	public void setArray(int parameterIndex, Array x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setAsciiStream(int parameterIndex, InputStream x)
			throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setAsciiStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setAsciiStream(int parameterIndex, InputStream x, long length)
			throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * For INSERT the value is converted to the scanned slot type. For example, 12.9 into an
	 * INTEGER slot stores 12, because intValue truncates. Outside INSERT the slot is always typed
	 * DOUBLE, so digits beyond double precision are lost.
	 */
	public void setBigDecimal(int parameterIndex, BigDecimal x)
			throws SQLException {
		if (fCommandType == INSERT) {
			// parameterIndex is 1-based over the '?' marks. Zero, a number past the mapped count,
			// or an INSERT with no '?' is rejected before the lookup.
			if (fParamIndexes4Insert.isEmpty() || parameterIndex < 1
					|| parameterIndex > fParamIndexes4Insert.size()) {
				throw new SQLException(SqlMessages
						.getMessage("INVALID_RANGE_PARAMETER_INDEX"));
			}
			// Converts the '?' number to a 1-based internal slot, so the parameterIndex - 1
			// indexing below serves both branches.
			parameterIndex = fParamIndexes4Insert.get(parameterIndex - 1);
			parameterIndex++;

			int type = fParamTypes[parameterIndex - 1];
			switch (type) {
			case Types.INTEGER:
				fParamValues[parameterIndex - 1] = (x == null) ? null : x
						.intValue();
				break;
			case Types.BIGINT:
				fParamValues[parameterIndex - 1] = (x == null) ? null : x
						.longValue();
				break;
			case Types.DOUBLE:
				fParamValues[parameterIndex - 1] = (x == null) ? null : x
						.doubleValue();
				break;
			default:
				throw new SQLException(SqlMessages.getMessage("TYPE_NOT_MATCH"));
			}
		} else {
			// Outside INSERT the valid range is the number of '?' counted outside literals by the
			// constructor.
			if (parameterIndex < 1 || parameterIndex > fParamTypes.length) {
				throw new SQLException(SqlMessages
						.getMessage("INVALID_RANGE_PARAMETER_INDEX"));
			}
			fParamTypes[parameterIndex - 1] = Types.DOUBLE;
			fParamValues[parameterIndex - 1] = (x == null) ? null : x
					.doubleValue();
		}
	}

	public void setBinaryStream(int parameterIndex, InputStream x)
			throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length)
			throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setBlob(int parameterIndex, InputStream inputStream)
			throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setBlob(int parameterIndex, InputStream inputStream, long length)
			throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * For INSERT only BOOLEAN or BIT slots accept the value. Outside INSERT the slot becomes
	 * BOOLEAN.
	 */
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		if (fCommandType == INSERT) {
			if (fParamIndexes4Insert.isEmpty() || parameterIndex < 1
					|| parameterIndex > fParamIndexes4Insert.size()) {
				throw new SQLException(SqlMessages
						.getMessage("INVALID_RANGE_PARAMETER_INDEX"));
			}
			parameterIndex = fParamIndexes4Insert.get(parameterIndex - 1);
			parameterIndex++;

			int type = fParamTypes[parameterIndex - 1];
			switch (type) {
			case Types.BOOLEAN:
				fParamValues[parameterIndex - 1] = x;
				break;
			case Types.BIT:
				fParamValues[parameterIndex - 1] = x;
				break;
			default:
				throw new SQLException(SqlMessages.getMessage("TYPE_NOT_MATCH"));
			}
		} else {
			if (parameterIndex < 1 || parameterIndex > fParamTypes.length) {
				throw new SQLException(SqlMessages
						.getMessage("INVALID_RANGE_PARAMETER_INDEX"));
			}
			fParamTypes[parameterIndex - 1] = Types.BOOLEAN;
			fParamValues[parameterIndex - 1] = x;
		}
	}

	public void setByte(int parameterIndex, byte x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The array reference itself is stored, so changing its contents before execution changes what
	 * is sent. For INSERT, binary, BLOB and WKB slots accept it. Outside INSERT the slot becomes
	 * BINARY.
	 */
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		if (fCommandType == INSERT) {
			if (fParamIndexes4Insert.isEmpty() || parameterIndex < 1
					|| parameterIndex > fParamIndexes4Insert.size()) {
				throw new SQLException(SqlMessages
						.getMessage("INVALID_RANGE_PARAMETER_INDEX"));
			}
			parameterIndex = fParamIndexes4Insert.get(parameterIndex - 1);
			parameterIndex++;

			int type = fParamTypes[parameterIndex - 1];
			switch (type) {
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
			// A WKB geometry may be bound with setBytes.
			case GSSConstants.SQLTypeOfWKBGeometry:
				break;
			default:
				throw new SQLException(SqlMessages.getMessage("TYPE_NOT_MATCH"));
			}
		} else {
			if (parameterIndex < 1 || parameterIndex > fParamTypes.length) {
				throw new SQLException(SqlMessages
						.getMessage("INVALID_RANGE_PARAMETER_INDEX"));
			}
			fParamTypes[parameterIndex - 1] = Types.BINARY;
		}
		fParamValues[parameterIndex - 1] = x;
	}

	public void setCharacterStream(int parameterIndex, Reader reader)
			throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length)
			throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setCharacterStream(int parameterIndex, Reader reader, long length)
			throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setClob(int parameterIndex, Clob x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setClob(int parameterIndex, Reader reader, long length)
			throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * For INSERT both DATE and TIMESTAMP slots accept a date. Outside INSERT the slot becomes
	 * DATE, and the value is later written with writeDate.
	 */
	public void setDate(int parameterIndex, java.sql.Date x)
			throws SQLException {
		if (fCommandType == INSERT) {
			if (fParamIndexes4Insert.isEmpty() || parameterIndex < 1
					|| parameterIndex > fParamIndexes4Insert.size()) {
				throw new SQLException(SqlMessages
						.getMessage("INVALID_RANGE_PARAMETER_INDEX"));
			}
			parameterIndex = fParamIndexes4Insert.get(parameterIndex - 1);
			parameterIndex++;

			int type = fParamTypes[parameterIndex - 1];
			switch (type) {
			case Types.TIMESTAMP:
			case Types.DATE:
				break;
			default:
				throw new SQLException(SqlMessages.getMessage("TYPE_NOT_MATCH"));
			}
		} else {
			if (parameterIndex < 1 || parameterIndex > fParamTypes.length) {
				throw new SQLException(SqlMessages
						.getMessage("INVALID_RANGE_PARAMETER_INDEX"));
			}
			fParamTypes[parameterIndex - 1] = Types.DATE;
		}
		fParamValues[parameterIndex - 1] = x;
	}

	/**
	 * The Calendar is ignored.
	 */
	public void setDate(int parameterIndex, java.sql.Date x, Calendar cal)
			throws SQLException {
		setDate(parameterIndex, x);
	}

	/**
	 * For INSERT the double is cast to the slot type. For example, 3.7 into an INTEGER slot stores
	 * 3. A FLOAT slot is not accepted here, although setFloat does accept DOUBLE slots.
	 */
	public void setDouble(int parameterIndex, double x) throws SQLException {
		if (fCommandType == INSERT) {
			if (fParamIndexes4Insert.isEmpty() || parameterIndex < 1
					|| parameterIndex > fParamIndexes4Insert.size()) {
				throw new SQLException(SqlMessages
						.getMessage("INVALID_RANGE_PARAMETER_INDEX"));
			}
			parameterIndex = fParamIndexes4Insert.get(parameterIndex - 1);
			parameterIndex++;

			int type = fParamTypes[parameterIndex - 1];
			switch (type) {
			case Types.INTEGER:
				fParamValues[parameterIndex - 1] = (int) x;
				break;
			case Types.BIGINT:
				fParamValues[parameterIndex - 1] = (long) x;
				break;
			case Types.DOUBLE:
				fParamValues[parameterIndex - 1] = x;
				break;
			default:
				throw new SQLException(SqlMessages.getMessage("TYPE_NOT_MATCH"));
			}
		} else {
			if (parameterIndex < 1 || parameterIndex > fParamTypes.length) {
				throw new SQLException(SqlMessages
						.getMessage("INVALID_RANGE_PARAMETER_INDEX"));
			}
			fParamTypes[parameterIndex - 1] = Types.DOUBLE;
			fParamValues[parameterIndex - 1] = x;
		}
	}

	/**
	 * For INSERT a float is cast to INTEGER or BIGINT, stored as is for FLOAT, or widened for
	 * DOUBLE.
	 */
	public void setFloat(int parameterIndex, float x) throws SQLException {
		if (fCommandType == INSERT) {
			if (fParamIndexes4Insert.isEmpty() || parameterIndex < 1
					|| parameterIndex > fParamIndexes4Insert.size()) {
				throw new SQLException(SqlMessages
						.getMessage("INVALID_RANGE_PARAMETER_INDEX"));
			}
			parameterIndex = fParamIndexes4Insert.get(parameterIndex - 1);
			parameterIndex++;

			int type = fParamTypes[parameterIndex - 1];
			switch (type) {
			case Types.INTEGER:
				fParamValues[parameterIndex - 1] = (int) x;
				break;
			case Types.BIGINT:
				fParamValues[parameterIndex - 1] = (long) x;
				break;
			case Types.FLOAT:
				fParamValues[parameterIndex - 1] = x;
				break;
			case Types.DOUBLE:
				fParamValues[parameterIndex - 1] = (double) x;
				break;
			default:
				throw new SQLException(SqlMessages.getMessage("TYPE_NOT_MATCH"));
			}
		} else {
			if (parameterIndex < 1 || parameterIndex > fParamTypes.length) {
				throw new SQLException(SqlMessages
						.getMessage("INVALID_RANGE_PARAMETER_INDEX"));
			}
			// Outside INSERT the value is typed FLOAT.
			fParamTypes[parameterIndex - 1] = Types.FLOAT;
			fParamValues[parameterIndex - 1] = x;
		}
	}

	/**
	 * For INSERT only INTEGER, BIGINT and DOUBLE slots accept the value, so SMALLINT and FLOAT
	 * slots are rejected.
	 */
	public void setInt(int parameterIndex, int x) throws SQLException {
		if (fCommandType == INSERT) {
			if (fParamIndexes4Insert.isEmpty() || parameterIndex < 1
					|| parameterIndex > fParamIndexes4Insert.size()) {
				throw new SQLException(SqlMessages
						.getMessage("INVALID_RANGE_PARAMETER_INDEX"));
			}
			parameterIndex = fParamIndexes4Insert.get(parameterIndex - 1);
			parameterIndex++;

			int type = fParamTypes[parameterIndex - 1];
			switch (type) {
			case Types.INTEGER:
				fParamValues[parameterIndex - 1] = x;
				break;
			case Types.BIGINT:
				fParamValues[parameterIndex - 1] = (long) x;
				break;
			case Types.DOUBLE:
				fParamValues[parameterIndex - 1] = (double) x;
				break;
			default:
				throw new SQLException(SqlMessages.getMessage("TYPE_NOT_MATCH"));
			}
		} else {
			if (parameterIndex < 1 || parameterIndex > fParamTypes.length) {
				throw new SQLException(SqlMessages
						.getMessage("INVALID_RANGE_PARAMETER_INDEX"));
			}
			fParamTypes[parameterIndex - 1] = Types.INTEGER;
			fParamValues[parameterIndex - 1] = x;
		}
	}

	/**
	 * On an INTEGER slot the cast keeps only the low 32 bits. For example, 4294967297L becomes 1.
	 */
	public void setLong(int parameterIndex, long x) throws SQLException {
		if (fCommandType == INSERT) {
			if (fParamIndexes4Insert.isEmpty() || parameterIndex < 1
					|| parameterIndex > fParamIndexes4Insert.size()) {
				throw new SQLException(SqlMessages
						.getMessage("INVALID_RANGE_PARAMETER_INDEX"));
			}
			parameterIndex = fParamIndexes4Insert.get(parameterIndex - 1);
			parameterIndex++;

			int type = fParamTypes[parameterIndex - 1];
			switch (type) {
			case Types.INTEGER:
				fParamValues[parameterIndex - 1] = (int) x;
				break;
			case Types.BIGINT:
				fParamValues[parameterIndex - 1] = x;
				break;
			case Types.DOUBLE:
				fParamValues[parameterIndex - 1] = (double) x;
				break;
			default:
				throw new SQLException(SqlMessages.getMessage("TYPE_NOT_MATCH"));
			}
		} else {
			if (parameterIndex < 1 || parameterIndex > fParamTypes.length) {
				throw new SQLException(SqlMessages
						.getMessage("INVALID_RANGE_PARAMETER_INDEX"));
			}
			fParamTypes[parameterIndex - 1] = Types.BIGINT;
			fParamValues[parameterIndex - 1] = x;
		}
	}

	public void setNCharacterStream(int parameterIndex, Reader value)
			throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setNCharacterStream(int parameterIndex, Reader value,
			long length) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setNClob(int parameterIndex, Reader reader, long length)
			throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setNString(int parameterIndex, String value) throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported. Null is bound with setObject(i, null) or setString(i, null) instead.
	 */
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setNull(int parameterIndex, int sqlType, String typeName)
			throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * For INSERT, null is stored without any type check. Any other value must match the slot type,
	 * or be a Number that is converted to it. For example, Long 5 into an INTEGER slot stores
	 * Integer 5. Outside INSERT the slot type is chosen from the value's runtime class.
	 */
	public void setObject(int parameterIndex, Object x) throws SQLException {
		if (fCommandType == INSERT) {
			if (fParamIndexes4Insert.isEmpty() || parameterIndex < 1
					|| parameterIndex > fParamIndexes4Insert.size()) {
				throw new SQLException(SqlMessages
						.getMessage("INVALID_RANGE_PARAMETER_INDEX"));
			}
			parameterIndex = fParamIndexes4Insert.get(parameterIndex - 1);
			parameterIndex++;

			if (x == null) {
				fParamValues[parameterIndex - 1] = null;
				return;
			}
			int type = fParamTypes[parameterIndex - 1];
			switch (type) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGNVARCHAR:
				if (x instanceof String) {
					fParamValues[parameterIndex - 1] = x;
				} else {
					throw new SQLException(SqlMessages.getMessage("NOT_COMPATIBLE_TYPE"));
				}
				break;
			case Types.INTEGER:
				if (x instanceof Integer) {
					fParamValues[parameterIndex - 1] = x;
				} else if (x instanceof Number) {
					fParamValues[parameterIndex - 1] = ((Number) x).intValue();
				} else {
					throw new SQLException(SqlMessages.getMessage("NOT_COMPATIBLE_TYPE"));
				}
				break;
			case Types.SMALLINT:
				if (x instanceof Short) {
					fParamValues[parameterIndex - 1] = x;
				} else if (x instanceof Number) {
					fParamValues[parameterIndex - 1] = ((Number) x).shortValue();
				} else {
					throw new SQLException(SqlMessages.getMessage("NOT_COMPATIBLE_TYPE"));
				}
				break;
			case Types.BIGINT:
				if (x instanceof Long) {
					fParamValues[parameterIndex - 1] = x;
				} else if (x instanceof Number) {
					fParamValues[parameterIndex - 1] = ((Number) x).longValue();
				} else {
					throw new SQLException(SqlMessages.getMessage("NOT_COMPATIBLE_TYPE"));
				}
				break;
			case Types.FLOAT:
				if (x instanceof Float) {
					fParamValues[parameterIndex - 1] = x;
				} else if (x instanceof Number) {
					fParamValues[parameterIndex - 1] = ((Number) x).floatValue();
				} else {
					throw new SQLException(SqlMessages.getMessage("NOT_COMPATIBLE_TYPE"));
				}
				break;
			case Types.DOUBLE:
				if (x instanceof Double) {
					fParamValues[parameterIndex - 1] = x;
				} else if (x instanceof Number) {
					fParamValues[parameterIndex - 1] = ((Number) x).doubleValue();
				} else {
					throw new SQLException(SqlMessages.getMessage("NOT_COMPATIBLE_TYPE"));
				}
				break;
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
			case GSSConstants.SQLTypeOfWKBGeometry:
				if (x instanceof byte[]) {
					fParamValues[parameterIndex - 1] = x;
				} else {
					throw new SQLException(SqlMessages.getMessage("NOT_COMPATIBLE_TYPE"));
				}
				break;
			case Types.DATE:
			case Types.TIMESTAMP:
				// Any java.util.Date qualifies, including the java.sql Date and Timestamp
				// subclasses.
				if (x instanceof Date) {
					fParamValues[parameterIndex - 1] = x;
				} else {
					throw new SQLException(SqlMessages.getMessage("NOT_COMPATIBLE_TYPE"));
				}
				break;
			case GSSConstants.SQLTypeOfWKTGeometry:
				if (x instanceof String) {
					fParamValues[parameterIndex - 1] = x;
				} else {
					throw new SQLException(SqlMessages.getMessage("NOT_COMPATIBLE_TYPE"));
				}
				break;
			case Types.BOOLEAN:
			case Types.BIT:
				if (x instanceof Boolean) {
					fParamValues[parameterIndex - 1] = x;
				} else {
					throw new SQLException(SqlMessages.getMessage("NOT_COMPATIBLE_TYPE"));
				}
				break;
			default:
				throw new SQLException(
						SqlMessages.getMessage("INVALID_PARAMETER_TYPE")
								+ " " + type);
			}
		} else {
			if (parameterIndex < 1 || parameterIndex > fParamTypes.length) {
				throw new SQLException(SqlMessages
						.getMessage("INVALID_RANGE_PARAMETER_INDEX"));
			}
			// Null is typed VARCHAR, so it is later sent through writeString. Timestamp is tested
			// before Date because Timestamp is a Date subclass and would otherwise be typed DATE.
			if (x == null || x instanceof String) {
				fParamTypes[parameterIndex - 1] = Types.VARCHAR;
			} else if (x instanceof Short) {
				fParamTypes[parameterIndex - 1] = Types.SMALLINT;
			} else if (x instanceof Integer) {
				fParamTypes[parameterIndex - 1] = Types.INTEGER;
			} else if (x instanceof Long) {
				fParamTypes[parameterIndex - 1] = Types.BIGINT;
			} else if (x instanceof Float) {
				fParamTypes[parameterIndex - 1] = Types.FLOAT;
			} else if (x instanceof Double) {
				fParamTypes[parameterIndex - 1] = Types.DOUBLE;
			} else if (x instanceof Timestamp) {
				fParamTypes[parameterIndex - 1] = Types.TIMESTAMP;
			} else if (x instanceof Date) {
				fParamTypes[parameterIndex - 1] = Types.DATE;
			} else if (x instanceof byte[]) {
				fParamTypes[parameterIndex - 1] = Types.BINARY;
			} else if (x instanceof Boolean) {
				fParamTypes[parameterIndex - 1] = Types.BOOLEAN;
			} else {
				throw new SQLException(SqlMessages
						.getMessage("INVALID_PARAMETER_TYPE"));
			}
			fParamValues[parameterIndex - 1] = x;
		}
	}

	/**
	 * Both target-type overloads are unsupported. Only the one-argument form binds values.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType)
			throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType,
			int scaleOrLength) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setRef(int parameterIndex, Ref x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setSQLXML(int parameterIndex, SQLXML xmlObject)
			throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * For INSERT a SMALLINT slot is rejected here, although setObject with a Short fills one.
	 * Outside INSERT the slot becomes SMALLINT.
	 */
	public void setShort(int parameterIndex, short x) throws SQLException {
		if (fCommandType == INSERT) {
			if (fParamIndexes4Insert.isEmpty() || parameterIndex < 1
					|| parameterIndex > fParamIndexes4Insert.size()) {
				throw new SQLException(SqlMessages
						.getMessage("INVALID_RANGE_PARAMETER_INDEX"));
			}
			parameterIndex = fParamIndexes4Insert.get(parameterIndex - 1);
			parameterIndex++;

			int type = fParamTypes[parameterIndex - 1];
			switch (type) {
			case Types.INTEGER:
				fParamValues[parameterIndex - 1] = (int) x;
				break;
			case Types.BIGINT:
				fParamValues[parameterIndex - 1] = (long) x;
				break;
			case Types.DOUBLE:
				fParamValues[parameterIndex - 1] = (double) x;
				break;
			default:
				throw new SQLException(SqlMessages.getMessage("TYPE_NOT_MATCH"));
			}
		} else {
			if (parameterIndex < 1 || parameterIndex > fParamTypes.length) {
				throw new SQLException(SqlMessages
						.getMessage("INVALID_RANGE_PARAMETER_INDEX"));
			}
			fParamTypes[parameterIndex - 1] = Types.SMALLINT;
			fParamValues[parameterIndex - 1] = x;
		}
	}

	/**
	 * For INSERT the character types and WKT slots accept a string. Outside INSERT the slot
	 * becomes VARCHAR, and null is allowed.
	 */
	public void setString(int parameterIndex, String x) throws SQLException {
		if (fCommandType == INSERT) {
			if (fParamIndexes4Insert.isEmpty() || parameterIndex < 1
					|| parameterIndex > fParamIndexes4Insert.size()) {
				throw new SQLException(SqlMessages
						.getMessage("INVALID_RANGE_PARAMETER_INDEX"));
			}
			parameterIndex = fParamIndexes4Insert.get(parameterIndex - 1);
			parameterIndex++;

			int type = fParamTypes[parameterIndex - 1];
			switch (type) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGNVARCHAR:
			// A WKT geometry may be bound with setString.
			case GSSConstants.SQLTypeOfWKTGeometry:
				break;
			default:
				throw new SQLException(SqlMessages.getMessage("TYPE_NOT_MATCH"));
			}
		} else {
			if (parameterIndex < 1 || parameterIndex > fParamTypes.length) {
				throw new SQLException(SqlMessages
						.getMessage("INVALID_RANGE_PARAMETER_INDEX"));
			}
			fParamTypes[parameterIndex - 1] = Types.VARCHAR;
		}
		fParamValues[parameterIndex - 1] = x;
	}

	public void setTime(int parameterIndex, Time x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setTime(int parameterIndex, Time x, Calendar cal)
			throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Accepts the same slot types as setDate. Outside INSERT the slot becomes TIMESTAMP.
	 */
	public void setTimestamp(int parameterIndex, Timestamp x)
			throws SQLException {
		if (fCommandType == INSERT) {
			if (fParamIndexes4Insert.isEmpty() || parameterIndex < 1
					|| parameterIndex > fParamIndexes4Insert.size()) {
				throw new SQLException(SqlMessages
						.getMessage("INVALID_RANGE_PARAMETER_INDEX"));
			}
			parameterIndex = fParamIndexes4Insert.get(parameterIndex - 1);
			parameterIndex++;

			int type = fParamTypes[parameterIndex - 1];
			switch (type) {
			case Types.TIMESTAMP:
			case Types.DATE:
				break;
			default:
				throw new SQLException(SqlMessages.getMessage("TYPE_NOT_MATCH"));
			}
		} else {
			if (parameterIndex < 1 || parameterIndex > fParamTypes.length) {
				throw new SQLException(SqlMessages
						.getMessage("INVALID_RANGE_PARAMETER_INDEX"));
			}
			fParamTypes[parameterIndex - 1] = Types.TIMESTAMP;
		}
		fParamValues[parameterIndex - 1] = x;
	}

	/**
	 * The Calendar is ignored.
	 */
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
			throws SQLException {
		setTimestamp(parameterIndex, x);
	}

	public void setURL(int parameterIndex, URL x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setUnicodeStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		throw new UnsupportedOperationException();
	}

}
