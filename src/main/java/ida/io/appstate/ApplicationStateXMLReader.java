/*
 * Reads an ApplicationState back from XML. readObject checks that the root is named
 * ApplicationState and takes its showWelcomePanel attribute. It then dispatches each child element
 * by name to fill the option map, the flag map and the person or instrument table settings. Table
 * settings are assembled by readTableSettings, which calls readFilterSettings, readSortKey and
 * readColumnSettingsElement; filter settings in turn use readDefaultFilterElement and
 * createDetailFilterElement. Element and attribute names come from FilterSettingsXMLKeys and
 * mirror what ApplicationStateXMLWriter produces, including the table names personsTable and
 * instrumentsTable it assigns.
 */
package ida.io.appstate;

import ida.base.gui.basement.UMH;
import ida.base.io.xml.AbstractXMLReader;
import ida.gui.base_components.property_table.POFilterSettings;
import ida.gui.base_components.property_table.POTableSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tf.base.Trans;

public class ApplicationStateXMLReader extends AbstractXMLReader<ApplicationState> {
	private static final Logger log = Logger.getLogger(ApplicationStateXMLReader.class);
	/**
	 * Message reported when a FilterSettings element fails to parse; the key is paired with a
	 * German default text and later filled with the path of the file being read.
	 */
	private static final Trans	ERROR_READING_FILTER_SETTINGS	= new Trans(
			"ERROR_READING_FILTER_SETTINGS", "Fehler beim Lesen der Filtereinstellungen");
	private static final Trans	ERROR_READING_TABLE_SETTINGS	= new Trans(
	    "ERROR_READING_TABLE_SETTINGS",
	    "Fehler beim Lesen der Tabelleneinstellungen");

	/**
	 * Object handed back by createEmptyObject, so reading starts from the caller's
	 * ApplicationState rather than from a new one.
	 */
	private final ApplicationState initial;

	protected File getXSDFile() {
		return null;
	}

	@Override
	protected ApplicationState createEmptyObject() {
		return initial;
	}
	
  /**
   * Returns false without touching the object when the root is not named ApplicationState, and
   * true once all children have been processed.
   */
  protected boolean readObject(Element root) {
    String en = root.getNodeName();

    if ("ApplicationState".equals(en)) {
      String swStr = root.getAttribute("showWelcomePanel");
      // Boolean.parseBoolean yields true only for "true" in any letter case, so "TRUE" gives true
      // while "yes" or "1" give false.
      if (swStr != null)
        object.setShowWelcomePanel(Boolean.parseBoolean(swStr));
      NodeList nl = root.getChildNodes();
      for (int ei = 0; ei < nl.getLength(); ei++) {
        Node child = nl.item(ei);
        // Whitespace between child elements arrives as #text nodes; every other child is cast to
        // Element and must match one of the cases below.
        if (child.getNodeName().equals("#text"))
          continue;
        Element childElem = (Element) child;

        switch (child.getNodeName()) {
        // Option entries go into the option map, and a repeated key replaces the earlier value
        // under Map.put.
        case FilterSettingsXMLKeys.ELEMENT_OPTION: {
          String key = childElem.getAttribute(FilterSettingsXMLKeys.ATTRIBUTE_KEY);
          String value = childElem.getAttribute(FilterSettingsXMLKeys.ATTRIBUTE_VALUE);
          object.getOptionsMap().put(key, value);
          break;
        }

        case FilterSettingsXMLKeys.ELEMENT_FLAG: {
          String name = childElem.getAttribute(FilterSettingsXMLKeys.ATTRIBUTE_NAME);
          String valueStr = childElem.getAttribute(FilterSettingsXMLKeys.ATTRIBUTE_VALUE);
          Boolean value;
          // A flag whose value string is null is stored as true; otherwise parseBoolean decides,
          // with the same rule as showWelcomePanel.
          if (valueStr != null)
            value = Boolean.parseBoolean(valueStr);
          else
            value = true;
          object.getFlagMap().put(name, value);
          break;
        }

        // A FilterSettings element directly under the root is wrapped in a new POTableSettings and
        // routed by its filter name, personsFilter or instrumentsFilter; any other name is
        // dropped.
        case FilterSettingsXMLKeys.ELEMENT_FILTER_SETTINGS: {
          POFilterSettings settings = readFilterSettings(childElem);
          if (settings != null) {
            POTableSettings tableSettings = new POTableSettings();
            tableSettings.setFilterSettings(settings);
            if ("personsFilter".equals(settings.getName())) {
              object.setPersonTableSettings(tableSettings);
            }
            else if ("instrumentsFilter".equals(settings.getName())) {
              object.setInstrumentTableSettings(tableSettings);
            }
          }
          break;
        }

        // TableSettings elements are routed by the names the writer assigns. Because
        // FilterSettings and TableSettings elements call the same setters, the matching element
        // that comes last in the document is the one set last.
        case FilterSettingsXMLKeys.ELEMENT_TABLE_SETTINGS: {
          POTableSettings tableSettings = readTableSettings(childElem);
          if (tableSettings != null) {
            if ("personsTable".equals(tableSettings.getName())) {
              object.setPersonTableSettings(tableSettings);
            }
            else if ("instrumentsTable".equals(tableSettings.getName())) {
              object.setInstrumentTableSettings(tableSettings);
            }
          }
          break;
        }

        // Any other child aborts the read with IllegalStateException, unlike readFilterSettings,
        // which ignores unknown children.
        default:
          throw new IllegalStateException("unknown child element " + child.getNodeName()
              + " in application state");
        }
      }
      return true;
    }
    return false;
  }
  
