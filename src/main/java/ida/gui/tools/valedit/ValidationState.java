package ida.gui.tools.valedit;

/**
 * Enum representing the validation state for ValidationStateChangeEvents, Validatables etc. Three states possible, the
 * normal, an valid change or an invalid change.
 * 
 */
public enum ValidationState {
	
	/**
	 * The Content is valid and changed.
	 */
	ValidChange,

	/**
	 * The Content is invalid. Maybe it changed or not.
	 */
	Invalid,

	/**
	 * The Content is valid and not changed.
	 */
	NothingChanged,
}
