/*
 * Keeps a client session with a GSS server over plain sockets. The constructor performs the
 * handshake on the connection's own socket and keeps the connection id and a legacy-stream flag.
 * Later transaction, validity and close requests go through request() on that same socket, under
 * the object's lock. createStatement and prepareStatement take a socket from fCachedSockets, or
 * open a new one, and hand it to the new statement together with the id, the flag, the fetch size
 * and the encoding. Statements give sockets back through cacheSocket. close() empties that pool
 * before telling the server, and it marks the connection closed even when the close request fails.
 */
package com.pelmenix.gss.driver;

import com.pelmenix.gss.ErrorConstants;
import com.pelmenix.gss.GSSConstants;
import com.pelmenix.gss.jdbc.common.GSSVersion;
import com.pelmenix.gss.jdbc.driver.IGSSConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A connection to a GSS server. Connection requests (connect, transactions, close) go on a socket
 * of its own; each statement talks on another socket, on which it opens a stream of this
 * connection. A closed statement's socket is kept for the next statement while the connection
 * caches fewer than MAX_CACHED_SOCKETS.
 */
public class GSSConnection extends GSSCommunicable implements IGSSConnection {

	/**
	 * Cap on idle statement sockets: with four already cached, cacheSocket refuses a fifth, and
	 * the returning statement closes that socket itself.
	 */
	private static final int MAX_CACHED_SOCKETS = 4;
	/**
	 * Fetch size used when the properties carry no fetch-size key.
	 */
	private static final int DEFAULT_FETCH_SIZE = 100;

	private final String fHost;
	private final int fPort;
	private final Properties fProperties;
	private final String fEncoding;
	/**
	 * Parsed once from the trimmed property. A value that isn't an integer makes Integer.parseInt
	 * throw NumberFormatException out of the constructor.
	 */
	private final int fDefaultFetchSize;
	/**
	 * The non-negative reply to the connect request. Every statement gets it so that its own
	 * socket joins this session.
	 */
	private final int fConnectionId;
	/**
	 * Servers of an older major version than the driver open streams the legacy way.
	 */
	private final boolean fLegacySockets;
	/**
	 * Read and changed only under the connection's lock (statementSocket, cacheSocket, close);
	 * sockets are taken from and added at the end of the list.
	 */
	private final List<Socket> fCachedSockets = new ArrayList<Socket>();
	/**
	 * Mirrors the server's transaction mode. It starts true and changes only after the server has
	 * accepted the matching request.
	 */
	private boolean fAutoCommit = true;
	/**
	 * Once set, checkOpen rejects new statements and requests, and cacheSocket refuses returned
	 * sockets.
	 */
	private boolean fIsClosed;

