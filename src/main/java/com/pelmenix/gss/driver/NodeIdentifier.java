package com.pelmenix.gss.driver;

import com.pelmenix.gss.jdbc.driver.INodeIdentifier;

/**
 * Default implementation of <code>INodeIdentifier</code>, which consists of
 * network id and node id.
 * 
 * 
 */
public class NodeIdentifier
		implements
			INodeIdentifier
{
	/**
	 * These fields are public and mutable, yet equals and hashCode use them. Changing either id
	 * while the object is a hash key makes it unfindable.
	 */
	public int mNetworkId;
	public int mNodeId;

	/**
	 * 
	 * @param nodeId
	 *            the node id
	 */
	public NodeIdentifier(int nodeId)
	{
		// The network id stays 0.
		mNodeId = nodeId;
	}
	/**
	 * 
	 * @param networkId
	 *            network id
	 * @param nodeId
	 *            node id
	 */
	public NodeIdentifier(int networkId, int nodeId)
	{
		mNetworkId = networkId;
		mNodeId = nodeId;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof NodeIdentifier))
		{
			return false;
		}
		NodeIdentifier ni = (NodeIdentifier) o;
		if (mNetworkId == ni.mNetworkId && mNodeId == ni.mNodeId)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		int result = 17;
		result = 37 * result + mNetworkId;
		// Network 1 and node 2 give (17*37+1)*37+2 = 23312.
		result = 37 * result + mNodeId;
		return result;
	}

	/**
	 * Returns network id followed by node id, which are displayed with comma
	 * separation.
	 */
	@Override
	public String toString()
	{
		return mNetworkId + ", " + mNodeId;
	}

	/**
	 * Returns network id.
	 * 
	 * @return network id
	 */
	public int getNetworkId()
	{
		return mNetworkId;
	}

	/**
	 * Sets the network id for this node identifier.
	 * 
	 * @param networkId
	 *            network id
	 */
	public void setNetworkId(int networkId)
	{
		mNetworkId = networkId;
	}

	/**
	 * Returns node id.
	 * 
	 * @return node id
	 */
	public int getNodeId()
	{
		return mNodeId;
	}

	/**
	 * Sets the node id for this node identifier.
	 * 
	 * @param nodeId
	 *            node id
	 */
	public void setNodeId(int nodeId)
	{
		mNodeId = nodeId;
	}
}
