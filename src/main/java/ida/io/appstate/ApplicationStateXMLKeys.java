/*
 * Defines string constants naming the XML elements and attributes of the application state file,
 * including the root element and keys for the person and instrument table and filter settings.
 */
package ida.io.appstate;

public class ApplicationStateXMLKeys {
	public static final String PERSONS_FILTER_SETTINGS = "personsFilter";
	public static final String INSTRUMENTS_FILTER_SETTINGS = "instrumentsFilter";
	public static final String PERSONS_TABLE_SETTINGS = "personsTable";
	public static final String INSTRUMENTS_TABLE_SETTINGS = "instrumentsTable";

	public static final String ELEMENT_ROOT = "ApplicationState";
	public static final String ATTR_SHOW_WELCOME_PANEL = "showWelcomePanel";

	public static final String ATTR_VALUE = "value";
	public static final String ATTR_KEY = "key";

	public static final String ATTR_NAME = "name";
	/**
	 * SortKey elements carry the property name and an ascending attribute, presumably one per
	 * sorted column of a table.
	 */
	public static final String ELEMENT_SORT_KEY = "SortKey";
	public static final String ATTR_PROPERTY_NAME = "propertyKey";

	public static final String ATTR_ASCENDING = "ascending";
}
