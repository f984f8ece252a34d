// Part of the stand-in for the GSS spatial server (the real server can't be had). This file serves
// one socket: it reads the request frames, keeps the socket's state (a connection, or a stream with
// its open cursor, properties, generated keys and bulk-insert layer), runs each request against the
// backend session and sends exactly one reply per request (an error body on failure).
package standin.gssserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.pelmenix.gss.ErrorConstants;
import com.pelmenix.gss.GSSConstants;
import com.pelmenix.gss.driver.GSSDataReader;
import com.pelmenix.gss.driver.GSSDataWriter;

import org.h2.tools.Csv;

import standin.gssserver.Catalog.Layer;
import standin.gssserver.Catalog.Raster;
import standin.gssserver.GSSServer.Failure;
import standin.gssserver.GSSServer.Session;
import standin.gssserver.Parameters.Param;
import standin.gssserver.ResultWriter.Cursor;
import standin.gssserver.ResultWriter.Plan;

final class ClientHandler implements Runnable {

	private static final int MAX_FRAME = 256 << 20;
	private static final Pattern LOAD = Pattern.compile(
			"\\s*LOAD\\s+(?:'((?:[^']|'')*)'|(\\?))\\s+INTO\\s+([^\\s;]+)\\s*;?\\s*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private enum Kind {
		FRESH, CONNECTION, STREAM
	}

	/** The layer prepared by 1009: its table and the columns a bulk row fills, in table order. */
	private static final class Bulk {
		final String table;
		final String[] columns;
		final int[] types;
		final int geometryIndex;

		Bulk(String table, String[] columns, int[] types, int geometryIndex) {
			this.table = table;
			this.columns = columns;
			this.types = types;
			this.geometryIndex = geometryIndex;
		}
	}

	private final GSSServer server;
	private final Socket socket;

	private Kind kind = Kind.FRESH;
	private Session session;
	/** A legacy stream (1301 first) owns its session and closes it with the socket. */
	private boolean ownSession;
	private int streamId;
	/** The charset of the error body if the current request fails. */
	private String errorEncoding;

	// stream state
	private Cursor cursor;
	private final Map<String, String> properties = new HashMap<>();
	private int maxRows;
	private List<Object> generatedKeys = List.of();
	private Bulk bulk;

	ClientHandler(GSSServer server, Socket socket) {
		this.server = server;
		this.socket = socket;
	}

