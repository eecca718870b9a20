/*
 * Element and attribute names for the filter groups and filters in a property object definition
 * file, as parsed by PropertyObjectDefinitionXMLReader.
 */
package ida.io.xml.podef;

public class PropertyObjectDefinitionXMLKeys {

    public static final String ELEMENT_FILTER_GROUP = "FilterGroup";
    public static final String ELEMENT_FILTER = "Filter";

    public static final String ATTRIBUTE_ROW = "row";
    public static final String ATTRIBUTE_COLS = "cols";
    public static final String ATTRIBUTE_TEXT = "text";
    public static final String ATTRIBUTE_DESCRIPTION = "description";
    public static final String ATTRIBUTE_CLASS = "class";
    public static final String ATTRIBUTE_RELEVANCE = "relevance";

}
