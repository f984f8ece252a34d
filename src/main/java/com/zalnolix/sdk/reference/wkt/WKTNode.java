/*
 * Holds one element of a parsed WKT tree: a keyword with ordered children, a quoted or unquoted
 * word, or a number, each keeping its raw text. Constructing a node with a parent appends it to
 * that parent's children, which is how the parser grows the tree. The pull methods let the CRS
 * builders fetch children by position or by case-insensitive keyword, returning null when no child
 * matches by position, type or keyword; the numeric variants parse the child's text.
 */
package com.zalnolix.sdk.reference.wkt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class WKTNode {
	public enum NodeType {
		PARENT, STRING, NUMBER
	};

	private List<WKTNode> fChildren;
	private WKTNode fParent;
	/**
	 * New nodes start as PARENT; the parser retypes leaves to STRING or NUMBER once their text is
	 * known.
	 */
	private NodeType fType = NodeType.PARENT;
	private String fText;

	public WKTNode(WKTNode parentNode) {
		this(parentNode, null);
	}

	public WKTNode(WKTNode parentNode, String text) {
		fParent = parentNode;
		fText = text;
		if (fParent != null)
			fParent.addChild(this);
	}

	public void setParent(WKTNode parent) {
		fParent = parent;
	}

	public WKTNode getParent() {
		return fParent;
	}

	/**
	 * Creating the list also resets the type to PARENT, so a node becomes an element when it gets
	 * its first child.
	 */
	public void addChild(WKTNode child) {
		if (fChildren == null) {
			fChildren = new ArrayList<WKTNode>();
			fType = NodeType.PARENT;
		}

		fChildren.add(child);
	}

	public WKTNode getChildAt(int i) {
		if (fChildren == null)
			return null;
		return fChildren.get(i);
	}

	public Iterator<WKTNode> iterator() {
		if (fChildren == null)
			return null;
		return fChildren.iterator();
	}

	public String getText() {
		return fText;
	}

	public void setText(String text) {
		fText = text;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		switch (fType) {
		case PARENT: {
			sb.append(fText);
			sb.append('[');
			if (fChildren != null) {
				int size = fChildren.size();
				for (int i = 0; i < size; i++) {
					if (i > 0)
						sb.append(',');
					sb.append(fChildren.get(i));
				}
			}
			sb.append(']');
			break;
		}
		case STRING: {
			sb.append('"').append(fText).append('"');
			break;
		}
		case NUMBER: {
			sb.append(fText);
			break;
		}
		default: {
			break;
		}
		}
		return sb.toString();
	}

	protected void setType(NodeType type) {
		fType = type;
	}

	protected NodeType getType() {
		return fType;
	}

	public List<WKTNode> getChildren() {
		return fChildren;
	}

	/**
	 * Returns the text of child index only if that child exists and is a STRING; otherwise null.
	 */
	public String pullString(int index) {
		WKTNode node = null;
		if (fChildren != null && fChildren.size() > index
				&& (node = fChildren.get(index)).getType() == NodeType.STRING)
			return node.getText();
		return null;
	}

	public String pullNumber(int index) {
		WKTNode node = null;
		if (fChildren != null && fChildren.size() > index
				&& (node = fChildren.get(index)).getType() == NodeType.NUMBER)
			return node.getText();
		return null;
	}

	public WKTNode pullNode(int index, String name) {
		WKTNode node = null;
		if (fChildren != null && fChildren.size() > index
				&& (node = fChildren.get(index)).getType() == NodeType.PARENT
				&& node.getText().equalsIgnoreCase(name))
			return node;
		return null;
	}

	/**
	 * Returns the first PARENT child whose keyword matches name ignoring case, so authority finds
	 * AUTHORITY.
	 */
	public WKTNode pullNode(String name) {
		if (fChildren == null)
			return null;

		for (WKTNode node : fChildren) {
			if (node.getType() == NodeType.PARENT
					&& name.equalsIgnoreCase(node.getText()))
				return node;
		}
		return null;
	}

	/**
	 * Returns null when the node has no children at all, and an empty list when none match.
	 */
	public List<WKTNode> pullNodes(String name) {
		if (fChildren == null)
			return null;
		List<WKTNode> nodes = new ArrayList<WKTNode>();
		for (WKTNode node : fChildren) {
			if (node.getType() == NodeType.PARENT
					&& name.equalsIgnoreCase(node.getText())) {
				nodes.add(node);
			}
		}
		return nodes;
	}

	/**
	 * Throws when child i is missing or is not a NUMBER, since the text passed on is then null.
	 */
	public double pullDouble(int i) {
		return Double.parseDouble(pullNumber(i));
	}

	public int pullInt(int i) {
		return Integer.parseInt(pullNumber(i));
	}

	public float pullFloat(int i) {
		return Float.parseFloat(pullNumber(i));
	}

	public long pullLong(int i) {
		return Long.parseLong(pullNumber(i));
	}

}
