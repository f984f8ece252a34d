package com.pelmenix.gss.jdbc.driver;

/**
 * What a network path is: its name, total cost, numbers of nodes and links, and whether its
 * links carry geometry.
 */
public interface IMetadata {

	String getPathName();

	double getPathCost();

	int getNumberOfNodes();

	int getNumberOfLinks();

	boolean geometryContained();
}
