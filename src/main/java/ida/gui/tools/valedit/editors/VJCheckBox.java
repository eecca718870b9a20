/*
 * Check box that takes part in validation by handing all validation calls to its own Validator. It
 * also keeps the checked state through disabling: disabling remembers the current state and clears
 * the box, and enabling restores it. While disabled, setVal and getVal work on that remembered
 * state instead of the visible one.
 */
package ida.gui.tools.valedit.editors;

import ida.data.IDABean;
import ida.expressions.Condition;
import ida.gui.tools.valedit.ValidatableElement;
import ida.gui.tools.valedit.ValidationState;
import ida.gui.tools.valedit.Validator;

import java.beans.PropertyChangeListener;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class VJCheckBox extends JCheckBox implements ValidatableElement{
	private static final long serialVersionUID = 1L;

	private final Validator validator;
	private String validationDisplayName;
	public VJCheckBox(String errMsg,String emptyMsg, boolean optional) {
		super();
		// The constructor with no arguments passes null messages and marks the field optional.
		validator = new Validator(this, null, errMsg, emptyMsg, optional);
		setOpaque(true);
	}
	
	public VJCheckBox() {
		this(null, null, true);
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

	@Override
	public Validator getValidator() {
		return validator;
	}

	@Override
	public JComponent getMainComponent() {
		return this;
	}

	@Override
	public void setVal(Object b) {
		// Strings and other objects are parsed with Boolean.parseBoolean, so only "true" in any
		// letter case gives true and "yes" gives false; a null value leaves the box unchanged.
		if(b instanceof Boolean)
			setLoaded((Boolean) b);
		else if(b != null)
			setLoaded(Boolean.parseBoolean(b.toString()));
	}

	private void setLoaded(boolean value) {
		// While disabled, the loaded value is remembered and shown again on re-enabling.
		if(!isEnabled() && selectedWhenDisabled != null)
			selectedWhenDisabled = value;
		else
			setSelected(value);
	}

	@Override
	public Boolean getVal() {
		// While disabled, the box is shown unchecked, so the remembered state is the one returned
		// as the value.
		if(!isEnabled() && selectedWhenDisabled != null)
			return selectedWhenDisabled;
		return isSelected();
	}
	@Override
	public boolean undo() {
		return validator.undo();
	}
	@Override
	public void addValidationStateChangedListener(
			PropertyChangeListener validationStateChangedListener) {
		validator.addValidationStateChangedListener(validationStateChangedListener);
	}

	@Override
	public PropertyChangeListener removeValidationStateChangedListener(
			PropertyChangeListener validationStateChangedListener) {
		return validator.removeValidationStateChangedListener(validationStateChangedListener);
	}

	@Override
	public String getValidationDisplayName() {
		// Without an explicit display name, the Swing component name is used, which may be null.
		return validationDisplayName != null ? validationDisplayName : this.getName();
	}

	@Override
	public void setValidationDisplayName(String validationDisplayName) {
		this.validationDisplayName = validationDisplayName;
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
	/**
	 * Holds the checked state from the moment the box is disabled until it is enabled again, and
	 * is null otherwise.
	 */
	private Boolean selectedWhenDisabled = null;
	@Override
	public void setEnabled(boolean enabled) {
		boolean oldEnabled = isEnabled();
		// Returning early on an unchanged state keeps a second disable from overwriting the
		// remembered value with the cleared false.
		if(oldEnabled == enabled)
			return;
		if(!enabled) {
			selectedWhenDisabled = isSelected();
			// The box appears unchecked while disabled, whatever value it holds.
			setSelected(false);
		} else {
			setSelected(selectedWhenDisabled);
			selectedWhenDisabled = null;
		}
		super.setEnabled(enabled);
	}

	@Override
	public void setEditable(boolean editable) {
		// Editability is mapped onto enabling, so making the box read-only also hides its checked
		// state until it is editable again.
		setEnabled(editable);
	}
}
