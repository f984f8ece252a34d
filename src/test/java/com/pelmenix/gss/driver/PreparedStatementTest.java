/*
 * Tests prepared statements over one connection and statement opened once for the class. It covers
 * binding parameters in queries and updates, placeholders inside literals and in WITH queries, and
 * geometry inserts as WKT text or WKB bytes into a WKB layer and a natively stored one. It also
 * checks setters against INSERT slots, and batches. The tables made in createTables are shared by
 * all tests, each of which works on its own ids or tables.
 */
package com.pelmenix.gss.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelmenix.gss.GSSConstants;
import com.pelmenix.gss.jdbc.driver.IGSSConnection;
import com.pelmenix.gss.jdbc.driver.IGSSPreparedStatement;
import com.pelmenix.gss.jdbc.driver.IGSSStatement;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PreparedStatementTest extends StandInServerCase {

	private static IGSSConnection connection;
	private static IGSSStatement statement;

	@BeforeClass
	public static void createTables() throws Exception {
		connection = (IGSSConnection) connect();
		statement = connection.createStatement();
		statement.executeUpdate("CREATE TABLE ITEMS (ID INT, NAME VARCHAR(20), MADE DATE)");
		statement.executeUpdate("INSERT INTO ITEMS VALUES (1, 'a', DATE '2021-01-01'), (2, 'b', DATE '2021-06-01'), (3, 'c', DATE '2022-01-01')");
		// createLayer with null geometry makes an empty layer table and registers it in the
		// catalog.
		createLayer(statement, "PARCELS", GSSConstants.STORAGE_TYPE_WKB, null);
		createLayer(statement, "PARCELS_CGB", GSSConstants.STORAGE_TYPE_NATIVE, null);
		statement.executeUpdate("CREATE TABLE PLAIN (ID INT, NAME VARCHAR(20))");
		// MARKS gets a fourth ACTIVE column after ID, NAME, GEOM. PLAIN has no geometry column at
		// all.
		createLayer(statement, "MARKS", GSSConstants.STORAGE_TYPE_WKB, null);
		statement.executeUpdate("ALTER TABLE MARKS ADD ACTIVE BOOLEAN");
	}

	@AfterClass
	public static void closeConnection() throws SQLException {
		connection.close();
	}

	/** The geometries of a layer by id, read back through a query. */
	private static Geometry geometry(String layer, int id) throws SQLException {
		ResultSet rs = statement.executeQuery("SELECT GEOM FROM " + layer + " WHERE ID = " + id);
		assertTrue(rs.next());
		// getObject on a geometry column gives a JTS Geometry for both storage types.
		return (Geometry) rs.getObject(1);
	}

	@Test
	public void selectUpdateAndDeleteWithParameters() throws Exception {
		// Rows 1 and 3 pass ID >= 1 and NAME <> 'b', but row 3 was made after the date bound, so
		// only row 1 is left.
		IGSSPreparedStatement select = connection.prepareStatement("SELECT ID FROM ITEMS WHERE ID >= ? AND NAME <> ? AND MADE < ? ORDER BY ID");
		select.setInt(1, 1);
		select.setString(2, "b");
		select.setDate(3, Date.valueOf("2021-12-31"));
		ResultSet rs = select.executeQuery();
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		assertFalse(rs.next());

		PreparedStatement update = connection.prepareStatement("UPDATE ITEMS SET NAME = ? WHERE ID = ?");
		update.setString(1, "z");
		update.setInt(2, 3);
		assertEquals(1, update.executeUpdate());
		// execute() returns false for an update, and getUpdateCount then gives its row count of 1.
		assertFalse(update.execute());
		assertEquals(1, update.getUpdateCount());
		PreparedStatement delete = connection.prepareStatement("DELETE FROM ITEMS WHERE NAME = ?");
		delete.setString(1, "z");
		assertEquals(1, delete.executeUpdate());
	}

	@Test
	public void parametersOfLiteralsWithQueriesAndBooleans() throws Exception {
		// The ? inside quotes is a literal, so only the later one is a parameter and it takes
		// index 1.
		PreparedStatement literal = connection.prepareStatement("SELECT ID FROM ITEMS WHERE NAME <> '?' AND ID = ?");
		literal.setInt(1, 2);
		assertTrue(literal.executeQuery().next());
		// A statement that starts with WITH is still run as a query, and a Boolean given through
		// setObject binds to the comparison with TRUE.
		PreparedStatement with = connection.prepareStatement("WITH T AS (SELECT ID FROM ITEMS) SELECT ID FROM T WHERE ID = ? AND ? = TRUE");
		with.clearParameters();
		with.setInt(1, 1);
		with.setObject(2, Boolean.TRUE);
		ResultSet rs = with.executeQuery();
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		// The fourth slot is MARKS's ACTIVE column, and GEOM is given as NULL.
		PreparedStatement insert = connection.prepareStatement("INSERT INTO MARKS VALUES (1, 'on', NULL, ?)");
		insert.setObject(1, Boolean.TRUE);
		assertEquals(1, insert.executeUpdate());
		assertTrue(statement.executeQuery("SELECT ID FROM MARKS WHERE ACTIVE").next());
	}

	@Test
	public void executeOfAFailingQueryGivesTheServersError() throws Exception {
		PreparedStatement select = connection.prepareStatement("SELECT ID FROM MISSING WHERE ID = ?");
		select.setInt(1, 1);
		try {
			// The failure comes at execute, not at prepareStatement, and carries the server's
			// message naming the missing table.
			select.execute();
			fail();
		} catch (SQLException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("MISSING"));
		}
	}

	@Test
	public void insertGeometryAsWKTAndAsWKB() throws Exception {
		Geometry polygon = new WKTReader().read("POLYGON ((127 37, 127.5 37, 127.5 37.5, 127 37.5, 127 37))");
		for (String layer : new String[] { "PARCELS", "PARCELS_CGB" }) {
			// The WKT string bound to GEOM is stored in each layer's own format, and reading it
			// back gives the polygon within 1e-9.
			PreparedStatement wkt = connection.prepareStatement("INSERT INTO " + layer + " (ID, NAME, GEOM) VALUES (?, 'wkt', ?)");
			wkt.setInt(1, 10);
			wkt.setString(2, polygon.toText());
			assertEquals(1, wkt.executeUpdate());
			// Without a column list the values follow table order ID, NAME, GEOM, and the geometry
			// is passed as bytes through WKB(?).
			PreparedStatement wkb = connection.prepareStatement("INSERT INTO " + layer + " VALUES (11, ?, WKB(?))");
			wkb.setString(1, "wkb");
			wkb.setBytes(2, new WKBWriter().write(polygon));
			assertEquals(1, wkb.executeUpdate());
			assertTrue(layer, polygon.equalsExact(geometry(layer, 10), 1e-9));
			assertTrue(layer, polygon.equalsExact(geometry(layer, 11), 1e-9));
		}
	}

	@Test
	public void settersAreCheckedAgainstTheInsertSlots() throws Exception {
		PreparedStatement insert = connection.prepareStatement("INSERT INTO PARCELS (ID, NAME, GEOM) VALUES (?, ?, ?)");
		String[] messages = { "TYPE_NOT_MATCH", "TYPE_NOT_MATCH", "INVALID_RANGE_PARAMETER_INDEX" };
		// Each setter must fail at once, before any execute. The cases are a string into the INT
		// ID slot, an int into the GEOM slot, and index 4 past the three placeholders.
		for (int i = 0; i < messages.length; i++) {
			try {
				if (i == 0)
					insert.setString(1, "not a number");
				else if (i == 1)
					insert.setInt(3, 1);
				else
					insert.setInt(4, 1);
				fail(messages[i]);
			} catch (SQLException expected) {
				assertEquals(SqlMessages.getMessage(messages[i]), expected.getMessage());
			}
		}
		// prepareStatement itself must refuse each of these with INVALID_SQL_STATEMENT. The cases
		// are an unknown column, two constants for the three-column layer, and INSERT without
		// INTO.
		for (String sql : new String[] { "INSERT INTO PARCELS (ID, NOPE) VALUES (?, ?)", "INSERT INTO PARCELS VALUES (1, 2)",
				"INSERT PARCELS VALUES (?)" }) {
			try {
				connection.prepareStatement(sql);
				fail(sql);
			} catch (SQLException expected) {
				assertTrue(expected.getMessage().startsWith(SqlMessages.getMessage("INVALID_SQL_STATEMENT")));
			}
		}
	}

	@Test
	public void batchInsertIntoWKBAndCompressedLayers() throws Exception {
		WKTReader reader = new WKTReader();
		for (String layer : new String[] { "PARCELS", "PARCELS_CGB" }) {
			IGSSPreparedStatement batch = connection.prepareStatement("INSERT INTO " + layer + " VALUES (?, ?, ?)");
			for (int id = 100; id < 105; id++) {
				batch.setInt(1, id);
				batch.setString(2, "n" + id);
				// Ids 100 to 104 give x values 127.100 to 127.104, so each point differs and can
				// be checked by id.
				batch.setString(3, "POINT (127." + id + " 37.5)");
				batch.addBatch();
			}
			assertArrayEquals(new int[] { 1, 1, 1, 1, 1 }, batch.executeBatch());
			// After executeBatch the connection stays out of autocommit until the batch statement
			// is closed.
			assertFalse(connection.getAutoCommit());
			batch.close();
			assertTrue(connection.getAutoCommit());
			for (int id = 100; id < 105; id++)
				assertTrue(layer + id, reader.read("POINT (127." + id + " 37.5)").equalsExact(geometry(layer, id), 1e-9));
		}
	}

	@Test
	public void aBatchRowThatFailsLeavesNothingBehind() throws Exception {
		IGSSPreparedStatement batch = connection.prepareStatement("INSERT INTO MARKS VALUES (?, ?, ?, ?)");
		batch.setInt(1, 20);
		batch.setString(2, "flagged");
		batch.setString(3, "POINT (127.2 37.2)");
		batch.setBoolean(4, true);
		// Setting ACTIVE to a boolean makes addBatch fail with UNSUPPORTED_DATA_TYPE, and the
		// failed row must not be kept.
		try {
			batch.addBatch();
			fail();
		} catch (SQLException expected) {
			assertTrue(expected.getMessage().startsWith(SqlMessages.getMessage("UNSUPPORTED_DATA_TYPE")));
		}
		// NAME is not set again, yet the row reads back as flagged, so parameters outlive a failed
		// addBatch.
		batch.setInt(1, 21);
		batch.setString(3, "POINT (127.3 37.3)");
		batch.setObject(4, null);
		batch.addBatch();
		// Only the one good row was queued, so one count comes back and id 21 is the only row from
		// 20 up.
		assertArrayEquals(new int[] { 1 }, batch.executeBatch());
		batch.close();
		ResultSet rs = statement.executeQuery("SELECT ID, NAME FROM MARKS WHERE ID >= 20");
		assertTrue(rs.next());
		assertEquals(21, rs.getInt(1));
		assertEquals("flagged", rs.getString(2));
		assertFalse(rs.next());
	}

	/**
	 * addBatch on a table without a geometry column throws UnsupportedOperationException rather
	 * than SQLException.
	 */
	@Test(expected = UnsupportedOperationException.class)
	public void batchNeedsAGeometryColumn() throws Exception {
		PreparedStatement plain = connection.prepareStatement("INSERT INTO PLAIN VALUES (?, ?)");
		plain.setInt(1, 1);
		plain.setString(2, "x");
		plain.addBatch();
	}
}
