/*
 * Wraps JYearChooser with a Validator and gives it an empty state that the chooser alone does not
 * offer. An empty year is shown as a blank text field, and getVal then returns null instead of the
 * spinner's number. setVal accepts null, an Integer, or a string holding a number; blank or
 * unparsable input clears the field. The remaining validation methods are passed on to the
 * validator.
 */
package ida.gui.tools.valedit.editors;

import com.toedter.calendar.JYearChooser;

import ida.base.gui.tools.valedit.ValidationType;
import ida.data.IDABean;
import ida.expressions.Condition;
import ida.gui.tools.valedit.ValidatableElement;
import ida.gui.tools.valedit.ValidationState;
import ida.gui.tools.valedit.Validator;

import java.beans.PropertyChangeListener;
import java.util.Set;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

public class VJYearChooser extends JYearChooser implements ValidatableElement {

	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(VJYearChooser.class);

	private final Validator validator;

	private String validationDisplayName;

	public VJYearChooser(ValidationType validationType, String errMsg, String emptyMsg, boolean optional) {
		validator = new Validator(this, validationType, errMsg, emptyMsg, optional);
		// The chooser starts out showing no year.
		setNull();
	}

	@Override
	public Validator getValidator() {
		return validator;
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
	public JComponent getMainComponent() {
		// The inherited text field, not the whole chooser, is what the validation framework treats
		// as the editor.
		return textField;
	}

	@Override
	public void setVal(Object o) {
		if (o == null) {
			setNull();
		} else if (o instanceof Integer) {
			// For example, setVal("1984") sets 1984, setVal(" ") clears the field, and
			// setVal("abc") clears it and logs a warning.
			setValue((Integer)o);
		} else {
			String s = o.toString();
			if (s.trim().isEmpty())
				setNull();
			else {
				try {
					// The untrimmed string is parsed, so " 1984" throws and ends up clearing the
					// field.
					setValue(Integer.parseInt(o.toString()));
				} catch (NumberFormatException e) {
					setNull();
					log.warn("cannot parse year", e);
				}
			}
		}
	}

	private void setNull() {
		// Only the displayed text is cleared; the chooser's internal value is left as it was.
		textField.setText("");
	}

	@Override
	public Integer getVal() {
		String s = textField.getText();
		// The blank-text check comes first, so a cleared field reads as null even though the
		// chooser still holds a number.
		if (s == null || s.isEmpty())
			return null;
		return this.getValue();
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
	public PropertyChangeListener removeValidationStateChangedListener(PropertyChangeListener validationStateChangedListener) {
		return validator.removeValidationStateChangedListener(validationStateChangedListener);
	}

	@Override
	public String getValidationDisplayName() {
		return validationDisplayName != null ? validationDisplayName : getName();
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

	@Override
	public void setEditable(boolean editable) {
		// The spinner follows the flag, while the text field stays enabled and only its editable
		// flag changes.
		spinner.setEnabled(editable);
		textField.setEnabled(true);
		textField.setEditable(editable);
	}

}
