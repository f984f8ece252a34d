// Part of the stand-in for the GSS spatial server (the real server can't be had). This file holds
// the server itself: the listening socket and its accept loop, the backend (H2) sessions kept per
// GSS connection id, the catalog tables it creates at startup, and main() for running it by hand.
package standin.gssserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A small server that speaks the GSS driver's wire protocol and hands all SQL to an embedded H2
 * database. One thread per socket; see ClientHandler for the requests.
 */
public class GSSServer {

	/** A failure that is not a backend SQLException: replied with code -99. */
	static final class Failure extends Exception {
		private static final long serialVersionUID = 1L;
		final String sqlState;

		Failure(String sqlState, String message) {
			super(message);
			this.sqlState = sqlState;
		}
	}

	/** The backend session of one GSS connection id (or of one legacy stream). */
	static final class Session {
		final int id;
		final Connection db;
		/** The connection's charset name; null = the platform default. */
		final String encoding;
		volatile boolean closed;

		Session(int id, Connection db, String encoding) {
			this.id = id;
			this.db = db;
			this.encoding = encoding;
		}

		/** Rolls back what is uncommitted and closes the backend connection. */
		void close() {
			synchronized (db) {
				if (closed)
					return;
				closed = true;
				try {
					if (!db.getAutoCommit())
						db.rollback();
				} catch (SQLException ignored) {
					// closing anyway
				}
				try {
					db.close();
				} catch (SQLException ignored) {
					// nothing more to do
				}
			}
		}
	}

	static final String CATALOG_LAYERS = "CREATE TABLE IF NOT EXISTS GSS_LAYERS(NAME VARCHAR(255) PRIMARY KEY, "
			+ "GEOMETRY_COLUMN VARCHAR(255), GEOMETRY_TYPE INT, STORAGE_TYPE INT, MIN_X DOUBLE, MIN_Y DOUBLE, "
			+ "MAX_X DOUBLE, MAX_Y DOUBLE, SCALE_FACTOR INT, GRID_SIZE DOUBLE, NETWORK_ID INT, BIT_MASK INT, "
			+ "CRS_WKT VARCHAR(4000))";
	static final String CATALOG_RASTERS = "CREATE TABLE IF NOT EXISTS GSS_RASTERS(ID INT, NAME VARCHAR(255) PRIMARY KEY, "
			+ "OWNER VARCHAR(255), RESOLUTIONS VARCHAR(4000), FORMAT VARCHAR(255), CRS_WKT VARCHAR(4000), "
			+ "ORIGIN_X DOUBLE, ORIGIN_Y DOUBLE, MIN_X DOUBLE, MIN_Y DOUBLE, MAX_X DOUBLE, MAX_Y DOUBLE, "
			+ "TILE_WIDTH INT, TILE_HEIGHT INT)";

	private static final AtomicInteger PRIVATE_DB_COUNTER = new AtomicInteger();

	private final Map<String, String> accounts;
	private final String h2Url;
	private final int[] version;

	private final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	private final AtomicInteger nextConnectionId = new AtomicInteger(1);
	private final AtomicInteger nextStreamId = new AtomicInteger(1);

	private ServerSocket serverSocket;
	/** Keeps an in-memory database alive while the server runs; also creates the catalog. */
	private Connection keeper;
	private volatile boolean stopped;

	/**
	 * @param accounts user -> password
	 * @param h2Url    the backend database; null = a fresh private in-memory database
	 * @param version  the version sent at connect {first, middle, last}; null = {3, 6, 6}
	 */
	public GSSServer(Map<String, String> accounts, String h2Url, int[] version) {
		this.accounts = new LinkedHashMap<>(accounts);
		this.h2Url = h2Url != null ? h2Url
				: "jdbc:h2:mem:gss_standin_" + ProcessHandle.current().pid() + "_" + PRIVATE_DB_COUNTER.incrementAndGet();
		int[] v = version == null ? new int[] { 3, 6, 6 } : version.clone();
		if (v.length != 3)
			throw new IllegalArgumentException("version must have 3 parts");
		for (int part : v)
			if (part < 0 || part > 255)
				throw new IllegalArgumentException("version parts must be 0..255");
		this.version = v;
	}

