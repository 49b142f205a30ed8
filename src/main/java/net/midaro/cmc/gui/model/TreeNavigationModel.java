/*
 * Builds a navigation tree with the project as root, one child per calculation group, and one
 * grandchild per subgroup of that group. nodeMap indexes the group and subgroup nodes by id, so
 * getNodePath can return the root-to-node path for a given id. The project's own id is never put
 * into the map. The tree and the map are built once, in the constructor.
 */
package net.midaro.cmc.gui.model;

import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.gui.component.TreeNavigationNode;

public class TreeNavigationModel extends DefaultTreeModel {
	private static final long serialVersionUID = -9119493632376097435L;
	
	private static long rootId = 0;
	
	private Map<Long, TreeNavigationNode> nodeMap;
	
	public TreeNavigationModel() {
		this(rootId);
	}
	
	public TreeNode[] getNodePath(long id) {
		// An id that is not in the map, including the project's own id, gives null.
		TreeNavigationNode node = nodeMap.get(id);
		if (node != null) {
			return node.getPath();
		}
		return null;
	}
	
	private TreeNavigationModel(long rootId) {
		// The tree starts without a root, and setRoot is called only after all nodes are attached.
		super(null);
		
		CalculationProject root = GuiController.getProject();
		String language = Localization.getLanguage();

		this.nodeMap = new HashMap<Long, TreeNavigationNode>();
		TreeNavigationNode rootNode = new TreeNavigationNode(root.getName(), root.getId());
		for (CalculationGroup group : root.getCalculationGroups()) {
			TreeNavigationNode groupNode = new TreeNavigationNode(group.getName(language), group.getId());
			for (CalculationGroup subgroup : group.getSubGroups()) {
				TreeNavigationNode subgroupNode = new TreeNavigationNode(subgroup.getName(language), subgroup.getId());
				groupNode.add(subgroupNode);
				// Ids are the map keys, so a repeated id replaces the earlier node.
				nodeMap.put(subgroup.getId(), subgroupNode);
			}
			rootNode.add(groupNode);
			nodeMap.put(group.getId(), groupNode);
		}
		setRoot(rootNode);
	}
}
