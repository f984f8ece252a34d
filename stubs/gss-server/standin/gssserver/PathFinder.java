// Part of the stand-in for the GSS spatial server (the real server can't be had). This file answers
// the network-path request (1052): it parses "PATH FROM <node> TO <node> IN <links table>", loads
// the directed links (ID, FROM_NODE, TO_NODE, COST, and the geometry when the table is a layer),
// finds the least-cost path with Dijkstra's algorithm and writes it as GSSPathResultSet reads it.
package standin.gssserver;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.pelmenix.gss.driver.GSSDataWriter;

import standin.gssserver.Catalog.Layer;
import standin.gssserver.GSSServer.Failure;

final class PathFinder {

	private static final Pattern REQUEST = Pattern.compile(
			"\\s*PATH\\s+FROM\\s+([+-]?\\d+)\\s+TO\\s+([+-]?\\d+)\\s+IN\\s+([^\\s;]+)\\s*;?\\s*",
			Pattern.CASE_INSENSITIVE);

	private static final class Link {
		int id;
		int from;
		int to;
		double cost;
		byte[] geometry;
	}

	private PathFinder() {
	}

	/** Finds the path the text asks for and writes it (after the caller's reply int and GNIS). */
	static void answer(Connection db, String text, String enc, OutputStream out)
			throws SQLException, IOException, Failure {
		Matcher m = text == null ? null : REQUEST.matcher(text);
		if (m == null || !m.matches())
			throw new Failure("42000", "malformed path request (PATH FROM <node> TO <node> IN <table>): " + text);
		int from, to;
		try {
			from = Integer.parseInt(m.group(1));
			to = Integer.parseInt(m.group(2));
		} catch (NumberFormatException e) {
			throw new Failure("42000", "node id out of range in: " + text);
		}
		String table = Catalog.identifier(m.group(3), "links table");
		Layer layer = Catalog.findLayer(db, table);
		String geometryColumn = layer == null ? null : Catalog.identifier(layer.geometryColumn, "geometry column");

		List<Link> path = shortestPath(load(db, table, geometryColumn), from, to, table);

		double total = 0;
		for (Link l : path)
			total += l.cost;
		int networkId = layer == null ? 0 : layer.networkId;
		GSSDataWriter.writeString(table + ":" + from + "-" + to, enc, out);
		GSSDataWriter.writeBoolean(layer != null, out);
		GSSDataWriter.writeDouble(total, out);
		GSSDataWriter.writeInt(path.size(), out);
		int seq = 1;
		for (Link l : path) {
			GSSDataWriter.writeInt(seq++, out);
			GSSDataWriter.writeInt(l.id, out);
			GSSDataWriter.writeInt(networkId, out);
			GSSDataWriter.writeInt(l.from, out);
			GSSDataWriter.writeInt(networkId, out);
			GSSDataWriter.writeInt(l.to, out);
			GSSDataWriter.writeDouble(l.cost, out);
			if (layer != null)
				GSSDataWriter.writeBytes(Catalog.storedLineToWkb(l.geometry, layer, l.id), out);
		}
	}

	private static List<Link> load(Connection db, String table, String geometryColumn)
			throws SQLException, Failure {
		// both identifiers were validated by the caller
		String sql = "SELECT ID, FROM_NODE, TO_NODE, COST" + (geometryColumn == null ? "" : ", " + geometryColumn)
				+ " FROM " + table;
		List<Link> links = new ArrayList<>();
		try (PreparedStatement ps = db.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				Link l = new Link();
				l.id = rs.getInt(1);
				l.from = rs.getInt(2);
				boolean nullEnd = rs.wasNull();
				l.to = rs.getInt(3);
				nullEnd |= rs.wasNull();
				l.cost = rs.getDouble(4);
				if (rs.wasNull() || nullEnd)
					throw new Failure("22004", "link " + l.id + " of " + table + " has a NULL node or cost");
				if (l.cost < 0 || Double.isNaN(l.cost))
					throw new Failure("22003", "link " + l.id + " of " + table + " has a negative cost " + l.cost);
				if (geometryColumn != null)
					l.geometry = rs.getBytes(5);
				links.add(l);
			}
		}
		return links;
	}

	private static List<Link> shortestPath(List<Link> links, int from, int to, String table) throws Failure {
		Map<Integer, List<Link>> outgoing = new HashMap<>();
		for (Link l : links)
			outgoing.computeIfAbsent(l.from, k -> new ArrayList<>()).add(l);
		Map<Integer, Double> dist = new HashMap<>();
		Map<Integer, Link> via = new HashMap<>();
		PriorityQueue<double[]> queue = new PriorityQueue<>((a, b) -> Double.compare(a[0], b[0]));
		dist.put(from, 0.0);
		queue.add(new double[] { 0.0, from });
		while (!queue.isEmpty()) {
			double[] head = queue.poll();
			int node = (int) head[1];
			if (head[0] > dist.get(node))
				continue; // stale entry
			if (node == to)
				break;
			for (Link l : outgoing.getOrDefault(node, List.of())) {
				double d = head[0] + l.cost;
				Double known = dist.get(l.to);
				if (known == null || d < known) {
					dist.put(l.to, d);
					via.put(l.to, l);
					queue.add(new double[] { d, l.to });
				}
			}
		}
		if (!dist.containsKey(to))
			throw new Failure("02000", "no path from node " + from + " to node " + to + " in " + table);
		List<Link> path = new ArrayList<>();
		for (int node = to; node != from;) {
			Link l = via.get(node);
			path.add(l);
			node = l.from;
		}
		Collections.reverse(path);
		return path;
	}
}
