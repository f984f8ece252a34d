package com.pelmenix.gss.jdbc.driver;

import java.sql.SQLException;

/**
 * A network path, read link by link: next() moves to the next link, whose nodes getFromNode and
 * getToNode give.
 */
public interface IGSSPathResultSet {

	IMetadata getMetadata();

	boolean next();

	ILink getLink() throws SQLException;

	INode getFromNode() throws SQLException;

	INode getToNode() throws SQLException;

	/**
	 * True when a link's geometry could not be read.
	 */
	boolean isCorrupted();
}
