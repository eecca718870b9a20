/*
 * Names of the XML elements and attributes shared by ApplicationStateXMLWriter and
 * ApplicationStateXMLReader; changing a value changes the format both sides write and expect.
 */
package ida.io.appstate;

/**
 * Konstantenklasse mit den XML-Schlüsseln der zu speichernden Filter- und Tabelleneinstellungen.
 */
public interface FilterSettingsXMLKeys {

  public static final String ELEMENT_FILTER_SETTINGS = "FilterSettings";

  public static final String ELEMENT_TABLE_SETTINGS = "TableSettings";

  public static final String ELEMENT_OPTION = "Option";

  public static final String ELEMENT_FLAG = "Flag";

  public static final String ELEMENT_MV_DETAIL_FILTER = "MVDetailFilter";

  public static final String ELEMENT_GI_DETAIL_FILTER = "GIDetailFilter";

  public static final String ELEMENT_COLUMN_SETTINGS = "ColumnSettings";

  public static final String ELEMENT_DEFAULT_FILTER = "DefaultFilter";

  public static final String ATTRIBUTE_CASE_SENSITIVE = "caseSensitive";

  public static final String ATTRIBUTE_EXPANDED = "expanded";

  /**
   * key and value are reused by Option, DefaultFilter and both detail filter elements, while name
   * is used by Flag, TableSettings, FilterSettings and ColumnSettings.
   */
  public static final String ATTRIBUTE_KEY = "key";

  public static final String ATTRIBUTE_VALUE = "value";

  public static final String ATTRIBUTE_NAME = "name";

  public static final String ATTRIBUTE_WIDTH = "width";

  /**
   * Enthält den Vergleichstyp.
   */
  public static final String ATTRIBUTE_COMP_TYPE = "comparisonType";

}
