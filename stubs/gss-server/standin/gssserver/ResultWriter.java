// Part of the stand-in for the GSS spatial server (the real server can't be had). This file maps
// backend (H2) column types to the type codes the driver reads, writes result metadata in the
// layout GSSResultSetMetaData.readFrom reads, and writes rows in batches from an open cursor.
package standin.gssserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import com.pelmenix.gss.GSSConstants;
import com.pelmenix.gss.driver.GSSDataWriter;
import com.pelmenix.gss.driver.GSSNullableDataWriter;

import standin.gssserver.Catalog.Layer;

final class ResultWriter {

	/** How the columns of one result are sent. */
	static final class Plan {
		final int[] types;
		final boolean[] geometry;
		/** The layer of the first geometry column, or null. */
		final Layer layer;
		final ResultSetMetaData md;

		private Plan(int[] types, boolean[] geometry, Layer layer, ResultSetMetaData md) {
			this.types = types;
			this.geometry = geometry;
			this.layer = layer;
			this.md = md;
		}
	}

	/** An open query on a stream: the backend result, its plan and the fetch size. */
	static final class Cursor {
		private final Statement statement;
		private final ResultSet rs;
		final Plan plan;
		private final int fetchSize;
		/** The result is positioned on a row that has not been sent yet. */
		private boolean pending;

		Cursor(Statement statement, ResultSet rs, Plan plan, int fetchSize) throws SQLException {
			this.statement = statement;
			this.rs = rs;
			this.plan = plan;
			this.fetchSize = fetchSize;
			this.pending = rs.next();
		}

		/** Writes int n, n rows, bool more. Returns more. */
		boolean writeBatch(String enc, OutputStream out) throws SQLException, IOException {
			ByteArrayOutputStream rows = new ByteArrayOutputStream();
			int n = 0;
			while (n < fetchSize && pending) {
				writeRow(plan, rs, enc, rows);
				n++;
				pending = rs.next();
			}
			GSSDataWriter.writeInt(n, out);
			rows.writeTo(out);
			GSSDataWriter.writeBoolean(pending, out);
			return pending;
		}

		void close() {
			try {
				statement.close(); // closes rs too
			} catch (SQLException ignored) {
				// nothing more to do
			}
		}
	}

	private ResultWriter() {
	}

	/** The type code the server sends for a backend column type. */
	static int normalizedType(int backendType) {
		switch (backendType) {
		case Types.TINYINT:
		case Types.SMALLINT:
			return Types.SMALLINT;
		case Types.INTEGER:
			return Types.INTEGER;
		case Types.BIGINT:
			return Types.BIGINT;
		case Types.REAL:
			return Types.REAL;
		case Types.FLOAT:
		case Types.DOUBLE:
		case Types.DECIMAL:
		case Types.NUMERIC:
			return Types.DOUBLE;
		case Types.DATE:
			return Types.DATE;
		case Types.TIME:
			return Types.TIME;
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return Types.TIMESTAMP;
		case Types.BOOLEAN:
		case Types.BIT:
			return Types.BOOLEAN;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return Types.VARBINARY;
		default: // CHAR, VARCHAR, LONGVARCHAR, NCHAR, NVARCHAR, LONGNVARCHAR, CLOB, NCLOB and all others
			return Types.VARCHAR;
		}
	}

	/**
	 * Works out the type codes and finds the geometry columns: a column is the geometry column
	 * when its table and column name match a GSS_LAYERS row (NAME, GEOMETRY_COLUMN), ignoring case.
	 */
	static Plan plan(Connection db, ResultSetMetaData md) throws SQLException {
		int n = md.getColumnCount();
		int[] types = new int[n];
		boolean[] geometry = new boolean[n];
		Layer first = null;
		Map<String, Layer> layers = new HashMap<>();
		for (int i = 0; i < n; i++) {
			String table = md.getTableName(i + 1);
			Layer layer = null;
			if (table != null && !table.isEmpty()) {
				String key = table.toUpperCase();
				if (!layers.containsKey(key))
					layers.put(key, Catalog.findLayer(db, table));
				layer = layers.get(key);
			}
			if (layer != null && layer.geometryColumn != null
					&& layer.geometryColumn.equalsIgnoreCase(md.getColumnName(i + 1))) {
				geometry[i] = true;
				types[i] = layer.isCgb() ? GSSConstants.SQLTypeOfNativeGeometry : GSSConstants.SQLTypeOfWKBGeometry;
				if (first == null)
					first = layer;
			} else {
				types[i] = normalizedType(md.getColumnType(i + 1));
			}
		}
		return new Plan(types, geometry, first, md);
	}

