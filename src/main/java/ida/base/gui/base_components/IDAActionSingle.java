/*
 * Wires one button and two menu items to the same command and listener, so pressing any of them
 * reaches the listener with the same action command. Setting the text also takes the command from
 * the text's key, so listeners can tell actions apart by that key.
 */
package ida.base.gui.base_components;

import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenuItem;

import tf.base.Trans;

/**
 * A single action: button and both menu items fire the action listener with the action command.
 */
public class IDAActionSingle extends IDAAction {

	private static final long serialVersionUID = 1L;

	private final JButton button = new JButton();
	private final JMenuItem menuItem1 = new JMenuItem();
	private final JMenuItem menuItem2 = new JMenuItem();
	private String actionCommand;
	/**
	 * Transient, so it is not written when the action is serialized.
	 */
	private transient ActionListener actionListener;

	@Override
	public JButton getButton() {
		return button;
	}

	@Override
	public JMenuItem getMenuItem1() {
		return menuItem1;
	}

	@Override
	public JMenuItem getMenuItem2() {
		return menuItem2;
	}

	/**
	 * Also sets the key of the text as action command.
	 */
	@Override
	public void setText(Trans text) {
		super.setText(text);
		// A null text leaves the previous command in place.
		if (text != null) {
			setActionCommand(text.getKey());
		}
	}

	public String getActionCommand() {
		return actionCommand;
	}

	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
		for (AbstractButton b : new AbstractButton[] { button, menuItem1, menuItem2 }) {
			b.setActionCommand(actionCommand);
		}
	}

	public void setDescriptionStr(String description) {
		setToolTip(description);
	}

	/**
	 * Replaces the listener of button and menu items.
	 */
	public void setActionListener(ActionListener listener) {
		for (AbstractButton b : new AbstractButton[] { button, menuItem1, menuItem2 }) {
			// The listener set last is removed first, so this method leaves at most one listener
			// on each component; passing null only removes.
			if (actionListener != null) {
				b.removeActionListener(actionListener);
			}
			if (listener != null) {
				b.addActionListener(listener);
			}
		}
		actionListener = listener;
	}
}
