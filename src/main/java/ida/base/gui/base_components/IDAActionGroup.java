/*
 * Collects child actions into a drop-down under its own button and into a submenu. Each child's
 * items are taken when the child is added. The inherited setters reach only the button and the
 * submenu, because the first menu item is null.
 */
package ida.base.gui.base_components;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import tf.base.Trans;

/**
 * A group of actions: its button opens a drop-down with the first menu items of the children, its
 * second menu item is a submenu with their second menu items.
 */
public class IDAActionGroup extends IDAAction {

	private static final long serialVersionUID = 1L;

	private final List<IDAAction> actions = new ArrayList<>();
	private final JButton button = new JButton();
	private final JPopupMenu popup = new JPopupMenu();
	private final JMenu menu = new JMenu();

	public IDAActionGroup() {
		// Opens the popup just below the button, aligned with its left edge.
		button.addActionListener(e -> popup.show(button, 0, button.getHeight()));
	}

	public IDAActionGroup(IDAAction... actions) {
		this();
		for (IDAAction a : actions) {
			addAction(a);
		}
	}

	public void addAction(IDAAction action) {
		actions.add(action);
		// The items are read once, here. A nested group gives null as its first item, so it adds
		// nothing to the drop-down and only its submenu to this one.
		if (action.getMenuItem1() != null) {
			popup.add(action.getMenuItem1());
		}
		if (action.getMenuItem2() != null) {
			menu.add(action.getMenuItem2());
		}
	}

	/**
	 * Returns the live list; adding to it directly puts nothing into the popup or the submenu.
	 */
	public List<IDAAction> getActions() {
		return actions;
	}

	@Override
	public JButton getButton() {
		return button;
	}

	/**
	 * @return null: the first menu items of the children are in the drop-down of the button
	 */
	@Override
	public JMenuItem getMenuItem1() {
		return null;
	}

	@Override
	public JMenuItem getMenuItem2() {
		return menu;
	}

	public void setDescription(Trans description) {
		setToolTip(description == null ? null : description.getTranslation());
	}
}
