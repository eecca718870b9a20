/*
 * Names the XML element, attribute and value strings used for protocol definitions: two element
 * names for groups and entries, attribute names for their settings, and the textual spellings of
 * the entry value kinds.
 */
package ida.protocols;

public interface ProtocolXMLKeys {
	static final String ELEMENT_GROUP = "group";
	static final String ELEMENT_ENTRY = "entry";

	static final String ATTRIBUTE_ID = "id";
	static final String ATTRIBUTE_INHERITS = "inherits";
	static final String ATTRIBUTE_EXTERNAL_IDS = "externalIds";
	static final String ATTRIBUTE_TYPE = "type";
	static final String ATTRIBUTE_NAME = "name";
	static final String ATTRIBUTE_DESCRIPTION = "description";
	static final String ATTRIBUTE_PRINT_DEFAULT = "printDefault";
	static final String ATTRIBUTE_SORT = "sort";
	static final String ATTRIBUTE_UNIQUE = "unique";
	static final String ATTRIBUTE_DEFAULT = "default";
	static final String ATTRIBUTE_ONLY_FOR_TYPES = "onlyForTypes";
	static final String ATTRIBUTE_ENUM = "enum";
	static final String ATTRIBUTE_AMOUNT = "amount";
	static final String ATTRIBUTE_RELEVANT_FOR_OBJECT = "relevantForObject";
	static final String ATTRIBUTE_COLUMN = "column";

	/**
	 * Lowercase spellings of the value kinds, one for each ProtocolEntryType constant; "enum"
	 * serves both as an attribute name and as a type value.
	 */
	static final String VALUE_TYPE_ENUM = "enum";
	static final String VALUE_TYPE_BOOLEAN = "boolean";
	static final String VALUE_TYPE_TEXT = "text";
	static final String VALUE_TYPE_LINE = "line";
	static final String VALUE_TYPE_FLOAT = "float";
	static final String VALUE_TYPE_FLOATS = "floats";
	static final String VALUE_TYPE_LABEL = "label";

}
