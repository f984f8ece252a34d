package com.pelmenix.gss.driver;

import com.pelmenix.gss.jdbc.driver.INode;
import com.pelmenix.gss.jdbc.driver.INodeIdentifier;
import com.vividsolutions.jts.geom.Point;

/**
 * A node of a network path, as GSSPathResultSet reads it.
 */
public class Node implements INode {
	NodeIdentifier mID;
	Point mPoint;

	public INodeIdentifier getID() {
		return mID;
	}

	public Point getPoint() {
		return mPoint;
	}
}