	/** The metadata block (GSSResultSetMetaData.readFrom's layout). */
	static void writeMetadata(Plan plan, String enc, OutputStream out) throws SQLException, IOException {
		Layer l = plan.layer;
		GSSDataWriter.writeBoolean(l != null, out);
		if (l != null) {
			GSSDataWriter.writeInt(l.geometryType, out);
			GSSDataWriter.writeInt(l.storageType, out);
			GSSDataWriter.writeDouble(l.minX, out);
			GSSDataWriter.writeDouble(l.minY, out);
			GSSDataWriter.writeDouble(l.maxX, out);
			GSSDataWriter.writeDouble(l.maxY, out);
			GSSDataWriter.writeInt(l.scaleFactor, out);
			GSSDataWriter.writeDouble(l.gridSize, out);
			GSSDataWriter.writeInt(l.networkId, out);
			GSSDataWriter.writeInt(l.bitMask, out);
			GSSDataWriter.writeString(l.crsWkt, enc, out);
			GSSDataWriter.writeString(l.geometryColumn, enc, out);
		}
		ResultSetMetaData md = plan.md;
		int n = plan.types.length;
		GSSDataWriter.writeInt(n, out);
		for (int i = 0; i < n; i++) {
			int c = i + 1;
			GSSDataWriter.writeString(md.getCatalogName(c), enc, out);
			GSSDataWriter.writeString(md.getColumnClassName(c), enc, out);
			GSSDataWriter.writeInt(md.getColumnDisplaySize(c), out);
			GSSDataWriter.writeString(md.getColumnLabel(c), enc, out);
			GSSDataWriter.writeString(md.getColumnName(c), enc, out);
			GSSDataWriter.writeInt(plan.types[i], out);
			GSSDataWriter.writeString(plan.geometry[i] ? "GEOMETRY" : md.getColumnTypeName(c), enc, out);
			GSSDataWriter.writeInt(md.getPrecision(c), out);
			GSSDataWriter.writeInt(md.getScale(c), out);
			GSSDataWriter.writeString(md.getSchemaName(c), enc, out);
			GSSDataWriter.writeString(md.getTableName(c), enc, out);
			GSSDataWriter.writeBoolean(md.isAutoIncrement(c), out);
			GSSDataWriter.writeBoolean(md.isCaseSensitive(c), out);
			GSSDataWriter.writeBoolean(md.isCurrency(c), out);
			GSSDataWriter.writeBoolean(md.isDefinitelyWritable(c), out);
			GSSDataWriter.writeInt(md.isNullable(c), out);
			GSSDataWriter.writeBoolean(md.isReadOnly(c), out);
			GSSDataWriter.writeBoolean(md.isSearchable(c), out);
			GSSDataWriter.writeBoolean(md.isSigned(c), out);
			GSSDataWriter.writeBoolean(md.isWritable(c), out);
		}
	}

	/** One row: per column its value in nullable form, by the column's sent type code. */
	static void writeRow(Plan plan, ResultSet rs, String enc, OutputStream out) throws SQLException, IOException {
		for (int i = 0; i < plan.types.length; i++) {
			int c = i + 1;
			if (plan.geometry[i]) {
				GSSNullableDataWriter.writeGeometry(rs.getBytes(c), out);
				continue;
			}
			switch (plan.types[i]) {
			case Types.SMALLINT: {
				short v = rs.getShort(c);
				GSSNullableDataWriter.writeShort(rs.wasNull() ? null : v, out);
				break;
			}
			case Types.INTEGER: {
				int v = rs.getInt(c);
				GSSNullableDataWriter.writeInt(rs.wasNull() ? null : v, out);
				break;
			}
			case Types.BIGINT: {
				long v = rs.getLong(c);
				GSSNullableDataWriter.writeLong(rs.wasNull() ? null : v, out);
				break;
			}
			case Types.REAL: {
				float v = rs.getFloat(c);
				GSSNullableDataWriter.writeFloat(rs.wasNull() ? null : v, out);
				break;
			}
			case Types.DOUBLE: {
				double v = rs.getDouble(c);
				GSSNullableDataWriter.writeDouble(rs.wasNull() ? null : v, out);
				break;
			}
			case Types.BOOLEAN: {
				boolean v = rs.getBoolean(c);
				GSSNullableDataWriter.writeBoolean(rs.wasNull() ? null : v, out);
				break;
			}
			case Types.DATE:
				GSSNullableDataWriter.writeDate(rs.getDate(c), out);
				break;
			case Types.TIME:
				GSSNullableDataWriter.writeDate(rs.getTime(c), out);
				break;
			case Types.TIMESTAMP:
				GSSNullableDataWriter.writeDate(rs.getTimestamp(c), out);
				break;
			case Types.VARBINARY:
				GSSNullableDataWriter.writeBytes(rs.getBytes(c), out);
				break;
			default: // VARCHAR, and every other type as its text
				GSSNullableDataWriter.writeString(rs.getString(c), enc, out);
			}
		}
	}
}
