/*
 * A date chooser whose text editor keeps its value in an IDADate and reports changes to a
 * Validator. The constructor builds a VJTextFieldDateEditor, hands it the chooser's validator, and
 * sends property changes, focus loss and action events into revalidation. Focus loss and actions
 * first pass the typed text through checkText, which parses it into the IDADate and rewrites the
 * field with the normalized display string. setVal accepts several value types and stores them as
 * the editor's IDADate, and getVal returns that same IDADate. Most ValidatableElement methods
 * forward to the validator.
 */
package ida.gui.tools.valedit.editors;

import com.toedter.calendar.JTextFieldDateEditor;

import ida.base.gui.tools.valedit.ValidationType;
import ida.data.IDABean;
import ida.data.properties.IDADate;
import ida.expressions.Condition;
import ida.gui.tools.FastJDateChooser;
import ida.gui.tools.valedit.ValidatableElement;
import ida.gui.tools.valedit.ValidationState;
import ida.gui.tools.valedit.Validator;

import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.event.CaretEvent;

import tf.base.Trans;

/**
 * Validating analogon to FastJDateChooser
 */
public class VJDateChooser extends FastJDateChooser implements ValidatableElement
{
    private static final long serialVersionUID = 1L;

    /**
     * Created in the constructor with ValidationType.ALL and shared with the editor, so the
     * editor's setDate and checkText can trigger validateContent themselves.
     */
    private final Validator validator;

    public Validator getValidator()
    {
        return validator;
    }

    /**
     * Date editor backed by an IDADate
     */
    static class VJTextFieldDateEditor extends JTextFieldDateEditor
    {
        private static final long serialVersionUID = 1L;

        /**
         * The editor's real value: getDate reads from here, not from the field text, and setVal in
         * the outer class replaces this object directly.
         */
        private IDADate idaDate = new IDADate();

        /**
         * Null until the chooser calls setValidator, so setDate and checkText skip validation
         * before then.
         */
        private Validator validator;

        public void setValidator(Validator validator)
        {
            this.validator = validator;
        }

        public VJTextFieldDateEditor()
        {
        }

        /**
         * Empty on purpose: the inherited focus handling is switched off, and typed text is
         * committed by checkText from the chooser's focus listener instead.
         */
        public void focusLost(FocusEvent focusEvent)
        {
        }

        /**
         * Empty so that pressing Enter in the field does nothing here; the chooser's
         * actionPerformed runs checkText instead.
         */
        public void actionPerformed(ActionEvent e)
        {
        }

        /**
         * Empty so caret moves do not reparse the text while the user is typing.
         */
        public void caretUpdate(CaretEvent event)
        {
        }

        /**
         * Sets a new date
         * 
         * @param newDate
         *            The date to set, if null the date is set to null
         */
        public void setDate(final java.util.Date newDate)
        {
            // Both branches clear the IDADate's stored text and then set its date, so the IDADate
            // holds only the date and the field shows it in user format, or is empty for null.
            if (newDate == null)
            {
                setText("");
                idaDate.setText("");
                idaDate.setDate((GregorianCalendar) null);
            }
            else
            {
                setText(IDADate.toUserFormat(newDate));
                idaDate.setText("");
                idaDate.setDate(newDate);
            }
            if (validator != null)
            {
                validator.validateContent();
            }
        }

        public java.util.Date getDate()
        {
            // Only the IDADate is consulted, so text typed but not yet passed through checkText is
            // not visible here.
            if (idaDate != null)
            {
                Calendar c = idaDate.getDate();
                if (c != null)
                {
                    return c.getTime();
                }
            }
            return null;
        }

        protected void checkText()
        {
            String fieldText = getText();
            // The field text is parsed into the IDADate, and its display string is written back
            // only when it differs, so the field ends up showing the normalized form of whatever
            // was typed.
            idaDate.setText(fieldText);
            String newText = idaDate.getDisplayString(true);
            if (!newText.equals(fieldText))
            {
                setText(newText);
            }
            if (validator != null)
            {
                validator.validateContent();
            }
        }
    }

    public static VJDateChooser createDateChooser()
    {
        return createDateChooser(null, null, true);
    }

    public static VJDateChooser createDateChooser(String errMsg, String emptyMsg, boolean optional)
    {
        return new VJDateChooser(errMsg, emptyMsg, optional);
    }

