package net.midaro.cmc.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.CalculationGroup;
import net.midaro.cmc.gui.component.TreeNavigationNode;
import net.midaro.cmc.gui.dialog.InputDialog;
import net.midaro.cmc.gui.model.TreeNavigationModel;

import org.apache.log4j.Logger;

/**
 * The panel that represents the tree navigation.<br>
 * It shows the groups in a scrollable tree
 * and offers a popup menu for renaming a group.
 *
 */
public class TreeNavigationPanel extends JPanel {

	/**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = 6952421702716691671L;

	/** The log4j logger instance */
	private static Logger log = Logger.getLogger(TreeNavigationPanel.class);

	/**
	 * A {@link javax.swing.JTree JTree} instance
	 * used to display the tree
	 * corresponding to the model
	 * @see JTree
	 */
	private JTree tree;
	/**
	 * A {@link TreeNavigationModel TreeNavigationModel} instance
	 * used for the tree model
	 */
	private TreeNavigationModel model;
	/**
	 * A {@link javax.swing.tree.TreeSelectionModel TreeSelectionModel} instance
	 */
	private TreeSelectionModel selectionModel;
	/**
	 * A {@link javax.swing.JScrollPane JScrollPane} instance
	 * that contains the tree
	 * @see JScrollPane
	 */
	JScrollPane scrollPane;
	
	/**
	 * A {@link javax.swing.JPopupMenu JPopupMenu} instance
	 * used for the nodes of the navigation tree
	 * @see JPopupMenu
	 */
	JPopupMenu nodeMenu;

	/** The group that the rename action of the node menu acts on */
	private CalculationGroup popupGroup;

	/**
	 * The constructor, creates the tree with its model and scroll pane
	 */
	public TreeNavigationPanel() {
		
		setBackground(Color.yellow);
		setSize(new Dimension(300, 495));
		setPreferredSize(new Dimension(300, 495));
	
		model = new TreeNavigationModel();
		tree = new JTree(model);
		
		selectionModel = new DefaultTreeSelectionModel();
		selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setSelectionModel(selectionModel);
		tree.setExpandsSelectedPaths(true);
		
		configureNodeMenu();
		
		scrollPane = new JScrollPane(tree);
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
	}

