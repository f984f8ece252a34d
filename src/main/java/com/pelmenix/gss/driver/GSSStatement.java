package com.pelmenix.gss.driver;

import com.pelmenix.gss.ErrorConstants;
import com.pelmenix.gss.GSSConstants;
import com.pelmenix.gss.GeometryInfo;
import com.pelmenix.gss.driver.parse.call.CallScanner;
import com.pelmenix.gss.driver.parse.call.OutParameter;
import com.pelmenix.gss.driver.parse.call.ParseException;
import com.pelmenix.gss.jdbc.driver.IGSSConnection;
import com.pelmenix.gss.jdbc.driver.IGSSPathResultSet;
import com.pelmenix.gss.jdbc.driver.IGSSResultSet;
import com.pelmenix.gss.jdbc.driver.IGSSStatement;
import com.pelmenix.io.OverwritableByteArrayOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This class is a statement implementation, which produces GSS_SEVER protocol packets to a socket associated with this statement.
 * 
 * 
 */
public class GSSStatement extends BaseStatement implements IGSSStatement {
	// There is one result set per statement in GSS
	// if there is a result set, there is no updated count and vice versa
	protected IGSSResultSet fCurrentResultSet;
	/**
	 * -1 means there is no update count. Only the DML path of executeUpdate sets it from a reply,
	 * and getUpdateCount reads it once.
	 */
	protected int fCurrentUpdateCount = -1; // no result set initially

	/**
	 * Rows appended since the last initializeBulk. This is the value patched into the packet
	 * header on submission.
	 */
	private int fNumberOfBulk;
	private int fMaxRows;

	/**
	 * True between a successful prepareBulkInsert and a successful endBulkInsert; every bulk
	 * method checks it.
	 */
	private boolean fBulkInsertPrepared;
	/**
	 * The layer accepted by prepareBulkInsert; rows for any other layer are refused.
	 */
	private String fLayerOfFastInsert;
	/**
	 * Created on the first prepare and reused across submissions. It always starts with the
	 * row-count placeholder.
	 */
	private OverwritableByteArrayOutputStream fBulkStreamToInsert;

	/**
	 * Both reference parameter socket and input stream, output stream are accessible from this class.
	 */
	@Deprecated
	protected GSSStatement(GSSConnection producer, int connectionID, Socket socket, boolean legacySocket,
			boolean ioBuffering, int defaultFetchSize) throws SQLException {
		// Delegates with a null encoding.
		this(producer, connectionID, socket, legacySocket, ioBuffering, defaultFetchSize, null);
	}

	/**
	 * Both reference parameter socket and input stream, output stream are accessible from this class.
	 */
	protected GSSStatement(GSSConnection producer, int connectionID, Socket socket, boolean legacySocket,
			boolean ioBuffering, int defaultFetchSize, String encoding) throws SQLException {
		super(producer, connectionID, socket, legacySocket, ioBuffering, defaultFetchSize, encoding);
	}

	/**
	 * Commands collected by addBatch, kept in call order.
	 */
	private List<String> fBatchSqls = new ArrayList<String>();

	/**
	 * Adds the given SQL command to the current list of commmands for this <code>Statement</code> object. The commands in this list can be executed as a batch
	 * by calling the method <code>executeBatch</code>.
	 * <P>
	 * <B>Note:</B>This method cannot be called on a <code>PreparedStatement</code> or <code>CallableStatement</code>.
	 * 
	 * @param sql
	 *            typically this is a static SQL <code>INSERT</code> or <code>UPDATE</code> statement
	 * @exception SQLException
	 *                if a database access error occurs, this method is called on a closed <code>Statement</code>, the driver does not support batch statements, or
	 *                the statement was created with a type of <code>TYPE_FORWARD_ONLY</code>
	 * @see #clearBatch()
	 * @see #executeBatch()
	 */
	public void addBatch(String sql) throws SQLException {
		if (fIsClosed)
			throw new SQLException(SqlMessages.getMessage("CLOSED_STATEMENT"));

		// The SQL is stored as given, null included, without any check.
		fBatchSqls.add(sql);
	}

	/**
	 * Cancels this <code>Statement</code> object if both the DBMS and driver support aborting an SQL statement. This method can be used by one thread to cancel a
	 * statement that is being executed by another thread.
	 * 
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void cancel() throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Empties this <code>Statement</code> object's current list of SQL commands.
	 * <P>
	 * <B>Note:</B> This method cannot be called on a <code>PreparedStatement</code> or <code>CallableStatement</code>.
	 * 
	 * @exception SQLException
	 *                if a database access error occurs, this method is called on a closed <code>Statement</code>, the driver does not support batch updates, or the
	 *                statement was created with a type of <code>TYPE_FORWARD_ONLY</code>
	 * @see #addBatch
	 */
	public void clearBatch() throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Clears all the warnings reported on this <code>Statement</code> object. After a call to this method, the method <code>getWarnings</code> will return
	 * <code>null</code> until a new warning is reported for this <code>Statement</code> object.
	 * 
	 * @exception SQLException
	 *                if a database access error occurs (such as the connection having been closed)
	 */
	public void clearWarnings() throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Starts an empty bulk. The counter goes back to zero, and the existing stream is reset and
	 * reused rather than reallocated. This runs after a successful prepare and after each
	 * successful submission.
	 */
	protected void initializeBulk() throws IOException {
		fNumberOfBulk = 0;
		if (fBulkStreamToInsert == null)
			fBulkStreamToInsert = new OverwritableByteArrayOutputStream();
		else
			fBulkStreamToInsert.reset();
		// This is the placeholder for the row count. It is written first so that every row record
		// follows it. submitBulkedInsertion overwrites it at offset 0 just before sending, so
		// nothing else may be written ahead of it.
		GSSDataWriter.writeInt(0, fBulkStreamToInsert); // for number of rows
	}

	/**
	 * Returns if the bulk insert has been prepared for a certain feature layer. The preparation should be done once at the beginning of the usage of the bulk
	 * insert.
	 */

	protected boolean bulkInsertPrepared() {
		return fBulkInsertPrepared;
	}

