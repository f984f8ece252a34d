/*
 * Holds one link of a path: its sequence, id, end nodes, cost and line geometry. The fields have
 * no setters, so code in this package assigns them directly, and each getter returns its field
 * unchanged.
 */
package com.pelmenix.gss.driver;

import com.pelmenix.gss.jdbc.driver.ILink;
import com.pelmenix.gss.jdbc.driver.INodeIdentifier;
import com.vividsolutions.jts.geom.LineString;

/**
 * A link of a network path, as GSSPathResultSet reads it.
 */
public class Link implements ILink {
	int mSeq;
	int mID;
	NodeIdentifier mFromNodeIdentifier;
	NodeIdentifier mToNodeIdentifier;
	double mCost;
	LineString mLinestring;

	public int getSeq() {
		return mSeq;
	}

	public int getID() {
		return mID;
	}

	/**
	 * Returns the stored NodeIdentifier as the INodeIdentifier interface that ILink declares.
	 */
	public INodeIdentifier getFromNodeIdentifier() {
		return mFromNodeIdentifier;
	}

	public INodeIdentifier getToNodeIdentifier() {
		return mToNodeIdentifier;
	}

	public double getCost() {
		return mCost;
	}

	public LineString getLineString() {
		return mLinestring;
	}
}
