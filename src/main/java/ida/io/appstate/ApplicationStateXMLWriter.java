/*
 * Serialises an ApplicationState as the XML that ApplicationStateXMLReader reads. fillDocument
 * writes the showWelcomePanel attribute on the ApplicationState root, one Option element per
 * option entry and one Flag element per flag. It then writes a TableSettings element for each of
 * the person and instrument table settings that is present. Each TableSettings element holds its
 * FilterSettings, SortKey and ColumnSettings children, built by the helper methods from the shared
 * currentDoc.
 */
package ida.io.appstate;

import ida.base.io.xml.AbstractXMLWriter;
import ida.data.properties.PropertySeparator;
import ida.gui.base_components.property_table.POFilterSettings;
import ida.gui.base_components.property_table.POTableSettings;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ApplicationStateXMLWriter extends AbstractXMLWriter<ApplicationState> {
  /**
   * Must equal the root name the reader checks, or readObject returns false.
   */
  protected String getRootElementName() {
    return "ApplicationState";
  }

  protected boolean fillDocument(Element root) {
    root.setAttribute("showWelcomePanel", String.valueOf(object.isShowWelcomePanel()));
    for (Map.Entry<String, String> option : object.getOptionsMap().entrySet()) {
      org.w3c.dom.Element tableElement = currentDoc.createElement(FilterSettingsXMLKeys.ELEMENT_OPTION);
      tableElement.setAttribute(FilterSettingsXMLKeys.ATTRIBUTE_KEY, option.getKey());
      tableElement.setAttribute(FilterSettingsXMLKeys.ATTRIBUTE_VALUE, option.getValue());
      root.appendChild(tableElement);
    }
    for (Map.Entry<String, Boolean> flag : object.getFlagMap().entrySet()) {
      org.w3c.dom.Element tableElement = currentDoc.createElement(FilterSettingsXMLKeys.ELEMENT_FLAG);
      tableElement.setAttribute(FilterSettingsXMLKeys.ATTRIBUTE_NAME, flag.getKey());
      // Flags are written as "true" or "false" so the reader's Boolean.parseBoolean restores them.
      tableElement.setAttribute(FilterSettingsXMLKeys.ATTRIBUTE_VALUE, flag.getValue().toString());
      root.appendChild(tableElement);
    }
    POTableSettings pts = object.getPersonTableSettings();
    if (pts != null) {
      // The name is set on the settings object itself, not only in the XML; the reader routes
      // TableSettings back to the person or instrument slot by exactly these names.
      pts.setName("personsTable");
      root.appendChild(createTableSettingsElement(pts));
    }
    POTableSettings its = object.getInstrumentTableSettings();
    if (its != null) {
      its.setName("instrumentsTable");
      root.appendChild(createTableSettingsElement(its));
    }
    return true;
  }

  /**
   * Children are written as filter settings first, then sort keys in list order, then columns. The
   * reader accepts them in any order but keeps sort keys and columns in the order written.
   */
  private org.w3c.dom.Element createTableSettingsElement(POTableSettings tableSettings) {
    org.w3c.dom.Element tableElement = currentDoc.createElement(FilterSettingsXMLKeys.ELEMENT_TABLE_SETTINGS);
    tableElement.setAttribute(FilterSettingsXMLKeys.ATTRIBUTE_NAME, tableSettings.getName());
    POFilterSettings filterSettings = tableSettings.getFilterSettings();
    if (filterSettings != null) {
      org.w3c.dom.Element filterElement = createFilterSettingsElement(filterSettings);
      tableElement.appendChild(filterElement);
    }
    List<POTableSettings.SortKey> sortKeys = tableSettings.getSortKeys();
    if (sortKeys != null) {
      for (POTableSettings.SortKey sortKey : sortKeys) {
        tableElement.appendChild(createSortKeyElement(sortKey));
      }
    }
    List<POTableSettings.POColumnSettings> columns = tableSettings.getColumns();
    if (columns != null) {
      for (POTableSettings.POColumnSettings colSets : columns) {
        tableElement.appendChild(createColumnSettingsElement(colSets));
      }
    }
    return tableElement;
  }

  private Node createSortKeyElement(POTableSettings.SortKey sortKey) {
    org.w3c.dom.Element columnElement = currentDoc.createElement("SortKey");
    columnElement.setAttribute("propertyKey", sortKey.getPropertyKey());
    columnElement.setAttribute("ascending", String.valueOf(sortKey.isAscending()));
    return columnElement;
  }

  protected org.w3c.dom.Element createColumnSettingsElement(POTableSettings.POColumnSettings cs) {
    org.w3c.dom.Element columnElement = currentDoc.createElement(FilterSettingsXMLKeys.ELEMENT_COLUMN_SETTINGS);
    columnElement.setAttribute(FilterSettingsXMLKeys.ATTRIBUTE_NAME, cs.getPropertyKey());
    // A null width is omitted, so the reader leaves the width unset on the way back.
    if (cs.getWidth() != null) {
      columnElement.setAttribute(FilterSettingsXMLKeys.ATTRIBUTE_WIDTH, cs.getWidth().toString());
    }
    return columnElement;
  }

  /**
   * caseSensitive and expanded are always written, so the reader, which only switches them on for
   * "true", restores both states.
   */
  protected org.w3c.dom.Element createFilterSettingsElement(POFilterSettings fs) {
    org.w3c.dom.Element filterElement = currentDoc.createElement(FilterSettingsXMLKeys.ELEMENT_FILTER_SETTINGS);
    filterElement.setAttribute(FilterSettingsXMLKeys.ATTRIBUTE_CASE_SENSITIVE, String.valueOf(fs.isCaseSensitive()));
    filterElement.setAttribute(FilterSettingsXMLKeys.ATTRIBUTE_EXPANDED, String.valueOf(fs.isExpanded()));
    filterElement.setAttribute(FilterSettingsXMLKeys.ATTRIBUTE_NAME, fs.getName());
    List<POFilterSettings.FilterPanelProperties> fppList = fs.getDefaultFilters();
    if (fppList != null && !fppList.isEmpty()) {
      for (POFilterSettings.FilterPanelProperties fpp: fppList) {
        org.w3c.dom.Element fppElem = createDefaultFilterElement(fpp);
        filterElement.appendChild(fppElem);
      }
    }
    POFilterSettings.DetailFilterProperties mvFilter = fs.getMvDetailFilter();
    if (mvFilter != null) {
      org.w3c.dom.Element mvElem = createDetailFilterElement(mvFilter, FilterSettingsXMLKeys.ELEMENT_MV_DETAIL_FILTER);
      filterElement.appendChild(mvElem);
    }
    POFilterSettings.DetailFilterProperties[] dfpArr = fs.getGiDetailFilters();
    if (dfpArr != null && dfpArr.length != 0) {
      for (POFilterSettings.DetailFilterProperties dfp: dfpArr) {
        // Null entries in the GI filter array are skipped rather than written.
        if (dfp != null) {
          org.w3c.dom.Element dfpElem = createDetailFilterElement(dfp, FilterSettingsXMLKeys.ELEMENT_GI_DETAIL_FILTER);
          filterElement.appendChild(dfpElem);
        }
      }
    }
    return filterElement;
  }

  /**
   * @param elemName Name des Elements
   */
  private org.w3c.dom.Element createDetailFilterElement(POFilterSettings.DetailFilterProperties dfp, String elemName) {
    org.w3c.dom.Element e = currentDoc.createElement(elemName);
    e.setAttribute(FilterSettingsXMLKeys.ATTRIBUTE_KEY, PropertySeparator.toString(dfp.getKeys(), false));
    e.setAttribute(FilterSettingsXMLKeys.ATTRIBUTE_COMP_TYPE, dfp.getCompType());
    e.setAttribute(FilterSettingsXMLKeys.ATTRIBUTE_VALUE, dfp.getC2());
    return e;
  }

  /**
   * Writes the name key and filter value as key and value, the pair readDefaultFilterElement reads
   * back.
   */
  private org.w3c.dom.Element createDefaultFilterElement(POFilterSettings.FilterPanelProperties fpp) {
    org.w3c.dom.Element e = currentDoc.createElement(FilterSettingsXMLKeys.ELEMENT_DEFAULT_FILTER);
    e.setAttribute(FilterSettingsXMLKeys.ATTRIBUTE_KEY, fpp.getNameKey());
    e.setAttribute(FilterSettingsXMLKeys.ATTRIBUTE_VALUE, fpp.getFilterValue());
    return e;
  }
}
