/*
 * Wraps another Validatable and adds a leave check that asks the user what to do with unsaved
 * changes. The state, change message, undo, listener and saveToBeans calls are passed straight to
 * the delegate. checkLeaveOk reads the delegate's display name, state and change text, and shows a
 * yes/no/cancel dialog for valid changes or a yes/no dialog for invalid ones. Answering yes to
 * valid changes saves: the delegate's saveToBeans result is persisted bean by bean through
 * PersistenceMakros, using the parts given at construction or, if there are none, each bean's
 * loaded parts.
 */
package ida.gui.tools.valedit.tools;

import ida.base.IDAStringOperations;
import ida.core.Application;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.gui.tools.valedit.Validatable;
import ida.gui.tools.valedit.ValidationState;
import ida.io.persistence.PersistenceMakros;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Validatable, das an ein Delegate weiterleitet und vor dem Verlassen nach ungespeicherten Änderungen fragt.
 *
 */
public class DefaultControlledCloseable implements Validatable {

	private static final Logger log = Logger.getLogger(DefaultControlledCloseable.class);

	/**
	 * The single %s takes the IN_X suffix, or an empty string when there is no display name.
	 */
	private static final Trans UNSAVED_CHANGES_QUESTION_TITLE = new Trans("UNSAVED_CHANGES_QUESTION_TITLE","Ungespeicherte Änderungen%s");
	private static final Trans IN_X = new Trans("IN_X"," in '%s'");
	/**
	 * Both questions take the location suffix first and then the change text.
	 */
	private static final Trans UNSAVED_VALID_CHANGES_QUESTION = new Trans("UNSAVED_VALID_CHANGES_QUESTION","Es gibt noch valide, aber ungespeicherte Änderungen%s:\n%s\nSollen sie vor dem Verlassen gespeichert werden?");
	private static final Trans UNSAVED_INVALID_CHANGES_QUESTION = new Trans("UNSAVED_INVALID_CHANGES_QUESTION","Es gibt noch ungespeicherte Änderungen%s.\nSie können nicht gespeichert werden, da inkorrekte Eingaben dabei sind.\n\n%s\nWollen Sie fortfahren und damit die Änderungen verwerfen?");
	private static final Trans UNKNOWN = new Trans("UNKNOWN","unbekannt");


	private final Component parent;
	private final Validatable delegate;
	/**
	 * Null means no fixed parts were given, so saveBeans falls back to each bean's loaded parts.
	 */
	private final BeanPart[] parts;

