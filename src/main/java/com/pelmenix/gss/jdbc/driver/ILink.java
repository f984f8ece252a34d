package com.pelmenix.gss.jdbc.driver;

import com.vividsolutions.jts.geom.LineString;

/**
 * A link of a network path, from one node to another.
 */
public interface ILink {

	/** The link's place in the path, from 1. */
	int getSeq();

	int getID();

	INodeIdentifier getFromNodeIdentifier();

	INodeIdentifier getToNodeIdentifier();

	double getCost();

	/**
	 * The link's line, or null when the path has no geometry.
	 */
	LineString getLineString();
}
