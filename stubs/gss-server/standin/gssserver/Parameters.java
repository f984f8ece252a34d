// Part of the stand-in for the GSS spatial server (the real server can't be had). This file decodes
// the values the driver sends: the parameter block of 1001/1006/1012 (as GSSPreparedStatement
// writes it) and the untagged values of a bulk row (1011), and binds them to backend statements.
package standin.gssserver;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import com.pelmenix.gss.GSSConstants;
import com.pelmenix.gss.driver.GSSDataReader;

import standin.gssserver.Catalog.Layer;
import standin.gssserver.GSSServer.Failure;

final class Parameters {

	/** A decoded parameter: its type code and value (null = SQL NULL). */
	static final class Param {
		final int type;
		final Object value;

		Param(int type, Object value) {
			this.type = type;
			this.value = value;
		}

		boolean isGeometry() {
			return type == GSSConstants.SQLTypeOfWKBGeometry || type == GSSConstants.SQLTypeOfWKTGeometry;
		}

		boolean isString() {
			return type == Types.CHAR || type == Types.VARCHAR || type == Types.LONGVARCHAR || type == Types.NCHAR
					|| type == Types.NVARCHAR || type == Types.LONGNVARCHAR || type == Types.CLOB;
		}
	}

	private Parameters() {
	}

	/** Reads the flag of a nullable value: true = null (nothing follows). */
	static boolean readNullFlag(InputStream in) throws IOException, Failure {
		int flag = in.read();
		if (flag < 0)
			throw new EOFException();
		if (flag > 1)
			throw new Failure("08P01", "bad null flag " + flag + " in a nullable value");
		return flag == 1;
	}

	/** The parameter block: int n; n x int type; n values, each by its type code. */
	static List<Param> readBlock(InputStream in, String enc) throws IOException, Failure {
		int n = GSSDataReader.readInt(in);
		if (n < 0)
			throw new Failure("08P01", "negative parameter count " + n);
		int[] types = new int[n];
		for (int i = 0; i < n; i++)
			types[i] = GSSDataReader.readInt(in);
		List<Param> params = new ArrayList<>(n);
		for (int i = 0; i < n; i++)
			params.add(new Param(types[i], readParamValue(in, types[i], enc, i + 1)));
		return params;
	}

	private static Object readParamValue(InputStream in, int type, String enc, int index)
			throws IOException, Failure {
		switch (type) {
		case Types.BOOLEAN:
		case Types.BIT:
			return readNullFlag(in) ? null : GSSDataReader.readBoolean(in);
		case Types.SMALLINT:
			return readNullFlag(in) ? null : GSSDataReader.readShort(in);
		case Types.INTEGER:
			return readNullFlag(in) ? null : GSSDataReader.readInt(in);
		case Types.BIGINT:
			return readNullFlag(in) ? null : GSSDataReader.readLong(in);
		case Types.FLOAT:
			return readNullFlag(in) ? null : GSSDataReader.readFloat(in);
		case Types.DOUBLE:
			return readNullFlag(in) ? null : GSSDataReader.readDouble(in);
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case GSSConstants.SQLTypeOfWKTGeometry:
			return GSSDataReader.readString(in, enc);
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
		case GSSConstants.SQLTypeOfWKBGeometry:
			return GSSDataReader.readBytes(in);
		case Types.DATE:
			return GSSDataReader.readDate(in);
		case Types.TIMESTAMP: {
			long ms = GSSDataReader.readLong(in);
			return ms == -1 ? null : new Timestamp(ms);
		}
		default:
			throw new Failure("0A000", "unsupported type code " + type + " of parameter " + index);
		}
	}

	/**
	 * Binds the parameters to the ? of the statement in order. Geometry values are converted to
	 * the storage of the layer that the statement writes (WKB without a layer).
	 */
	static void bind(PreparedStatement ps, List<Param> params, Connection db, String sql)
			throws SQLException, IOException, Failure {
		Layer layer = null;
		boolean layerLooked = false;
		for (int i = 0; i < params.size(); i++) {
			Param p = params.get(i);
			Object value = p.value;
			int nullType = p.type;
			if (p.isGeometry()) {
				if (!layerLooked) {
					layer = Catalog.layerWrittenBy(db, sql);
					layerLooked = true;
				}
				value = Catalog.toStorage(value, layer);
				nullType = Types.VARBINARY;
			}
			bindValue(ps, i + 1, value, nullType);
		}
	}

	static void bindValue(PreparedStatement ps, int index, Object value, int nullType) throws SQLException {
		if (value == null)
			ps.setNull(index, nullType);
		else
			ps.setObject(index, value);
	}

	/**
	 * A bulk-row value in nullable form, decoded by the bulk column's normalized type code (the
	 * geometry column's placeholder is read by the caller).
	 */
	static Object readBulkValue(InputStream in, int type, String enc, String column) throws IOException, Failure {
		if (readNullFlag(in))
			return null;
		switch (type) {
		case Types.SMALLINT:
			return GSSDataReader.readShort(in);
		case Types.INTEGER:
			return GSSDataReader.readInt(in);
		case Types.BIGINT:
			return GSSDataReader.readLong(in);
		case Types.REAL:
			return GSSDataReader.readFloat(in);
		case Types.DOUBLE:
			return GSSDataReader.readDouble(in);
		case Types.BOOLEAN:
			return GSSDataReader.readBoolean(in);
		case Types.DATE:
			return new java.sql.Date(GSSDataReader.readLong(in));
		case Types.TIME:
			return new java.sql.Time(GSSDataReader.readLong(in));
		case Types.TIMESTAMP:
			return new Timestamp(GSSDataReader.readLong(in));
		case Types.VARCHAR:
			return GSSDataReader.readString(in, enc);
		case Types.VARBINARY:
			return GSSDataReader.readBytes(in);
		default:
			throw new Failure("0A000", "bulk column " + column + " has the unsupported type code " + type);
		}
	}
}
