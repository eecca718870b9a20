/*
 * Adds checkboxes to an existing JTree. The constructor builds a CheckTreeSelectionModel over the
 * tree's model and wraps the renderer the tree has at that moment. It also registers this object
 * as mouse listener on the tree and as listener on the check model. A click on a row's checkbox
 * strip becomes an add or a remove on the check model, and each model change repaints the tree.
 * While painting, the renderer reads each row's state back from the model.
 */
package ida.gui.tools.checkBoxTree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Puts a checkbox in front of every node of a tree. A click on the checkbox checks or unchecks the
 * node with its subtree; partly checked nodes are shown greyed. The checks are kept in a
 * CheckTreeSelectionModel, the tree's own selection is left alone.
 */
public class CheckTreeManager extends MouseAdapter implements TreeSelectionListener {

	private final JTree tree;
	private final CheckTreeSelectionModel selectionModel;
	/**
	 * Width of a plain checkbox; a click hits the checkbox only when it lies within this many
	 * pixels of the row's left edge, where the renderer places the box.
	 */
	private final int hotspot = new JCheckBox().getPreferredSize().width;

	public CheckTreeManager(JTree tree) {
		this.tree = tree;
		selectionModel = new CheckTreeSelectionModel(tree.getModel());
		tree.setCellRenderer(new CheckTreeCellRenderer(tree.getCellRenderer()));
		tree.addMouseListener(this);
		selectionModel.addTreeSelectionListener(this);
	}

	public CheckTreeSelectionModel getSelectionModel() {
		return selectionModel;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		if (path == null) {
			return;
		}
		Rectangle bounds = tree.getPathBounds(path);
		// only clicks on the checkbox toggle
		if (bounds == null || e.getX() > bounds.x + hotspot) {
			return;
		}
		// Toggles by the effective state, which includes a check inherited from an ancestor, so
		// clicking a covered node unchecks it out of that ancestor's check.
		if (selectionModel.isPathChecked(path)) {
			selectionModel.removeSelectionPath(path);
		} else {
			selectionModel.addSelectionPath(path);
		}
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		// The whole tree is repainted because one change can alter the boxes of ancestors and
		// descendants as well as the clicked row.
		tree.repaint();
	}

	/**
	 * The tree's former renderer with a checkbox in front.
	 */
	private class CheckTreeCellRenderer extends JPanel implements TreeCellRenderer {

		private static final long serialVersionUID = 1L;

		private final TreeCellRenderer delegate;
		private final JCheckBox checkBox = new JCheckBox();

		CheckTreeCellRenderer(TreeCellRenderer delegate) {
			super(new BorderLayout());
			this.delegate = delegate;
			setOpaque(false);
			checkBox.setOpaque(false);
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
				int row, boolean hasFocus) {
			Component c = delegate.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			// the node's own path also works while the tree is still laying out its rows
			TreePath path = value instanceof DefaultMutableTreeNode ? new TreePath(((DefaultMutableTreeNode) value).getPath())
					: tree.getPathForRow(row);
			boolean partly = path != null && selectionModel.isPartiallyChecked(path);
			checkBox.setSelected(path != null && selectionModel.isPathChecked(path));
			// armed and pressed draws the box greyed: partly checked
			checkBox.getModel().setArmed(partly);
			checkBox.getModel().setPressed(partly);
			// One panel serves all rows, so its children are replaced on each call.
			removeAll();
			add(checkBox, BorderLayout.WEST);
			add(c, BorderLayout.CENTER);
			return this;
		}
	}
}
