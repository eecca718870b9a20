package ida.gui.tools.valedit.editors;

import ida.base.gui.tools.valedit.ValidationType;
import ida.data.IDABean;
import ida.expressions.Condition;
import ida.gui.tools.refl.TypeConverter;
import ida.gui.tools.valedit.ValidatableElement;
import ida.gui.tools.valedit.ValidationState;
import ida.gui.tools.valedit.Validator;
import ida.properties.PropertyKey;

import java.beans.PropertyChangeListener;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * A simple validation text field.
 */
public class VJTextField extends JTextField implements ValidatableElement {
	private static final long serialVersionUID = 1L;
	/**
	 * Protected so that subclasses can reach the validator directly.
	 */
	protected final Validator validator;
	
	@Override
	public Validator getValidator(){
		return this.validator;
	}
	
	/**
	 * The validation can be set here or later. If no validation type is set here
	 * all validation properties set here are ignored.
	 * Anyhow if no validation type is set this class can be used as a normal JTextField.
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
	 * @param entryRecommended whether it is desired, that an empty field should be filled 
	 * 		by new data.
	 * <br/><strong>ATTENTION!:</strong>
	 * If you declare the value <code>optional</code> or not here, take care that the declaring Bean element 
	 * for this element has the same attribute, otherwise the information to be stored in the bean is ambiguous! 
	 */
	public VJTextField(final ValidationType validationType, final String errMsg, final String emptyMsg, final boolean optional, final boolean entryRecommended){
		// Only this constructor and the PropertyKey one pass entryRecommended on; the other
		// constructors pass false.
		this.validator=new Validator(this, validationType, errMsg, emptyMsg, optional, entryRecommended);
	}
	/**
	 * The validation can be set here or later. If no validation type is set here
	 * all validation properties set here are ignored.
	 * Anyhow if no validation type is set this class can be used as a normal JTextField.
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
	public VJTextField(final ValidationType validationType, final String errMsg, final String emptyMsg, final boolean optional){
		this(validationType, errMsg, emptyMsg, optional, false);
	}
	/**
	 * Uses the default messages, optional entry and entry not recommended.
	 */
	public VJTextField(final ValidationType validationType) {
		this(validationType, null, null, true);
	}
	public VJTextField() {
		this(null, null, null, true);
	}
	
	public VJTextField(final PropertyKey<?> key, final boolean entryRecommended){
		// Validation type, messages and the optional flag all come from the key, so a null key
		// throws NullPointerException.
		this(key.getValidationType(), key.getErrorMessage(), key.getEmptyMessage(), key.isOptional(), entryRecommended);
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
	public void setVisible(boolean v) {
		super.setVisible(v);
	}

	@Override
	public void setVal(final Object o) {
		// null is shown as "", which getVal turns back into null, so null survives a round trip.
		if(o==null){
			this.setText("");
			return;
		}
		// Non-null values go through TypeConverter with ";" as separator, so the text shown can
		// differ from toString.
		this.setText(TypeConverter.convertToDisplayString(o, ";"));
	}

	@Override
	public String getVal() {
		final String text=this.getText();
		// Empty text is reported as null. Whitespace-only text is returned unchanged.
		if(text.isEmpty()) return null;
		return text;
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
	
	private String validationName;
	
	@Override
	public String getValidationDisplayName() {
		if(validationName != null)
			return validationName;
		// Falls back to the Swing component name, which is null unless setName was called.
		return this.getName();
	}

	@Override
	public void setValidationDisplayName(final String validationName) {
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
	public void addValueChangeListener(final PropertyChangeListener vc) {
		validator.addValueChangeListener(vc);
	}
	
	@Override
	public void setValidationCondition(final Condition condition){
		validator.setValidationCondition(condition);
	}

}
