/*
 * Keeps a list of property-change listeners for one Validatable and sends them a
 * VALIDATION_STATE_PROPERTY event with the old and new ValidationState. Listeners are registered
 * and unregistered through the add and remove methods. fireValidationStateChanged notifies them in
 * the order they were added. A listener exception is reported to the log and to the user instead
 * of being passed to the caller.
 */
package ida.gui.tools.valedit.tools;

import ida.base.gui.basement.UMH;
import ida.gui.tools.valedit.Validatable;
import ida.gui.tools.valedit.ValidationState;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class ValidationStateChangeSupport {
	private static final Logger log = Logger.getLogger(ValidationStateChangeSupport.class);
	private final static Trans UNKNWON_LISTENER_EXCEPTION = new Trans("UNKNWON_LISTENER_EXCEPTION",
			"Nach Zuweisung einer Wert\u00e4nderung gab es einen Fehlern beim Update auf umliegende Komponenten.");
	private final Validatable source;

	public Validatable getSource() {
		return source;
	}

	public ValidationStateChangeSupport(Validatable source) {
		this.source = source;
	}

	/**
	 * Created on the first add and null until then, so remove and fire both check for null;
	 * duplicates are kept, so a listener added twice is notified twice and one remove takes out
	 * one occurrence.
	 */
	List<PropertyChangeListener> listenerList;

	public void addValidationStateChangedListener(
			PropertyChangeListener validationStateChangedListener) {
		if(listenerList==null)
			listenerList = new LinkedList<>();
		listenerList.add(validationStateChangedListener);
	}
	
	/**
	 * Returns the listener only when it was registered and one occurrence was removed; returns
	 * null otherwise, including when nothing was ever added.
	 */
	public PropertyChangeListener removeValidationStateChangedListener(
			PropertyChangeListener validationStateChangedListener) {
		if(listenerList!=null && listenerList.contains(validationStateChangedListener) &&
				listenerList.remove(validationStateChangedListener))
			return validationStateChangedListener;
		else
			return null;		
	}
	public void fireValidationStateChanged(ValidationState oldState, ValidationState newState) {
		if(listenerList!=null) {
			// No equality check is made, so listeners are notified even when oldState equals
			// newState.
			PropertyChangeEvent ce = new PropertyChangeEvent(source, Validatable.VALIDATION_STATE_PROPERTY, oldState, newState);
			// The try wraps the whole loop, so an exception from one listener also skips every
			// listener after it.
			try {
				for (PropertyChangeListener l : listenerList) {
					l.propertyChange(ce);
				}				
			} catch (Exception e) {
				log.warn(UNKNWON_LISTENER_EXCEPTION.getTranslationLog(),e);
				UMH.warn(UNKNWON_LISTENER_EXCEPTION.getTranslation(), e);
			}
		}
		
	}
	
}
