package net.midaro.cmc.gui.component;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Node of the navigation tree. The caption is the user object the tree shows; the id is that of
 * the project or calculation group behind the node.
 */
public class TreeNavigationNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 2670591460817014346L;

	/**
	 * The id is held apart from the caption, which stays free to change.
	 */
	private long nodeId;

	public TreeNavigationNode(String caption, long nodeId) {
		super(caption);
		this.nodeId = nodeId;
	}

	public long getNodeId() {
		return nodeId;
	}
}