	/**
	 * Opens the backend, creates the catalog tables and starts accepting on 127.0.0.1.
	 *
	 * @param port 0 = any free port
	 * @return the bound port
	 */
	public synchronized int start(int port) throws IOException {
		if (serverSocket != null)
			throw new IllegalStateException("already started");
		try {
			keeper = openBackend();
			try (Statement st = keeper.createStatement()) {
				st.execute(CATALOG_LAYERS);
				st.execute(CATALOG_RASTERS);
			}
		} catch (SQLException e) {
			closeQuietly(keeper);
			throw new IOException("cannot open the H2 backend " + h2Url + ": " + e.getMessage(), e);
		}
		ServerSocket ss = new ServerSocket();
		try {
			ss.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), port));
		} catch (IOException e) {
			ss.close();
			closeQuietly(keeper);
			throw e;
		}
		serverSocket = ss;
		Thread acceptor = new Thread(this::acceptLoop, "gss-standin-accept-" + ss.getLocalPort());
		acceptor.setDaemon(true);
		acceptor.start();
		return ss.getLocalPort();
	}

	/** Closes the server socket, all client sockets and all backend sessions. */
	public synchronized void stop() {
		stopped = true;
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException ignored) {
				// closing anyway
			}
		}
		for (Socket s : clients) {
			try {
				s.close();
			} catch (IOException ignored) {
				// closing anyway
			}
		}
		clients.clear();
		for (Session s : sessions.values())
			s.close();
		sessions.clear();
		closeQuietly(keeper);
		keeper = null;
	}

	private void acceptLoop() {
		ServerSocket ss = serverSocket;
		while (!stopped) {
			Socket socket;
			try {
				socket = ss.accept();
			} catch (SocketException e) {
				return; // closed by stop()
			} catch (IOException e) {
				if (stopped)
					return;
				continue;
			}
			if (stopped) {
				try {
					socket.close();
				} catch (IOException ignored) {
					// not serving any more
				}
				return;
			}
			clients.add(socket);
			Thread t = new Thread(new ClientHandler(this, socket), "gss-standin-client-" + socket.getPort());
			t.setDaemon(true);
			t.start();
		}
	}

	// ---- used by ClientHandler ----

	boolean checkAccount(String user, String password) {
		return user != null && accounts.containsKey(user) && java.util.Objects.equals(accounts.get(user), password);
	}

	int[] version() {
		return version;
	}

	/** Opens a backend session for a new connection (or a legacy stream) and registers it. */
	Session openSession(String encoding, boolean register) throws SQLException {
		Connection db = openBackend();
		int id = nextConnectionId.getAndIncrement();
		Session s = new Session(id, db, encoding);
		if (register)
			sessions.put(id, s);
		if (stopped) {
			closeSession(s);
			throw new SQLException("the server is stopping");
		}
		return s;
	}

	Session session(int connectionId) {
		Session s = sessions.get(connectionId);
		return s == null || s.closed ? null : s;
	}

	void closeSession(Session s) {
		sessions.remove(s.id, s);
		s.close();
	}

	int newStreamId() {
		return nextStreamId.getAndIncrement();
	}

	void socketClosed(Socket s) {
		clients.remove(s);
	}

	/** H2 is opened through its own Driver, not DriverManager (GSSDriver.acceptsURL throws for foreign URLs). */
	private Connection openBackend() throws SQLException {
		Properties props = new Properties();
		String upper = h2Url.toUpperCase();
		if (!upper.contains(";USER=")) {
			props.setProperty("user", "sa");
			props.setProperty("password", "");
		}
		Connection c = new org.h2.Driver().connect(h2Url, props);
		if (c == null)
			throw new SQLException("not an H2 URL: " + h2Url);
		c.setAutoCommit(true);
		return c;
	}

	private static void closeQuietly(Connection c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (SQLException ignored) {
			// closing anyway
		}
	}

	// ---- command line ----

	private static void usage(String problem) {
		System.err.println(problem);
		System.err.println("usage: GSSServer [--port N] [--user name:password]... [--db h2-url] [--version a.b.c]");
		System.exit(2);
	}

	public static void main(String[] args) throws Exception {
		int port = 9300;
		Map<String, String> users = new LinkedHashMap<>();
		String db = "jdbc:h2:mem:gss";
		int[] version = null;
		for (int i = 0; i < args.length; i += 2) {
			String option = args[i];
			if (!List.of("--port", "--user", "--db", "--version").contains(option))
				usage("unknown argument: " + option);
			if (i + 1 >= args.length)
				usage("missing value after " + option);
			String value = args[i + 1];
			try {
				switch (option) {
				case "--port":
					port = Integer.parseInt(value);
					break;
				case "--user": {
					int colon = value.indexOf(':');
					if (colon <= 0)
						usage("--user wants name:password, got " + value);
					users.put(value.substring(0, colon), value.substring(colon + 1));
					break;
				}
				case "--db":
					db = value;
					break;
				default: { // --version
					String[] parts = value.split("\\.");
					if (parts.length != 3)
						usage("--version wants a.b.c, got " + value);
					version = new int[] { Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
							Integer.parseInt(parts[2]) };
				}
				}
			} catch (NumberFormatException e) {
				usage("not a number in " + option + " " + value);
			}
		}
		if (users.isEmpty())
			users.put("gss", "gss");
		GSSServer server;
		try {
			server = new GSSServer(users, db, version);
		} catch (IllegalArgumentException e) {
			usage(e.getMessage());
			return;
		}
		int bound = server.start(port);
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("GSS stand-in server listening on 127.0.0.1:" + bound);
		System.out.flush();
		new CountDownLatch(1).await(); // runs until killed
	}
}
