package ida.gui.tools.valedit;

import ida.base.gui.basement.UMH;
import ida.expressions.Condition;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import tf.base.Trans;

/**
 * Interface for all elements which are validatable and shown by a JComponent.
 * 
 */
public interface ValidatableElement extends Validatable {

	/**
	 * <code>CHANGE</code> prompt on the change button.
	 */
	static final Trans CHANGE = new Trans("CHANGE", "Ändern...");
	
	/**
	 * <code>OK</code> exit prompt on dialog buttons.
	 */
	static final Trans OK = UMH.OK;

	/**
	 * <code>CANCEL</code> cancel prompt on dialog buttons.
	 */
	static final Trans CANCEL = UMH.CANCEL;
	
	/**
	 * <code>UNDO</code> prompt on undo button.
	 */
	static final Trans UNDO =  new Trans("UNDO", "Zurücksetzen");

	
	/**
	 * Sets the value of this validatable.
	 * 
	 * @param val
	 *            the new value.
	 */
	void setVal(Object val);

	/**
	 * Gets the value represented by this
	 * 
	 * @return the current value.
	 */
	Object getVal();

	/**
	 * Returns the main component representing this element.<br />
	 * The effective type of the component must be checked.
	 * 
	 * @return the main component.
	 */
	JComponent getMainComponent();

	/**
	 * Adds a property change listener to the value property.
	 * 
	 * @param l
	 *            the listener to add.
	 */
	void addValueChangeListener(PropertyChangeListener l);

	/**
	 * Enables or disables this panel.
	 * 
	 * @param enable
	 *            <code>true</code> iff this panel should be enabled.
	 */
	void setEnabled(boolean enable);
	
	/**
	 * Sets the editable mode of this panel.<br/>
	 * This does not remove the enable state, but sets the active state to inactive if <code>editable</code> is set to
	 * <code>false</code>
	 * 
	 * @param editable
	 *            <code>true</code> iff this panel should be editable.
	 */
	void setEditable(boolean editable);

	/**
	 * Sets a displayable information on this elements state.
	 * 
	 * @param validationDisplayName
	 *            the name shown in messages.
	 */
	void setValidationDisplayName(String validationDisplayName);

	/**
	 * Sets the condition each value of this ValidatableElement must comply. Clearing the condition is allowed.
	 * 
	 * @param condition
	 *            the condition, may be <code>null</code>.
	 */
	void setValidationCondition(Condition condition);

	/**
	 * Returns the validator tracking this element's state. Validator reads the value and display
	 * name back from this element, so each refers to the other.
	 */
	Validator getValidator();

}
