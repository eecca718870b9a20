/*
 * Loads a property object definition from XML into an existing PropertyObjectDefinition supplied
 * by the caller, which createEmptyObject hands back instead of a new object. readObject reads the
 * predefinition class, collects PropertyGroup and FilterGroup children in document order, and
 * stores both lists. It then parses the root name mask with NameElementParser. Filter parsing
 * shares state through fields: fgCounter numbers groups for translation ids, and row holds the
 * current group's row for naming its filters. Filters name properties that are resolved against
 * the property groups read so far, so a FilterGroup must follow the PropertyGroups it references.
 */
package ida.io.xml.podef;

import ida.core.ConfigFolderInfo;
import ida.data.FilterDefinition;
import ida.data.FilterDefinitionGroup;
import ida.data.PropertyObjectDefinition;
import ida.gui.base_components.filter.IDATableFilter;
import ida.properties.DefaultPropertyGroupDefinition;
import ida.properties.PropertyKey;
import ida.properties.PropertyObjectXMLReader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tf.base.Trans;

public class PropertyObjectDefinitionXMLReader extends PropertyObjectXMLReader<PropertyObjectDefinition> {

    private static final Logger log = Logger.getLogger(PropertyObjectDefinitionXMLReader.class);

    /**
     * readObject resets the counters but not this list; read() builds a new reader for each file.
     */
    protected final List<FilterDefinitionGroup> filterGroups = new ArrayList<>(2);
    private int fgCounter = 0;

    private final PropertyObjectDefinition target;

    public PropertyObjectDefinitionXMLReader(PropertyObjectDefinition target) {
        this.target = target;
    }

    /**
     * Returns false without reading when the file does not exist; otherwise returns whether
     * readObject produced a definition.
     */
    public static boolean read(PropertyObjectDefinition target, File toRead) {
        if (!toRead.exists()) {
            return false;
        }
        PropertyObjectDefinitionXMLReader reader = new PropertyObjectDefinitionXMLReader(target);
        PropertyObjectDefinition def = reader.readObject(toRead);
        return def != null;
    }

    @Override
    protected boolean readObject(Element root) {
        // Both counters restart for each document, so the same file yields the same translation
        // ids on every load.
        pgCounter = 0;
        fgCounter = 0;
        Class<?> predefinitionClass = readPredefinitionClass(root);
        object.setPropertyObjectClass(predefinitionClass);

        // New maps replace any conditions or backlinks the reused target already held.
        object.conditionMap = new HashMap<>();
        object.backlinkMap = new HashMap<>();

        NodeList cList = root.getChildNodes();
        for (int i = 0; i < cList.getLength(); i++) {
            Node n = cList.item(i);
            if (n.getNodeName().equals("PropertyGroup")) {
                propertyGroups.add(readPropertyGroup(n));
            } else if (n.getNodeName().equals(PropertyObjectDefinitionXMLKeys.ELEMENT_FILTER_GROUP)) {
                filterGroups.add(readFilterGroup(n));
            }
        }
        object.setPropertyGroups(propertyGroups);
        object.setFilterGroups(filterGroups);

        Object[] nameElements = null;
        try {
            // A parse error is logged instead of failing the load. In that case, and when the name
            // attribute is missing or blank, the target keeps its existing name elements.
            nameElements = readNameElements(root);
        } catch (Exception e) {
            log.warn("could not read name elements of configured property object in '"
                    + currentXMLFile.getAbsolutePath() + "'", e);
        }
        if (nameElements != null) {
            object.setNameElements(nameElements);
        }

        // Success needs at least one property group; filter groups alone do not count.
        return !propertyGroups.isEmpty();
    }

    protected Object[] readNameElements(Node n) {
        String val = getAttributeValue(n.getAttributes(), "name");
        if (val == null || val.trim().isEmpty()) {
            return null;
        }
        return new NameElementParser(object).readNameElements(val);
    }

    /**
     * Splits on "|" like NameElementParser.resolveKeys, but without the "(n)" index form.
     */
    protected PropertyKey<?>[] getPropertyKeys(String identifierStr) {
        if (!identifierStr.contains("|")) {
            return new PropertyKey[]{object.getPropertyKey(identifierStr)};
        }
        StringTokenizer st = new StringTokenizer(identifierStr, "|");
        List<String> ids = new ArrayList<>(2);
        while (st.hasMoreTokens()) {
            ids.add(st.nextToken());
        }
        PropertyKey<?>[] keys = new PropertyKey[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            keys[i] = object.getPropertyKey(ids.get(i));
        }
        return keys;
    }

    /*
     * Table Filters:
     */
    private int row;

