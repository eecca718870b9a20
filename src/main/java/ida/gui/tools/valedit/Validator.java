package ida.gui.tools.valedit;

import ida.base.data.properties.IDAProperty;
import ida.base.gui.tools.valedit.ValidationType;
import ida.config.view.VCKeys;
import ida.config.view.ViewConfig;
import ida.data.IDABean;
import ida.expressions.Condition;
import ida.gui.tools.refl.Restricted;
import ida.gui.tools.refl.TypeConverter;
import ida.gui.tools.valedit.editors.VJDateChooser;
import ida.gui.tools.valedit.tools.ValidationStateChangeSupport;
import ida.properties.PropertyKey;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import tf.base.Trans;

/**
 * Tracks one element's value against the value captured by startValidating. It derives a
 * ValidationState from the condition, the validation type and optionality, then colors the main
 * component, sets its tool tip and fires events. Nothing is validated before startValidating.
 */
public class Validator implements Serializable, Validatable {

	private static final long serialVersionUID = 1L;

	private static final Trans FIELD_OF_TYPE = new Trans("FIELD_OF_TYPE", "des Typs '%s'");

	private static final Trans VALUE_IN_FIELD_X_INCORRECT = new Trans("VALUE_IN_FIELD_X_INCORRECT", "Wert in Feld %s ist inkorrekt");
	
	private static final Trans VALUE_IN_FIELD_X_CANNOT_BE_EMPTY = new Trans("VALUE_IN_FIELD_X_CANNOT_BE_EMPTY", "Wert im Feld '%s' darf nicht leer sein");
	
	private static final Trans NO_VALUE_BEFORE_CHANGE = new Trans("NO_VALUE_BEFORE_CHANGE", "Vor der Änderung war kein Wert eingetragen");

	private static final Trans VALUE_X_BEFORE_CHANGE = new Trans("VALUE_X_BEFORE_CHANGE", "Vor der Änderung war der Wert '%s'");
	
	private static final Trans CHANGE_MESSAGE = new Trans("CHANGE_MESSAGE", "Wert im Feld %s geändert von '%s' nach '%s' (valide)");
	
	private static final Trans REMOVE_MESSAGE = new Trans("REMOVE_MESSAGE", "Wert '%s' aus Feld %s entfernt"); 
	
	private static final Trans ADD_MESSAGE = new Trans("ADD_MESSAGE", "Wert '%s' in Feld %s hinzugefügt");
	
	/**
	 * The Change support implementation for Property Change Listeners.
	 */
	private final ValidationStateChangeSupport changeSupport;

	/**
	 * If true change the colors of the main component, if false leave them as they are.
	 */
	private boolean updateColors = true;

	/**
	 * If true update the tool tip if the status changes.
	 */
	private boolean changeToolTips = true;

	/**
	 * Foreground for invalid content.
	 */
	public static final Color notValidFG = Color.black;

	/**
	 * Foreground for valid changes.
	 */
	public static final  Color validFG = Color.black;

	/**
	 * Color for the invalid background.
	 */
	private final Color notValidBG = ViewConfig.get(VCKeys.INVALID_CHANGE_COLOR);

	/**
	 * Background for an unchanged value that is null or blank while entryRecommended is set.
	 */
	private final Color noChangeEmptyBG = ViewConfig.get(VCKeys.EMPTY_FIELD_COLOR);
	
	/**
	 * Color for the valid backhround.
	 */
	private final Color validBG = ViewConfig.get(VCKeys.VALID_CHANGE_COLOR);

	/**
	 * Error Message, if Content is empty but not optional.
	 */
	private String emptyMsg;

	/**
	 * Error Message, if the validation type check fails.
	 */
	private String errMsg;

	/**
	 * The messages which describes the last change that occured.
	 */
	private String changesMessage;

	/**
	 * is the last checked data.
	 */
	private Object lastCheckedInput;

	/**
	 * Normal background color.
	 */
	private final Color normalBG;

	/**
	 * normal fg
	 */
	private final Color normalFG;

	/**
	 * is optional: the value may be empty.
	 */
	private final boolean optional;

	/**
	 * is the value at the start of the validation.
	 */
	private Object startValue;
	
	private boolean entryRecommended;

	/**
	 * Is the verifactable, which is validated with this.
	 */
	private final ValidatableElement valElement;

	/**
	 * Is the ValidationType, which is used to get the tests from.
	 */
	private final ValidationType validationType;

	/**
	 * is the value check condition.
	 */
	private Condition condition;

	/**
	 * is the validation state of the last revision.
	 */
	private ValidationState vs = ValidationState.NothingChanged;
	
