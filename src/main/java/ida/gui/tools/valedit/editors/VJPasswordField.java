package ida.gui.tools.valedit.editors;

import ida.base.gui.tools.valedit.ValidationType;
import ida.data.IDABean;
import ida.expressions.Condition;
import ida.gui.tools.valedit.ValidatableElement;
import ida.gui.tools.valedit.ValidationState;
import ida.gui.tools.valedit.Validator;

import java.beans.PropertyChangeListener;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPasswordField;

/**
 * A simple validation password field.
 */
public class VJPasswordField extends JPasswordField implements ValidatableElement {
	/**
	 * All validation work is delegated to the single Validator built in the main constructor; this
	 * class only moves the value in and out of the password text.
	 */
	private static final long serialVersionUID = 1L;
	private final Validator validator;
	
	@Override
	public Validator getValidator(){
		return this.validator;
	}
	
	/**
	 * The validation can be set here or later. If no validation type is set here
	 * all validation properties set here are ignored.
	 * Anyhow if no validation type is set this class can be used as a normal JPasswordField.
	 * 
	 * @param validationType	The validation type according to the masks defined in {@link ValidationType}.
	 * 				passing <code>null</code> here means, that no validation testing is
	 * 				needed.
	 * @param errMsg		The message to be delivered when the entered data is recognized as being invalid.
	 * 				Passing <code>null</code> here results in the use of a default message, an empty
	 * 				string results in no message to be delivered.
	 * @param emptyMsg		The message that is delivered when the field is empty and entry is not optional.
	 * 				Passing <code>null</code> here results in the use of the default <code>errMsg</code>,
	 * 				an empty emptyMsg results in no message delivery.
	 * @param optional what should happen if the user leaves this field empty, <code>true</code> means,
	 * 				no value needed
	 * <br/><strong>ATTENTION!:</strong>
	 * If you declare the value <code>optional</code> or not here, take care that the declaring Bean element 
	 * for this element has the same attribute, otherwise the information to be stored in the bean is ambiguous! 
	 */
	public VJPasswordField(final ValidationType validationType, final String errMsg, final String emptyMsg, final boolean optional){
		// The Validator is given this field as the element it checks, and every later delegating
		// method relies on it being set here.
		this.validator=new Validator(this, validationType, errMsg, emptyMsg, optional);
	}
	/**
	 * The shorter constructors use the default messages and make entry optional.
	 */
	public VJPasswordField(final ValidationType validationType, final String errMsg) {
		this(validationType, errMsg, null, true);
	}
	public VJPasswordField(final ValidationType validationType) {
		this(validationType, null, null, true);
	}
	public VJPasswordField() {
		// With no validation type, the messages and the optional flag are ignored, so this acts as
		// a plain password field.
		this(null, null, null, true);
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
		return this;
	}

	@Override
	public void setVal(final Object o) {
		// null clears the field; any other object is stored as its toString.
		this.setText((o!=null) ? o.toString() : null);
	}

	@Override
	public String getVal() {
		// An empty field returns the empty string, not null, unlike VJTextField and VJTextArea.
		return this.getText();
	}
	

	@Override
	public boolean undo() {
		return validator.undo();
	}

	@Override
	public void addValidationStateChangedListener(final PropertyChangeListener validationStateChangedListener) {
		validator.addValidationStateChangedListener(validationStateChangedListener);
	}

	@Override
	public PropertyChangeListener removeValidationStateChangedListener(final PropertyChangeListener validationStateChangedListener) {
		return validator.removeValidationStateChangedListener(validationStateChangedListener);
	}
	
	private String validationDisplayName;
	
	@Override
	public String getValidationDisplayName() {
		// Falls back to the Swing component name, which is null unless setName was called.
		return (validationDisplayName != null) ? validationDisplayName : this.getName();
	}

	@Override
	public void setValidationDisplayName(final String validationDisplayName) {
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
	public void addValueChangeListener(final PropertyChangeListener vc) {
		validator.addValueChangeListener(vc);
	}
	
	@Override
	public void setValidationCondition(final Condition condition){
		validator.setValidationCondition(condition);
	}

}
