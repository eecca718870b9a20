/*
 * Keeps the check state as the stored selection paths of DefaultTreeSelectionModel and asks the
 * TreeModel for children only when it needs siblings. Adding works upward: stored descendants are
 * dropped, and a fully checked set of siblings collapses into its parent, level after level.
 * Removing works downward: a path covered by a checked ancestor is split out by storing that
 * ancestor's other children on every level. The queries rely on this minimal stored set.
 */
package ida.gui.tools.checkBoxTree;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Check state of a tree, kept apart from the tree's own selection. Only the topmost fully checked
 * paths are stored: a checked node stands for its whole subtree, and a node whose children are
 * all checked is stored instead of them. So getSelectionPaths() never lists a partly checked
 * node.
 */
public class CheckTreeSelectionModel extends DefaultTreeSelectionModel {

	private static final long serialVersionUID = 1L;

	private final TreeModel model;

	public CheckTreeSelectionModel(TreeModel model) {
		this.model = model;
		setSelectionMode(DISCONTIGUOUS_TREE_SELECTION);
	}

	/**
	 * @return whether the path or one of its ancestors is checked
	 */
	public boolean isPathChecked(TreePath path) {
		for (TreePath p = path; p != null; p = p.getParentPath()) {
			if (isPathSelected(p)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return whether the path is unchecked but some node below it is checked
	 */
	public boolean isPartiallyChecked(TreePath path) {
		if (isPathChecked(path)) {
			return false;
		}
		TreePath[] checked = getSelectionPaths();
		if (checked != null) {
			for (TreePath p : checked) {
				// isDescendant also holds for path itself, but that case has already returned
				// above.
				if (path.isDescendant(p)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks the paths with their subtrees.
	 */
	@Override
	public void addSelectionPaths(TreePath[] paths) {
		if (paths == null) {
			return;
		}
		for (TreePath path : paths) {
			if (isPathChecked(path)) {
				continue;
			}
			removeDescendants(path);
			// walk up while all siblings are checked; their parent then replaces them
			TreePath p = path;
			// Example: parent P has children A and B, B is stored and A is added. B's check is
			// complete with A, so B is dropped and P is stored instead, and then P's own siblings
			// are tested.
			while (p.getParentPath() != null && areSiblingsChecked(p)) {
				TreePath parent = p.getParentPath();
				removeDescendants(parent);
				p = parent;
			}
			super.addSelectionPaths(new TreePath[] { p });
		}
	}

	/**
	 * Unchecks the paths with their subtrees. A path checked through an ancestor is cut out of
	 * that ancestor's check: its siblings on the way up stay checked.
	 */
	@Override
	public void removeSelectionPaths(TreePath[] paths) {
		if (paths == null) {
			return;
		}
		for (TreePath path : paths) {
			uncheck(path);
		}
	}

	private void uncheck(TreePath path) {
		TreePath parent = path.getParentPath();
		// Example: root R is stored and R/A/x is unchecked. R is removed, R's children except A
		// are stored, then A's children except x are stored.
		if (isPathSelected(path)) {
			super.removeSelectionPaths(new TreePath[] { path });
		} else if (parent != null && isPathChecked(parent)) {
			uncheck(parent);
			Object parentNode = parent.getLastPathComponent();
			for (int i = 0; i < model.getChildCount(parentNode); i++) {
				Object child = model.getChild(parentNode, i);
				if (child != path.getLastPathComponent()) {
					super.addSelectionPaths(new TreePath[] { parent.pathByAddingChild(child) });
				}
			}
		}
		// Last, anything stored below the path goes, so its whole subtree ends unchecked.
		removeDescendants(path);
	}

	private boolean areSiblingsChecked(TreePath path) {
		TreePath parent = path.getParentPath();
		Object parentNode = parent.getLastPathComponent();
		for (int i = 0; i < model.getChildCount(parentNode); i++) {
			Object child = model.getChild(parentNode, i);
			// Only directly stored siblings count; no ancestor can be checked here, since add
			// skips paths that are already checked.
			if (child != path.getLastPathComponent() && !isPathSelected(parent.pathByAddingChild(child))) {
				return false;
			}
		}
		return true;
	}

	private void removeDescendants(TreePath path) {
		TreePath[] checked = getSelectionPaths();
		if (checked == null) {
			return;
		}
		for (TreePath p : checked) {
			if (path.isDescendant(p) && !path.equals(p)) {
				super.removeSelectionPaths(new TreePath[] { p });
			}
		}
	}
}