	protected int prepareBulkInsert(String layer, Date timeToInsert, String identifiableColumn, double spatialTolerance) throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Opens bulk mode for one layer. The statement must be open, no bulk may already be prepared,
	 * and auto-commit must be off; otherwise SQLException is thrown before anything is sent.
	 * Returns the non-negative reply of request 1009.
	 */
	protected int prepareBulkInsert(String layer) throws SQLException {
		if (fIsClosed)
			throw new SQLException(SqlMessages.getMessage("CLOSED_STATEMENT"));
		if (fBulkInsertPrepared) { throw new SQLException(SqlMessages.getMessage("BULK_INSERT_PREPARED")); }
		if (fProducer.getAutoCommit()) { throw new SQLException(SqlMessages.getMessage("BULK_INSERT_AUTO_COMMIT_FAIL")); }
		try {
			// producer connection request and check if the complete is received
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GSSDataWriter.writeString(layer, fEncoding, baos);
			// prepare bulk insert request
			sendRequest(GSSConstants.REQUEST_PREPARE_BULK_INSERT, baos.toByteArray());
			int response = GSSDataReader.readInt(fInput);
			if (response < 0) {
				throw GSSSQLException.generateSQLException(fInput, fEncoding);
			}
			// Bulk state is recorded only after the server accepted the request. A rejected or
			// failed prepare therefore leaves the statement unprepared, and prepareBulkInsert may
			// be called again.
			fBulkInsertPrepared = true;
			fLayerOfFastInsert = layer;
			initializeBulk();
			return response;
		}
		catch (IOException e) {
			// IO failures become an SQLException with vendor code -10000 and the IOException as
			// cause. The stack trace of the IOException replaces the new one, so the trace points
			// at the failing read or write. Every request in this class wraps IO failures the same
			// way.
			final SQLException se = new SQLException(SqlMessages.getMessage("ABNORMAL_CONNECTION"), null, ErrorConstants.AbnormalConnection, e);
			se.setStackTrace(e.getStackTrace());
			throw se;
		}
	}

	/**
	 * Sends the buffered rows as request 1011 and returns how many were sent. Returns 0 without
	 * contacting the server when bulk mode is not prepared or no row has been appended since the
	 * last submission.
	 */
	protected int submitBulkedInsertion() throws SQLException {
		if (fIsClosed)
			throw new SQLException(SqlMessages.getMessage("CLOSED_STATEMENT"));

		if ((!fBulkInsertPrepared) || (fNumberOfBulk == 0))
			return 0;
		try {
			// The row count is unknown until submission, so the placeholder int written by
			// initializeBulk at offset 0 is patched in place here. With three rows appended, the
			// packet starts with 3, followed by the three row records.
			fBulkStreamToInsert.overwriteInt(0, fNumberOfBulk);
			// submit bulk request
			sendRequest(GSSConstants.REQUEST_BULK_INSERT, fBulkStreamToInsert.toByteArray());
			int response = GSSDataReader.readInt(fInput);
			// A negative reply means the server sends error details after it on the input stream,
			// which generateSQLException reads. The buffered rows and the counter are kept in that
			// case, since initializeBulk is only reached on success.
			if (response < 0) {
				throw GSSSQLException.generateSQLException(fInput, fEncoding);
			}
			// Captured before initializeBulk sets the counter back to zero, so the caller gets the
			// number of rows just sent.
			int result = fNumberOfBulk;
			initializeBulk();
			return result;
		}
		catch (IOException e) {
			final SQLException se = new SQLException(SqlMessages.getMessage("ABNORMAL_CONNECTION"), null, ErrorConstants.AbnormalConnection, e);
			se.setStackTrace(e.getStackTrace());
			throw se;
		}
	}

	/**
	 * Leaves bulk mode. Any buffered rows are submitted first, then request 1010 is sent with no
	 * payload. Does nothing when bulk mode is not prepared.
	 */
	protected void endBulkInsert() throws SQLException {
		if (fIsClosed)
			throw new SQLException(SqlMessages.getMessage("CLOSED_STATEMENT"));

		if (!fBulkInsertPrepared)
			return;
		if (fNumberOfBulk > 0) {
			// If this submission throws, the end request is never sent and the statement stays in
			// bulk mode.
			submitBulkedInsertion();
		}
		try {
			// producer connection request and check if the complete is received
			// end bulk insert request
			sendRequest(GSSConstants.REQUEST_END_BULK_INSERT, null);
			int response = GSSDataReader.readInt(fInput);
			if (response < 0) {
				throw GSSSQLException.generateSQLException(fInput, fEncoding);
			}
			// Cleared only after the server acknowledged the end request. On failure, bulk mode
			// and the layer name remain set.
			fBulkInsertPrepared = false;
			fLayerOfFastInsert = null;
		}
		catch (IOException e) {
			final SQLException se = new SQLException(SqlMessages.getMessage("ABNORMAL_CONNECTION"), null, ErrorConstants.AbnormalConnection, e);
			se.setStackTrace(e.getStackTrace());
			throw se;
		}
	}

	/**
	 * Appends one row of attribute values and its geometry to the current bulk.
	 * 
	 * @param layer
	 *            layer the bulk insert was prepared for
	 * @param values
	 *            attribute values of the row
	 * @param wkb
	 *            geometry bytes, or <code>null</code> if the row has no geometry
	 * @param geomInfo
	 *            information about the geometry
	 * @throws UnsupportedGeometryException
	 * @throws IOException
	 * @throws SQLException
	 */
	protected void executeBulkInsert(String layer, Object[] values, byte[] wkb, GeometryInfo geomInfo) throws SQLException, IOException,
			UnsupportedGeometryException {

		// Appends one row record to the buffer without contacting the server. Rows only go out
		// through submitBulkedInsertion or endBulkInsert. The field order written here is the row
		// layout of request 1011 and must stay in step with what the server reads.
		if (fIsClosed)
			throw new SQLException(SqlMessages.getMessage("CLOSED_STATEMENT"));

		if (!fBulkInsertPrepared) { throw new SQLException(SqlMessages.getMessage("BULK_INSERT_NOT_PREPARED")); }

		// Layer names are compared case-insensitively against the one given to prepareBulkInsert.
		// A null layer fails with NullPointerException before any bytes are written.
		if (!layer.equalsIgnoreCase(fLayerOfFastInsert)) { throw new SQLException(
				SqlMessages.getMessage("BULK_INSERT_LAYER_NAME_NOT_MATCH") + " " + fLayerOfFastInsert + " != " + layer); }

		// write normal attribute data
		int rowStart = fBulkStreamToInsert.size();
		GSSDataWriter.writeInt(values.length, fBulkStreamToInsert);
		// Each value is written with its type by the nullable writer. The checks run in this
		// order, so java.sql.Date and java.sql.Timestamp, being subclasses of java.util.Date, take
		// the Date branch. Types such as Boolean or BigDecimal reach the SQLException below, which
		// first drops the row's bytes written so far.
		for (Object v : values) {
			if (v == null)
				GSSNullableDataWriter.writeNull(fBulkStreamToInsert);
			else if (v instanceof Short)
				GSSNullableDataWriter.writeShort(v, fBulkStreamToInsert);
			else if (v instanceof Integer)
				GSSNullableDataWriter.writeInt(v, fBulkStreamToInsert);
			else if (v instanceof Long)
				GSSNullableDataWriter.writeLong(v, fBulkStreamToInsert);
			else if (v instanceof Float)
				GSSNullableDataWriter.writeFloat(v, fBulkStreamToInsert);
			else if (v instanceof Double)
				GSSNullableDataWriter.writeDouble(v, fBulkStreamToInsert);
			else if (v instanceof Date)
				GSSNullableDataWriter.writeDate((Date) v, fBulkStreamToInsert);
			else if (v instanceof String)
				GSSNullableDataWriter.writeString((String) v, fEncoding, fBulkStreamToInsert);
			else if (v instanceof byte[])
				GSSNullableDataWriter.writeBytes((byte[]) v, fBulkStreamToInsert);
			else {
				fBulkStreamToInsert.truncate(rowStart);
				throw new SQLException(
						SqlMessages.getMessage("UNSUPPORTED_DATA_TYPE") + " " + v.getClass().getName() );
			}
		}

		// An int 0 in place of the geometry type marks a row without geometry. geomInfo is not
		// read on this path and may be null.
		if (wkb == null) {
			GSSDataWriter.writeInt(0, fBulkStreamToInsert);
		}
		else {
			// The geometry block order is: type, WKB length, WKB bytes, part count, point count,
			// then minX, minY, maxX, maxY of the envelope, then area and length.
			GSSDataWriter.writeInt(geomInfo.getGType(), fBulkStreamToInsert);
			GSSDataWriter.writeInt(wkb.length, fBulkStreamToInsert);
			fBulkStreamToInsert.write(wkb);
			GSSDataWriter.writeInt(geomInfo.getNumParts(), fBulkStreamToInsert);
			GSSDataWriter.writeInt(geomInfo.getNumPoints(), fBulkStreamToInsert);
			GSSDataWriter.writeDouble(geomInfo.getMinX(), fBulkStreamToInsert);
			GSSDataWriter.writeDouble(geomInfo.getMinY(), fBulkStreamToInsert);
			GSSDataWriter.writeDouble(geomInfo.getMaxX(), fBulkStreamToInsert);
			GSSDataWriter.writeDouble(geomInfo.getMaxY(), fBulkStreamToInsert);
			GSSDataWriter.writeDouble(geomInfo.getArea(), fBulkStreamToInsert);
			GSSDataWriter.writeDouble(geomInfo.getLength(), fBulkStreamToInsert);
		}

		// Incremented only after the whole row, including its geometry block, has been appended.
		++fNumberOfBulk;
	}

