package com.pelmenix.gss.jdbc.driver;

/**
 * Identifies a node of a network: the network's id and the node's id in it.
 */
public interface INodeIdentifier {

	int getNetworkId();

	void setNetworkId(int networkId);

	int getNodeId();

	void setNodeId(int nodeId);
}
