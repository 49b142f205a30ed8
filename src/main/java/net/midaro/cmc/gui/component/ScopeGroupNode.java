package net.midaro.cmc.gui.component;

import javax.swing.tree.DefaultMutableTreeNode;

import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.details.scope.ScopeGroup;

/**
 * Node of the scope content tree. The user object is the numbering prefix (for example "2.1." or
 * "") followed by the group's name in the current language; readers trim it.
 */
public class ScopeGroupNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = -2284400906426516420L;

	private ScopeGroup group;
	/**
	 * Marks the node that stands for the project's quote intro and outro instead of a group.
	 */
	private boolean details;

	public ScopeGroupNode(String numberingPrefix, ScopeGroup group) {
		// With an empty prefix the caption starts with a space. The name is taken in the language
		// current now, so a later language change does not rename the node.
		super(String.format("%s %s", numberingPrefix, group.getName(Localization.getLanguage())));
		this.group = group;
	}

	public ScopeGroup getGroup() {
		return group;
	}

	public boolean isDetails() {
		return details;
	}

	public void setDetails(boolean details) {
		this.details = details;
	}
}
