package ida.gui.tools.valedit;

import ida.data.IDABean;

import java.beans.PropertyChangeListener;
import java.util.Set;

/**
 * Everything, what can be validated. Has a state as result of this validation.
 * 
 */
public interface Validatable {
	/**
	 * the name of the validation state property.
	 */
	String VALIDATION_STATE_PROPERTY = "validationState";

	/**
	 * Starts validating: removes colocuring
	 */
	void startValidating();

	/**
	 * Returns the validation' state.
	 * 
	 * @return the validation state. not <code>null</code>.
	 */
	ValidationState getValidationState();

	/**
	 * Returns the message containing information about what has changed or what is wrong.
	 * 
	 * @return a message. <code>null</code> allowed.
	 */
	String getChangesInformationMessage();

	/**
	 * Rolls back the last changes this validatable has made since start validating has been called.
	 * 
	 * @return <code>true</code> iff the undo was successfull
	 */
	boolean undo();
	
	/**
	 * Adds a property chage listener for the validation state property.
	 * 
	 * @param validationStateChangedListener
	 *            a listener to add.
	 */
	void addValidationStateChangedListener(PropertyChangeListener validationStateChangedListener);

	/**
	 * Removes a validation state change listener. Removing <code>null</code> does nothing.
	 * 
	 * @param validationStateChangedListener
	 *            the listener to remove
	 * @return the successfully removed validationStateChangedListener or <code>null</code>, if there was no
	 *         successful removal.
	 */
	PropertyChangeListener removeValidationStateChangedListener(final PropertyChangeListener validationStateChangedListener);
	
	/**
	 * Informs the user about this Validatable, this can be a field name (displayed in validation errors), a field
	 * description or type.
	 * 
	 * @return the displayable name for this element (shown in messages).
	 */
	String getValidationDisplayName();
	
	/**
	 * Saves the data to beans. Called after ValidationStateChangeEvents with NewType ValidChange are fired. After the
	 * saving the validation state of any element of the ValidationStateChangeEvent must change to NothingChanged.
	 * <code>null</code> is may be returned to declare that nothing is saved to beans.<br/>
	 * <code>checkLeaveOk()</code> is called before this method, in case invalid data exists in the panel.
	 * 
	 * @return the edited beans' whose properties were changed while saving; <code>null</code> is allowed if nothing is
	 *         saved to beans.
	 */
	Set<IDABean> saveToBeans();

	/**
	 * Checks, if it is ok to leave this panel while it's in the given State. The mask is given by his components to let
	 * the user decide, if the components are valid or not.<br/>
	 * This method may<br>
	 * &emsp; throw an exception if removing the panel is not allowed.<br>
	 * &emsp; return <code>true</code> if the panel may be left<br>
	 * &emsp; return false if the error should be ignored.<br/>
	 * You should revert changes made in leaveOk IFF you return <code>true</code>.
	 * 
	 * @return <code>true</code> iff it is ok to leave the panel.
	 */
	boolean checkLeaveOk();
}
