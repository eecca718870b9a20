/*
 * Combo box that acts as a validatable editor by passing validation, undo, listeners and saving to
 * a Validator built in the constructor. When the box is not in Swing's text-editing mode, setVal
 * selects only an item that getItem matches. getVal returns the typed text in text mode and the
 * selected item otherwise. setEditable locks and unlocks interaction by disabling buttons and
 * storing mouse listeners, while setSuperEditable switches Swing's text mode and attaches a
 * document listener that revalidates on typing.
 */
package ida.gui.tools.valedit.editors;

import ida.base.gui.tools.valedit.ValidationType;
import ida.data.IDABean;
import ida.expressions.Condition;
import ida.gui.tools.valedit.ValidatableElement;
import ida.gui.tools.valedit.ValidationState;
import ida.gui.tools.valedit.Validator;

import java.awt.Component;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * a JComboBox that handles the ValidatableElement-Interface with a helper object of Validator
 * 
 * for editable combo boxes a TextFieldListener validates the content typed into the
 * editor-component
 */
public class VJComboBox<T> extends JComboBox<T> implements ValidatableElement {
	private static final long serialVersionUID = 1L;
	private final Validator validator;

	public VJComboBox(T[] vals, String errMsg, String emptyMsg, boolean optional, boolean entryRecommended) {
		// Optional boxes get a leading null item, so the user can choose no value.
		if (optional) {
			addItem(null);
		}
		if (vals != null) {
			for (T val : vals) {
				addItem(val);
			}
		}
		validator = new Validator(this, ValidationType.ALL, errMsg, emptyMsg, optional, entryRecommended);
	}

	@Override
	public Validator getValidator() {
		return validator;
	}

	/**
	 * Set once, so repeated calls of setSuperEditable(true) do not attach a second document
	 * listener.
	 */
	private boolean textFieldListenerSet = false;
	/**
	 * Listeners taken from the arrow button and from the box while locked, kept until the next
	 * unlock.
	 */
	private MouseListener[] buttonMLs;
	private MouseListener[] comboMLs;
	private String validationName;

	/**
	 * This only enables or disables interaction. Swing's editable text mode is switched by
	 * setSuperEditable. Mouse listeners are stored when disabling and re-added once on a later call
	 * with true. A repeated call with false keeps the stored listeners.
	 */
	@Override
	public void setEditable(boolean editable) {
		// The editor component is cast to JTextField; an editor with another component type would
		// throw a ClassCastException here.
		JTextField tf = (JTextField) getEditor().getEditorComponent();
		tf.setEditable(editable);

		for (Component c : getComponents()) {
			if (c instanceof AbstractButton) {
				AbstractButton ab = (AbstractButton) c;
				ab.setEnabled(editable);

				if (!editable) {
					MouseListener[] ml = removeMouseListeners(ab);
					if (ml.length > 0)
						buttonMLs = ml;
				} else {
					if (buttonMLs != null)
						addMouseListeners(ab, buttonMLs);
					buttonMLs = null;
				}
			}
		}

		if (!editable) {
			MouseListener[] ml = removeMouseListeners(this);
			if (ml.length > 0)
				comboMLs = ml;
		} else {
			if (comboMLs != null)
				addMouseListeners(this, comboMLs);
			comboMLs = null;
		}
	}

	private void addMouseListeners(Component c, MouseListener[] ml) {
		for (MouseListener m : ml) {
			c.addMouseListener(m);
		}
	}

	private MouseListener[] removeMouseListeners(Component c) {
		MouseListener[] ml = c.getMouseListeners();
		for (MouseListener m : ml) {
			c.removeMouseListener(m);
		}
		return ml;
	}

	public void setSuperEditable(boolean editable) {
		super.setEditable(editable);
		if (editable) {
			if (!textFieldListenerSet) {
				new TextFieldListener(getTextComp());
				textFieldListenerSet = true;
			}
		}
	}

	/**
	 * Registers itself on the component's document in the constructor; a null component means
	 * nothing is listened to.
	 */
	private class TextFieldListener implements DocumentListener {
		public TextFieldListener(JTextComponent tf) {
			if (tf != null) {
				tf.getDocument().addDocumentListener(this);
			}
		}

