/*
 * Accepts jdbc:gss URLs for a single host:port or for a cluster of them, and opens a
 * GSSConnection. A cluster URL is parsed once into a Cluster, which is kept in a static map keyed
 * by the lowercased URL, and its mTurn persists across connect calls. connect tries each cluster
 * node once, starting at mTurn and wrapping around, and returns the first connection that opens.
 * In load-balancing mode the next call starts after the node that succeeded.
 */
package com.pelmenix.gss.driver;

import com.pelmenix.gss.jdbc.common.GSSVersion;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * 
 * JDBC Driver for GSS.
 * 
 * JDBC URL is in the form of jdbc:gss://hostname:port
 * or jdbc:gss://cluster([type=...,]host:port[,host:port]*)
 * 
 */
public class GSSDriver implements Driver {
	public static final GSSVersion VERSION = new GSSVersion(3, 6, 6);
	public static final Pattern fUrlPattern;
	static {
		try {
			// Registers an instance with DriverManager when the class loads; a failure aborts
			// class initialization.
			DriverManager.registerDriver(new GSSDriver());
		} catch (Exception e) {
			throw new IllegalStateException(SqlMessages.getMessage("REGISTER_GSS_DRIVER_FAIL"));
		}
		// Matching is case-insensitive; a host is four dot-separated numbers or dot-separated
		// alphanumeric labels, and a port has 4 to 6 digits.
		fUrlPattern = Pattern.compile(
				"jdbc:gss://(" +
				"((\\d{1,3}[.]\\d{1,3}[.]\\d{1,3}[.]\\d{1,3}|\\p{Alnum}+([.]\\p{Alnum}+)*):\\d{4,6})" +
		   		"|" +
		   		"(cluster[(](type=\\p{ASCII}+[,])?((\\d{1,3}[.]\\d{1,3}[.]\\d{1,3}[.]\\d{1,3}|\\p{Alnum}+([.]\\p{Alnum}+)*):\\d{4,6})([,](\\d{1,3}[.]\\d{1,3}[.]\\d{1,3}[.]\\d{1,3}|\\p{Alnum}+([.]\\p{Alnum}+)*):\\d{4,6})*[)]))", Pattern.CASE_INSENSITIVE);
	}
	
	private static Map<String, Cluster> CLUSTER_CONFIGURATIONS = new ConcurrentHashMap<String, Cluster>();
	
	private class AddressPort {
		public String mAddress;
		public int mPort;
		
		@Override
		public String toString() {
			return new StringBuilder().append(mAddress).append(':').append(mPort).toString();
		}
	}
	
	private class Cluster {
		public static final int ACTIVE_STANDBY = 1;
		public static final int LOAD_BALANCING = 2;
		
		/**
		 * Stays ACTIVE_STANDBY unless the URL says type=load-balancing, in which case mTurn is
		 * never advanced and each connect starts at the first listed node.
		 */
		public int mType = ACTIVE_STANDBY;
		public List<AddressPort> mAddressPorts = new ArrayList<AddressPort>();
		public int mTurn = 0;
	}

	public boolean acceptsURL(String url) throws SQLException {
		return fUrlPattern.matcher(url).matches();
	}

	public Connection connect(String url, Properties properties)
			throws SQLException {
		if (!acceptsURL(url))
			throw new SQLException(new StringBuilder("Invalid URL ").append(url).toString());
		
		// Lowercased after the match so the cache key and the prefix test below ignore case.
		url = url.toLowerCase();
		
		if (url.startsWith("jdbc:gss://cluster(")) {
			Cluster cluster = CLUSTER_CONFIGURATIONS.get(url);
			
			if ( cluster == null ) {
				cluster = new Cluster();
				String[] es = url.substring(19, url.length() - 1).split(",");
				for ( String e : es ) {
					if (e.startsWith("type=") ) {
						if ( e.substring(5).trim().equals("load-balancing") )
							cluster.mType = Cluster.LOAD_BALANCING;
					} else {
						AddressPort ap = new AddressPort();
						int indexOfColon = e.indexOf(':');
						ap.mAddress = e.substring(0, indexOfColon);
						ap.mPort = Integer.parseInt(e.substring(indexOfColon + 1));
						
						cluster.mAddressPorts.add(ap);
					}
				}
				CLUSTER_CONFIGURATIONS.put(url, cluster);
			}
			
			int turn = -1;
			SQLException cause = null;
			
			// Try each node once, starting from the stored turn
			for ( int i = 0, size = cluster.mAddressPorts.size(); i < size; i++ ) {
				if ( turn == -1 ) {
					turn = cluster.mTurn;
				} else {
					++turn;
				}
				
				// Wraps past the last node: with 3 nodes and mTurn 2, the tries go to nodes 2, 0
				// and 1.
				if ( turn == size )
					turn = 0;
				
				AddressPort ap = cluster.mAddressPorts.get(turn);
				try {
					GSSConnection c = new GSSConnection(ap.mAddress, ap.mPort, properties);
					if ( cluster.mType == Cluster.LOAD_BALANCING )
						cluster.mTurn = ++turn;
					return c;
				} catch ( SQLException e ) {
					cause = e;
				}
			}
			throw new SQLException("클러스터링 GSS 연결에 실패하였습니다.", cause);
		} else {
			int colonPos = url.indexOf(':', 10);
			String host = url.substring(11, colonPos);
			int port = Integer.parseInt(url.substring(colonPos + 1));
			
			return new GSSConnection(host, port, properties);
		}
	}

	public int getMajorVersion() {
		return VERSION.getFirstNumber();
	}

	public int getMinorVersion() {
		return VERSION.getMiddleNumber();
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return new DriverPropertyInfo[0];
	}

	public boolean jdbcCompliant() {
		return false;
	}

	/**
	 * The driver does not log through java.util.logging.
	 */
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