	@Override
	public void run() {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = new BufferedOutputStream(socket.getOutputStream());
			while (true) {
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				byte[] frame;
				try {
					frame = readFrame(in);
				} catch (Failure f) {
					// the framing is lost: answer once and give up on this socket
					writeError(reply, ErrorConstants.ExceptionOccurred, f.sqlState, f.getMessage(), null);
					reply.writeTo(out);
					out.flush();
					break;
				}
				if (frame == null)
					break; // closed by the client
				int code = ((frame[0] & 0xff) << 24) | ((frame[1] & 0xff) << 16) | ((frame[2] & 0xff) << 8)
						| (frame[3] & 0xff);
				InputStream body = new ByteArrayInputStream(frame, 4, frame.length - 4);
				boolean close = handle(code, body, reply);
				reply.writeTo(out);
				out.flush();
				if (close)
					break;
			}
		} catch (IOException e) {
			// the socket broke: just release its state
		} finally {
			release();
			try {
				socket.close();
			} catch (IOException ignored) {
				// closed anyway
			}
			server.socketClosed(socket);
		}
	}

	/** Reads GNIS, int L, L bytes; returns those L bytes (code + body), or null at a clean end. */
	private static byte[] readFrame(InputStream in) throws IOException, Failure {
		int first = in.read();
		if (first < 0)
			return null;
		byte[] magic = { (byte) first, 0, 0, 0 };
		if (in.readNBytes(magic, 1, 3) != 3)
			throw new EOFException();
		if (!Arrays.equals(magic, GSSConstants.MAGIC_BYTES))
			throw new Failure("08P01", "bad frame: the request does not start with GNIS");
		int length = GSSDataReader.readInt(in);
		if (length < 4 || length > MAX_FRAME)
			throw new Failure("08P01", "bad frame length " + length);
		byte[] frame = in.readNBytes(length);
		if (frame.length != length)
			throw new EOFException();
		return frame;
	}

	/** Runs one request, writing its reply (or an error reply) to reply. Returns true to close the socket. */
	private boolean handle(int code, InputStream in, ByteArrayOutputStream reply) {
		// 1007's caller reads errors in the platform charset; 1101 switches to the requested one once read
		errorEncoding = (code == GSSConstants.REQUEST_CONNECT || code == GSSConstants.REQUEST_SET_PROPERTIES || session == null) ? null : session.encoding;
		try {
			return dispatch(code, in, reply);
		} catch (SQLException e) {
			int c = -5000 - (Math.abs(e.getErrorCode()) % 2000);
			String message = e.getMessage() != null ? e.getMessage() : e.toString();
			writeError(reply, c, e.getSQLState(), message, errorEncoding);
		} catch (Failure f) {
			writeError(reply, ErrorConstants.ExceptionOccurred, f.sqlState, f.getMessage(), errorEncoding);
		} catch (EOFException e) {
			writeError(reply, ErrorConstants.ExceptionOccurred, "08P01",
					"malformed body of request " + code + ": it ends early", errorEncoding);
		} catch (IOException | RuntimeException e) {
			writeError(reply, ErrorConstants.ExceptionOccurred, null, "request " + code + " failed: " + e,
					errorEncoding);
		}
		return false;
	}

	private static void writeError(ByteArrayOutputStream reply, int code, String sqlState, String message,
			String enc) {
		reply.reset();
		try {
			GSSDataWriter.writeInt(code, reply);
			GSSDataWriter.writeInt(code, reply);
			GSSDataWriter.writeString(sqlState, enc, reply);
			GSSDataWriter.writeString(message, enc, reply);
		} catch (IOException e) {
			throw new IllegalStateException(e); // a ByteArrayOutputStream does not fail; the charset was checked
		}
	}

	private boolean dispatch(int code, InputStream in, ByteArrayOutputStream out)
			throws SQLException, IOException, Failure {
		switch (code) {
		case GSSConstants.REQUEST_CONNECT:
			connect(in, out);
			return false;
		case GSSConstants.REQUEST_CLOSE:
			requireConnection();
			done(in);
			GSSDataWriter.writeInt(0, out);
			return true; // release() closes the backend session after the reply went out
		case GSSConstants.REQUEST_BEGIN_TRANSACTION:
		case GSSConstants.REQUEST_COMMIT_TRANSACTION:
		case GSSConstants.REQUEST_ROLLBACK_TRANSACTION:
		case GSSConstants.REQUEST_END_TRANSACTION:
			requireConnection();
			done(in);
			transaction(code);
			GSSDataWriter.writeInt(0, out);
			return false;
		case GSSConstants.REQUEST_CHECK_VALIDITY:
			done(in);
			checkValidity(out);
			return false;
		case GSSConstants.REQUEST_OPEN_STREAM:
			openStream(in, out);
			return false;
		case GSSConstants.REQUEST_CLOSE_STREAM:
			requireStream();
			done(in);
			GSSDataWriter.writeInt(0, out);
			return true;
		case GSSConstants.REQUEST_EXECUTE_NATIVE_QUERY:
		case GSSConstants.REQUEST_EXECUTE_QUERY:
		case GSSConstants.REQUEST_NEXT_RESULTS:
		case GSSConstants.REQUEST_QUERY_SCHEMA:
		case GSSConstants.REQUEST_ALL_LAYERS:
		case GSSConstants.REQUEST_GENERATED_FIDS:
		case GSSConstants.REQUEST_EXECUTE_UPDATE:
		case GSSConstants.REQUEST_SET_PROPERTIES:
		case GSSConstants.REQUEST_EXECUTE_DDL:
		case GSSConstants.REQUEST_PREPARE_BULK_INSERT:
		case GSSConstants.REQUEST_END_BULK_INSERT:
		case GSSConstants.REQUEST_BULK_INSERT:
		case GSSConstants.REQUEST_LOAD_DATA:
		case GSSConstants.REQUEST_GENERATED_ROWIDS:
		case GSSConstants.REQUEST_EXECUTE_USER_PROCEDURE:
		case GSSConstants.REQUEST_ALL_RASTERS:
		case GSSConstants.REQUEST_RASTER_SCHEMA:
		case GSSConstants.REQUEST_EXECUTE_NML:
		case GSSConstants.REQUEST_CLOSE_RESULTS:
			requireStream();
			synchronized (session.db) {
				if (session.closed)
					throw new Failure("08003", "connection " + session.id + " is closed");
				streamRequest(code, in, out);
			}
			return false;
		default:
			throw new Failure("0A000", "unsupported request code " + code);
		}
	}

	// ---- connection socket ----

	private void connect(InputStream in, OutputStream out) throws SQLException, IOException, Failure {
		if (kind != Kind.FRESH)
			throw new Failure("08P01", "1101 is only allowed as the first request of a socket");
		String user = GSSDataReader.readString(in);
		String password = GSSDataReader.readString(in);
		String encoding = GSSDataReader.readString(in);
		done(in);
		if (encoding != null) {
			boolean supported;
			try {
				supported = Charset.isSupported(encoding);
			} catch (IllegalArgumentException e) {
				supported = false;
			}
			if (!supported)
				throw new Failure("22023", "unsupported encoding " + encoding);
			errorEncoding = encoding;
		}
		if (!server.checkAccount(user, password))
			throw new Failure("28000", "login refused for user " + user);
		session = server.openSession(encoding, true);
		kind = Kind.CONNECTION;
		GSSDataWriter.writeInt(session.id, out);
		out.write(GSSConstants.MAGIC_BYTES);
		for (int part : server.version())
			out.write(part);
	}

	private void transaction(int code) throws SQLException, Failure {
		synchronized (session.db) {
			if (session.closed)
				throw new Failure("08003", "connection " + session.id + " is closed");
			Connection db = session.db;
			switch (code) {
			case GSSConstants.REQUEST_BEGIN_TRANSACTION:
				db.setAutoCommit(false);
				break;
			case GSSConstants.REQUEST_COMMIT_TRANSACTION:
				db.commit();
				break;
			case GSSConstants.REQUEST_ROLLBACK_TRANSACTION:
				db.rollback();
				break;
			default: // 1204
				db.setAutoCommit(true);
			}
		}
	}

	private void checkValidity(OutputStream out) throws SQLException, IOException {
		switch (kind) {
		case CONNECTION:
			GSSDataWriter.writeInt(0, out);
			break;
		case STREAM:
			// a cached stream socket taken up by a new statement: same stream, fresh state
			resetStreamState();
			GSSDataWriter.writeInt(streamId, out);
			break;
		default: // legacy open stream: a backend session of its own
			session = server.openSession(null, false);
			ownSession = true;
			kind = Kind.STREAM;
			streamId = server.newStreamId();
			GSSDataWriter.writeInt(streamId, out);
		}
	}

	// ---- stream socket ----

	private void openStream(InputStream in, OutputStream out) throws IOException, Failure {
		int connectionId = GSSDataReader.readInt(in);
		done(in);
		if (kind == Kind.CONNECTION)
			throw new Failure("08P01", "1103 on a connection socket");
		Session s = server.session(connectionId);
		if (s == null)
			throw new Failure("08003", "unknown connection id " + connectionId);
		release(); // the socket's previous stream, if any
		session = s;
		ownSession = false;
		kind = Kind.STREAM;
		streamId = server.newStreamId();
		GSSDataWriter.writeInt(streamId, out);
	}

	private void streamRequest(int code, InputStream in, ByteArrayOutputStream out)
			throws SQLException, IOException, Failure {
		Connection db = session.db;
		String enc = session.encoding;
		switch (code) {
		case GSSConstants.REQUEST_EXECUTE_NATIVE_QUERY:
		case GSSConstants.REQUEST_EXECUTE_QUERY: {
			int fetchSize = GSSDataReader.readInt(in);
			String sql = GSSDataReader.readString(in, enc);
			List<Param> params = null;
			if (code == GSSConstants.REQUEST_EXECUTE_QUERY && GSSDataReader.readBoolean(in))
				params = Parameters.readBlock(in, enc);
			done(in);
			query(db, sql, params, fetchSize <= 0 ? 100 : fetchSize, enc, out);
			break;
		}
		case GSSConstants.REQUEST_NEXT_RESULTS:
			done(in);
			if (cursor == null)
				throw new Failure("24000", "no open result on this stream");
			dataReply(out);
			try {
				if (!cursor.writeBatch(enc, out))
					closeCursor();
			} catch (SQLException | IOException | RuntimeException e) {
				closeCursor();
				throw e;
			}
			break;
		case GSSConstants.REQUEST_CLOSE_RESULTS:
			done(in);
			closeCursor();
			GSSDataWriter.writeInt(0, out);
			break;
		case GSSConstants.REQUEST_QUERY_SCHEMA: {
			String table = GSSDataReader.readString(in, enc);
			done(in);
			Catalog.identifier(table, "table");
			try (PreparedStatement ps = db.prepareStatement("SELECT * FROM " + table + " WHERE 1=0");
					ResultSet rs = ps.executeQuery()) {
				Plan plan = ResultWriter.plan(db, rs.getMetaData());
				dataReply(out);
				ResultWriter.writeMetadata(plan, enc, out);
			}
			break;
		}
		case GSSConstants.REQUEST_ALL_LAYERS:
		case GSSConstants.REQUEST_ALL_RASTERS: {
			done(in);
			List<String> names = Catalog.names(db, code == GSSConstants.REQUEST_ALL_LAYERS ? "GSS_LAYERS" : "GSS_RASTERS");
			dataReply(out);
			GSSDataWriter.writeInt(names.size(), out);
			for (String n : names)
				GSSDataWriter.writeString(n, enc, out);
			break;
		}
		case GSSConstants.REQUEST_GENERATED_FIDS:
			done(in);
			dataReply(out);
			GSSDataWriter.writeInt(generatedKeys.size(), out);
			for (Object key : generatedKeys)
				GSSDataWriter.writeInt(intKey(key), out);
			break;
		case GSSConstants.REQUEST_GENERATED_ROWIDS:
			done(in);
			dataReply(out);
			GSSDataWriter.writeInt(generatedKeys.size(), out);
			for (Object key : generatedKeys)
				GSSDataWriter.writeString(String.valueOf(key), out); // platform default charset
			break;
		case GSSConstants.REQUEST_EXECUTE_UPDATE: {
			String sql = GSSDataReader.readString(in, enc);
			List<Param> params = GSSDataReader.readBoolean(in) ? Parameters.readBlock(in, enc) : List.of();
			done(in);
			try (PreparedStatement ps = db.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
				Parameters.bind(ps, params, db, sql);
				int count = ps.executeUpdate();
				generatedKeys = keysOf(ps);
				GSSDataWriter.writeInt(count, out);
			}
			break;
		}
		case GSSConstants.REQUEST_SET_PROPERTIES:
			setProperties(in);
			GSSDataWriter.writeInt(0, out);
			break;
		case GSSConstants.REQUEST_EXECUTE_DDL: {
			String sql = GSSDataReader.readString(in, enc);
			done(in);
			try (Statement st = db.createStatement()) {
				st.execute(sql);
			}
			GSSDataWriter.writeInt(0, out);
			break;
		}
		case GSSConstants.REQUEST_LOAD_DATA: {
			String sql = GSSDataReader.readString(in, enc);
			List<Param> params = GSSDataReader.readBoolean(in) ? Parameters.readBlock(in, enc) : List.of();
			done(in);
			GSSDataWriter.writeInt(load(db, sql, params), out);
			break;
		}
		case GSSConstants.REQUEST_EXECUTE_USER_PROCEDURE: {
			String text = GSSDataReader.readString(in, enc);
			done(in);
			ProcedureCall call = ProcedureCall.parse(text);
			dataReply(out);
			call.run(db, enc, out);
			break;
		}
		case GSSConstants.REQUEST_PREPARE_BULK_INSERT: {
			String layer = GSSDataReader.readString(in, enc);
			done(in);
			bulk = prepareBulk(db, layer);
			GSSDataWriter.writeInt(0, out);
			break;
		}
		case GSSConstants.REQUEST_BULK_INSERT:
			GSSDataWriter.writeInt(bulkInsert(db, in, enc), out);
			break;
		case GSSConstants.REQUEST_END_BULK_INSERT:
			done(in);
			bulk = null;
			GSSDataWriter.writeInt(0, out);
			break;
		case GSSConstants.REQUEST_RASTER_SCHEMA: {
			String name = GSSDataReader.readString(in, enc);
			done(in);
			Raster r = Catalog.requireRaster(db, name);
			dataReply(out);
			GSSDataWriter.writeInt(r.id, out);
			GSSDataWriter.writeString(r.name, enc, out);
			GSSDataWriter.writeString(r.owner, enc, out);
			GSSDataWriter.writeInt(r.resolutions.length, out);
			for (double res : r.resolutions)
				GSSDataWriter.writeDouble(res, out);
			GSSDataWriter.writeString(r.format, enc, out);
			GSSDataWriter.writeString(r.crsWkt, enc, out);
			for (double d : new double[] { r.originX, r.originY, r.minX, r.minY, r.maxX, r.maxY })
				GSSDataWriter.writeDouble(d, out);
			GSSDataWriter.writeInt(r.tileWidth, out);
			GSSDataWriter.writeInt(r.tileHeight, out);
			break;
		}
		case GSSConstants.REQUEST_EXECUTE_NML: {
			String text = GSSDataReader.readString(in, enc);
			done(in);
			dataReply(out);
			PathFinder.answer(db, text, enc, out);
			break;
		}
		default:
			throw new Failure("0A000", "unsupported request code " + code);
		}
	}

	private void query(Connection db, String sql, List<Param> params, int fetchSize, String enc, OutputStream out)
			throws SQLException, IOException, Failure {
		closeCursor(); // a new query replaces an open cursor
		PreparedStatement ps = db.prepareStatement(sql);
		boolean kept = false;
		try {
			if (maxRows > 0)
				ps.setMaxRows(maxRows);
			if (params != null)
				Parameters.bind(ps, params, db, sql);
			ResultSet rs = ps.executeQuery(); // H2 refuses a non-query here without running it
			Cursor c = new Cursor(ps, rs, ResultWriter.plan(db, rs.getMetaData()), fetchSize);
			dataReply(out);
			ResultWriter.writeMetadata(c.plan, enc, out);
			if (c.writeBatch(enc, out)) {
				cursor = c;
				kept = true;
			}
		} finally {
			if (!kept)
				ps.close();
		}
	}

	private void setProperties(InputStream in) throws IOException, Failure {
		int count = GSSDataReader.readInt(in);
		if (count < 0)
			throw new Failure("08P01", "negative property count " + count);
		Map<String, String> read = new HashMap<>();
		for (int i = 0; i < count; i++) {
			String key = GSSDataReader.readString(in); // platform default charset, as the driver writes them
			String value = GSSDataReader.readString(in);
			read.put(key, value);
		}
		done(in);
		int newMaxRows = maxRows;
		if (read.containsKey(GSSConstants.KEY_MAX_ROWS)) {
			String v = read.get(GSSConstants.KEY_MAX_ROWS);
			try {
				newMaxRows = Integer.parseInt(v == null ? "" : v.trim());
			} catch (NumberFormatException e) {
				newMaxRows = -1;
			}
			if (newMaxRows < 0)
				throw new Failure("22023", "bad value for " + GSSConstants.KEY_MAX_ROWS + ": " + v);
		}
		properties.putAll(read);
		maxRows = newMaxRows;
	}

	/**
	 * LOAD '<path>' INTO <table> or LOAD ? INTO <table>. This is INSERT INTO <table> SELECT * FROM
	 * CSVREAD(path), but H2 evaluates CSVREAD's arguments when it prepares the statement, so a bound
	 * path is refused ("Parameter fileName is not set"). The server therefore reads the file with
	 * H2's own CSV reader (what CSVREAD uses: the first line holds the column names) and inserts the
	 * rows by position with a parameterized INSERT, all or nothing.
	 */
	private static int load(Connection db, String sql, List<Param> params) throws SQLException, IOException, Failure {
		Matcher m = sql == null ? null : LOAD.matcher(sql);
		if (m == null || !m.matches())
			throw new Failure("42000", "malformed LOAD (LOAD '<csv path>' INTO <table> or LOAD ? INTO <table>): " + sql);
		String table = Catalog.identifier(m.group(3), "table");
		String path;
		if (m.group(1) != null) {
			if (!params.isEmpty())
				throw new Failure("07001", "LOAD with a path literal takes no parameters, got " + params.size());
			path = m.group(1).replace("''", "'");
		} else {
			if (params.size() != 1 || !params.get(0).isString() || params.get(0).value == null)
				throw new Failure("07001", "LOAD ? INTO <table> needs exactly one non-null string parameter (the path)");
			path = (String) params.get(0).value;
		}
		return atomically(db, () -> {
			int count = 0;
			try (ResultSet csv = new Csv().read(path, null, null)) {
				int n = csv.getMetaData().getColumnCount();
				StringBuilder insert = new StringBuilder("INSERT INTO ").append(table).append(" VALUES (");
				for (int i = 0; i < n; i++)
					insert.append(i == 0 ? "?" : ", ?");
				insert.append(')');
				try (PreparedStatement ps = db.prepareStatement(insert.toString())) {
					while (csv.next()) {
						for (int i = 1; i <= n; i++)
							ps.setString(i, csv.getString(i));
						count += ps.executeUpdate();
					}
				}
			}
			return count;
		});
	}

	private interface Work {
		int run() throws SQLException, IOException, Failure;
	}

	/** Runs work as one unit: committed at the end in auto-commit mode, else undone to a savepoint on failure. */
	private static int atomically(Connection db, Work work) throws SQLException, IOException, Failure {
		boolean autoCommit = db.getAutoCommit();
		Savepoint savepoint = null;
		if (autoCommit)
			db.setAutoCommit(false);
		else
			savepoint = db.setSavepoint();
		try {
			int result = work.run();
			if (autoCommit)
				db.commit();
			return result;
		} catch (SQLException | IOException | Failure | RuntimeException e) {
			if (autoCommit)
				db.rollback();
			else
				db.rollback(savepoint);
			throw e;
		} finally {
			if (autoCommit)
				db.setAutoCommit(true);
			else
				releaseQuietly(db, savepoint);
		}
	}

	private static Bulk prepareBulk(Connection db, String layerName) throws SQLException, Failure {
		Layer layer = Catalog.requireLayer(db, layerName);
		String table = Catalog.identifier(layer.name, "layer table");
		List<String> columns = new ArrayList<>();
		List<Integer> types = new ArrayList<>();
		int geometryIndex = -1;
		try (PreparedStatement ps = db.prepareStatement("SELECT * FROM " + table + " WHERE 1=0");
				ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData md = rs.getMetaData();
			for (int c = 1; c <= md.getColumnCount(); c++) {
				if (md.isAutoIncrement(c))
					continue;
				String name = Catalog.identifier(md.getColumnName(c), "column");
				if (name.equalsIgnoreCase(layer.geometryColumn))
					geometryIndex = columns.size();
				columns.add(name);
				types.add(ResultWriter.normalizedType(md.getColumnType(c)));
			}
		}
		if (geometryIndex < 0)
			throw new Failure("42S22", "layer " + layer.name + ": geometry column " + layer.geometryColumn
					+ " is not a (non-auto-increment) column of the table");
		return new Bulk(table, columns.toArray(new String[0]), types.stream().mapToInt(Integer::intValue).toArray(),
				geometryIndex);
	}

	/** 1011: decodes all rows first, then inserts them; an error leaves none of them. */
	private int bulkInsert(Connection db, InputStream in, String enc) throws SQLException, IOException, Failure {
		if (bulk == null)
			throw new Failure("08P01", "bulk rows without a prepared bulk insert (1009)");
		int nRows = GSSDataReader.readInt(in);
		if (nRows < 0)
			throw new Failure("08P01", "negative bulk row count " + nRows);
		List<Object[]> rows = new ArrayList<>();
		for (int r = 0; r < nRows; r++) {
			int nValues = GSSDataReader.readInt(in);
			if (nValues != bulk.columns.length)
				throw new Failure("07001", "bulk row " + (r + 1) + " has " + nValues + " values, the layer "
						+ bulk.table + " takes " + bulk.columns.length + " " + Arrays.toString(bulk.columns));
			Object[] values = new Object[nValues];
			for (int i = 0; i < nValues; i++) {
				if (i == bulk.geometryIndex) {
					if (!Parameters.readNullFlag(in))
						GSSDataReader.readString(in, enc); // the "$GEOMETRY" placeholder
				} else {
					values[i] = Parameters.readBulkValue(in, bulk.types[i], enc, bulk.columns[i]);
				}
			}
			int gType = GSSDataReader.readInt(in);
			if (gType != 0) {
				values[bulk.geometryIndex] = GSSDataReader.readBytes(in);
				GSSDataReader.readInt(in); // parts
				GSSDataReader.readInt(in); // points
				for (int k = 0; k < 6; k++)
					GSSDataReader.readDouble(in); // bounds, area, length
			}
			rows.add(values);
		}
		done(in);

		StringBuilder sql = new StringBuilder("INSERT INTO ").append(bulk.table).append(" (");
		sql.append(String.join(", ", bulk.columns)).append(") VALUES (");
		for (int i = 0; i < bulk.columns.length; i++)
			sql.append(i == 0 ? "?" : ", ?");
		sql.append(')');
		List<Object> keys = new ArrayList<>();
		atomically(db, () -> {
			try (PreparedStatement ps = db.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS)) {
				for (Object[] values : rows) {
					for (int i = 0; i < values.length; i++)
						Parameters.bindValue(ps, i + 1, values[i],
								i == bulk.geometryIndex ? java.sql.Types.VARBINARY : bulk.types[i]);
					ps.executeUpdate();
					keys.addAll(keysOf(ps));
				}
			}
			return rows.size();
		});
		generatedKeys = keys;
		return nRows;
	}

	// ---- helpers ----

	private static void releaseQuietly(Connection db, Savepoint savepoint) {
		try {
			db.releaseSavepoint(savepoint);
		} catch (SQLException ignored) {
			// already gone after a rollback to it
		}
	}

	private static void dataReply(OutputStream out) throws IOException {
		GSSDataWriter.writeInt(0, out);
		out.write(GSSConstants.MAGIC_BYTES);
	}

	/** The request body must have been read completely. */
	private static void done(InputStream in) throws IOException, Failure {
		int left = in.available();
		if (left > 0)
			throw new Failure("08P01", "request body has " + left + " unexpected trailing byte(s)");
	}

	private static List<Object> keysOf(Statement st) throws SQLException {
		List<Object> keys = new ArrayList<>();
		try (ResultSet rs = st.getGeneratedKeys()) {
			if (rs != null && rs.getMetaData().getColumnCount() > 0)
				while (rs.next())
					keys.add(rs.getObject(1));
		}
		return keys;
	}

	private static int intKey(Object key) throws Failure {
		if (key instanceof Number && ((Number) key).longValue() == ((Number) key).intValue())
			return ((Number) key).intValue();
		try {
			return Integer.parseInt(String.valueOf(key));
		} catch (NumberFormatException e) {
			throw new Failure("22003", "generated key " + key + " is not an int (use 1019 for row ids)");
		}
	}

	private void requireConnection() throws Failure {
		if (kind != Kind.CONNECTION)
			throw new Failure("08P01", "this request needs a connection socket (1101 first)");
		if (session.closed)
			throw new Failure("08003", "connection " + session.id + " is closed");
	}

	private void requireStream() throws Failure {
		if (kind != Kind.STREAM)
			throw new Failure("08P01", "this request needs a stream socket (1103 or 1301 first)");
	}

	private void closeCursor() {
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}

	private void resetStreamState() {
		if (session != null) {
			synchronized (session.db) {
				closeCursor();
			}
		}
		properties.clear();
		maxRows = 0;
		generatedKeys = List.of();
		bulk = null;
	}

	/** Drops the socket's state: a stream's cursor, a legacy stream's own session, a connection's session. */
	private void release() {
		resetStreamState();
		if (session != null) {
			if (kind == Kind.CONNECTION)
				server.closeSession(session);
			else if (ownSession)
				session.close();
		}
		session = null;
		ownSession = false;
		kind = Kind.FRESH;
	}
}
