/*
 * Contract for composite property values: an emptiness test, a display text on one line or
 * several, and a typed copy.
 */
package ida.base.data.properties;

/**
 * A composed property value (date, address, link, ...).
 */
public interface IDAProperty<T> {

	/**
	 * @return true, if no value is set
	 */
	boolean isEmpty();

	/**
	 * @return The text to display, on one line or on several.
	 */
	String getDisplayString(boolean multiLine);

	IDAProperty<T> clone();

}
