/*
 * Base class for the driver tests. Before a class's tests it loads the driver and starts a
 * GSSServer on a port the system picks, and it stops the server after them. Subclasses share the
 * static server and port, and use url, the connect helpers, and createLayer, which makes a layer
 * table and adds its row to the GSS_LAYERS catalog.
 */
package com.pelmenix.gss.driver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.gssserver.GSSServer;

/**
 * Starts the stand-in GSS server, with its own in-memory database, on a free port for the tests
 * of a class.
 */
public abstract class StandInServerCase {

	protected static GSSServer server;
	protected static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		Class.forName("com.pelmenix.gss.driver.GSSDriver");
		server = new GSSServer(Collections.singletonMap("gss", "secret"), null, null);
		// start(0) returns the port actually bound, which url() and both connect methods read.
		port = server.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * The WKT CRS written for every layer, which StatementTest compares with what querySchema
	 * reports.
	 */
	static final String CRS = "GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\",6378137,298.257223563]],"
			+ "PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]";

	/**
	 * A layer table, registered in the catalog; geometry given makes two rows, the second without
	 * geometry.
	 */
	static void createLayer(Statement statement, String name, int storage, byte[] geometry) throws SQLException {
		statement.executeUpdate("CREATE TABLE " + name + " (ID INT, NAME VARCHAR(20), GEOM VARBINARY)");
		if (geometry != null)
			statement.executeUpdate("INSERT INTO " + name + " VALUES (1, 'one', X'" + hex(geometry) + "'), (2, 'two', NULL)");
		// The row gives table, geometry column, storage, the bounds 127 37 128 38, the scale 1000,
		// and the CRS, among other values. Single quotes in the CRS are doubled to fit the SQL
		// literal.
		statement.executeUpdate("INSERT INTO GSS_LAYERS VALUES ('" + name + "', 'GEOM', 2, " + storage
				+ ", 127, 37, 128, 38, 1000, 0.001, 0, 0, '" + CRS.replace("'", "''") + "')");
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02X", b));
		return sb.toString();
	}

	protected static String url() {
		return "jdbc:gss://localhost:" + port;
	}

	protected static Connection connect() throws SQLException {
		return DriverManager.getConnection(url(), "gss", "secret");
	}

	protected static Connection connect(String key, String value) throws SQLException {
		Properties properties = new Properties();
		properties.setProperty("user", "gss");
		properties.setProperty("password", "secret");
		// The extra property travels with the credentials, as StatementTest does for
		// gss.rs.threading.mode.
		properties.setProperty(key, value);
		return DriverManager.getConnection(url(), properties);
	}
}