  /**
   * Returns null if the element is not a TableSettings element. When parsing throws, the error is
   * logged and reported through UMH with the file path, and the partly filled settings are still
   * returned.
   */
  protected POTableSettings readTableSettings(Element fsElem) {
    String en = fsElem.getNodeName();
    if (!FilterSettingsXMLKeys.ELEMENT_TABLE_SETTINGS.equals(en))
      return null;

    POTableSettings ts = new POTableSettings();

    try {
      String name = fsElem.getAttribute(FilterSettingsXMLKeys.ATTRIBUTE_NAME);
      if (name != null)
        ts.setName(name);

      NodeList nl = fsElem.getChildNodes();
      List<POTableSettings.POColumnSettings> columns = new ArrayList<>();
      for (int i = 0; i < nl.getLength(); i++) {
        Node child = nl.item(i);
        // Only element children are considered, and element children with other names are skipped.
        if (child instanceof Element) {
          Element elem = (Element) child;
          String nn = elem.getNodeName();
          if (nn.equals(FilterSettingsXMLKeys.ELEMENT_COLUMN_SETTINGS)) {
            POTableSettings.POColumnSettings cs = readColumnSettingsElement(elem);
            columns.add(cs);
          }
          else if (nn.equals("SortKey")) {
            POTableSettings.SortKey sortKey = readSortKey(elem);
            if (sortKey != null) {
              // Sort keys are appended in document order to the list held by the settings.
              ts.getSortKeys().add(sortKey);
            }
          }
          else if (nn.equals(FilterSettingsXMLKeys.ELEMENT_FILTER_SETTINGS)) {
            POFilterSettings fs = readFilterSettings(elem);
            if (fs != null) {
              ts.setFilterSettings(fs);
            }
          }
        }
      }
      // An empty column list is not applied, so a new POTableSettings keeps whatever columns it
      // starts with.
      if (!columns.isEmpty()) {
        ts.setColumns(columns);
      }
    }
    catch (Exception e) {
      log.error(ERROR_READING_TABLE_SETTINGS.getTranslationLog(currentXMLFile.getAbsolutePath()), e);
      UMH.error(ERROR_READING_TABLE_SETTINGS.getTranslation(currentXMLFile.getAbsolutePath()), e);
    }
    return ts;
  }

  private POTableSettings.SortKey readSortKey(Element sortKeyElement) {
    String propertyKey = sortKeyElement.getAttribute("propertyKey");
    String ascending = sortKeyElement.getAttribute("ascending");
    // ascending is true for a null string or for "true" in any case; ascending="false" gives
    // false.
    boolean ascendingBool = ascending == null || Boolean.parseBoolean(ascending);
    return new POTableSettings.SortKey(propertyKey, ascendingBool);
  }

