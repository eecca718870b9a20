/*
 * Keeps one button and up to two menu items of an action in step. The setters walk over
 * getComponents and change each component the subclass returns, skipping null ones. Subclasses own
 * the components; this class holds only the text and the popup flag.
 */
package ida.base.gui.base_components;

import java.io.Serializable;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;

import tf.base.Trans;

/**
 * An action shown as a button below a table and as two menu items (a Swing item fits into one
 * menu only); button and items are set up together.
 */
public abstract class IDAAction implements Serializable {

	private static final long serialVersionUID = 1L;

	private Trans text;
	private boolean menuAction;

	public abstract JButton getButton();

	/**
	 * @return the first menu item, or null
	 */
	public abstract JMenuItem getMenuItem1();

	/**
	 * @return the second menu item (for the table popup), or null
	 */
	public abstract JMenuItem getMenuItem2();

	/**
	 * Built anew on each call, so it always reflects what the getters return at that moment.
	 */
	private AbstractButton[] getComponents() {
		return new AbstractButton[] { getButton(), getMenuItem1(), getMenuItem2() };
	}

	public Trans getText() {
		return text;
	}

	public void setText(Trans text) {
		this.text = text;
		for (AbstractButton b : getComponents()) {
			if (b != null) {
				// A null text clears the label of every component.
				b.setText(text == null ? null : text.getTranslation());
			}
		}
	}

	public void setIcon(Icon icon) {
		for (AbstractButton b : getComponents()) {
			if (b != null) {
				b.setIcon(icon);
			}
		}
	}

	public void setMnemonic(int mnemonic) {
		for (AbstractButton b : getComponents()) {
			if (b != null) {
				b.setMnemonic(mnemonic);
			}
		}
	}

	protected void setToolTip(String tip) {
		for (AbstractButton b : getComponents()) {
			if (b != null) {
				b.setToolTipText(tip);
			}
		}
	}

	/**
	 * @return true if the action belongs in the table popup
	 */
	public boolean isMenuAction() {
		// Only stored here; nothing in this class reads it.
		return menuAction;
	}

	public void setMenuAction(boolean menuAction) {
		this.menuAction = menuAction;
	}
}