	/**
	 * Executes the given SQL statement, which may return multiple results. In some (uncommon) situations, a single SQL statement may return multiple result sets and/or
	 * update counts. Normally you can ignore this unless you are (1) executing a stored procedure that you know may return multiple results or (2) you are
	 * dynamically executing an unknown SQL string. The <code>execute</code> method executes an SQL statement and indicates the form of the first result. You must then use
	 * the methods <code>getResultSet</code> or <code>getUpdateCount</code> to retrieve the result, and <code>getMoreResults</code> to move to any subsequent result(s).
	 * 
	 * @param sql
	 *            any SQL statement
	 * @return <code>true</code> if the next result is a <code>ResultSet</code> object; <code>false</code> if it is an update count or there are no more results
	 * @exception SQLException
	 *                if a database access error occurs or this method is called on a closed <code>Statement</code>
	 * @see #getResultSet
	 * @see #getUpdateCount
	 * @see #getMoreResults
	 */
	public boolean execute(String sql) throws SQLException {
		if (fIsClosed)
			throw new SQLException(SqlMessages.getMessage("CLOSED_STATEMENT"));
		// Only the first six characters, upper-cased, decide the path. Anything starting with
		// SELECT is a query; everything else goes to executeUpdate, which rejects unknown
		// keywords. SQL shorter than six characters throws StringIndexOutOfBoundsException.
		// Leading whitespace sends a query down the update path, where it is rejected.
		String command = sql.substring(0, 6).toUpperCase();
		if (command.equals("SELECT")) {
			executeQuery(sql);
			return true;
		}
		else {
			executeUpdate(sql);
			return false;
		}
	}

