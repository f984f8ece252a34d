// Part of the stand-in for the GSS spatial server (the real server can't be had). This file reads
// the catalog tables GSS_LAYERS and GSS_RASTERS and converts geometries between the forms the
// driver sends (WKB, WKT) and a layer's storage (WKB, or compressed CGB at the layer's scale).
package standin.gssserver;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.pelmenix.gss.GSSConstants;
import com.pelmenix.util.CGBReader;
import com.pelmenix.util.CGBWriter;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import standin.gssserver.GSSServer.Failure;

final class Catalog {

	private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
	/** The table an INSERT or UPDATE writes (an optional schema prefix is dropped). */
	private static final Pattern WRITTEN_TABLE = Pattern.compile(
			"^\\s*(?:INSERT\\s+INTO|UPDATE)\\s+(?:[A-Za-z_][A-Za-z0-9_]*\\s*\\.\\s*)?([A-Za-z_][A-Za-z0-9_]*)",
			Pattern.CASE_INSENSITIVE);

	/** One GSS_LAYERS row. */
	static final class Layer {
		String name;
		String geometryColumn;
		int geometryType;
		int storageType;
		double minX, minY, maxX, maxY;
		int scaleFactor;
		double gridSize;
		int networkId;
		int bitMask;
		String crsWkt;

		boolean isCgb() {
			return storageType == GSSConstants.STORAGE_TYPE_NATIVE;
		}
	}

	/** One GSS_RASTERS row. */
	static final class Raster {
		int id;
		String name;
		String owner;
		double[] resolutions;
		String format;
		String crsWkt;
		double originX, originY, minX, minY, maxX, maxY;
		int tileWidth, tileHeight;
	}

	private Catalog() {
	}

	/** Checks an identifier the server splices into SQL. */
	static String identifier(String name, String what) throws Failure {
		if (name == null || !IDENTIFIER.matcher(name).matches())
			throw new Failure("42602", "invalid " + what + " name: " + name);
		return name;
	}

	static boolean isIdentifier(String name) {
		return name != null && IDENTIFIER.matcher(name).matches();
	}

