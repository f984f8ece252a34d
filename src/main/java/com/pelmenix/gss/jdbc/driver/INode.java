package com.pelmenix.gss.jdbc.driver;

import com.vividsolutions.jts.geom.Point;

/**
 * A node of a network path.
 */
public interface INode {

	INodeIdentifier getID();

	/**
	 * The node's location, or null when the path has no geometry.
	 */
	Point getPoint();
}