	/**
	 * Executes the given SQL statement, which may return multiple results, and signals the driver that any auto-generated keys should be made available for retrieval.
	 * You must use the method <code>getGeneratedKeys</code> to retrieve the keys. In some (uncommon) situations, a single SQL statement may return multiple results
	 * and/or update counts. Normally you can ignore this unless you are executing a stored procedure that you know may return multiple results.
	 * 
	 * @param sql
	 *            any SQL statement
	 * @param autoGeneratedKeys
	 *            a constant indicating whether auto-generated keys should be made available for retrieval using the method <code>getGeneratedKeys</code>; must be
	 *            one of the following: <UL>
	 *            <LI><code>Statement.RETURN_GENERATED_KEYS</code> <LI><code>Statement.NO_GENERATED_KEYS</code>
	 *            </UL>
	 * @return <code>true</code> if the next result is a <code>ResultSet</code> object; <code>false</code> if it is an update count or there are no more results
	 * @exception SQLException
	 *                if a database access error occurs or this method is called on a closed <code>Statement</code>
	 * @throws SQLFeatureNotSupportedException
	 *             if the JDBC driver does not support this method
	 */
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Executes the given SQL statement, which may return multiple results, and signals the driver that the auto-generated keys indicated in the given array should be
	 * made available for retrieval. This array contains the indexes of the columns in the target table that contain the auto-generated keys that should be made
	 * available. The driver will ignore the array if the SQL statement is not an <code>INSERT</code> statement. In some (uncommon) situations, a single SQL statement
	 * may return multiple results and/or update counts. Normally you can ignore this unless you are executing a stored procedure that you know may return multiple
	 * results.
	 * 
	 * @param sql
	 *            any SQL statement
	 * @param columnIndexes
	 *            an array of column indexes indicating the columns that should be returned from the inserted row
	 * @return <code>true</code> if the next result is a <code>ResultSet</code> object; <code>false</code> if it is an update count or there are no more results
	 * @exception SQLException
	 *                if a database access error occurs or this method is called on a closed <code>Statement</code>
	 * @throws SQLFeatureNotSupportedException
	 *             if the JDBC driver does not support this method
	 */
	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Executes the given SQL statement, which may return multiple results, and signals the driver that the auto-generated keys indicated in the given array should be
	 * made available for retrieval. This array contains the names of the columns in the target table that contain the auto-generated keys that should be made
	 * available. The driver will ignore the array if the SQL statement is not an <code>INSERT</code> statement. In some (uncommon) situations, a single SQL statement
	 * may return multiple results and/or update counts. Normally you can ignore this unless you are executing a stored procedure that you know may return multiple
	 * results.
	 * 
	 * @param sql
	 *            any SQL statement
	 * @param columnNames
	 *            an array of the names of the columns that should be returned from the inserted row
	 * @return <code>true</code> if the next result is a <code>ResultSet</code> object; <code>false</code> if it is an update count or there are no more results
	 * @exception SQLException
	 *                if a database access error occurs or this method is called on a closed <code>Statement</code>
	 * @throws SQLFeatureNotSupportedException
	 *             if the JDBC driver does not support this method
	 */
	public boolean execute(String sql, String[] columnNames) throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Submits a batch of commands to the database for execution and if all commands execute successfully, returns an array of update counts. The <code>int</code>
	 * elements of the array that is returned are ordered to correspond to the commands in the batch, which are ordered according to the order in which they were added
	 * to the batch. The elements in the array returned by the method <code>executeBatch</code> may be one of the following:
	 * <OL>
	 * <LI>A number greater than or equal to zero -- indicates that the command was processed successfully and is an update count giving the number of rows in the
	 * database that were affected by the command's execution
	 * <LI>A value of <code>SUCCESS_NO_INFO</code> -- indicates that the command was processed successfully but that the number of rows affected is unknown
	 * <P>
	 * If one of the commands in a batch update fails to execute properly, this method throws a <code>BatchUpdateException</code>, and a JDBC driver may or may not
	 * continue to process the remaining commands in the batch. However, the driver's behavior must be consistent with a particular DBMS, either always continuing to
	 * process commands or never continuing to process commands. If the driver continues processing after a failure, the array returned by the method
	 * <code>BatchUpdateException.getUpdateCounts</code> will contain as many elements as there are commands in the batch, and at least one of the elements will be the
	 * following:
	 * <LI>A value of <code>EXECUTE_FAILED</code> -- indicates that the command failed to execute successfully and occurs only if a driver continues to process commands
	 * after a command fails
	 * </OL>
	 * 
	 * @return an array of update counts containing one element for each command in the batch. The elements of the array are ordered according to the order in which
	 *         commands were added to the batch.
	 * @exception SQLException
	 *                if a database access error occurs, this method is called on a closed <code>Statement</code> or the driver does not support batch statements.
	 *                Throws {@link BatchUpdateException} (a subclass of <code>SQLException</code>) if one of the commands sent to the database fails to execute
	 *                properly or attempts to return a result set.
	 */
	public int[] executeBatch() throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Runs a procedure call and returns its out parameters keyed by name. CallScanner parses the
	 * statement first and fills outparams; a parse failure becomes INVALID_PROCEDURE_CALL before
	 * anything is sent.
	 */
	public Map<String, Object> executeProcedure(String callStatement) throws SQLException {
		if (fIsClosed)
			throw new SQLException(SqlMessages.getMessage("CLOSED_STATEMENT"));

		List<OutParameter> outparams = new ArrayList<OutParameter>();
		try {
			CallScanner scanner = new CallScanner(callStatement);
			scanner.scan(outparams);
		}
		catch (ParseException e) {
			throw new SQLException(SqlMessages.getMessage("INVALID_PROCEDURE_CALL"));
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The first four characters of the call text are dropped and the rest is trimmed
			// before it is sent as request 1021.
			GSSDataWriter.writeString(callStatement.substring(4).trim(), fEncoding, baos);
			// procedure call request
			sendRequest(GSSConstants.REQUEST_EXECUTE_USER_PROCEDURE, baos.toByteArray());
			int response = GSSDataReader.readInt(fInput);
			if (response < 0)
				throw GSSSQLException.generateSQLException(fInput, fEncoding);
			// After a non-negative reply, the four bytes G, N, I, S must follow. The check stops
			// at the first mismatch, so later marker bytes are left unread and
			// INVALID_RESPONSE_STREAM is thrown.
			if (fInput.read() == 'G' && fInput.read() == 'N' && fInput.read() == 'I' && fInput.read() == 'S') {
				// the out parameter values follow the marker in declaration order
				Map<String, Object> result = new HashMap<String, Object>();
				// Values are read in the order the scanner collected the out parameters, each with
				// the reader for its declared type. That order and the type mapping must match
				// what the server writes.
				for (OutParameter p : outparams) {
					Object value;
					if (p.mType == int.class) {
						value = GSSDataReader.readInt(fInput);
					}
					else if (p.mType == long.class) {
						value = GSSDataReader.readLong(fInput);
					}
					else if (p.mType == float.class) {
						value = GSSDataReader.readFloat(fInput);
					}
					else if (p.mType == double.class) {
						value = GSSDataReader.readDouble(fInput);
					}
					else if (p.mType == String.class) {
						value = GSSDataReader.readString(fInput, fEncoding);
					}
					else if (p.mType == boolean.class) {
						value = GSSDataReader.readBoolean(fInput);
					}
					else {
						// An unsupported parameter type throws RuntimeException rather than
						// SQLException.
						throw new RuntimeException(SqlMessages.getMessage("UNSUPPORTED_DATA_TYPE_PARAMETER") + " " + p.mType.getSimpleName());
					}
					// Parameters with the same name share one map entry, and the value read last
					// wins.
					result.put(p.mName, value);
				}
				return result;
			}
			else {
				throw new SQLException(SqlMessages.getMessage("INVALID_RESPONSE_STREAM"));
			}
		}
		catch (IOException e) {
			final SQLException se = new SQLException(SqlMessages.getMessage("ABNORMAL_CONNECTION"), null, ErrorConstants.AbnormalConnection, e);
			se.setStackTrace(e.getStackTrace());
			throw se;
		}
	}