	/** The layer named so (ignoring case), or null. */
	static Layer findLayer(Connection db, String name) throws SQLException {
		if (name == null)
			return null;
		try (PreparedStatement ps = db.prepareStatement("SELECT NAME, GEOMETRY_COLUMN, GEOMETRY_TYPE, STORAGE_TYPE, "
				+ "MIN_X, MIN_Y, MAX_X, MAX_Y, SCALE_FACTOR, GRID_SIZE, NETWORK_ID, BIT_MASK, CRS_WKT "
				+ "FROM GSS_LAYERS WHERE UPPER(NAME) = UPPER(?) ORDER BY NAME")) {
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next())
					return null;
				Layer l = new Layer();
				l.name = rs.getString(1);
				l.geometryColumn = rs.getString(2);
				l.geometryType = rs.getInt(3);
				l.storageType = rs.getInt(4);
				l.minX = rs.getDouble(5);
				l.minY = rs.getDouble(6);
				l.maxX = rs.getDouble(7);
				l.maxY = rs.getDouble(8);
				l.scaleFactor = rs.getInt(9);
				l.gridSize = rs.getDouble(10);
				l.networkId = rs.getInt(11);
				l.bitMask = rs.getInt(12);
				l.crsWkt = rs.getString(13);
				return l;
			}
		}
	}

	static Layer requireLayer(Connection db, String name) throws SQLException, Failure {
		Layer l = findLayer(db, name);
		if (l == null)
			throw new Failure("42S02", "unknown layer: " + name);
		return l;
	}

	static List<String> names(Connection db, String catalogTable) throws SQLException {
		List<String> names = new ArrayList<>();
		// catalogTable is one of the two fixed catalog names, never client text
		try (PreparedStatement ps = db.prepareStatement("SELECT NAME FROM " + catalogTable + " ORDER BY NAME");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next())
				names.add(rs.getString(1));
		}
		return names;
	}

	static Raster requireRaster(Connection db, String name) throws SQLException, Failure {
		try (PreparedStatement ps = db.prepareStatement("SELECT ID, NAME, OWNER, RESOLUTIONS, FORMAT, CRS_WKT, "
				+ "ORIGIN_X, ORIGIN_Y, MIN_X, MIN_Y, MAX_X, MAX_Y, TILE_WIDTH, TILE_HEIGHT "
				+ "FROM GSS_RASTERS WHERE UPPER(NAME) = UPPER(?) ORDER BY NAME")) {
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery()) {
				if (name == null || !rs.next())
					throw new Failure("42S02", "unknown raster: " + name);
				Raster r = new Raster();
				r.id = rs.getInt(1);
				r.name = rs.getString(2);
				r.owner = rs.getString(3);
				r.resolutions = parseResolutions(r.name, rs.getString(4));
				r.format = rs.getString(5);
				r.crsWkt = rs.getString(6);
				r.originX = rs.getDouble(7);
				r.originY = rs.getDouble(8);
				r.minX = rs.getDouble(9);
				r.minY = rs.getDouble(10);
				r.maxX = rs.getDouble(11);
				r.maxY = rs.getDouble(12);
				r.tileWidth = rs.getInt(13);
				r.tileHeight = rs.getInt(14);
				return r;
			}
		}
	}

	private static double[] parseResolutions(String raster, String text) throws Failure {
		if (text == null || text.isBlank())
			return new double[0];
		String[] parts = text.split(",");
		double[] res = new double[parts.length];
		for (int i = 0; i < parts.length; i++) {
			try {
				res[i] = Double.parseDouble(parts[i].trim());
			} catch (NumberFormatException e) {
				throw new Failure("22018", "raster " + raster + " has a malformed RESOLUTIONS entry: " + parts[i]);
			}
		}
		return res;
	}

	/** The layer registered for the table an INSERT/UPDATE statement writes, or null. */
	static Layer layerWrittenBy(Connection db, String sql) throws SQLException {
		Matcher m = WRITTEN_TABLE.matcher(sql);
		return m.find() ? findLayer(db, m.group(1)) : null;
	}

	/**
	 * Converts a geometry parameter (WKB bytes or WKT text) to the storage of the layer (WKB when
	 * there is no layer).
	 */
	static byte[] toStorage(Object wkbOrWkt, Layer layer) throws Failure, IOException {
		if (wkbOrWkt == null)
			return null;
		Geometry g;
		try {
			g = wkbOrWkt instanceof String ? new WKTReader().read((String) wkbOrWkt)
					: new WKBReader().read((byte[]) wkbOrWkt);
		} catch (ParseException e) {
			throw new Failure("22023", "malformed geometry parameter: " + e.getMessage());
		}
		if (layer != null && layer.isCgb()) {
			if (layer.scaleFactor <= 0)
				throw new Failure("22023", "layer " + layer.name + " stores CGB but has no positive SCALE_FACTOR");
			try {
				return CGBWriter.write(g, layer.scaleFactor);
			} catch (RuntimeException e) {
				throw new Failure("22023", "cannot store this geometry as CGB: " + e.getMessage());
			}
		}
		if (wkbOrWkt instanceof byte[])
			return (byte[]) wkbOrWkt; // valid WKB already
		return new WKBWriter().write(g);
	}

	/** Decodes a stored link geometry (WKB, or CGB for storage 2) and returns it as LineString WKB. */
	static byte[] storedLineToWkb(byte[] stored, Layer layer, Object linkId) throws Failure {
		if (stored == null)
			throw new Failure("22004", "link " + linkId + " of layer " + layer.name + " has no geometry");
		Geometry g;
		try {
			g = layer.isCgb() ? CGBReader.read(stored) : new WKBReader().read(stored);
		} catch (IOException | ParseException | RuntimeException e) {
			throw new Failure("22023", "link " + linkId + " of layer " + layer.name + " has an unreadable geometry: "
					+ e.getMessage());
		}
		if (!(g instanceof LineString))
			throw new Failure("22023", "link " + linkId + " of layer " + layer.name + " is a "
					+ g.getGeometryType() + ", not a LineString");
		return new WKBWriter().write(g);
	}
}