    /**
     * Reads one group and sets the row field that readFilterDefinition uses in filter translation
     * ids. Without a row attribute, row falls back to the group's zero-based position.
     */
    private FilterDefinitionGroup readFilterGroup(Node fgElement) {
        FilterDefinitionGroup fg = new FilterDefinitionGroup();

        // read attributes
        NamedNodeMap attributes = fgElement.getAttributes();
        Node nameAttribute = attributes.getNamedItem("name");
        if (nameAttribute != null) {
            String defaultName = nameAttribute.getTextContent();
            // Example: the second group gets the translation id getTransID() + "FilterGroup1".
            Trans fgName = new Trans(getTransID() + "FilterGroup" + fgCounter, defaultName);
            fg.setName(fgName);
        }
        Node rowAttribute = attributes.getNamedItem(PropertyObjectDefinitionXMLKeys.ATTRIBUTE_ROW);
        if (rowAttribute != null) {
            // A non-numeric row throws NumberFormatException. Only an explicit row is stored on
            // the group; the fallback row is used for filter names only.
            row = Integer.parseInt(rowAttribute.getTextContent());
            fg.setRow(row);
        } else {
            row = fgCounter;
        }

        // read filters
        NodeList cList = fgElement.getChildNodes();
        // Filter numbers start at 1 and advance for every Filter element, including rejected ones,
        // so later filters keep the same translation ids.
        int filterNr = 1;
        for (int i = 0; i < cList.getLength(); i++) {
            Node c = cList.item(i);
            if (c.getNodeName().equals(PropertyObjectDefinitionXMLKeys.ELEMENT_FILTER)) {
                FilterDefinition fd = readFilterDefinition(c, filterNr);
                if (fd != null) {
                    fg.addFilterDefinition(fd);
                }
                filterNr++;
            }
        }
        // The counter rises only after the group is read, so the first group uses 0 for both its
        // name id and its fallback row.
        fgCounter++;
        return fg;
    }

    private FilterDefinition readFilterDefinition(Node fdNode, int i) {
        NamedNodeMap attributes = fdNode.getAttributes();

        FilterDefinition fd = new FilterDefinition();
        for (int ai = 0; ai < attributes.getLength(); ai++) {
            Node an = attributes.item(ai);
            String aValue = an.getNodeValue();
            switch (an.getNodeName()) {
                case PropertyObjectDefinitionXMLKeys.ATTRIBUTE_TEXT:
                    // Example: row 2 and the third filter give getTransID() + "_ROW2_FILTER3".
                    // Description ids leave out the row, so filters with the same number in
                    // different groups share a description id.
                    fd.setName(new Trans(getTransID() + "_ROW" + row + "_FILTER" + i, aValue));
                    break;
                case PropertyObjectDefinitionXMLKeys.ATTRIBUTE_DESCRIPTION:
                    fd.setDescription(new Trans(getTransID() + "_FILTER" + i + "_DESCRIPTION", aValue));
                    break;
                case PropertyObjectDefinitionXMLKeys.ATTRIBUTE_CLASS:
                    Class<?> c;
                    try {
                        // An unknown class returns null, and readFilterGroup then leaves this
                        // filter out entirely.
                        c = Class.forName(aValue);
                    } catch (ClassNotFoundException e) {
                        log.error("defined filter class '" + aValue
                                + "' is unknown: filter definition will be ignored!", e);
                        return null;
                    }
                    // The class must implement IDATableFilter, otherwise the filter is dropped.
                    if (!IDATableFilter.class.isAssignableFrom(c)) {
                        log.error("configured filter class '" + c.getName()
                                + "' does not implement filter interface "
                                + IDATableFilter.class.getName());
                        return null;
                    }
                    fd.setFilterClass(c);
                    break;
                case PropertyObjectDefinitionXMLKeys.ATTRIBUTE_COLS:
                    fd.setCols(Integer.parseInt(aValue));
                    break;
                case PropertyObjectDefinitionXMLKeys.ATTRIBUTE_RELEVANCE:
                    // split(",") returns one empty element for "" and no elements for a value made
                    // only of commas, so length 0 arises only in that case.
                    String[] rsArr = aValue.split(",");
                    if (rsArr.length == 0) {
                        return null;
                    }
                    Set<PropertyKey<?>> relevance = new HashSet<>();
                    for (String s : rsArr) {
                        // Names are not trimmed, so "a, b" looks up " b". Unknown names are logged
                        // and dropped, and the filter keeps the keys that did resolve.
                        PropertyKey<?> pk = searchPropertyKey(s);
                        if (pk != null) {
                            relevance.add(pk);
                        } else {
                            log.warn("unknown relevance value in filter "
                                    + i + "':" + s);
                        }
                    }
                    fd.setRelevance(relevance);
                    break;
            }
        }
        return fd;
    }

    private PropertyKey<?> searchPropertyKey(String s) {
        // Linear search by property name over the groups read so far; the first match wins.
        for (DefaultPropertyGroupDefinition pg : propertyGroups) {
            for (PropertyKey<?> pk : pg.getPropertyKeys()) {
                if (pk.getPropertyName().equals(s)) {
                    return pk;
                }
            }
        }
        return null;
    }

    @Override
    protected File getXSDFile() {
        return ConfigFolderInfo.getInfo().getPropertyObjectDefinitionSchema();
    }

    @Override
    protected PropertyObjectDefinition createEmptyObject() {
        // Returning the caller's target makes the reader fill that object in place.
        return target;
    }

}