	private void configureNodeMenu() {
		tree.addMouseListener(new MouseAdapter() {

			// Popup triggers differ by platform, on press or on release, so both events are
			// checked.
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}

			private void showPopup(MouseEvent e) {
				if (!e.isPopupTrigger())
					return;
				
				int x = e.getX();
				int y = e.getY();
				
				TreePath path = tree.getPathForLocation(x, y);
				if (path == null)
					return;
				
				// The row under the cursor is selected first so the popup acts on that node, and
				// the selection listeners fire for it.
				tree.setSelectionPath(path);
				
				TreeNavigationNode node = (TreeNavigationNode) tree.getLastSelectedPathComponent();
				if (node == null)
					return;
				
				long groupId = node.getNodeId();
				// the popup menu is offered only for the group with id 17
				if (groupId != 17L)
					return;
				// The cast assumes the group with this id is a CalculationGroup.
				CalculationGroup group = (CalculationGroup) GuiController.getGroupById(groupId);
				
				showNodePopup(group, node, e);				
			}
		});
		
	}
	
	private void showNodePopup(CalculationGroup group, TreeNavigationNode node, final MouseEvent e) {
		// The menu is built once and reused, and its rename action acts on the group passed on
		// the latest call.
		popupGroup = group;
		if(nodeMenu == null) {
			nodeMenu = new JPopupMenu("TreeNode");
		
			JMenuItem renameItem = new JMenuItem(Localization.getCaption("renameCalculationGroup"));
		
			renameItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					final CalculationGroup group = popupGroup;
					try {
						final InputDialog dialog = new InputDialog(Localization.getCaption("renameCalculationGroup"), Localization.getCaption("name"), group.getName(Localization.getLanguage()));
						dialog.setCallback(
							new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									String newName = dialog.getText();
									// An empty or whitespace-only name leaves the dialog open and
									// changes nothing.
									if (newName == null || newName.trim().equals(""))
										return;
									
									group.setName(Localization.getLanguage(), newName);
									// The same new name is also passed to the group's export
									// group 14 and scope group 80 before the main window reloads.
									GuiController.renameExportGroup(14, newName);
									GuiController.renameScopeGroup(80, newName);
									GuiController.getMainWindow().reload();
									dialog.setVisible(false);
									dialog.dispose();
									dialog.setVisible(false);									
									dialog.dispose();
								}});
						dialog.setVisible(true);
					} catch (Exception ex) {
						log.error(ex);
					}
				}
			});
		
			nodeMenu.add(renameItem);
		}
		nodeMenu.show(tree, e.getX(), e.getY());
	}
	
	/** 
	 * Expands, scrolls to and selects the node of the given group
	 * @param groupId the identifier of the group to select
	 */
	public void selectGroup(long groupId) {
		// A null path means the model has no node for this group id, and the selection then stays
		// unchanged.
		TreeNode[] node = model.getNodePath(groupId);
		if (node != null) {
			TreePath path = new TreePath(node);
			
			// The path is expanded before scrolling so its row exists and can be brought into
			// view.
			tree.expandPath(path);
	        tree.scrollPathToVisible(path);
			tree.setSelectionPath(path);
		}
	}

	/**
	 * Get a {@link javax.swing.JTree JTree} instance
	 * used to display the tree
	 * corresponding to the model
	 * @return a {@link JTree JTree} instance
	 * @see JTree
	 */
	public JTree getTree() {
		return tree;
	}

	/**
	 * Get a {@link TreeNavigationModel TreeNavigationModel} instance
	 * @return a {@link TreeNavigationModel TreeNavigationModel} instance
	 */
	public TreeNavigationModel getModel() {
		return model;
	}

	/**
	 * Set the {@link TreeNavigationModel TreeNavigationModel} instance
	 * @param model a {@link TreeNavigationModel TreeNavigationModel} instance
	 */
	public void setModel(TreeNavigationModel model) {
		this.model = model;
	}

	/**
	 * Get a {@link javax.swing.tree.TreeSelectionModel TreeSelectionModel} instance
	 * @return a {@link javax.swing.tree.TreeSelectionModel TreeSelectionModel} instance
	 */
	public TreeSelectionModel getSelectionModel() {
		return selectionModel;
	}

	/**
	 *  Set a {@link javax.swing.tree.TreeSelectionModel TreeSelectionModel} instance
	 * @param selectionModel a {@link javax.swing.tree.TreeSelectionModel TreeSelectionModel} instance
	 */
	public void setSelectionModel(TreeSelectionModel selectionModel) {
		this.selectionModel = selectionModel;
	}

	/**
	 * Set a {@link javax.swing.JTree JTree} instance
	 * used to display the tree
	 * corresponding to the model
	 * @param tree a {@link javax.swing.JTree JTree} instance
	 * @see JTree
	 */
	public void setTree(JTree tree) {
		this.tree = tree;
	}

	/**
	 * Get a {@link javax.swing.JScrollPane JScrollPane} instance
	 * that contains the tree
	 * @return the scroll pane
	 */
	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	/**
	 * Set a {@link javax.swing.JScrollPane JScrollPane} instance
	 * @param scrollPane the scroll pane
	 */
	public void setScrollPane(JScrollPane scrollPane) {
		this.scrollPane = scrollPane;
	}

	/**
	 * Expand all of the tree nodes
	 */
	public void expandAll() {
		// The row count is re-read on every pass, so rows revealed by each expansion are expanded
		// in turn.
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
		}
	}
	
	/**
	 * Collapse all of the tree rows except the first one
	 */
	public void collapseAll() {
		// Starting at 1 keeps row 0, the top row, open.
		for (int i = 1; i < tree.getRowCount(); i++) {
			tree.collapseRow(i);
		}
	}
}