	/**
	 * initialized or not.
	 */
	private boolean initialized = false;

	/**
	 * Clone input before adding,
	 */
	private boolean cloneVal = false;

	/**
	 * Static, so shared by all validators. It stops a revalidation triggered by
	 * Condition.validateOther from calling validateOther again.
	 */
	private static boolean inOther = false;

	private List<PropertyChangeListener> valueChangeListeners;

	/**
	 * Creates the Validator. Adds the Component as change listener to the main component of the Validator.
	 * 
	 * @param toValidate
	 *            the element to validate.
	 * @param key
	 *            the property key providing validation type, messages and optionality.
	 * @param entryRecommended
	 *            whether an empty unchanged value is highlighted.
	 */
	public Validator(ValidatableElement toValidate, PropertyKey<?> key, boolean entryRecommended) {
		this(toValidate, key.getValidationType(), key.getErrorMessage(), key.getEmptyMessage(), key.isOptional(),entryRecommended);
	}
	
	/**
	 * Creates the Validator. Adds the Component as change listener to the main component of the Validator.
	 * 
	 * @param toValidate
	 *            the element to validate.
	 * @param validationType
	 *            the validation type to check the values with.
	 * @param errMsg
	 *            the error message to use if the value does not fit the given type.
	 * @param emptyMsg
	 *            the error message to use if the field must be filled, but is empty.
	 * @param optional
	 *            <code>true</code> if the panel represented by the given validator is optional(could be empty without
	 *            triggering the empty warning message).
	 */
	public Validator(ValidatableElement toValidate, ValidationType validationType, String errMsg, String emptyMsg, boolean optional) {
		this(toValidate, validationType, errMsg, emptyMsg, optional, false);
	}

	/**
	 * Creates the Validator. Adds the Component as change listener to the main component of the Validator.
	 * 
	 * @param toValidate
	 *            the element to validate.
	 * @param validationType
	 *            the validation type to check the values with.
	 * @param errMsg
	 *            the error message to use if the value does not fit the given type.
	 * @param emptyMsg
	 *            the error message to use if the field must be filled, but is empty.
	 * @param optional
	 *            <code>true</code> if the panel represented by the given validator is optional(could be empty without
	 *            triggering the empty warning message).
	 * @param entryRecommended
	 *            whether an empty unchanged value is highlighted.
	 */
	public Validator(ValidatableElement toValidate, ValidationType validationType, String errMsg, String emptyMsg, boolean optional, boolean entryRecommended) {
		this.entryRecommended = entryRecommended;
		changeSupport = new ValidationStateChangeSupport(toValidate);
		valElement = toValidate;

		final JComponent main = valElement.getMainComponent();
		
		// A null, blank or "Kein Wert" message is ignored, and a text built from the field name is
		// generated on first use instead.
		if (emptyMsg != null && !emptyMsg.trim().isEmpty() && !emptyMsg.equals(Restricted.NULLSTR)) {
			this.emptyMsg = emptyMsg;
		}
		if (errMsg != null && !errMsg.trim().isEmpty() && !errMsg.equals(Restricted.NULLSTR)) {
			this.errMsg = errMsg;
		}
		this.optional = optional;
		this.validationType = validationType;
		// Colors captured now are restored whenever the state returns to NothingChanged.
		normalBG = toValidate.getMainComponent().getBackground();
		normalFG = toValidate.getMainComponent().getForeground();
		
		// VJDateChooser gets no listener here. Main components other than combo box, check box or
		// text component get none either.
		if (!(toValidate instanceof VJDateChooser)) {
			if (main instanceof JComboBox) {
				((JComboBox<?>) main).addActionListener((ae) -> validateContent());

			} else if (main instanceof JCheckBox) {
				((JCheckBox) main).addActionListener((ae) -> validateContent());

			} else if (main instanceof JTextComponent) {
				JTextComponent tf = (JTextComponent) main;
				addTextValidationListener(tf);
			}
		}
	}

	public void addTextValidationListener(JTextComponent tc) {
		// The listener registers itself on the document, which keeps it alive.
		new TextFieldListener(tc);
	}
	
	/**
	 * Built once and cached, so a later display name change does not alter it.
	 */
	private String getErrorMsg() {
		if (errMsg == null) {
			String name = getFieldName();
			errMsg = VALUE_IN_FIELD_X_INCORRECT.getTranslation(name);
		}

		return errMsg;
	}

	private String getEmptyMsg() {
		if (emptyMsg == null) {
			String name = getFieldName();
			emptyMsg = VALUE_IN_FIELD_X_CANNOT_BE_EMPTY.getTranslation(name);
		}

		return emptyMsg;
	}

