/*
 * Tests single connections to the GSSServer that StandInServerCase starts. The cases cover a query
 * and close, refused connections and their messages, a server set up as older, transactions,
 * server errors, and reusing a statement after closing it. Error messages are matched against
 * SqlMessages texts, mostly by prefix.
 */
package com.pelmenix.gss.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelmenix.gss.ErrorConstants;
import com.pelmenix.gss.jdbc.driver.IGSSStatement;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;

import org.junit.Test;

import standin.gssserver.GSSServer;

public class ConnectionTest extends StandInServerCase {

	/**
	 * Uses a new statement each call, so it counts what this connection sees at that moment,
	 * including its own uncommitted rows.
	 */
	private static int count(Connection connection, String table) throws SQLException {
		ResultSet rs = connection.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void connectQueryAndClose() throws Exception {
		Connection connection = connect();
		assertTrue(connection.isValid(0));
		ResultSet rs = connection.createStatement().executeQuery("SELECT 6 * 7");
		assertTrue(rs.next());
		assertEquals(42, rs.getInt(1));
		connection.close();
		assertTrue(connection.isClosed());
		assertFalse(connection.isValid(0));
	}

	@Test
	public void refusedConnections() throws Exception {
		int closedPort;
		// Binds a free port and closes it at once, so nothing is listening there when the driver
		// tries it.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// Each URL pairs with the message at the same index. No port gives Invalid URL, a closed
		// port gives CONNECT_FAIL, and a host under the reserved .invalid name gives UNKNOWN_HOST.
		String[] urls = { "jdbc:gss://localhost", "jdbc:gss://localhost:" + closedPort, "jdbc:gss://nosuchhost.invalid:9300" };
		String[] messages = { "Invalid URL", SqlMessages.getMessage("CONNECT_FAIL"), SqlMessages.getMessage("UNKNOWN_HOST") };
		for (int i = 0; i < urls.length; i++) {
			try {
				DriverManager.getConnection(urls[i], "gss", "secret");
				fail(urls[i]);
			} catch (SQLException expected) {
				assertTrue(expected.getMessage(), expected.getMessage().startsWith(messages[i]));
			}
		}
		try {
			// A known user with a wrong password is reported with the USER_ACCOUNT_NOT_EXIST
			// message.
			DriverManager.getConnection(url(), "gss", "wrong");
			fail();
		} catch (SQLException expected) {
			assertTrue(expected.getMessage().startsWith(SqlMessages.getMessage("USER_ACCOUNT_NOT_EXIST")));
		}
	}

	@Test
	public void olderServerOpensStreamsTheLegacyWay() throws Exception {
		// The third constructor argument, null for the other servers, sets this server up as the
		// older one. A query through it must still return its row.
		GSSServer old = new GSSServer(Collections.singletonMap("gss", "secret"), null, new int[] { 2, 1, 0 });
		int oldPort = old.start(0);
		try (Connection connection = DriverManager.getConnection("jdbc:gss://localhost:" + oldPort, "gss", "secret")) {
			ResultSet rs = connection.createStatement().executeQuery("SELECT 'legacy'");
			assertTrue(rs.next());
			assertEquals("legacy", rs.getString(1));
		} finally {
			old.stop();
		}
	}

	@Test
	public void rollbackUndoesAndCommitKeeps() throws Exception {
		try (Connection connection = connect()) {
			connection.createStatement().executeUpdate("CREATE TABLE TX (ID INT)");
			// From here the inserts stay pending until rollback or commit.
			connection.setAutoCommit(false);
			assertFalse(connection.getAutoCommit());
			Statement statement = connection.createStatement();
			assertEquals(1, statement.executeUpdate("INSERT INTO TX VALUES (1)"));
			assertEquals(1, count(connection, "TX"));
			connection.rollback();
			assertEquals(0, count(connection, "TX"));
			statement.executeUpdate("INSERT INTO TX VALUES (2)");
			connection.commit();
			statement.executeUpdate("INSERT INTO TX VALUES (3)");
			// Row 2 was committed, and turning autocommit back on commits row 3, so a second
			// connection sees two rows.
			connection.setAutoCommit(true);
			try (Connection other = connect()) {
				assertEquals(2, count(other, "TX"));
			}
		}
	}

	@Test
	public void serverErrorsCarryTheBackendCodeAndMessage() throws Exception {
		try (Connection connection = connect()) {
			IGSSStatement statement = (IGSSStatement) connection.createStatement();
			try {
				statement.executeQuery("SELECT * FROM NO_SUCH_TABLE");
				fail();
			} catch (SQLException expected) {
				// The error code must be in the backend DBMS range, and the SQL state is 42S02,
				// table not found.
				assertTrue(ErrorConstants.isBackendDBMSErrorCode(expected.getErrorCode()));
				assertTrue(expected.getMessage(), expected.getMessage().contains("NO_SUCH_TABLE"));
				assertEquals("42S02", expected.getSQLState());
			}
			// the stream goes on after an error
			assertEquals(0, statement.executeUpdate("CREATE TABLE AFTER_ERROR (ID INT)"));
			statement.close();
			try {
				statement.executeQuery("SELECT 1");
				fail();
			} catch (SQLException expected) {
				// After close the statement refuses work with exactly the CLOSED_STATEMENT
				// message.
				assertEquals(SqlMessages.getMessage("CLOSED_STATEMENT"), expected.getMessage());
			}
		}
	}

	@Test
	public void closedStatementsLeaveTheirSocketsToNewOnes() throws Exception {
		try (Connection connection = connect()) {
			// Eight statements in turn, each closed before the next is made, must each get their
			// own correct result.
			for (int i = 0; i < 8; i++) {
				Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT " + i);
				rs.next();
				assertEquals(i, rs.getInt(1));
				statement.close();
			}
		}
	}
}
