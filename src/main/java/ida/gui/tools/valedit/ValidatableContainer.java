package ida.gui.tools.valedit;

import java.util.Set;

/**
 * A Container of Elements which are validatable. See ValidatableElement
 * 
 */
public interface ValidatableContainer extends Validatable {

	/**
	 * Adds an element to the set returned by getValidatables().
	 */
	void addValidatable(Validatable element);

	/**
	 * Reverse of addValidatable; the flag reports the outcome.
	 */
	boolean removeValidatable(Validatable element);

	/**
	 * Returns the elements contained by this container.
	 * 
	 * @return a collection containing the elements. changes to this are not considered outside removing and adding an id
	 *         (by means of this container).
	 */
	Set<Validatable> getValidatables();

}