  /**
   * <FilterSettings
   * caseSensitive = "true|false"
   * expanded = "true|false"
   * >
   * <DefaultFilter
   * key="?"
   * value="?"
   * />
   * <MVDetailFilter
   * key="?"
   * comparisonType="?"
   * value="?"
   * />
   * <GIDetailFilter
   * key="pkey;pkey1"
   * comparisonType="?"
   * value="?"
   * />
   * </FilterSettings>
   */
  protected POFilterSettings readFilterSettings(Element fsElem) {
    String en = fsElem.getNodeName();
    if (!FilterSettingsXMLKeys.ELEMENT_FILTER_SETTINGS.equals(en))
      return null;

    POFilterSettings fs = new POFilterSettings();

    try {
      String cs = fsElem.getAttribute(FilterSettingsXMLKeys.ATTRIBUTE_CASE_SENSITIVE);
      // These flags are only ever switched on here; anything other than "true" in any letter case
      // leaves the POFilterSettings default.
      if (cs != null && cs.equalsIgnoreCase("true"))
        fs.setCaseSensitive(true);

      String exp = fsElem.getAttribute(FilterSettingsXMLKeys.ATTRIBUTE_EXPANDED);
      if (exp != null && exp.equalsIgnoreCase("true"))
        fs.setExpanded(true);

      String name = fsElem.getAttribute(FilterSettingsXMLKeys.ATTRIBUTE_NAME);
      if (name != null) {
        fs.setName(name);
      }

      NodeList nl = fsElem.getChildNodes();
      List<POFilterSettings.FilterPanelProperties> defaultFilters = new ArrayList<>();
      List<POFilterSettings.DetailFilterProperties> giDetailFilters = new ArrayList<>();
      for (int i = 0; i < nl.getLength(); i++) {
        Node child = nl.item(i);
        if (child instanceof Element) {
          Element elem = (Element) child;
          String nn = elem.getNodeName();
          switch (nn) {
          case FilterSettingsXMLKeys.ELEMENT_DEFAULT_FILTER:
            defaultFilters.add(readDefaultFilterElement(elem));
            break;
          case FilterSettingsXMLKeys.ELEMENT_MV_DETAIL_FILTER:
            // Each MVDetailFilter element calls the setter again, so the last one in the document
            // is the one set last.
            fs.setMvDetailFilter(createDetailFilterElement(elem));
            break;
          case FilterSettingsXMLKeys.ELEMENT_GI_DETAIL_FILTER:
            giDetailFilters.add(createDetailFilterElement(elem));
            break;
          default:
            break;
          }
        }
      }
      if (!defaultFilters.isEmpty()) {
        fs.setDefaultFilters(defaultFilters);
      }
      if (!giDetailFilters.isEmpty()) {
        // GI filters are passed as an array in document order, and only when at least one was
        // found.
        fs.setGiDetailFilters(giDetailFilters.toArray(new POFilterSettings.DetailFilterProperties[0]));
      }
    }
    catch (Exception e) {
      log.error(ERROR_READING_FILTER_SETTINGS.getTranslationLog(currentXMLFile.getAbsolutePath()), e);
      UMH.error(ERROR_READING_FILTER_SETTINGS.getTranslation(currentXMLFile.getAbsolutePath()), e);
    }

    return fs;
  }

  /**
   * <DefaultFilter key="BIRTHDATE" value="01.04.1950" />
   */
  private POFilterSettings.FilterPanelProperties readDefaultFilterElement(Element fppElem) {
    POFilterSettings.FilterPanelProperties fpp = new POFilterSettings.FilterPanelProperties();
    fpp.setNameKey(fppElem.getAttribute(FilterSettingsXMLKeys.ATTRIBUTE_KEY));
    fpp.setFilterValue(fppElem.getAttribute(FilterSettingsXMLKeys.ATTRIBUTE_VALUE));
    return fpp;
  }

  /**
   * <MVDetailFilter key="BPNR" comparisonType="L" value="000327"/>
   */
  private POFilterSettings.DetailFilterProperties createDetailFilterElement(Element dfpElem) {
    POFilterSettings.DetailFilterProperties dfp = new POFilterSettings.DetailFilterProperties();
    String keys = dfpElem.getAttribute(FilterSettingsXMLKeys.ATTRIBUTE_KEY);
    String[] keysArr = keys.split(";");
    dfp.setKeys(keysArr);
    dfp.setCompType(dfpElem.getAttribute(FilterSettingsXMLKeys.ATTRIBUTE_COMP_TYPE));
    dfp.setC2(dfpElem.getAttribute(FilterSettingsXMLKeys.ATTRIBUTE_VALUE));
    return dfp;
  }

  /**
   * <ColumnSettings name="BPNR" width="345" />
   */
  private POTableSettings.POColumnSettings readColumnSettingsElement(Element fppElem) {
    POTableSettings.POColumnSettings cs = new POTableSettings.POColumnSettings();
    cs.setPropertyKey(fppElem.getAttribute(FilterSettingsXMLKeys.ATTRIBUTE_NAME));
    String width = fppElem.getAttribute(FilterSettingsXMLKeys.ATTRIBUTE_WIDTH);
    if (width != null && !width.isEmpty()) {
      try {
        cs.setWidth(Integer.parseInt(width));
      }
      catch (NumberFormatException e) {
        log.error("wrong width value", e);
      }
    }
    return cs;
  }

	/**
	 * Stores the ApplicationState that createEmptyObject will return.
	 */
	public ApplicationStateXMLReader(final ApplicationState initial) {
		this.initial = initial;
	}
}