	/**
	 * Example: display name Amount becomes 'Amount'. If both the display name and validationType
	 * are null, the result is 'null'.
	 */
	private String getFieldName() {
		String name = valElement.getValidationDisplayName();
		if (name == null && validationType != null) {
			String type = validationType.getName() != null ? validationType.getName() : validationType.toString();
			name = FIELD_OF_TYPE.getTranslation(type);
		} else {
			name = "'" + name + "'";
		}
		return name;
	}
	
	@Override
	public boolean undo() {
		// Clearing lastCheckedInput makes a non-null restored value count as changed, so listeners
		// and colors are refreshed. Always returns true.
		valElement.setVal(tryClone(startValue));
		
		lastCheckedInput = null;
		validateContent(false);
		
		return true;
	}
	
	@Override
	public String getChangesInformationMessage() {
		return changesMessage;
	}

	@Override
	public ValidationState getValidationState() {
		if (vs == null) {
			validateContent();
		}
		return vs;
	}

    /**
     * @param vs the vs to set
     */
    public void setValidationState(ValidationState vs) {
            // Only recolors; no validation state listeners are notified.
            if (this.vs.equals(vs)) {
                    return;
            }
            this.vs = vs;

            updateColors();
    }

	@Override
	public void startValidating() {
		Object oldStartValue = startValue;
		// Cloned so in-place edits of the live value cannot move the baseline.
		startValue = tryClone(getVal());

		// Trimmed like the input in validateContent, so both compare equal.
		if (startValue instanceof String && validationType != null && validationType.isTrimType()) {
			startValue = String.valueOf(startValue).trim();
		}

		initialized = true;
		// Identity comparison. A new baseline object forces a full revalidation with events. The
		// same reference, e.g. null twice, only recolors.
		if (oldStartValue != startValue) {
			validateContent(true);
		} else {
			updateColors();
		}
	}

	/**
	 * clones the element, if cloneVal is set to <code>true</code> and the element implements <code>Cloneable</code>.
	 * 
	 * @param original
	 *            is the element to be (possibly) cloned.
	 * 
	 * @return a clone of the given original object iff cloneVal is set to <code>true</code> and we have clone the
	 *         object (it implements cloneable aka <code>instanceof Cloneable</code>).
	 */
	public Object tryClone(Object original) {
		// Returns the same reference unless cloneVal is set and the value is Cloneable.
		if (isCloneVal()) {
			if (original instanceof Cloneable) {
				return TypeConverter.tryClone(original);
			}
		}
		return original;
	}

	/**
	 * Are assigned values cloned?
	 * 
	 * @return the cloneVal
	 */
	public boolean isCloneVal() {
		return cloneVal;
	}

	/**
	 * Sets the cloneVal parameter, true means, all values assigned to this vlaidator are cloned.
	 * 
	 * @param cloneVal
	 *            the cloneVal to set
	 */
	public void setCloneVal(boolean cloneVal) {
		this.cloneVal = cloneVal;
	}

	/**
	 * @param updateColors
	 *            the updateColors to set
	 */
	public void setUpdateColors(boolean updateColors) {
		this.updateColors = updateColors;
	}

	/**
	 * @param changeToolTips
	 *            the changeToolTips to set
	 */
	public void setChangeToolTips(boolean changeToolTips) {
		this.changeToolTips = changeToolTips;
	}

	/**
	 * Sets the colors of the main component according to the current validation state.
	 */
	public void updateColors() {
		if (updateColors) {
			final JComponent mc = valElement.getMainComponent();
			if (vs == ValidationState.NothingChanged) {
				Object v = getVal();
				// Null or whitespace-only counts as empty.
				if (entryRecommended && (v == null || v.toString().trim().isEmpty())) {
					mc.setBackground(noChangeEmptyBG);
				} else {
					mc.setBackground(normalBG);
				}
				mc.setForeground(normalFG);
			} else if (vs == ValidationState.ValidChange) {
				
				mc.setBackground(validBG);
				mc.setForeground(validFG);

			} else if (vs == ValidationState.Invalid) {
				mc.setBackground(notValidBG);
				mc.setForeground(Validator.notValidFG);
			}
		}
	}

	public void validateContent() {
		validateContent(false);
	}

	private void fireValueChanged(Object oldValue, Object newValue) {
		if (valueChangeListeners == null) {
			return;
		}
		
		PropertyChangeEvent e = new PropertyChangeEvent(valElement, "value", oldValue, newValue);
		for (PropertyChangeListener l : valueChangeListeners) {
			l.propertyChange(e);
		}
	}

