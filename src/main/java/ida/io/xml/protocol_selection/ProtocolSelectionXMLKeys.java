/*
 * Names of the root element, its child element and the root attributes in protocol selection XML.
 * The reader and the writer both use them, so both sides share one spelling.
 */
package ida.io.xml.protocol_selection;

public class ProtocolSelectionXMLKeys {
	public static final String ROOT = "ProtocolSelection";
	
	public static final String ATTR_NAME = "name";
	/**
	 * Child element whose text content is one selected element name.
	 */
	public static final String SELECTED_ELEMENT = "SelectedElement";
	public static final String ATTR_HORIZONTAL_SORT = "horizontalSort";
	public static final String ATTR_VERTICAL_SORT = "verticalSort";
	public static final String ATTR_MISSING_VALUES_APPROXIMATOR = "missingValuesApproximator";
	public static final String ATTR_SHOW_BOOLEANS = "showBooleans";
	public static final String ATTR_SHOW_ENUMS = "showEnums";
	public static final String ATTR_SHOW_REMARKED = "showRemarked";
	public static final String ATTR_SHOW_TEXTFIELDS = "showTextfields";
	public static final String ATTR_SHOW_NOT_UNIQUE = "showNotUnique";
	public static final String ATTR_SHOW_INCOMPLETE = "showIncomplete";
}
