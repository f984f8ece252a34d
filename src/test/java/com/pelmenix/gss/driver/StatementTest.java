/*
 * Tests plain statements over one connection opened for the class. It covers fetching 250 rows of
 * mixed types in small batches under two threading modes, reading a line from a WKB layer and a
 * natively stored one, row limits, fetch size and early close, and getter errors. It also covers
 * native queries, updates and a CSV load, a layer's schema, and procedure calls with OUT
 * parameters. createTables fills PEOPLE from a range so that each column is a function of ID,
 * which lets readPeople check every value without a stored copy.
 */
package com.pelmenix.gss.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelmenix.gss.GSSConstants;
import com.pelmenix.gss.jdbc.driver.IGSSConnection;
import com.pelmenix.gss.jdbc.driver.IGSSResultSet;
import com.pelmenix.gss.jdbc.driver.IGSSResultSetMetaData;
import com.pelmenix.gss.jdbc.driver.IGSSStatement;
import com.pelmenix.util.CGBWriter;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class StatementTest extends StandInServerCase {

	/**
	 * The one geometry of both layers: createLayer puts it in row 1 and leaves row 2 without
	 * geometry.
	 */
	static final String LINE = "LINESTRING (127.1 37.5, 127.25 37.55, 127.3 37.6)";

	private static IGSSConnection connection;
	private static IGSSStatement statement;

	@BeforeClass
	public static void createTables() throws Exception {
		connection = (IGSSConnection) connect();
		statement = connection.createStatement();
		statement.executeUpdate("CREATE TABLE PEOPLE (ID INT PRIMARY KEY, NAME VARCHAR(40), SCORE DOUBLE, BORN DATE, SEEN TIMESTAMP, OK BOOLEAN)");
		// Row X gets NAME 'P' followed by X, or null on every tenth row, and SCORE X/4.0. BORN is
		// X days after a fixed day, SEEN is one fixed timestamp, and OK is true on even X.
		assertEquals(250, statement.executeUpdate("INSERT INTO PEOPLE SELECT X, CASE WHEN MOD(X, 10) = 0 THEN NULL ELSE 'P' || X END, "
				+ "X / 4.0, DATEADD(DAY, X, DATE '2020-01-01'), TIMESTAMP '2020-01-01 10:00:00', MOD(X, 2) = 0 FROM SYSTEM_RANGE(1, 250)"));
		Geometry line = new WKTReader().read(LINE);
		createLayer(statement, "ROADS", GSSConstants.STORAGE_TYPE_WKB, new WKBWriter().write(line));
		// The native layer stores the line as written by CGBWriter with scale 1000, the same scale
		// createLayer puts in the catalog.
		createLayer(statement, "ROADS_CGB", GSSConstants.STORAGE_TYPE_NATIVE, CGBWriter.write(line, 1000));
	}

	@AfterClass
	public static void closeConnection() throws SQLException {
		connection.close();
	}

	/** All rows in order, across batches of 7. */
	private static void readPeople(Connection connection) throws Exception {
		IGSSStatement statement = (IGSSStatement) connection.createStatement();
		// A fetch size of 7 splits 250 rows into 35 full batches and a last one of 5, so the read
		// crosses many batch boundaries.
		statement.setFetchSize(7);
		assertTrue(statement.execute("SELECT * FROM PEOPLE ORDER BY ID"));
		ResultSet rs = statement.getResultSet();
		for (int id = 1; id <= 250; id++) {
			assertTrue(rs.next());
			assertEquals(id, rs.getInt("id"));
			assertEquals(id / 4.0, rs.getDouble(3), 0);
			assertEquals(Date.valueOf("2020-01-01").toLocalDate().plusDays(id), rs.getDate("BORN").toLocalDate());
			assertEquals(Timestamp.valueOf("2020-01-01 10:00:00"), rs.getTimestamp(5));
			assertEquals(id % 2 == 0, rs.getBoolean("OK"));
			// getString is read just before wasNull, so wasNull refers to NAME. Every tenth row
			// must read as null, not as an empty string.
			assertEquals(id % 10 == 0 ? null : "P" + id, rs.getString(2));
			assertEquals(id % 10 == 0, rs.wasNull());
		}
		assertFalse(rs.next());
		rs.close();
		statement.close();
	}

	@Test
	public void queryAcrossBatchesInBothThreadingModes() throws Exception {
		readPeople(connection);
		try (Connection prefetching = connect("gss.rs.threading.mode", "IoAndUnmarshal")) {
			// The same read is repeated on a connection opened with gss.rs.threading.mode set to
			// IoAndUnmarshal.
			readPeople(prefetching);
		}
	}

	@Test
	public void geometriesOfWKBAndCompressedLayers() throws Exception {
		Geometry line = new WKTReader().read(LINE);
		for (String layer : new String[] { "ROADS", "ROADS_CGB" }) {
			IGSSResultSet rs = statement.executeQuery("SELECT ID, GEOM FROM " + layer + " ORDER BY ID");
			// The metadata reports each layer's storage type as registered in the catalog.
			assertEquals(layer.endsWith("CGB") ? GSSConstants.STORAGE_TYPE_NATIVE : GSSConstants.STORAGE_TYPE_WKB,
					rs.getMetaData().getStorageType());
			assertTrue(rs.next());
			Geometry g = (Geometry) rs.getObject("GEOM");
			assertTrue(layer, line.equalsExact(g, 1e-9));
			// getString on the geometry column gives the same WKT that toText gives, and getBytes
			// gives non-empty bytes.
			assertEquals(g.toText(), rs.getString(2));
			assertTrue(rs.getBytes(2).length > 0);
			assertTrue(rs.next());
			// Row 2 has no geometry: getObject gives null and wasNull is true.
			assertNull(rs.getObject(2));
			assertTrue(rs.wasNull());
			assertFalse(rs.next());
		}
	}

	@Test
	public void maxRowsFetchSizeAndEarlyClose() throws Exception {
		IGSSStatement limited = connection.createStatement();
		// setMaxRows(5) stops the 250-row table after five rows.
		limited.setMaxRows(5);
		ResultSet rs = limited.executeQuery("SELECT ID FROM PEOPLE");
		int rows = 0;
		while (rs.next())
			rows++;
		assertEquals(5, rows);

		limited.setMaxRows(0);
		limited.setFetchSize(3);
		assertEquals(3, limited.getFetchSize());
		limited.setFetchSize(0);
		// A fetch size of 0 falls back to the connection's default rather than staying 0.
		assertEquals(connection.getDefaultFetchSize(), limited.getFetchSize());

		// closed before its end: the server drops the rest and the stream goes on
		limited.setFetchSize(2);
		rs = limited.executeQuery("SELECT ID FROM PEOPLE ORDER BY ID");
		assertTrue(rs.next());
		// Closing after one row of batches of 2 leaves rows unread. The next query on the same
		// statement must still get its full count of 250.
		rs.close();
		try {
			rs.getInt(1);
			fail();
		} catch (SQLException expected) {
			assertEquals(SqlMessages.getMessage("CLOSED_RESULTSET"), expected.getMessage());
		}
		rs = limited.executeQuery("SELECT COUNT(*) FROM PEOPLE");
		assertTrue(rs.next());
		assertEquals(250, rs.getInt(1));
	}

	@Test
	public void getterErrors() throws Exception {
		ResultSet rs = statement.executeQuery("SELECT ID, NAME FROM PEOPLE WHERE ID = 1");
		try {
			// Before next() no row is current, so any getter fails with INVALID_CURSOR_LOCATION.
			rs.getInt(1);
			fail("before the first row");
		} catch (SQLException expected) {
			assertEquals(SqlMessages.getMessage("INVALID_CURSOR_LOCATION"), expected.getMessage());
		}
		assertTrue(rs.next());
		// An unknown column name fails with FIND_COLUMN_FAIL, and reading the VARCHAR NAME as int
		// fails with TYPE_NOT_MATCH.
		String[] failing = { "NO_SUCH_COLUMN", "NAME" };
		String[] messages = { "FIND_COLUMN_FAIL", "TYPE_NOT_MATCH" };
		for (int i = 0; i < failing.length; i++) {
			try {
				rs.getInt(failing[i]);
				fail(failing[i]);
			} catch (SQLException expected) {
				assertTrue(expected.getMessage().startsWith(SqlMessages.getMessage(messages[i])));
			}
		}
	}

	@Test
	public void nativeQuery() throws Exception {
		IGSSResultSet rs = statement.executeNativeQuery("SELECT COUNT(*) FROM PEOPLE WHERE OK");
		assertTrue(rs.next());
		// OK is true on the 125 even ids from 1 to 250.
		assertEquals(125, rs.getLong(1));
	}

	@Test
	public void updatesDefinitionsAndLoad() throws Exception {
		assertEquals(0, statement.executeUpdate("CREATE TABLE SCRATCH (ID INT, NAME VARCHAR(20))"));
		// getUpdateCount repeats the last count. Of ids 1 to 3, the UPDATE changes 2 and 3, and
		// the DELETE then removes 3.
		assertEquals(3, statement.executeUpdate("INSERT INTO SCRATCH VALUES (1, 'a'), (2, 'b'), (3, 'c')"));
		assertEquals(3, statement.getUpdateCount());
		assertEquals(2, statement.executeUpdate("UPDATE SCRATCH SET NAME = 'z' WHERE ID > 1"));
		assertEquals(1, statement.executeUpdate("DELETE FROM SCRATCH WHERE ID = 3"));

		File csv = File.createTempFile("scratch", ".csv");
		csv.deleteOnExit();
		Files.write(csv.toPath(), "ID,NAME\n10,x\n11,y\n".getBytes(StandardCharsets.UTF_8));
		// The file's header line adds no row, so two rows are added, leaving ids 1, 2, 10 and 11:
		// four rows summing to 24.
		assertEquals(2, statement.executeUpdate("LOAD '" + csv.getAbsolutePath() + "' INTO SCRATCH"));
		ResultSet rs = statement.executeQuery("SELECT COUNT(*), SUM(ID) FROM SCRATCH");
		assertTrue(rs.next());
		assertEquals(4, rs.getInt(1));
		assertEquals(24, rs.getInt(2));
		assertEquals(0, statement.executeUpdate("DROP TABLE SCRATCH"));

		try {
			// MERGE must be refused with INVALID_SQL_STATEMENT.
			statement.executeUpdate("MERGE INTO PEOPLE KEY (ID) VALUES (1, 'x', 1, NULL, NULL, TRUE)");
			fail();
		} catch (SQLException expected) {
			assertTrue(expected.getMessage().startsWith(SqlMessages.getMessage("INVALID_SQL_STATEMENT")));
		}
	}

	@Test
	public void schemaOfALayer() throws Exception {
		// querySchema reads a layer's catalog entry, so type, storage, bounds, scale and CRS match
		// what createLayer and createTables wrote.
		IGSSResultSetMetaData schema = statement.querySchema("ROADS_CGB");
		assertTrue(schema.hasGeometryColumn());
		assertEquals(GSSConstants.TYPE_LINESTRING, schema.getGeometryType());
		assertEquals(GSSConstants.STORAGE_TYPE_NATIVE, schema.getStorageType());
		assertArrayEquals(new double[] { 127, 37, 128, 38 }, schema.getBounds(), 0);
		assertEquals(1000, schema.getScaleFactor());
		assertEquals(CRS, schema.getWKTCoordinateReferenceSystem());
		assertEquals("GEOM", schema.getGeometryColumn());
		assertEquals(3, schema.getColumnCount());
		assertEquals("NAME", schema.getColumnName(2));
		assertEquals(Types.VARCHAR, schema.getColumnType(2));
		assertEquals(GSSConstants.SQLTypeOfNativeGeometry, schema.getColumnType(3));
		// PEOPLE has no catalog row and reports no geometry column.
		assertFalse(statement.querySchema("PEOPLE").hasGeometryColumn());
	}

	@Test
	public void procedureOutParameters() throws Exception {
		// The alias returns one row: TOTAL is a + b, and LABEL is s followed by that sum. So 2 and
		// 3.5 with 'x' give 5.5 and x5.5.
		statement.executeUpdate("CREATE ALIAS ADD_LABEL AS $$ java.sql.ResultSet addLabel(double a, double b, String s) {"
				+ " org.h2.tools.SimpleResultSet rs = new org.h2.tools.SimpleResultSet();"
				+ " rs.addColumn(\"TOTAL\", java.sql.Types.DOUBLE, 10, 0); rs.addColumn(\"LABEL\", java.sql.Types.VARCHAR, 20, 0);"
				+ " rs.addRow(a + b, s + (a + b)); return rs; } $$");
		// The OUT values come back in a map keyed by the names written in the call.
		Map<String, Object> out = statement.executeProcedure("CALL ADD_LABEL(2, 3.5, 'x', OUT total DOUBLE, OUT label STRING)");
		assertEquals(5.5, (Double) out.get("total"), 0);
		assertEquals("x5.5", out.get("label"));

		// Each call must fail with exactly INVALID_PROCEDURE_CALL: an OUT without a type,
		// arguments without a comma, and an OUT of type DATE.
		for (String call : new String[] { "CALL ADD_LABEL(2, OUT total)", "CALL ADD_LABEL(2 3)", "CALL ADD_LABEL(OUT t DATE)" }) {
			try {
				statement.executeProcedure(call);
				fail(call);
			} catch (SQLException expected) {
				assertEquals(SqlMessages.getMessage("INVALID_PROCEDURE_CALL"), expected.getMessage());
			}
		}
	}
}
