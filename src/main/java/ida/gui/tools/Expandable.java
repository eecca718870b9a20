package ida.gui.tools;

/**
 * Gibt an ob ein GUI-Element ausgeklappt oder eingefahren sein kann so dass man, z.B., die Anzeige von nebensächlichen Informationen ausblenden kann
 *
 */
public interface Expandable {
	/**
	 * Shared property name for the expanded state of implementing elements.
	 */
	public static final String EXPAND_PROPERTY_NAME = "expanded";
	public void setExpanded( boolean exp );
	public boolean isExpanded();
}
