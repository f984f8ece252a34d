/*
 * Starts two GSSServer instances on free ports, each with a one-row WHO table holding its own
 * name. A query through a cluster URL then shows which node answered. The tests check three
 * things: the default cluster keeps using the first node until it stops, type=load-balancing takes
 * the nodes in turn, and a cluster with every node stopped fails with SQLException.
 */
package com.pelmenix.gss.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.gssserver.GSSServer;

/**
 * Two stand-in servers, A and B, each with a table that names it.
 */
public class ClusterTest {

	private GSSServer a;
	private GSSServer b;
	private int portA;
	private int portB;

	/**
	 * The port comes back through a one-element array because the method already returns the
	 * server. start(0) yields the port the server actually took.
	 */
	private static GSSServer server(String name, int[] port) throws Exception {
		GSSServer server = new GSSServer(Collections.singletonMap("gss", "secret"), null, null);
		port[0] = server.start(0);
		try (Connection c = DriverManager.getConnection("jdbc:gss://localhost:" + port[0], "gss", "secret")) {
			// The table is made through that server's own single-host URL, so each name sits on
			// the server known to hold it.
			c.createStatement().executeUpdate("CREATE TABLE WHO AS SELECT '" + name + "' AS NAME");
		}
		return server;
	}

	@Before
	public void startServers() throws Exception {
		// Loads and initialises the driver class before any jdbc:gss URL is used.
		Class.forName("com.pelmenix.gss.driver.GSSDriver");
		int[] port = new int[1];
		a = server("A", port);
		portA = port[0];
		b = server("B", port);
		portB = port[0];
	}

	@After
	public void stopServers() {
		a.stop();
		b.stop();
	}

	private static String who(String url) throws SQLException {
		try (Connection c = DriverManager.getConnection(url, "gss", "secret")) {
			ResultSet rs = c.createStatement().executeQuery("SELECT NAME FROM WHO");
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	public void activeStandbyFallsOverToTheNextNode() throws Exception {
		String url = "jdbc:gss://cluster(localhost:" + portA + ",localhost:" + portB + ")";
		assertEquals("A", who(url));
		assertEquals("A", who(url));
		// Once A is stopped, the same URL must reach B.
		a.stop();
		assertEquals("B", who(url));
	}

	@Test
	public void loadBalancingTakesTheNodesInTurn() throws Exception {
		String url = "jdbc:gss://cluster(type=load-balancing,127.0.0.1:" + portA + ",127.0.0.1:" + portB + ")";
		String first = who(url);
		String second = who(url);
		// Whichever node answers first, the second call must go to the other and the third back to
		// the first.
		assertEquals(first.equals("A") ? "B" : "A", second);
		assertEquals(first, who(url));
	}

	@Test
	public void allNodesDown() throws Exception {
		a.stop();
		b.stop();
		try {
			who("jdbc:gss://cluster(localhost:" + portA + ",localhost:" + portB + ")");
			fail();
		} catch (SQLException expected) {
		}
	}
}
