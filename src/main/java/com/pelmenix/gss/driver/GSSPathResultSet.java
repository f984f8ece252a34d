/*
 * Reads a whole path from the stream inside the constructor, then serves it one link at a time.
 * The constructor reads a header (name, geometry flag, cost, link count) and then, for each link,
 * its sequence, id, from and to node identifiers, cost and optional WKB line. From these it builds
 * the link array and a node map keyed by identifier. next() moves a cursor that starts before the
 * first link, so it must return true before getLink, getFromNode or getToNode are called.
 */
package com.pelmenix.gss.driver;

import com.pelmenix.gss.jdbc.driver.IGSSPathResultSet;
import com.pelmenix.gss.jdbc.driver.ILink;
import com.pelmenix.gss.jdbc.driver.IMetadata;
import com.pelmenix.gss.jdbc.driver.INode;
import com.pelmenix.gss.jdbc.driver.INodeIdentifier;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GSSPathResultSet extends GSSCommunicable implements
		IGSSPathResultSet {

	public static class Metadata implements IMetadata {

		private String mPathName;
		private double mPathCost;
		private int mNumberOfNodes;
		private int mNumberOfLinks;
		private boolean mGeometryContained;

		@Override
		public String getPathName() {
			return mPathName;
		}

		@Override
		public double getPathCost() {
			return mPathCost;
		}

		@Override
		public int getNumberOfNodes() {
			return mNumberOfNodes;
		}

		@Override
		public int getNumberOfLinks() {
			return mNumberOfLinks;
		}

		@Override
		public boolean geometryContained() {
			return mGeometryContained;
		}
	}

	private Metadata mMetadata;

	private Link[] mLinks;
	private HashMap<INodeIdentifier, Node> mNodes;

	/**
	 * Set when a link's geometry fails to parse; that link stays in the array, but its nodes are
	 * not mapped.
	 */
	private boolean mCorrupted;

	private int mCursor = -1;

	@Deprecated
	public GSSPathResultSet(InputStream input, OutputStream output)
			throws SQLException, IOException {
		this(input, output, null);
	}

	public GSSPathResultSet(InputStream input, OutputStream output,
			String encoding) throws IOException {

		this.initializeIO(input, output);

		mMetadata = new Metadata();

		mMetadata.mPathName = GSSDataReader.readString(fInput, encoding);
		mMetadata.mGeometryContained = GSSDataReader.readBoolean(fInput);
		mMetadata.mPathCost = GSSDataReader.readDouble(fInput);
		mMetadata.mNumberOfLinks = GSSDataReader.readInt(fInput);
		// A negative count stops construction; zero gives an empty path whose next() returns false
		// at once.
		if (mMetadata.mNumberOfLinks < 0)
			throw new IOException("Invalid number of links: "
					+ mMetadata.mNumberOfLinks);

		WKBReader wkbreader = null;
		if (mMetadata.mGeometryContained) {
			wkbreader = new WKBReader();
		}

		mNodes = new HashMap<INodeIdentifier, Node>();
		List<Link> links = new ArrayList<Link>();
		for (int i = 0; i < mMetadata.mNumberOfLinks; i++) {
			Link link = new Link();
			link.mSeq = GSSDataReader.readInt(fInput);
			link.mID = GSSDataReader.readInt(fInput);
			link.mFromNodeIdentifier = new NodeIdentifier(
					GSSDataReader.readInt(fInput), GSSDataReader.readInt(fInput));
			link.mToNodeIdentifier = new NodeIdentifier(
					GSSDataReader.readInt(fInput), GSSDataReader.readInt(fInput));
			link.mCost = GSSDataReader.readDouble(fInput);
			links.add(link);

			if (mMetadata.mGeometryContained) {
				try {
					// readGeometry consumes the geometry bytes before parsing, so after a
					// ParseException the stream is already past this link and the loop can go on
					// to the next one.
					link.mLinestring = (LineString) wkbreader
							.read(GSSDataReader.readGeometry(fInput));
				} catch (ParseException e) {
					System.err.println("link with ID " + link.mID
							+ " has invalid geometry.");
					mCorrupted = true;
					// Skipping here leaves the link with no line and no node entries, so its node
					// getters return null unless another link mapped equal identifiers.
					continue;
				}
			}

			Node node = new Node();
			node.mID = link.mFromNodeIdentifier;
			if (mMetadata.mGeometryContained)
				node.mPoint = link.mLinestring.getStartPoint();
			// Links that meet share a key when their identifiers are equal, so a later put
			// replaces the earlier Node; links A-B, B-C, C-D yield 4 nodes.
			mNodes.put(node.mID, node);

			node = new Node();
			// an unknown end node of the last link gets a distinct marker id
			if (link.mToNodeIdentifier.getNodeId() == -1 && (i == mMetadata.mNumberOfLinks - 1))
				link.mToNodeIdentifier.setNodeId(-999);
			// The identifier object was changed before it became the map key, so the key and the
			// link's own identifier both carry -999 and getToNode finds the node.
			node.mID = link.mToNodeIdentifier;
			if (mMetadata.mGeometryContained)
				node.mPoint = link.mLinestring.getEndPoint();
			mNodes.put(node.mID, node);
		}
		mLinks = links.toArray(new Link[links.size()]);
		mMetadata.mNumberOfNodes = mNodes.size();
	}

	public IMetadata getMetadata() {
		return mMetadata;
	}

	public boolean next() {
		if ((mCursor + 1) >= mLinks.length)
			return false;
		mCursor++;
		return true;
	}

	public ILink getLink() throws SQLException {
		// Before the first next() the cursor is -1, so this throws instead of returning a link.
		if (mCursor < 0 || mCursor >= mLinks.length)
			throw new SQLException(
					SqlMessages.getMessage("INVALID_CURSOR_LOCATION"));

		return mLinks[mCursor];
	}

	public INode getFromNode() throws SQLException {
		if (mCursor < 0 || mCursor >= mLinks.length)
			throw new SQLException(
					SqlMessages.getMessage("INVALID_CURSOR_LOCATION"));

		return mNodes.get(mLinks[mCursor].mFromNodeIdentifier);
	}

	public INode getToNode() throws SQLException {
		if (mCursor < 0 || mCursor >= mLinks.length)
			throw new SQLException(
					SqlMessages.getMessage("INVALID_CURSOR_LOCATION"));

		return mNodes.get(mLinks[mCursor].mToNodeIdentifier);
	}

	@Override
	public boolean isCorrupted() {
		return mCorrupted;
	}

}