    /**
     * Constructor
     */
    private VJDateChooser(String errMsg, String emptyMsg, boolean optional)
    {
        // The editor passed to super is the one later cast back through getDateEditor, so that
        // cast holds.
        super(null, null, null, new VJTextFieldDateEditor());
        validator = new Validator(this, ValidationType.ALL, errMsg, emptyMsg, optional);
        validationDisplayName = DATE.getTranslation();
        // Keeps textField if it is already set; otherwise it takes the editor from super.
        if (textField == null)
        {
            textField = (VJTextFieldDateEditor) getDateEditor();
        }
        textField.setValidator(validator);
        validator.setCloneVal(true);
        DataChangeListener listener = new DataChangeListener();
        getDateEditor().addPropertyChangeListener(listener);
        textField.addPropertyChangeListener(listener);
        // Leaving the field commits the typed text, replacing the inherited focusLost handling
        // that the editor disables.
        textField.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                textField.checkText();
            };
        });
    }

    /**
     * Applies the entered text before the chooser handles the action.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The text is parsed first, so the chooser's own handling in super sees the date that was
        // just typed.
        textField.checkText();
        super.actionPerformed(e);
    }

    /**
     * Revalidates on every property change of the editor, whichever property it is.
     */
    private class DataChangeListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            validator.validateContent();
        }
    }

    private static final Trans DATE = new Trans("DATE", "Datum");

    private VJTextFieldDateEditor textField;
    /**
     * When null, getValidationDisplayName falls back to the component name; the constructor
     * presets the translated DATE label.
     */
    private String validationDisplayName;

    private VJDateChooser()
    {
        this(null, null, true);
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
        // Resolves the editor lazily in the same way as the constructor, so callers always get the
        // VJTextFieldDateEditor.
        if (textField == null)
        {
            textField = (VJTextFieldDateEditor) getDateEditor();
        }
        return textField;
    }

    /**
     * Set the value of the date chooser
     * 
     * @param newDate
     *            The new date, must be from type IDADate, java.util.Date, GregorianCalendar or String or null.
     *            If null the date is cleared.
     */

    public void setVal(Object newDate)
    {
        // Null clears the date through the chooser's setDate.
        if (newDate == null)
        {
            setDate(null);
            return;
        }
        if (newDate instanceof IDADate)
        {
            // The caller's IDADate is stored as is, so later edits through checkText change that
            // same object.
            textField.idaDate = (IDADate) newDate;
        }
        else if (newDate instanceof GregorianCalendar)
        {
            textField.idaDate = new IDADate((GregorianCalendar) newDate);
        }
        else if (newDate instanceof Date)
        {
            // A plain Date is converted to a GregorianCalendar in the default time zone before
            // wrapping.
            textField.idaDate = new IDADate(toCalendar((Date) newDate));
        }
        else if (newDate instanceof String)
        {
            textField.idaDate = new IDADate((String) newDate);
        }
        // Any other type leaves the current IDADate in place, and only the display is refreshed.
        // The display string is preferred; only when it is null and a calendar exists does the
        // code fall back to setDate with that calendar's time.
        String text = textField.idaDate.getDisplayString(true);
        if (text != null)
        {
            textField.setText(text);
        }
        else
        {
            Calendar c = textField.idaDate.getDate();
            if (c != null)
            {
                setDate(toDate(c));
            }
        }
    }

    private GregorianCalendar toCalendar(Date newDate)
    {
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(newDate);
        return gc;
    }

    private Date toDate(Calendar c)
    {
        return new Date(c.getTimeInMillis());
    }

    /**
     * 
     * @return The date, null if empty
     */
    public IDADate getVal()
    {
        // Returns the editor's own IDADate object, not a copy, or null when it is empty.
        return textField.idaDate.isEmpty() ? null : textField.idaDate;
    }

    /** {@inheritDoc} */
    public void setEditable(boolean editable)
    {
        textField.setEditable(editable);
        // The calendar button is disabled too, so a read-only chooser cannot change the date
        // through the popup.
        calendarButton.setEnabled(editable);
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

    /** {@inheritDoc} */
    public String getValidationDisplayName()
    {
        return validationDisplayName != null ? validationDisplayName : getName();
    }

    /** {@inheritDoc} */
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
