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
import javax.swing.JLabel;

/**
 * A validating label that is only used to display information.
 * 
 * 
 */
public class VJLabel extends JLabel implements ValidatableElement
{
    private static final long serialVersionUID = 1L;

    /**
     * The validator.
     */
    protected final Validator validator;

    /**
     * Constructor
     * 
     * 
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
    public VJLabel(ValidationType validationType, String errMsg, String emptyMsg, boolean optional)
    {
        validator = new Validator(this, validationType, errMsg, emptyMsg, optional);
        // A JLabel is transparent by default; being opaque lets its background color be painted.
        setOpaque(true);
    }

    /**
     * Constructor using the default empty message for the ValidationType.
     * 
     * 
     * @param validationType
     *            The validation type on content change or focus lost
     * @param errMsg
     *            The error message to show if the validation fails.
     */
    public VJLabel(ValidationType validationType, String errMsg)
    {
        this(validationType, errMsg, null, true);
    }

    /**
     * Constructor using a ValidationType and its default messages.
     * 
     * 
     * @param validationType
     *            The validation type on content change or focus lost
     */
    public VJLabel(ValidationType validationType)
    {
        this(validationType, null, null, true);
    }

    public VJLabel()
    {
        this(null, null, null, true);
    }

    /**
     * Set the text.
     * 
     * @param text
     *            The text to display.
     */
    @Override
    public void setText(String text)
    {
        super.setText(text);
        // The JLabel constructor calls setText before the validator field is assigned, so it can
        // be null here.
        if (validator != null)
        {
            validator.validateContent();
        }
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

    private String changeInfoMessage = null;

    /**
     * Get the information message from this component.
     * 
     * @return The message set by {@link #setChangesInformationMessage(String)},
     *         otherwise the message of the validator.
     */
    public String getChangesInformationMessage()
    {
        // An explicitly set message hides the validator's message until reset to null.
        if (changeInfoMessage != null)
        {
            return changeInfoMessage;
        }
        return validator.getChangesInformationMessage();
    }

    /**
     * Set the changes message with an arbitrary string. All existing changes will be ignored.
     * Set the text to null to return to the message of the validator
     * (see {@link #getChangesInformationMessage()}).
     * 
     * @param changeInfoMessage
     *            The changed info message or null.
     */
    public void setChangesInformationMessage(String changeInfoMessage)
    {
        this.changeInfoMessage = changeInfoMessage;
    }

    /** {@inheritDoc} */
    public JComponent getMainComponent()
    {
        return this;
    }

    /**
     * Set the string value.
     * 
     * @param valueObject
     *            If the object is not null, its toString() value is taken,
     *            prefixed with a space unless it starts with one or with
     *            "<html>". If null the text is set to null.
     * 
     */
    public void setVal(Object valueObject)
    {
        String text = valueObject != null ? valueObject.toString() : null;
        // Pads with one leading space, for example "abc" becomes " abc". Text already starting
        // with a space is left alone.
        if (text != null && !text.isEmpty() && text.charAt(0) != ' '
            && !text.startsWith("<html>"))
        {
            text = " " + text;
        }
        // null or empty text is passed through as it is.
        setText(text);
    }

    /**
     * get the string value.
     * 
     * @return The displayed text without the space that setVal puts in front.
     */
    public String getVal()
    {
        // The padding is only for display, so after setVal("abc") this returns "abc" (a new
        // object's ID label is saved with this value).
        String text = getText();
        return text != null && text.startsWith(" ") ? text.substring(1) : text;
    }
    
    /**
     * Display only, so there is nothing to make editable.
     */
    @Override
    public void setEditable(boolean editable){};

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

    @Override
    public Validator getValidator()
    {
        return validator;
    }
}