	/**
	 * Konstruktor
	 * @param parent Parent-Component
	 * @param delegate -
	 * @param parts -
	 */
	public DefaultControlledCloseable(Component parent, Validatable delegate, BeanPart... parts) {
		// Without an explicit parent the dialogs use the main frame, and with no running
		// application the parent stays null.
		if(parent == null){
			Application a = Application.getApp();
			this.parent = a != null ? a.getMainFrame() : null;
		}else{
			this.parent = parent;
		}
		this.delegate = delegate;
		// An empty varargs array is stored as null, so only null has to be checked for "no parts".
		if(parts != null && parts.length > 0){
			this.parts = parts;
		}else{
			this.parts = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean checkLeaveOk() {
		// A name such as "Geräte" becomes " in 'Geräte'" for the templates, while null leaves the
		// title as plain "Ungespeicherte Änderungen".
		String validationDisplayName = getValidationDisplayName();
		if(validationDisplayName == null){
			validationDisplayName = "";
		}else{
			validationDisplayName = IN_X.getTranslation(validationDisplayName);
		}

		log.debug("Check for unsaved changes " + validationDisplayName);

		ValidationState vs = getValidationState();

		// Nothing changed, so leaving is allowed without a dialog.
		if(ValidationState.NothingChanged == vs){
			return true;
		}

		String info = getChangesInformationMessage();
		if(info == null){
			log.warn("validation information is null");
			info = UNKNOWN.getTranslation();
		}
		info = IDAStringOperations.reduceLines(info, 20);

		if(ValidationState.ValidChange == vs){
			int option = JOptionPane.showConfirmDialog(
					parent,
					UNSAVED_VALID_CHANGES_QUESTION.getTranslation(validationDisplayName, info),
					UNSAVED_CHANGES_QUESTION_TITLE.getTranslation(validationDisplayName),
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE);

			// If the dialog is closed without a button, showConfirmDialog returns CLOSED_OPTION
			// and no branch matches, so actionName stays null and leaving is refused, as with
			// cancel.
			String actionName = null;
			boolean retVal = false;

			if(JOptionPane.CANCEL_OPTION == option){
				actionName = "cancel";
				retVal =  false;
			}else if(JOptionPane.YES_OPTION == option){
				actionName = "yes";
				// The window may close only if the save succeeds, so a failed save keeps it open.
				retVal =  save();
			}else if(JOptionPane.NO_OPTION == option){
				actionName = "no";
				retVal =  true;
			}
			log.info("asked user if he wants to save valid changes. Answer: " + actionName);
			return retVal;
		}else if(ValidationState.Invalid == vs){

			int option = JOptionPane.showConfirmDialog(
				parent,
				UNSAVED_INVALID_CHANGES_QUESTION.getTranslation(validationDisplayName, info),
				UNSAVED_CHANGES_QUESTION_TITLE.getTranslation(validationDisplayName),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);

			// Only an explicit yes discards the invalid changes; no or closing the dialog keeps
			// the window open.
			boolean retVal = JOptionPane.YES_OPTION == option;
			log.info("asked user if he wants to discard invalid changes and leave. Answer: " + (retVal?"yes":"no/cancel"));
			return retVal;
		}
		// Any other state, including null, lets the window close.
		return true;
	}

	/**
	 * Speichert
	 * @return true, when saving was ok
	 */
	public boolean save(){
		// If the delegate's saveToBeans returns null, saveBeans reports failure and nothing is
		// written.
		return saveBeans(saveToBeans(), parts);
	}

	/**
	 * Speichert die Beans
	 *
	 * @param beans the beans to be saved
	 * @param partsToSave the parts to save, if null or empty the loaded parts of each bean are saved.
	 * @return true when successfully saved
	 */
	public static boolean saveBeans(Set<IDABean> beans, BeanPart... partsToSave){
		// A null set means collecting the beans failed, so no bean is saved.
		if(beans == null){
			return false;
		}
		boolean error = false;

		// The loop does not stop at a failed bean, so every bean still gets a save attempt. An
		// empty set counts as success.
		for(IDABean b : beans){
			BeanPart[] saveParts = partsToSave;
			if(saveParts == null || saveParts.length == 0){
				saveParts = b.getLoadedParts().toArray(new BeanPart[0]);
			}

			if(PersistenceMakros.getInstance().saveBean(b, true, saveParts) == false){
				error = true;
			}
		}

		return !error;
	}

	@Override
	public void startValidating()
	{
		delegate.startValidating();
	}


	@Override
	public ValidationState getValidationState()
	{
		return delegate.getValidationState();
	}


	@Override
	public String getChangesInformationMessage()
	{
		return delegate.getChangesInformationMessage();
	}


	@Override
	public boolean undo()
	{
		return delegate.undo();
	}


	@Override
	public void addValidationStateChangedListener(PropertyChangeListener validationStateChangedListener)
	{
		delegate.addValidationStateChangedListener(validationStateChangedListener);
	}


	@Override
	public PropertyChangeListener removeValidationStateChangedListener(PropertyChangeListener validationStateChangedListener)
	{
		return delegate.removeValidationStateChangedListener(validationStateChangedListener);
	}


	@Override
	public String getValidationDisplayName()
	{
		return delegate.getValidationDisplayName();
	}


	/**
	 * The name is ignored; getValidationDisplayName always asks the delegate.
	 */
	public void setValidationDisplayName(String validationDisplayName)
	{
	}


	@Override
	public Set<IDABean> saveToBeans()
	{
		return delegate.saveToBeans();
	}
}