		/**
		 * Insertions and removals trigger validation; attribute changes do not.
		 */
		@Override
		public void insertUpdate(DocumentEvent e) {
			validator.validateContent();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			validator.validateContent();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
		}
	}

	public VJComboBox(T[] vals, String errMsg, String emptyMsg, boolean optional) {
		this(vals, errMsg, emptyMsg, optional, false);
	}

	@Override
	public void startValidating() {
		validator.startValidating();
	}

	@Override
	public ValidationState getValidationState() {
		return validator.getValidationState();
	}

	@Override
	public String getChangesInformationMessage() {
		return validator.getChangesInformationMessage();
	}

	// EDITABLE
	private JTextComponent getTextComp() {
		// Returns null when the editor component is not a text component.
		Component c = getEditor().getEditorComponent();
		if (c instanceof JTextComponent) {
			return (JTextComponent) c;
		} else {
			return null;
		}
	}

	@Override
	public JComponent getMainComponent() {
		// In text mode the inner text component is returned, since that is where the user types.
		if (isEditable()) {
			return getTextComp();
		} else {
			return this;
		}
	}

	@Override
	public void setVal(Object o) {
		// In text mode any object is passed through, including values that match no item.
		if (isEditable()) {
			setSelectedItem(o);
		} else {
			// only select values that match an item of the box
			Object item = getItem(o);
			// A non-null value that matches no item leaves the selection unchanged, and null
			// clears the selection.
			if (item != null || o == null) setSelectedItem(item);
		}
	}

	// lookup by identity, equality, case-insensitive text or common prefix
	public Object getItem(Object s) {
		// The first pass wins on the first item, in list order, that is identical, equal or equal
		// as text ignoring case. The prefix pass runs only when both strings are longer than one
		// character. Example: "Ber" matches the item "Berlin", and "Berlin Mitte" matches it too.
		if (s == null)
			return null;
		for (int i = 0; i < getItemCount(); i++) {
			Object a = getItemAt(i);
			if (a != null) {
				if (a == s || a.equals(s) || a.toString().equalsIgnoreCase(s.toString())) {
					return a;
				}
			}
		}
		String ss = s.toString();
		if (ss.length() > 1) {
			for (int i = 0; i < getItemCount(); i++) {
				Object a = getItemAt(i);
				if (a == null)
					continue;
				String as = a.toString();
				if (as.length() > 1) {
					if (as.startsWith(ss) || ss.startsWith(as)) {
						return a;
					}
				}
			}
		}
		return null;
	}

	@Override
	public Object getVal() {
		// In text mode the typed text is returned as a String rather than an item.
		if (isEditable()) {
			Component c = getEditor().getEditorComponent();
			if (c instanceof JTextComponent) {
				JTextComponent tf = (JTextComponent) c;
				return tf.getText();
			}
		}
		return getSelectedItem();
	}

	@Override
	public boolean undo() {
		return validator.undo();
	}

	@Override
	public void addValidationStateChangedListener(PropertyChangeListener validationStateChangedListener) {
		validator.addValidationStateChangedListener(validationStateChangedListener);
	}

	@Override
	public PropertyChangeListener removeValidationStateChangedListener(
			PropertyChangeListener validationStateChangedListener) {
		return validator.removeValidationStateChangedListener(validationStateChangedListener);
	}

	@Override
	public String getValidationDisplayName() {
		// Falls back to the component name when no validation name was set.
		if (validationName != null) {
			return validationName;
		} else {
			return getName();
		}
	}

	@Override
	public void setValidationDisplayName(String validationName) {
		this.validationName = validationName;
	}

	@Override
	public Set<IDABean> saveToBeans() {
		return validator.saveToBeans();
	}

	@Override
	public boolean checkLeaveOk() {
		return validator.checkLeaveOk();
	}

	@Override
	public void addValueChangeListener(PropertyChangeListener vc) {
		validator.addValueChangeListener(vc);
	}

	@Override
	public void setValidationCondition(Condition condition) {
		validator.setValidationCondition(condition);
	}
}