	/**
	 * Connects with the properties' user and password, and keeps the connection id and the
	 * server's version that the server answers.
	 */
	public GSSConnection(String host, int port, Properties properties) throws SQLException {
		fHost = host;
		fPort = port;
		fProperties = properties;
		// May be null. The same value is sent to the server and handed to every statement, and it
		// is used to decode error messages read here.
		fEncoding = properties.getProperty(GSSConstants.KEY_ENCODING);
		String fetchSize = properties.getProperty(GSSConstants.KEY_FETCH_SIZE);
		fDefaultFetchSize = fetchSize == null ? DEFAULT_FETCH_SIZE : Integer.parseInt(fetchSize.trim());
		// This socket becomes the connection's own. Statements never get it, because
		// statementSocket opens separate ones.
		Socket socket = openSocket();
		try {
			setSocket(socket, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// User, password and encoding are written with the platform default charset. A missing
			// property goes out as length -1.
			GSSDataWriter.writeString(properties.getProperty("user"), baos);
			GSSDataWriter.writeString(properties.getProperty("password"), baos);
			GSSDataWriter.writeString(fEncoding, baos);
			sendRequest(GSSConstants.REQUEST_CONNECT, baos.toByteArray());
			// A negative reply means refusal and is followed by the error details; otherwise the
			// value becomes the connection id.
			int response = GSSDataReader.readInt(fInput);
			if (response < 0) {
				SQLException refused = GSSSQLException.generateSQLException(fInput, fEncoding);
				closeQuietly(socket);
				// Keeps the server's SQLState and error code, and attaches the server's exception
				// as the cause. This SQLException is not caught by the IOException handler below,
				// which is why the socket is closed just above.
				throw new SQLException(SqlMessages.getMessage("USER_ACCOUNT_NOT_EXIST") + " " + properties.getProperty("user"),
						refused.getSQLState(), refused.getErrorCode(), refused);
			}
			// After an accepted reply the server must send the bytes G, N, I, S. The checks stop
			// at the first byte that differs. A short stream reads -1, fails the check, and the
			// catch below turns the IOException into CONNECT_FAIL.
			if (fInput.read() != 'G' || fInput.read() != 'N' || fInput.read() != 'I' || fInput.read() != 'S')
				throw new IOException(SqlMessages.getMessage("INVALID_RESPONSE_STREAM"));
			// The id is stored only once the marker has been checked.
			fConnectionId = response;
			GSSVersion serverVersion = GSSDataReader.readVersion(fInput);
			// Only the first version numbers are compared. For example, a 3.x server with a 4.x
			// driver gives true; a 4.x or 5.x server with the same driver gives false.
			fLegacySockets = serverVersion.getFirstNumber() < GSSDriver.VERSION.getFirstNumber();
		} catch (IOException e) {
			// Any I/O failure during the handshake closes the new socket before the error is
			// raised, so no socket is left open.
			closeQuietly(socket);
			throw new SQLException(SqlMessages.getMessage("CONNECT_FAIL") + " " + fHost + ":" + fPort, null, ErrorConstants.AbnormalConnection, e);
		}
	}

	private Socket openSocket() throws SQLException {
		try {
			return new Socket(fHost, fPort);
		} catch (UnknownHostException e) {
			// Caught before the general IOException because UnknownHostException is a subclass of
			// it. An unresolvable host therefore gets its own message.
			throw new SQLException(SqlMessages.getMessage("UNKNOWN_HOST") + " " + fHost, null, ErrorConstants.AbnormalConnection, e);
		} catch (IOException e) {
			throw new SQLException(SqlMessages.getMessage("CONNECT_FAIL") + " " + fHost + ":" + fPort, null, ErrorConstants.AbnormalConnection, e);
		}
	}

	/**
	 * A socket for a new statement: one that a closed statement left, or a new one.
	 */
	private synchronized Socket statementSocket() throws SQLException {
		// Checked first, so a closed connection neither hands out a cached socket nor opens a new
		// one.
		checkOpen();
		if (!fCachedSockets.isEmpty())
			return fCachedSockets.remove(fCachedSockets.size() - 1);
		return openSocket();
	}

	/**
	 * Keeps the socket of a closed statement for the next one.
	 * 
	 * @return false when the connection is closed or caches enough sockets; the statement then
	 *         closes its stream and socket itself
	 */
	synchronized boolean cacheSocket(Socket socket) {
		// A null socket, a closed connection or a full pool all return false, and the caller keeps
		// the job of closing the socket.
		if (fIsClosed || socket == null || fCachedSockets.size() >= MAX_CACHED_SOCKETS)
			return false;
		fCachedSockets.add(socket);
		return true;
	}

	private void checkOpen() throws SQLException {
		if (fIsClosed)
			throw new SQLException(SqlMessages.getMessage("ABNORMAL_CONNECTION"));
	}

	public GSSStatement createStatement() throws SQLException {
		Socket socket = statementSocket();
		try {
			// The socket belongs to the statement from here on. If the statement's constructor
			// throws SQLException, the socket is closed so it is not lost.
			return new GSSStatement(this, fConnectionId, socket, fLegacySockets, true, fDefaultFetchSize, fEncoding);
		} catch (SQLException e) {
			closeQuietly(socket);
			throw e;
		}
	}

	public GSSPreparedStatement prepareStatement(String sql) throws SQLException {
		Socket socket = statementSocket();
		try {
			return new GSSPreparedStatement(this, fConnectionId, socket, fLegacySockets, sql, true, fDefaultFetchSize,
					fEncoding);
		} catch (SQLException e) {
			closeQuietly(socket);
			throw e;
		}
	}

	/**
	 * Errors while closing are dropped, so they can't hide the exception that led here.
	 */
	private static void closeQuietly(Socket socket) {
		try {
			socket.close();
		} catch (IOException ignored) {
		}
	}

	public String getConnectionProperty(String key) {
		return fProperties.getProperty(key);
	}

	public int getDefaultFetchSize() {
		return fDefaultFetchSize;
	}

	/**
	 * Sends a request without body on the connection's own socket.
	 */
	private synchronized void request(int code) throws SQLException {
		// Every request and its reply run under the connection's lock, so two threads can't
		// interleave their bytes on the shared socket.
		checkOpen();
		try {
			sendRequest(code, null);
			// A non-negative reply means success. A negative one is followed by the server's
			// error, which is thrown as it is.
			if (GSSDataReader.readInt(fInput) < 0)
				throw GSSSQLException.generateSQLException(fInput, fEncoding);
		} catch (IOException e) {
			SQLException se = new SQLException(SqlMessages.getMessage("ABNORMAL_CONNECTION"), null, ErrorConstants.AbnormalConnection, e);
			// The I/O failure's stack trace is copied, so the trace points at the failed read or
			// write.
			se.setStackTrace(e.getStackTrace());
			throw se;
		}
	}

	public boolean getAutoCommit() throws SQLException {
		return fAutoCommit;
	}

	/**
	 * Turning auto-commit off begins a transaction (1201); turning it on ends it (1204), which
	 * commits.
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		// Setting the current mode again sends nothing.
		if (autoCommit == fAutoCommit)
			return;
		request(autoCommit ? GSSConstants.REQUEST_END_TRANSACTION : GSSConstants.REQUEST_BEGIN_TRANSACTION);
		// Updated only after request returns. If the server refuses, the method throws and the old
		// mode stays.
		fAutoCommit = autoCommit;
	}

	public void commit() throws SQLException {
		// Sent whatever the auto-commit mode is; the server's reply decides success.
		request(GSSConstants.REQUEST_COMMIT_TRANSACTION);
	}

	public void rollback() throws SQLException {
		request(GSSConstants.REQUEST_ROLLBACK_TRANSACTION);
	}

	/**
	 * Asks the server on the connection's socket; the timeout is not applied.
	 */
	public boolean isValid(int timeout) throws SQLException {
		// A closed connection answers false without any I/O.
		if (fIsClosed)
			return false;
		try {
			request(GSSConstants.REQUEST_CHECK_VALIDITY);
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	public boolean isClosed() throws SQLException {
		return fIsClosed;
	}

	/**
	 * Closes the cached statement sockets, then the connection on the server (1102) and its
	 * socket.
	 */
	public void close() throws SQLException {
		// The lock covers only the pool. request() takes the same lock on its own below.
		synchronized (this) {
			// A second close returns here and sends nothing.
			if (fIsClosed)
				return;
			for (Socket socket : fCachedSockets)
				closeQuietly(socket);
			fCachedSockets.clear();
		}
		try {
			// fIsClosed is still false here, so checkOpen inside request passes. Setting the flag
			// earlier would make the close request throw.
			request(GSSConstants.REQUEST_CLOSE);
		} finally {
			// Runs even if the close request fails: the connection counts as closed and its socket
			// is released, and the request's exception still propagates.
			fIsClosed = true;
			closeQuietly(getSocket());
			clearSocketResource();
		}
	}

	/**
	 * This method and every one below it throw the unchecked UnsupportedOperationException instead
	 * of an SQLException.
	 */
	public CallableStatement prepareCall(String sql) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public String nativeSQL(String sql) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public boolean isReadOnly() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setCatalog(String catalog) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public String getCatalog() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setTransactionIsolation(int level) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public int getTransactionIsolation() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public SQLWarning getWarnings() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void clearWarnings() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public java.util.Map<String,Class<?>> getTypeMap() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setTypeMap(java.util.Map<String,Class<?>> map) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setHoldability(int holdability) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public int getHoldability() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public Savepoint setSavepoint() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public PreparedStatement prepareStatement(String sql, int columnIndexes[]) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public PreparedStatement prepareStatement(String sql, String columnNames[]) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public Clob createClob() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public Blob createBlob() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public NClob createNClob() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public SQLXML createSQLXML() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		throw new UnsupportedOperationException();
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		throw new UnsupportedOperationException();
	}

	public String getClientInfo(String name) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public Properties getClientInfo() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setSchema(String schema) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public String getSchema() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void abort(Executor executor) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public int getNetworkTimeout() throws SQLException {
		throw new UnsupportedOperationException();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new UnsupportedOperationException();
	}
}
