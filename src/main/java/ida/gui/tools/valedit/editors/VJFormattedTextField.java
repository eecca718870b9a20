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
import javax.swing.JFormattedTextField;

/**
 * A validating formatted text field.
 *
 */
public class VJFormattedTextField extends JFormattedTextField implements ValidatableElement
{
    private static final long serialVersionUID = 1L;

    /**
     * The validator.
     */
    private final Validator validator;

    /** {@inheritDoc} */
    public Validator getValidator()
    {
        return validator;
    }

    /**
     * Constructor
     * 
     * 
     * @param format
     *            The type of format
     * @param validationType
     *            The validation type on content change or focus lost
     * @param errMsg
     *            The error message to show if the validation fails. If null and
     *            if a ValidationType is set, the default message of this type is
     *            automatically taken.
     * @param emptyMsg
     *            The error message shown if it is not optional but empty. If
     *            null and no ValidationType is set, the errMsg is taken.
     * @param optional
     *            Is the content optional or must it be filled out?
     */
    public VJFormattedTextField(JFormattedTextField.AbstractFormatter format, ValidationType validationType, String errMsg, String emptyMsg, boolean optional)
    {
        super(format);
        // The validator is created only after the superclass constructor has run, so nothing
        // during super(format) can reach it.
        validator = new Validator(this, validationType, errMsg, emptyMsg, optional);
    }

    /**
     * Constructor using the default empty message for the ValidationType.
     * 
     * 
     * @param format
     *            The type of format
     * @param validationType
     *            The validation type on content change or focus lost
     * @param errMsg
     *            The error message to show if the validation fails.
     */
    public VJFormattedTextField(JFormattedTextField.AbstractFormatter format, ValidationType validationType, String errMsg)
    {
        // No empty message and optional, so an empty field never counts as an error.
        this(format, validationType, errMsg, null, true);
    }

    /**
     * Constructor using a ValidationType and its default messages.
     * 
     * 
     * @param format
     *            The type of format
     * @param validationType
     *            The validation type on content change or focus lost
     */
    public VJFormattedTextField(JFormattedTextField.AbstractFormatter format, ValidationType validationType)
    {
        this(format, validationType, null, null, true);
    }

    public VJFormattedTextField(JFormattedTextField.AbstractFormatter format)
    {
        // No ValidationType, so messages come only from the validator defaults.
        this(format, null, null, null, true);
    }

    /** {@inheritDoc} */
    public void startValidating()
    {
        validator.startValidating();
    }

    /** {@inheritDoc} */
    public ValidationState getValidationState()
    {
        return validator.getValidationState();
    }

    /** {@inheritDoc} */
    public String getChangesInformationMessage()
    {
        return validator.getChangesInformationMessage();
    }

    /** {@inheritDoc} */
    public JComponent getMainComponent()
    {
        return this;
    }

    /** {@inheritDoc} */
    public void setVal(Object o)
    {
        // The value passes through the formatter, and JFormattedTextField fires a "value" property
        // change.
        setValue(o);
    }

    /** {@inheritDoc} */
    public Object getVal()
    {
        // Returns the last committed value; text typed but not yet committed is not included.
        return getValue();
    }

    /** {@inheritDoc} */
    public boolean undo()
    {
        return validator.undo();
    }

    /** {@inheritDoc} */
    public void addValidationStateChangedListener(PropertyChangeListener validationStateChangedListener)
    {
        validator.addValidationStateChangedListener(validationStateChangedListener);
    }

    /** {@inheritDoc} */
    public PropertyChangeListener removeValidationStateChangedListener(PropertyChangeListener validationStateChangedListener)
    {
        return validator.removeValidationStateChangedListener(validationStateChangedListener);
    }

    private String validationDisplayName;

    public String getValidationDisplayName()
    {
        // Falls back to the component name when no display name is set.
        return validationDisplayName != null ? validationDisplayName : getName();
    }

    public void setValidationDisplayName(String validationDisplayName)
    {
        this.validationDisplayName = validationDisplayName;
    }

    /** {@inheritDoc} */
    public Set<IDABean> saveToBeans()
    {
        return validator.saveToBeans();
    }

    /** {@inheritDoc} */
    public boolean checkLeaveOk()
    {
        return validator.checkLeaveOk();
    }

    /** {@inheritDoc} */
    @Override
    public void addValueChangeListener(PropertyChangeListener vc)
    {
        validator.addValueChangeListener(vc);
    }

    /** {@inheritDoc} */
    @Override
    public void setValidationCondition(Condition condition)
    {
        validator.setValidationCondition(condition);
    }
}
