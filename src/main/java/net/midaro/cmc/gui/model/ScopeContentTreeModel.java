/*
 * Builds a Swing tree of ScopeGroupNode objects from a project's scope groups and gives each
 * numbered group an outline prefix, such as "2.1.", taken from its position. Both constructors
 * create an unnamed root, attach the groups through the recursive addChildren and only then set
 * the root. The no-argument form takes the current project from GuiController and first adds a
 * localized details node, marked with setDetails(true), ahead of the groups.
 */
package net.midaro.cmc.gui.model;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationProject;
import net.midaro.cmc.domain.details.scope.ScopeGroup;
import net.midaro.cmc.gui.component.ScopeGroupNode;

public class ScopeContentTreeModel extends DefaultTreeModel {

	private static final long serialVersionUID = -5174799972279483859L;

	public ScopeContentTreeModel() {
		// The root does not exist yet at this point; it is built below and attached with setRoot
		// once it is complete.
		super(null);

		int level = 0;
		Vector<Integer> outLine = new Vector<Integer>();

		ScopeGroup rootGroup = new ScopeGroup();
		ScopeGroupNode rootNode = new ScopeGroupNode("", rootGroup);

		ScopeGroup group = new ScopeGroup();
		group.setName(Localization.getLanguage(), Localization.getCaption("scope.details"));

		ScopeGroupNode node = new ScopeGroupNode("", group);
		node.setDetails(true);

		rootNode.add(node);

		CalculationProject project = GuiController.getProject();

		addChildren(rootNode, project.getScopeGroups(), level, outLine);

		setRoot(rootNode);
	}

	public ScopeContentTreeModel(CalculationProject project) {
		super(null);

		int level = 0;
		Vector<Integer> outLine = new Vector<Integer>();

		ScopeGroup rootGroup = new ScopeGroup();
		ScopeGroupNode rootNode = new ScopeGroupNode("", rootGroup);

		addChildren(rootNode, project.getScopeGroups(), level, outLine);

		setRoot(rootNode);
	}

	private void addChildren(ScopeGroupNode groupNode, List<ScopeGroup> subGroups, int level, Vector<Integer> outLine) {
		// outLine holds the running number of each nesting level
		if (outLine.size() <= level) {
			outLine.add(1);
		} else {
			// A level that an earlier sibling's subtree already used is reset here, so each
			// group's children start again at 1.
			outLine.set(level, 1);
		}

		Iterator<ScopeGroup> it = subGroups.iterator();

		while (it.hasNext()) {
			ScopeGroup group = it.next();

			String prefix = "";

			// Unnumbered groups get an empty prefix and do not advance the counter. With top-level
			// A (numbered), B (unnumbered) and C (numbered), where C has a numbered child D, the
			// prefixes are "1.", "", "2." and "2.1.".
			if (group.isNumbered()) {
				for (int i = 0; i <= level; i++) {
					prefix += String.format("%s.", outLine.get(i));
				}
			}

			ScopeGroupNode subGroupNode = new ScopeGroupNode(prefix, group);
			groupNode.add(subGroupNode);

			if (group.getSubGroups() != null) {
				// The child level is passed as level + 1 and shares outLine, so each prefix chains
				// the counters of every enclosing level.
				addChildren(subGroupNode, group.getSubGroups(), level + 1, outLine);
			}
			
			// The counter advances only after the subtree is built, so a group's children see the
			// group's own number in their prefix.
			if (group.isNumbered()) {
				outLine.set(level, outLine.get(level) + 1);
			}
		}
	}

}