	/**
	 * Sends a network request (1052) and returns the path the server answers, read after the
	 * G, N, I, S marker.
	 */
	public IGSSPathResultSet executeNML(String nml) throws SQLException {
		if (fIsClosed)
			throw new SQLException(SqlMessages.getMessage("CLOSED_STATEMENT"));

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GSSDataWriter.writeString(nml, fEncoding, baos);
			sendRequest(GSSConstants.REQUEST_EXECUTE_NML, baos.toByteArray());
			int response = GSSDataReader.readInt(fInput);
			if (response < 0)
				throw GSSSQLException.generateSQLException(fInput, fEncoding);
			if (fInput.read() != 'G' || fInput.read() != 'N' || fInput.read() != 'I' || fInput.read() != 'S')
				throw new SQLException(SqlMessages.getMessage("INVALID_RESPONSE_STREAM"));
			return new GSSPathResultSet(fInput, fOutput, fEncoding);
		}
		catch (IOException e) {
			final SQLException se = new SQLException(SqlMessages.getMessage("ABNORMAL_CONNECTION"), null, ErrorConstants.AbnormalConnection, e);
			se.setStackTrace(e.getStackTrace());
			throw se;
		}
	}

	public IGSSResultSet executeNativeQuery(String sql) throws SQLException {
		if (fIsClosed)
			throw new SQLException(SqlMessages.getMessage("CLOSED_STATEMENT"));

		try {
			// producer connection request and check if the complete is received
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Request 1000 carries the fetch size and then the SQL, with no streaming flag, unlike
			// the query request 1001.
			GSSDataWriter.writeInt(fFetchSize, baos);
			GSSDataWriter.writeString(sql, fEncoding, baos);
			// native query request
			sendRequest(GSSConstants.REQUEST_EXECUTE_NATIVE_QUERY, baos.toByteArray());
			int response = GSSDataReader.readInt(fInput);
			if (response < 0) {
				throw GSSSQLException.generateSQLException(fInput, fEncoding);
			}

			// The connection property gss.rs.threading.mode picks the result set implementation.
			// "IoAndUnmarshal" in any letter case selects GSSResultSet; any other value, or none,
			// selects GSSResultSetOriginal. Both receive this statement's input and output
			// streams.
			final String mode = fProducer.getConnectionProperty("gss.rs.threading.mode");
			if ("IoAndUnmarshal".equalsIgnoreCase(mode)) {
				fCurrentResultSet = new GSSResultSet(this, fInput, fOutput, fEncoding);
			}
			else {
				fCurrentResultSet = new GSSResultSetOriginal(this, fInput, fOutput, fEncoding);
			}
			// A result set and an update count are never held at once; -1 means there is no update
			// count.
			fCurrentUpdateCount = -1;

			return fCurrentResultSet;
		}
		catch (IOException e) {
			final SQLException se = new SQLException(SqlMessages.getMessage("ABNORMAL_CONNECTION"), null, ErrorConstants.AbnormalConnection, e);
			se.setStackTrace(e.getStackTrace());
			throw se;
		}
	}

	/**
	 * Executes the given SQL statement, which returns a single <code>ResultSet</code> object.
	 * 
	 * @param sql
	 *            an SQL statement to be sent to the database, typically a static SQL <code>SELECT</code> statement
	 * @return a <code>ResultSet</code> object that contains the data produced by the given query; never <code>null</code>
	 * @exception SQLException
	 *                if a database access error occurs, the given SQL statement produces anything other than a single <code>ResultSet</code> object, the method is
	 *                called on a <code>PreparedStatement</code> or <code>CallableStatement</code>
	 */
	public IGSSResultSet executeQuery(String sql) throws SQLException {
		// Sends request 1001 with the fetch size, the SQL and a false flag. The result set stays
		// the current result until getResultSet hands it over.
		if (fIsClosed)
			throw new SQLException(SqlMessages.getMessage("CLOSED_STATEMENT"));

		try {
			// producer connection request and check if the complete is received
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GSSDataWriter.writeInt(fFetchSize, baos);
			GSSDataWriter.writeString(sql, fEncoding, baos);
			// boolean to enable streaming
			GSSDataWriter.writeBoolean(false, baos);
			// query request
			sendRequest(GSSConstants.REQUEST_EXECUTE_QUERY, baos.toByteArray());
			int response = GSSDataReader.readInt(fInput);
			if (response < 0) {
				throw GSSSQLException.generateSQLException(fInput, fEncoding);
			}

			final String mode = fProducer.getConnectionProperty("gss.rs.threading.mode");
			if ("IoAndUnmarshal".equalsIgnoreCase(mode)) {
				fCurrentResultSet = new GSSResultSet(this, fInput, fOutput, fEncoding);
			}
			else {
				fCurrentResultSet = new GSSResultSetOriginal(this, fInput, fOutput, fEncoding);
			}
			fCurrentUpdateCount = -1;

			return fCurrentResultSet;
		}
		catch (IOException e) {
			final SQLException se = new SQLException(SqlMessages.getMessage("ABNORMAL_CONNECTION"), null, ErrorConstants.AbnormalConnection, e);
			se.setStackTrace(e.getStackTrace());
			throw se;
		}

	}

	/**
	 * Executes the given SQL statement, which may be an <code>INSERT</code>, <code>UPDATE</code>, or <code>DELETE</code> statement or an SQL statement that returns
	 * nothing, such as an SQL DDL statement.
	 * 
	 * @param sql
	 *            an SQL Data Manipulation Language (DML) statement, such as <code>INSERT</code>, <code>UPDATE</code> or <code>DELETE</code>; or an SQL statement that
	 *            returns nothing, such as a DDL statement.
	 * @return either (1) the row count for SQL Data Manipulation Language (DML) statements or (2) 0 for SQL statements that return nothing
	 * @exception SQLException
	 *                if a database access error occurs, the given SQL statement produces a <code>ResultSet</code> object, the method is called on a
	 *                <code>PreparedStatement</code> or <code>CallableStatement</code>
	 */
	public int executeUpdate(String sql) throws SQLException {
		if (fIsClosed)
			throw new SQLException(SqlMessages.getMessage("CLOSED_STATEMENT"));

		// parse keyword
		StringTokenizer tokenizer = new StringTokenizer(sql);
		// Dispatch uses the first whitespace-separated token, ignoring case. Empty or blank SQL
		// makes nextToken throw NoSuchElementException. SELECT is not accepted here and ends in
		// INVALID_SQL_STATEMENT.
		String token = tokenizer.nextToken();
		if (token.equalsIgnoreCase("INSERT") || token.equalsIgnoreCase("UPDATE") || token.equalsIgnoreCase("DELETE")) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				GSSDataWriter.writeString(sql, fEncoding, baos);
				// boolean to disable streaming
				GSSDataWriter.writeBoolean(false, baos);
				// modification request
				sendRequest(GSSConstants.REQUEST_EXECUTE_UPDATE, baos.toByteArray());
				int response = GSSDataReader.readInt(fInput);
				if (response < 0) {
					throw GSSSQLException.generateSQLException(fInput, fEncoding);
				}

				fCurrentResultSet = null;
				// For INSERT, UPDATE and DELETE, the non-negative reply of request 1006 is the row
				// count and becomes the current update count.
				fCurrentUpdateCount = response;
				return fCurrentUpdateCount;
			}
			catch (IOException e) {
				final SQLException se = new SQLException(SqlMessages.getMessage("ABNORMAL_CONNECTION"), null, ErrorConstants.AbnormalConnection, e);
				se.setStackTrace(e.getStackTrace());
				throw se;
			}
		}
		else if (token.equalsIgnoreCase("CREATE") || token.equalsIgnoreCase("ALTER") || token.equalsIgnoreCase("DROP") || token.equalsIgnoreCase("EXEC")
				|| token.equalsIgnoreCase("EXECUTE") || token.equalsIgnoreCase("RENAME") || token.equalsIgnoreCase("USE") || token.equalsIgnoreCase("GRANT")) {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				GSSDataWriter.writeString(sql, fEncoding, baos);
				// statement without result request
				sendRequest(GSSConstants.REQUEST_EXECUTE_DDL, baos.toByteArray());
				int response = GSSDataReader.readInt(fInput);
				if (response < 0) {
					throw GSSSQLException.generateSQLException(fInput, fEncoding);
				}

				// DDL-like statements use request 1008 without a streaming flag. The reply is
				// returned but not kept as the update count, so getUpdateCount reports -1
				// afterwards.
				fCurrentResultSet = null;
				fCurrentUpdateCount = -1;
				return response;
			}
			catch (IOException e) {
				final SQLException se = new SQLException(SqlMessages.getMessage("ABNORMAL_CONNECTION"), null, ErrorConstants.AbnormalConnection, e);
				se.setStackTrace(e.getStackTrace());
				throw se;
			}
		}
		else if (token.equalsIgnoreCase("LOAD")) {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				GSSDataWriter.writeString(sql, fEncoding, baos);
				// boolean to disable streaming
				GSSDataWriter.writeBoolean(false, baos);
				// load request
				sendRequest(GSSConstants.REQUEST_LOAD_DATA, baos.toByteArray());
				int response = GSSDataReader.readInt(fInput);
				if (response < 0) {
					throw GSSSQLException.generateSQLException(fInput, fEncoding);
				}
				// LOAD uses request 1012. As with DDL, the reply goes only to this caller and the
				// update count stays -1.
				fCurrentResultSet = null;
				fCurrentUpdateCount = -1;
				return response;
			}
			catch (IOException e) {
				final SQLException se = new SQLException(SqlMessages.getMessage("ABNORMAL_CONNECTION"), null, ErrorConstants.AbnormalConnection, e);
				se.setStackTrace(e.getStackTrace());
				throw se;
			}
		}
		else {
			// The full SQL text is appended to the message.
			throw new SQLException(SqlMessages.getMessage("INVALID_SQL_STATEMENT") + " " + sql);
		}
	}

	/**
	 * Executes the given SQL statement and signals the driver with the given flag about whether the auto-generated keys produced by this <code>Statement</code> object
	 * should be made available for retrieval.
	 * 
	 * @param sql
	 *            must be an SQL <code>INSERT</code>, <code>UPDATE</code> or <code>DELETE</code> statement or an SQL statement that returns nothing
	 * @param autoGeneratedKeys
	 *            a flag indicating whether auto-generated keys should be made available for retrieval; one of the following constants: <code>Statement.RETURN_GENERATED_KEYS</code>
	 *            <code>Statement.NO_GENERATED_KEYS</code>
	 * @return either (1) the row count for <code>INSERT</code>, <code>UPDATE</code>, or <code>DELETE</code> statements or (2) 0 for SQL statements that return
	 *         nothing
	 * @exception SQLException
	 *                if a database access error occurs, the given SQL statement produces a <code>ResultSet</code> object, the given constant is not one of those
	 *                allowed, the method is called on a <code>PreparedStatement</code> or <code>CallableStatement</code>
	 * @throws SQLFeatureNotSupportedException
	 *             if the JDBC driver does not support this method with a constant of Statement.RETURN_GENERATED_KEYS
	 */
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Executes the given SQL statement and signals the driver that the auto-generated keys indicated in the given array should be made available for retrieval. The
	 * driver will ignore the array if the SQL statement is not an <code>INSERT</code> statement.
	 * 
	 * @param sql
	 *            an SQL <code>INSERT</code>, <code>UPDATE</code> or <code>DELETE</code> statement or an SQL statement that returns nothing, such as a DDL statement.
	 * @param columnIndexes
	 *            an array of the indexes of all the columns in the inserted row that should be made available for retrieval by a call to the method
	 *            <code>getGeneratedKeys</code>
	 * @return either (1) the row count for <code>INSERT</code>, <code>UPDATE</code>, or <code>DELETE</code> statements or (2) 0 for SQL statements that return
	 *         nothing
	 * @exception SQLException
	 *                if a database access error occurs, the SQL statement returns a <code>ResultSet</code> object, the second argument supplied to this method is
	 *                not an <code>int</code> array whose elements are valid column indexes, the method is called on a <code>PreparedStatement</code> or
	 *                <code>CallableStatement</code>
	 * @throws SQLFeatureNotSupportedException
	 *             the JDBC driver does not support this method
	 */
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Executes the given SQL statement and signals the driver that the auto-generated keys indicated in the given array should be made available for retrieval. This
	 * array contains the names of the columns in the target table that contain the auto-generated keys that should be made available. The driver will ignore the
	 * array if the SQL statement is not an <code>INSERT</code> statement.
	 * 
	 * @param sql
	 *            an SQL <code>INSERT</code>, <code>UPDATE</code> or <code>DELETE</code> statement or an SQL statement that returns nothing
	 * @param columnNames
	 *            an array of the names of the columns in the inserted row that should be made available for retrieval by a call to the method
	 *            <code>getGeneratedKeys</code>
	 * @return either the row count for <code>INSERT</code>, <code>UPDATE</code>, or <code>DELETE</code> statements, or 0 for SQL statements that return nothing
	 * @exception SQLException
	 *                if a database access error occurs, the SQL statement returns a <code>ResultSet</code> object, the second argument supplied to this method is
	 *                not a <code>String</code> array whose elements are valid column names, the method is called on a <code>PreparedStatement</code> or
	 *                <code>CallableStatement</code>
	 * @throws SQLFeatureNotSupportedException
	 *             if the JDBC driver does not support this method
	 */
	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Retrieves the <code>Connection</code> object that produced this <code>Statement</code> object.
	 * 
	 * @return the connection that produced this statement
	 */
	public IGSSConnection getConnection() {
		return fProducer;
	}

	/**
	 * Retrieves the direction for fetching rows from database tables that is the default for result sets generated from this <code>Statement</code> object. If this
	 * <code>Statement</code> object has not set a fetch direction by calling the method <code>setFetchDirection</code>, the return value is implementation-specific.
	 * 
	 * @return the default fetch direction for result sets generated from this <code>Statement</code> object
	 * @exception SQLException
	 *                if a database access error occurs or this method is called on a closed <code>Statement</code>
	 */
	public int getFetchDirection() throws SQLException {
		return ResultSet.FETCH_FORWARD;
	}

	/**
	 * Retrieves the number of result set rows that is the default fetch size for <code>ResultSet</code> objects generated from this <code>Statement</code> object.
	 * If this <code>Statement</code> object has not set a fetch size by calling the method <code>setFetchSize</code>, the return value is implementation-specific.
	 * 
	 * @return the default fetch size for result sets generated from this <code>Statement</code> object
	 * @exception SQLException
	 *                if a database access error occurs or this method is called on a closed <code>Statement</code>
	 */
	@Override
	public int getFetchSize() throws SQLException {
		return fFetchSize;
	}

	/**
	 * Not supported.
	 */
	public ResultSet getGeneratedKeys() throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Retrieves the maximum number of bytes that can be returned for character and binary column values in a <code>ResultSet</code> object produced by this
	 * <code>Statement</code> object. This limit applies only to <code>BINARY</code>, <code>VARBINARY</code>, <code>LONGVARBINARY</code>, <code>CHAR</code>,
	 * <code>VARCHAR</code>, and <code>LONGVARCHAR</code> columns. If the limit is exceeded, the excess data is silently discarded.
	 * 
	 * @return the current column size limit for columns storing character and binary values; zero means there is no limit
	 * @exception SQLException
	 *                if a database access error occurs or this method is called on a closed <code>Statement</code>
	 */
	public int getMaxFieldSize() throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Retrieves the maximum number of rows that can be contained in a <code>ResultSet</code> object produced by this <code>Statement</code> object. If this limit is
	 * exceeded, the excess rows are silently dropped.
	 * 
	 * @return the current maximum number of rows for a <code>ResultSet</code> object produced by this <code>Statement</code> object; zero means there is no limit
	 * @exception SQLException
	 *                if a database access error occurs or this method is called on a closed <code>Statement</code>
	 */
	public int getMaxRows() throws SQLException {
		return fMaxRows;
	}

	/**
	 * Returns <code>true</code> if this <code>Statement</code> object currently holds a <code>ResultSet</code> object.
	 * <P>
	 * There are no more results when the following is true:
	 * <PRE>
	 * <code>// stmt is a Statement object
	 * ((stmt.getMoreResults() == false) && (stmt.getUpdateCount() == -1))</code>
	 * </PRE>
	 * 
	 * @return <code>true</code> if the next result is a <code>ResultSet</code> object; <code>false</code> if it is an update count or there are no more results
	 * @exception SQLException
	 *                if a database access error occurs
	 * @see #execute
	 */
	public boolean getMoreResults() throws SQLException {
		// Does not advance to a further result. It only reports whether a result set is still
		// held, which becomes false once getResultSet has handed it over.
		if (fCurrentResultSet != null)
			return true;
		else
			return false;
	}

	/**
	 * Returns <code>true</code> if this <code>Statement</code> object currently holds a <code>ResultSet</code> object. The given flag is ignored.
	 * <P>
	 * There are no more results when the following is true:
	 * <PRE>
	 * <code>// stmt is a Statement object
	 * ((stmt.getMoreResults() == false) && (stmt.getUpdateCount() == -1))</code>
	 * </PRE>
	 * 
	 * @param current
	 *            one of the following <code>Statement</code> constants indicating what should happen to current <code>ResultSet</code> objects obtained using the
	 *            method <code>getResultSet</code>: <code>Statement.CLOSE_CURRENT_RESULT</code>, <code>Statement.KEEP_CURRENT_RESULT</code>, or
	 *            <code>Statement.CLOSE_ALL_RESULTS</code>
	 * @return <code>true</code> if the next result is a <code>ResultSet</code> object; <code>false</code> if it is an update count or there are no more results
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public boolean getMoreResults(int current) throws SQLException {
		// The flag is ignored and no result set is closed.
		if (fCurrentResultSet != null)
			return true;
		else
			return false;
	}

	/**
	 * Retrieves the number of seconds the driver will wait for a <code>Statement</code> object to execute. If the limit is exceeded, a <code>SQLException</code>
	 * is thrown.
	 * 
	 * @return the current query time out limit in seconds; zero means there is no limit
	 * @exception SQLException
	 *                if a database access error occurs or this method is called on a closed <code>Statement</code>
	 */
	public int getQueryTimeout() throws SQLException {
		// Always 0; no timeout is applied.
		return 0; // returns no time out
	}

	/**
	 * Retrieves the current result as a <code>ResultSet</code> object. This method should be called only once per result.
	 * 
	 * @return the current result as a <code>ResultSet</code> object or <code>null</code> if the result is an update count or there are no more results
	 * @exception SQLException
	 *                if a database access error occurs or this method is called on a closed <code>Statement</code>
	 * @see #execute
	 */
	public ResultSet getResultSet() throws SQLException {
		// Hands the result set over once; a second call returns null until the next query.
		ResultSet result = fCurrentResultSet;
		fCurrentResultSet = null;
		return result;
	}

	/**
	 * Retrieves the result set concurrency for <code>ResultSet</code> objects generated by this <code>Statement</code> object.
	 * 
	 * @return either <code>ResultSet.CONCUR_READ_ONLY</code> or <code>ResultSet.CONCUR_UPDATABLE</code>
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public int getResultSetConcurrency() throws SQLException {
		return ResultSet.CONCUR_READ_ONLY;
	}

	/**
	 * Retrieves the result set holdability for <code>ResultSet</code> objects generated by this <code>Statement</code> object.
	 * 
	 * @return either <code>ResultSet.HOLD_CURSORS_OVER_COMMIT</code> or <code>ResultSet.CLOSE_CURSORS_AT_COMMIT</code>
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public int getResultSetHoldability() throws SQLException {
		return ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}

	/**
	 * Retrieves the result set type for <code>ResultSet</code> objects generated by this <code>Statement</code> object.
	 * 
	 * @return one of <code>ResultSet.TYPE_FORWARD_ONLY</code>, <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public int getResultSetType() throws SQLException {
		return ResultSet.TYPE_FORWARD_ONLY;
	}

	/**
	 * Retrieves the current result as an update count; if the result is a <code>ResultSet</code> object or there are no more results, -1 is returned. This method
	 * should be called only once per result.
	 * <P>
	 * The only way to tell for sure that the result is an update count is to first test to see if it is a result set. If it is not a result set, it is necessarily an
	 * update count.
	 * <P>
	 * If <code>query</code> is a query that can return multiple update counts and result sets at the same time, repeated invocations of <code>getUpdateCount</code>
	 * plus <code>getMoreResults</code> are necessary to find out all the results associated with <code>query</code> .
	 * 
	 * @return the current result as an update count; -1 if the current result is a <code>ResultSet</code> object or there are no more results
	 * @exception SQLException
	 *                if a database access error occurs or this method is called on a closed <code>Statement</code>
	 * @see #getResultSet
	 */
	public int getUpdateCount() throws SQLException {
		// One-shot like getResultSet: the count is returned once and then reset to -1.
		int result = fCurrentUpdateCount;
		fCurrentUpdateCount = -1;
		return result;
	}

	/**
	 * Retrieves the first warning reported by calls on this <code>Statement</code> object. Subsequent <code>Statement</code> object warnings will be chained to this
	 * <code>SQLWarning</code> object.
	 * <P>
	 * The warning chain is automatically cleared each time a statement is executed. This method may not be called on a closed <code>Statement</code>; doing so
	 * will cause an <code>SQLException</code> to be thrown.
	 * <P>
	 * <B>Note:</B> Subclass of <code>Statement</code> will handle warnings for each <code>ResultSet</code> object separately.
	 * 
	 * @return the first <code>SQLWarning</code> object or <code>null</code> if there are no warnings
	 * @exception SQLException
	 *                if a database access error occurs or this method is called on a closed <code>Statement</code>
	 */
	public SQLWarning getWarnings() throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Retrieves wheter this <code>Statement</code> object has been closed. A <code>Statement</code> is closed if the method close has been called on it, or if it is
	 * automatically closed.
	 * 
	 * @return true if this <code>Statement</code> object is closed; false if it is still open
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	public boolean isClosed() throws SQLException {
		return fIsClosed;
	}

	/**
	 * Returns a value indicating whether the <code>Statement</code> is poolable or not.
	 * 
	 * @return <code>true</code> if the <code>Statement</code> is poolable; <code>false</code> otherwise
	 * @exception SQLException
	 *                if this method is called on a closed <code>Statement</code>
	 * @see Statement#setPoolable(boolean) setPoolable(boolean)
	 */
	public boolean isPoolable() throws SQLException {
		return false;
	}

	/**
	 * Sets the SQL cursor name to the given <code>String</code>, which will be used by subsequent <code>Statement</code> object <code>execute</code> methods. This
	 * name can then be used in SQL positioned update or delete statements to identify the current row in the <code>ResultSet</code> object generated by this
	 * statement. If the database does not support positioned update/delete, this method is a noop. To insure that a cursor has the proper isolation level to support
	 * updates, the cursor's <code>SELECT</code> statement should be of the form <code>SELECT FOR UPDATE</code>. If <code>FOR UPDATE</code> is not present, positioned
	 * updates may fail.
	 * <P>
	 * <B>Note:</B> By definition, the execution of positioned updates and deletes must be done by a different <code>Statement</code> object than the one that
	 * generated the <code>ResultSet</code> object being used for positioning. Also, cursor names must be unique within a connection.
	 * 
	 * @param name
	 *            the new cursor name, which must be unique within a connection
	 * @exception SQLException
	 *                if a database access error occurs or this method is called on a closed <code>Statement</code>
	 */
	public void setCursorName(String name) throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Sets escape processing on or off. If escape scanning is on (the default) the driver will do escape substitution before sending the SQL to the database.
	 * <P>
	 * <B>Note:</B> Since prepared statements have usually been parsed prior to making this call, disabling escape processing for <code>PreparedStatements</code>
	 * will have no effect.
	 * 
	 * @param enable
	 *            <code>true</code> to enable escape processing; <code>false</code> to disable it
	 * @exception SQLException
	 *                if a database access error occurs or this method is called on a closed <code>Statement</code>
	 */
	public void setEscapeProcessing(boolean enable) throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Gives a hint as to the direction in which the rows in a result set will be processed. The hint applies only to result sets created using this
	 * <code>Statement</code> object. The default value is <code>ResultSet.FETCH_FORWARD</code>.
	 * <P>
	 * Note that this method sets the default fetch direction for result sets generated by this <code>Statement</code> object. Each result set has its own methods
	 * for getting and setting its own fetch direction.
	 * 
	 * @param direction
	 *            the initial direction for processing rows
	 * @exception SQLException
	 *                if a database access error occurs or this method is called on a closed <code>Statement</code> or the given direction is not one of
	 *                <code>ResultSet.FETCH_FORWARD</code>, <code>ResultSet.FETCH_REVERSE</code>, or <code>ResultSet.FETCH_UNKNOWN</code>
	 * @see #getFetchDirection
	 */
	public void setFetchDirection(int direction) throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Gives the driver a hint as to the number of rows that should be fetched from the database when more rows are needed for <code>ResultSet</code> objects
	 * generated by this <code>Statement</code>. If the value specified is zero, the default fetch size of the connection is used.
	 * 
	 * @param rows
	 *            the number of rows to fetch
	 * @exception SQLException
	 *                if a database access error occurs
	 * @see #getFetchSize
	 */
	public void setFetchSize(int rows) throws SQLException {
		// Negative sizes throw IllegalArgumentException, not SQLException.
		if (rows < 0) {
			throw new IllegalArgumentException(SqlMessages.getMessage("FETCH_SIZE_LESS_THAN_ZERO"));
		}
		// Zero falls back to the connection default, so with a default of 200, setFetchSize(0)
		// makes getFetchSize return 200. This method never stores 0.
		fFetchSize = rows == 0 ? fProducer.getDefaultFetchSize() : rows;
	}

	/**
	 * Sets the limit for the maximum number of bytes that can be returned for character and binary column values in a <code>ResultSet</code> object produced by this
	 * <code>Statement</code> object. This limit applies only to <code>BINARY</code>, <code>VARBINARY</code>, <code>LONGVARBINARY</code>, <code>CHAR</code>,
	 * <code>VARCHAR</code>, and <code>LONGVARCHAR</code> fields. If the limit is exceeded, the excess data is silently discarded. For maximum portability, use
	 * values greater than 256.
	 * 
	 * @param max
	 *            the new column size limit in bytes; zero means there is no limit
	 * @exception SQLException
	 *                if a database access error occurs or this method is called on a closed <code>Statement</code>
	 */
	public void setMaxFieldSize(int max) throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Sets the limit for the maximum number of rows that any <code>ResultSet</code> object generated by this <code>Statement</code> object can contain to the given
	 * number. If the limit is exceeded, the excess rows are silently dropped.
	 * 
	 * @param max
	 *            the new max rows limit; zero means there is no limit
	 * @exception SQLException
	 *                if a database access error occurs or this method is called on a closed <code>Statement</code>
	 */
	public void setMaxRows(int max) throws SQLException {
		if (max < 0) {
			throw new SQLException(SqlMessages.getMessage("INVALID_MAX_NUMBER_OF_ROWS"));
		}
		// The limit is sent to the server first and stored locally only if that call returns, so a
		// failure keeps the old value for getMaxRows. Zero is sent as "0".
		setServerProperty(GSSConstants.KEY_MAX_ROWS, String.valueOf(max));
		fMaxRows = max;
	}

	/**
	 * Requests that a <code>Statement</code> be pooled or not pooled. The value specified is a hint to the statement pool implementation indicating whether the
	 * applicationwants the statement to be pooled. It is up to the statement pool manager as to whether the hint is used.
	 * <P>
	 * The poolable value of a statement is applicable to both internal statement caches implemented by the driver and external statement caches implemented by
	 * application servers and other applications.
	 * <P>
	 * By default, a <code>Statement</code> is not poolable when created, and a <code>PreparedStatement</code> and <code>CallableStatement</code> are poolable
	 * when created.
	 * <P>
	 * 
	 * @param poolable
	 *            requests that the statement be pooled if <code>true</code> and that the statement not be pooled if <code>false</code>
	 * @throws SQLException
	 *             if this method is called on a closed <code>Statement</code>
	 */
	public void setPoolable(boolean poolable) throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Sets the number of seconds the driver will wait for a <code>Statement</code> object to execute to the given number of seconds. If the limit is exceeded, an
	 * <code>SQLException</code> is thrown.
	 * 
	 * @param seconds
	 *            the new query timeout limit in seconds; zero means there is no limit
	 * @exception SQLException
	 *                if a database access error occurs or this method is called on a closed <code>Statement</code>
	 */
	public void setQueryTimeout(int seconds) throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported.
	 */
	public void closeOnCompletion() throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The statement is never closed with its result sets.
	 */
	public boolean isCloseOnCompletion() throws SQLException {
		return false;
	}

	/**
	 * Returns true if this either implements the interface argument or is directly or indirectly a wrapper for an object that does. Returns false otherwise. If
	 * this implements the interface then return true, else if this is a wrapper then return the result of recursively calling <code>isWrapperFor</code> on the
	 * wrapped object. If this does not implement the interface and is not a wrapper, return false. This method should be implemented as a low-cost operation
	 * compared to <code>unwrap</code> so that callers can use this method to avoid expensive <code>unwrap</code> calls that may fail. If this method returns true
	 * then calling <code>unwrap</code> with the same argument should succeed.
	 * 
	 * @param iface
	 *            a Class defining an interface.
	 * @throws SQLException
	 *             if an error occurs while determining whether this is a wrapper for an object with the given interface.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns an object that implements the given interface to allow access to non-standard methods, or standard methods not exposed by the proxy. The result
	 * may be either the object found to implement the interface or a proxy for that object. If the receiver implements the interface then that is the object. If
	 * the receiver is a wrapper and the wrapped object implements the interface then that is the object. Otherwise the object is the result of calling
	 * <code>unwrap</code> recursively on the wrapped object. If the receiver is not a wrapper and does not implement the interface, then an
	 * <code>SQLException</code> is thrown.
	 * 
	 * @param iface
	 *            A Class defining an interface that the result must implement.
	 * 
	 * @throws SQLException
	 *             If no object found that implements the interface
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new UnsupportedOperationException();
	}
}