	private Object getVal() {
		return valElement.getVal();
	}

	public void validateContent(boolean newConditions) {
		// Ignored until startValidating has captured a baseline.
		if (!initialized) {
			return;
		}
		
		ValidationState oldVS = vs;
		Object input = getVal();

		// Trim types compare trimmed text: " abc " and "abc" are equal.
		if (input instanceof String && validationType != null && validationType.isTrimType()) {
			input = String.valueOf(input).trim();
		}

		boolean changed;
		// With no previous input, any non-null input counts as a change; null does not.
		if (lastCheckedInput == null) {
			changed = input != null;
		} else {
			changed = !lastCheckedInput.equals(input);
		}

		if (changed) {
			// Value listeners run before the state is recomputed, even when the call then returns
			// early.
			fireValueChanged(lastCheckedInput, input);
		}

		// Without a value change, only a forced call (new conditions or baseline) revalidates.
		if (!newConditions && !changed) {
			return;
		}

		vs = null;
		changesMessage = null;

		boolean valid = true;

		validation: {
			if (condition != null) {
				boolean lastMatch = condition.getLastMatchResult();
				// If the condition's outcome flipped, the other participants revalidate too.
				// inOther keeps their validation from calling validateOther again.
				boolean match = condition.evaluate();
				if (match != lastMatch && !inOther) {
					// let the other elements of the condition revalidate, without recursing back
					inOther = true;
					condition.validateOther(valElement);
					inOther = false;
				}

				// A failed condition wins over the type and emptiness checks.
				if (!match) {
					vs = ValidationState.Invalid;
					changesMessage = condition.getErrorMessage();
					break validation;
				}
			}

			// getDisplayString(null) yields "null", so the null input is checked separately.
			String inputStr = getDisplayString(input);

			if (input != null && !(inputStr.isEmpty())) {

				if (validationType != null) {
					valid = validationType.checkValid(inputStr);
				}
				
				vs = valid ? ValidationState.ValidChange : ValidationState.Invalid;

				// Returning to the start value counts as NothingChanged even after edits.
				if (valid && input.equals(startValue)) {
					vs = ValidationState.NothingChanged;
				} else if (valid) {
					String vname = getValidationDisplayName();
					if (startValue != null && !startValue.toString().isEmpty()) {
						changesMessage = CHANGE_MESSAGE.getTranslation(vname, getDisplayString(startValue), inputStr);
					} else {
						changesMessage = ADD_MESSAGE.getTranslation(inputStr, vname);
					}
				} else {
					changesMessage = getErrorMsg();
				}
			} else if (optional) {
				// Clearing a previously filled optional field is a valid change. Empty to empty is
				// no change.
				if (startValue != null && !startValue.toString().isEmpty()) {
					vs = ValidationState.ValidChange;
					changesMessage = REMOVE_MESSAGE.getTranslation(startValue, getValidationDisplayName());
				} else {
					vs = ValidationState.NothingChanged;
				}
			} else {
				// A required empty field is Invalid even if it started empty.
				vs = ValidationState.Invalid;
				changesMessage = getEmptyMsg();
			}
		}

		updateColors();
		
		if (changeToolTips) {
			if (vs == ValidationState.ValidChange) {
				String tt;
				if (startValue != null && !startValue.toString().isEmpty()) {
					tt = VALUE_X_BEFORE_CHANGE.getTranslation(getDisplayString(startValue));
				} else {
					tt = NO_VALUE_BEFORE_CHANGE.getTranslation();
				}
				valElement.getMainComponent().setToolTipText(tt);
			} else if (vs == ValidationState.Invalid) {
				valElement.getMainComponent().setToolTipText(changesMessage);
			} else if (vs == ValidationState.NothingChanged) {
				valElement.getMainComponent().setToolTipText(null);
			}
		}

		// Stored as a clone so in-place changes to the element's value still compare as changed.
		lastCheckedInput = tryClone(input);

		if (vs == null) {
			new Object();
		}

		// Forced calls fire even with the same state, so listeners recheck after new conditions or
		// a new baseline.
		if (vs != oldVS || newConditions) {
			changeSupport.fireValidationStateChanged(oldVS, vs);
		}
	}

	/**
	 * Constructs a display message from the given value.<br/>
	 * May be overwritten to display other things than what a ToString returns.
	 * 
	 * @param val
	 *            the value.
	 * @return a display string.
	 */
	public String getDisplayString(Object val) {
		if (val == null) {
			return String.valueOf(val);
		}
		return val instanceof IDAProperty ? ((IDAProperty) val).getDisplayString(true) : val.toString();
	}


	
	@Override
	public void addValidationStateChangedListener(PropertyChangeListener validationStateChangedListener) {
		changeSupport.addValidationStateChangedListener(validationStateChangedListener);
	}

