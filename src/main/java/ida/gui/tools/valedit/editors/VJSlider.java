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
import javax.swing.JSlider;

/**
 * A simple validation slider.
 */
public class VJSlider extends JSlider implements ValidatableElement {
	/**
	 * All validation is delegated to the Validator; this class converts between slider positions
	 * and Integer or fraction values.
	 */
	private static final long serialVersionUID = 1L;
	private final Validator validator;
	
	@Override
	public Validator getValidator(){
		return this.validator;
	}
	
	/**
	 * <code>VJSlider</code> is a normal <code>JSlider</code> whose content
	 * is validated on every change.
	 * The validation can be set here or later. If no validation type is set here
	 * all validation properties set here are ignored.
	 * Anyhow if no validation type is set this class can be used as a normal JSlider.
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
	 * @param optional what should happen if the user sets the slider to 0, <code>true</code> means,
	 * 				no value needed
	 * <br/><strong>ATTENTION!:</strong>
	 * If you declare the value <code>optional</code> or not here, take care that the declaring Bean element 
	 * for this element has the same attribute, otherwise the information to be stored in the bean is ambiguous! 
	 */
	public VJSlider(final ValidationType validationType, final String errMsg, final String emptyMsg, final boolean optional){
		this.validator=new Validator(this, validationType, errMsg, emptyMsg, optional);
		// Validation runs on every ChangeEvent, including those caused by setVal and each step
		// while dragging.
		this.addChangeListener(e -> this.validator.validateContent());
	}
	public VJSlider(final ValidationType validationType, final String errMsg) {
		this(validationType, errMsg, null, true);
	}
	public VJSlider(final ValidationType validationType) {
		this(validationType, null, null, true);
	}
	public VJSlider() {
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
	
	/**
	 * Set once a Float strictly between 0 and 1 is passed to setVal and never reset, so later
	 * Integer values are also returned divided by 100.
	 */
	private boolean convertToPercent = false;

	@Override
	public void setVal(final Object o) {
		// Types other than Integer and Float are ignored, and null leaves the position unchanged.
		if(o instanceof Integer)
			this.setValue((Integer)o);
		else if(o instanceof Float){
			float f = (Float)o;
			// fractions between 0 and 1 are shown as percent values
			if(f>0 && f<1){
				f*=100;
				convertToPercent = true;
			}
			this.setValue((int)f);
		}
	}

	@Override
	public Object getVal() {
		Integer i = this.getValue();
		// The value is divided by 100 as a float, so a Float is returned; for example, position 25
		// gives 0.25.
		if(convertToPercent)
			return Float.valueOf(i.intValue()/100f);
		else return i;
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
	
	@Override
	public void setEditable(boolean editable) {
		// Editability is mapped to enabled, so a non-editable slider cannot be moved.
		super.setEnabled(editable);
	}
}
