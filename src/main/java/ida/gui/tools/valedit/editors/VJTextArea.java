package ida.gui.tools.valedit.editors;

import ida.base.gui.tools.valedit.ValidationType;
import ida.config.general.VRCKeys;
import ida.config.general.VariousConfig;
import ida.data.IDABean;
import ida.expressions.Condition;
import ida.gui.tools.JTextAreaFocusInverter;
import ida.gui.tools.valedit.ValidatableElement;
import ida.gui.tools.valedit.ValidationState;
import ida.gui.tools.valedit.Validator;

import java.beans.PropertyChangeListener;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JTextArea;

/**
 * A simple validation text area.
 * By the configuration key <code>TAB_IN_TEXT_AREAS</code> it can be adjusted
 * whether the focus handling of tab and shift-tab inside validation text areas
 * should behave like in a normal text area (tab makes a tabulation) or like 
 * in a normal text field (tab passes the focus to the next component).
 * If the key is <code>false</code> the focus traversal policies
 * are reversed.
 */
public class VJTextArea extends JTextArea implements ValidatableElement {
	/**
	 * All validation is delegated to the Validator; apart from the tab setting, this class only
	 * moves text in and out.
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
	 * Anyhow if no validation type is set this class can be used as a normal JTextArea.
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
	public VJTextArea(final ValidationType validationType, final String errMsg, final String emptyMsg, final boolean optional){
		// The Validator is given this area as the element it checks.
		this.validator=new Validator(this, validationType, errMsg, emptyMsg, optional);
		// The setting is read once per area, so changing it later does not affect areas that
		// already exist.
		if(!VariousConfig.get(VRCKeys.TAB_IN_TEXT_AREAS)){
			// reverse focus policy if necessary
			JTextAreaFocusInverter.invertFocusTraversalBehaviour(this);
		}
	}
	public VJTextArea(final ValidationType validationType, final String errMsg) {
		this(validationType, errMsg, null, true);
	}
	public VJTextArea(final ValidationType validationType) {
		this(validationType, null, null, true);
	}
	public VJTextArea() {
		// Plain text area: no validation type, default messages, optional entry.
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
		// null clears the area; any other object is stored as its toString.
		this.setText((o!=null) ? o.toString() : null);
	}

	@Override
	public String getVal() {
		final String t=this.getText();
		// An empty area reports null, so a cleared area and one never filled give the same value.
		// Whitespace-only text is returned unchanged.
		if(t.isEmpty()) return null;
		return t;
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
		// Falls back to the Swing component name, which is null unless setName was called.
		if(validationName != null)
			return validationName;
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