	@Override
	public PropertyChangeListener removeValidationStateChangedListener(PropertyChangeListener validationStateChangedListener) {
		return changeSupport.removeValidationStateChangedListener(validationStateChangedListener);
	}

	@Override
	public String getValidationDisplayName() {
		return valElement.getValidationDisplayName();
	}

	@Override
	public Set<IDABean> saveToBeans() {
		// we have no beans, so nothing is saved
		return null;
	}

	@Override
	public boolean checkLeaveOk() {
		// we have no beans, so there is nothing to check here
		return false;
	}
	
	/**
	 * Created lazily; duplicates are kept, and each copy is notified.
	 */
	public void addValueChangeListener(PropertyChangeListener vc) {
		if (valueChangeListeners == null) {
			valueChangeListeners = new ArrayList<>(1);
		}
		valueChangeListeners.add(vc);
	}

	/**
	 * Sets the validation condition of this, unless both the old and the new condition are <code>null</code>. This
	 * method fires change events by reference to <code>this</code> when it calls the validateContent(true) method.
	 * 
	 * @param condition
	 *            is the new condition. This value may be <code>null</code>.
	 */
	public void setValidationCondition(Condition condition) {
		// A non-null condition revalidates even when the same one is set again.
		if (this.condition == null && condition == null) {
			return;
		}
		this.condition = condition;

		// Call update without cache (true)
		validateContent(true);
	}

	/**
	 * @return the changeSupport
	 */
	public ValidationStateChangeSupport getChangeSupport() {
		return changeSupport;
	}

	/**
	 * @return the updateColors
	 */
	public boolean isUpdateColors() {
		return updateColors;
	}

	/**
	 * @return the changeToolTips
	 */
	public boolean isChangeToolTips() {
		return changeToolTips;
	}

	/**
	 * @return the notValidBG
	 */
	public Color getNotValidBG() {
		return notValidBG;
	}

	/**
	 * @return the noChangeEmptyBG
	 */
	public Color getNoChangeEmptyBG() {
		return noChangeEmptyBG;
	}

	/**
	 * @return the validBG
	 */
	public Color getValidBG() {
		return validBG;
	}

	/**
	 * @return the errMsg
	 */
	public String getErrMsg() {
		return errMsg;
	}

	/**
	 * @return the changesMessage
	 */
	public String getChangesMessage() {
		return changesMessage;
	}

	/**
	 * @return the lastCheckedInput
	 */
	public Object getLastCheckedInput() {
		return lastCheckedInput;
	}

	/**
	 * @return the normalBG
	 */
	public Color getNormalBG() {
		return normalBG;
	}

	/**
	 * @return the normalFG
	 */
	public Color getNormalFG() {
		return normalFG;
	}

	/**
	 * @return the optional
	 */
	public boolean isOptional() {
		return optional;
	}

	/**
	 * @return the startValue
	 */
	public Object getStartValue() {
		return startValue;
	}

	/**
	 * @return the entryRecommended
	 */
	public boolean isEntryRecommended() {
		return entryRecommended;
	}

	/**
	 * @return the valElement
	 */
	public ValidatableElement getValElement() {
		return valElement;
	}

	/**
	 * @return the validationType
	 */
	public ValidationType getValidationType() {
		return validationType;
	}

	/**
	 * @return the condition
	 */
	public Condition getCondition() {
		return condition;
	}

	/**
	 * @return the vs
	 */
	public ValidationState getVs() {
		return vs;
	}

	/**
	 * @return the initialized
	 */
	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * @return the valueChangeListeners
	 */
	public List<PropertyChangeListener> getValueChangeListeners() {
		return valueChangeListeners;
	}

	/**
	 * Does not recolor; the new flag takes effect on the next updateColors.
	 */
	public void setEntryRecommended(boolean entryRecommended) {
		this.entryRecommended = entryRecommended;
	}

	private class TextFieldListener implements DocumentListener {

		private final JTextComponent tf;

		/**
		 * Creates the document listener
		 * 
		 * @param tf
		 *            the text component whose document is observed.
		 */
		public TextFieldListener(JTextComponent tf) {
			this.tf = tf;
			tf.getDocument().addDocumentListener(this);
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			// Changes to a non-editable component's document do not trigger validation.
			if (tf.isEditable()) {
				validateContent();
			}
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			if (tf.isEditable()) {
				validateContent();
			}
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
		}

	}
}
