/*
 * Builds a ProtocolDefinition tree from an XML file using the inherited currentXMLFile and object
 * fields. readObject reads the root attributes, then parseChildren walks the child nodes, passing
 * "group" nodes to readGroup, which recurses back into parseChildren, and "entry" nodes to
 * readEntry. Translation keys are built hierarchically: file name prefix, then GROUPn and entry
 * IDs, each followed by PropertyIO.SECONDARY_KEY_SEPARATOR. getTranslationKeyPrefix must run
 * before parseChildren, because readObject hands the cached rootTranslationPrefix field straight
 * to it. All boolean entries get the same static yes/maybe/no map.
 */
package ida.protocols;

import ida.base.IDAStringOperations;
import ida.base.io.PropertyIO;
import ida.base.io.xml.AbstractXMLReader;
import ida.core.ConfigFolderInfo;
import ida.data.instrument.InstrumentTypes;
import ida.protocols.definition.ProtocolDefinition;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tf.base.Trans;

public class ProtocolDefinitionXMLReader extends AbstractXMLReader<ProtocolDefinition> {
	private final static Logger log = Logger.getLogger(ProtocolDefinitionXMLReader.class);

	public ProtocolDefinitionXMLReader() {
		super();
	}

	private String rootTranslationPrefix;

	/**
	 * Created lazily by getEmptyStringTrans and shared as the name of every group that has no name
	 * attribute.
	 */
	private static Trans EMPTY_STRING = null;
	private static final Trans BOOLEAN_TYPE_YES = new Trans("BOOLEAN_TYPE_YES", "ja");
	public static final Trans BOOLEAN_TYPE_NO = new Trans("BOOLEAN_TYPE_NO",  "nein");
	private static final Trans BOOLEAN_TYPE_MAYBE = new Trans("BOOLEAN_TYPE_MAYBE", "vielleicht");

	private static Map<Trans, Integer> booleanMap = null;
	/**
	 * Built on the first call, then the same map instance is returned each time; yes, maybe and no
	 * map to 3, 2 and 1.
	 */
	public static Map<Trans, Integer> getBooleanMap() {
		if (booleanMap == null) {
			booleanMap = new HashMap<Trans, Integer>();
			booleanMap.put(BOOLEAN_TYPE_YES, 3);
			booleanMap.put(BOOLEAN_TYPE_MAYBE, 2);
			booleanMap.put(BOOLEAN_TYPE_NO, 1);
		}
		return booleanMap;
	}
	
	private static Trans getEmptyStringTrans() {
		if (EMPTY_STRING == null) {
			EMPTY_STRING = new Trans("EMPTY_STRING", "");
		}
		return EMPTY_STRING;
	}
	
	protected File getXSDFile() {
		return ConfigFolderInfo.getInfo().getProtocolSchema();
	}
	
	@Override
	protected ProtocolDefinition createEmptyObject() {
		return ProtocolDefinition.builder().build();
	}

	/**
	 * Computed once per reader and cached: for a file named "pump.pd.xml" the prefix is "pump"
	 * plus the separator. The last seven characters are cut whatever they are, and a name shorter
	 * than seven characters makes substring throw StringIndexOutOfBoundsException.
	 */
	public String getTranslationKeyPrefix() {
		if (rootTranslationPrefix == null) {
			String filename = currentXMLFile.getName();
			rootTranslationPrefix = filename.substring(0, filename.length() - ".pd.xml".length()) + 
					PropertyIO.SECONDARY_KEY_SEPARATOR;
		}
		return rootTranslationPrefix;
	}

	/**
	 * 
	 * @param root the root element of the protocol definition
	 * @return true, if transformation can be continued
	 */
	protected boolean readObject(Element root) {
		// DOM getAttribute returns an empty string for a missing attribute, so the empty check is
		// what triggers the file name fallback.
		String nameKey = root.getAttribute("name");
		if (nameKey == null || nameKey.isEmpty()) {
			nameKey = currentXMLFile.getName();
			//FIXME warn
		}
		// The key is the file prefix plus "NAME", and the attribute text is passed along with it
		// as the untranslated value.
		Trans nameTrans = ProtocolDefinition.createTrans(getTranslationKeyPrefix() + "NAME", nameKey);
		object.setName(nameTrans);

		// A missing attribute comes back as an empty string, not null, so it reaches parseBoolean
		// and yields false.
		String printDefaultStr = root.getAttribute("printDefault");
		if (printDefaultStr != null) {
			object.setPrintDefault(Boolean.parseBoolean(printDefaultStr));
		}
		
		// As above, a missing sort attribute sets an empty string rather than leaving the value
		// unset.
		String sortStr = root.getAttribute("sort");
		if (sortStr != null) {
			object.setSortStr(sortStr);
		}
		
		String onlyForTypesStr = getAttributeValue(root.getAttributes(), "onlyForTypes");
		if (onlyForTypesStr != null) {
			object.setInstrumentTypes( 
					InstrumentTypes.getOnlyForTypesSet(onlyForTypesStr, 
							"attribute 'onlyForTypes' in root element of file "
					+ currentXMLFile.getAbsolutePath()));
		}
		
		String filename = currentXMLFile.getName();
		// While the children are parsed the definition's ID is "ROOT"; the file name and the
		// file-name ID are set only after parseChildren returns.
		object.setId("ROOT");
		// Uses the field filled by the getTranslationKeyPrefix call above; without that call the
		// prefix here would be null.
		parseChildren(rootTranslationPrefix, object, root);
		object.setFilename(filename);
		object.setId(filename);
		return true;
	}

	/**
	 * Returns null when there is no unique attribute, so no override applies; any value other than
	 * a case-insensitive "true" yields false.
	 */
	private Boolean readUnique(Node node) {
		Node uniqueNode = node.getAttributes().getNamedItem("unique");
		if (uniqueNode == null) {
			return null;
		}
		final String uniqueStr = uniqueNode.getNodeValue();
		if (uniqueStr == null) {
			return null;
		}
		try {
			return Boolean.parseBoolean(uniqueStr);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Only child nodes named entry or group, in any letter case, are handled; text and comment
	 * nodes fall through. groupNr numbers groups from 1 within this parent. entryPosition counts
	 * only entries that were read, so for children entry, entry without id, entry the positions
	 * offered are 1 and 2, and the skipped entry is neither counted nor added.
	 */
	private void parseChildren(String translationPrefix, ProtocolElementGroup parentGroup, Node node) {
		parentGroup.setUnique(readUnique(node));

		NodeList childList = node.getChildNodes();
		childList.getLength();
		int groupNr = 0;
		int entryPosition = 1;
		for (int c = 0; c < childList.getLength(); c++) {
			Node child = childList.item(c);
			String name = child.getNodeName();
			if (name.equalsIgnoreCase("entry")) {
				ProtocolEntry entry = readEntry(parentGroup, child, translationPrefix);
				if (entry == null) {
					log.warn("null entry found in protocol '"
							+ currentXMLFile.getAbsolutePath() + "'");
				} else {
					if (entry.getPosition() == null) {
						entry.setPosition(entryPosition);
					}
					entryPosition++;
				}
			} else if (name.equalsIgnoreCase("group")) {
				groupNr++;
				readGroup(child, translationPrefix, groupNr, parentGroup);
			}
		}
	}

	/**
	 * The group ID is the parent prefix plus "GROUP" and its number. For example, the second group
	 * under the root of "pump.pd.xml" gets "pump<sep>GROUP2", and its own children use
	 * "pump<sep>GROUP2<sep>", so numbering restarts at 1 inside each group. A missing name falls
	 * back to the shared empty Trans, and a missing description stays null.
	 */
	private void readGroup(Node groupNode, String translationPrefix, int groupNr,
			ProtocolElementGroup parentGroup) {
		NamedNodeMap attributes = groupNode.getAttributes();
		String relevantForObject = getAttributeValue(attributes, "relevantForObject");
		
		String nameStr = getAttributeValue(attributes, "name");
		String descStr = getAttributeValue(attributes, "description");
		Trans name;
		Trans desc = null;

		String groupID = translationPrefix + "GROUP" + groupNr;
		if (nameStr != null) {
			name = ProtocolDefinition.createTrans(groupID, nameStr);
		} else {
			name = getEmptyStringTrans();
		}
		if (descStr != null) {
			desc = ProtocolDefinition.createTrans(groupID + "_DESC", descStr);
		}

		ProtocolElementGroup subGroup = ProtocolElementGroup.builder()
				.name(name)
				.description(desc)
				.parentGroup(parentGroup)
				.id(groupID)
				.build();
		
		String onlyForTypesStr = getAttributeValue(attributes, "onlyForTypes");
		if (onlyForTypesStr != null) {
			subGroup.setInstrumentTypes( 
					InstrumentTypes.getOnlyForTypesSet(onlyForTypesStr, 
							"attribute 'onlyForTypes' in protocol group '"
									+ name.getKey()
					+ "' in file "
					+ currentXMLFile.getAbsolutePath()));
		}
		
		// The subgroup is attached to its parent before its own children are parsed below;
		// addElement also sets its parent group.
		parentGroup.addElement(subGroup);
		subGroup.setRelevantForObject(relevantForObject);
		
		final String groupPrefix = groupID + PropertyIO.SECONDARY_KEY_SEPARATOR;
		parseChildren(groupPrefix, subGroup, groupNode);
	}

	/**
	 * Returns null without adding anything to the group when the id attribute is missing or the
	 * type is unknown. Translation keys sit under prefix plus id plus separator, with suffixes
	 * NAME, DESC, DEFAULT and OPTIONi. Type names match case-insensitively, and a missing type
	 * means FLOAT.
	 */
	private ProtocolEntry readEntry(ProtocolElementGroup group, Node entryNode,
			String translationPrefix) {
		NamedNodeMap attributes = entryNode.getAttributes();

		final String id = getAttributeValue(attributes,"id");
		if (id == null) {
			return null;
		}
		
		ProtocolEntry.ProtocolEntryBuilder<?,?> builder = ProtocolEntry.builder()
				.defFile(currentXMLFile.getName());

		builder.id(id);
		final String trPrefixData = translationPrefix + id + PropertyIO.SECONDARY_KEY_SEPARATOR;

		String nameStr = getAttributeValue(attributes,"name");
		if (nameStr != null) {
			builder.name(ProtocolDefinition.createTrans(trPrefixData + "NAME", nameStr));
		}

		String descStr = getAttributeValue(attributes,"description");
		if (descStr != null) {
			builder.description(ProtocolDefinition.createTrans(trPrefixData + "DESC", descStr));
		}
		
		String onlyForTypesStr = getAttributeValue(attributes, "onlyForTypes");
		if (onlyForTypesStr != null) {
			builder.instrumentTypes(InstrumentTypes.getOnlyForTypesSet(onlyForTypesStr, 
					"attribute 'onlyForTypes' in protocol entry '" + id
							+ "' in file " + currentXMLFile.getAbsolutePath()));
		}
		builder.inherits(getAttributeValue(attributes, "inherits"));
		builder.relevantForObject(getAttributeValue(attributes, "relevantForObject"));

		Integer col = getAttributeValueInt(attributes, "column");

		Map<Trans, Integer> enumMap = null;
		
		ProtocolEntryType type;
		String typeStr = getAttributeValue(attributes, "type");
		if (typeStr != null) {
			if (typeStr.equalsIgnoreCase("enum")) {
				type = ProtocolEntryType.ENUM;
				enumMap = readEnumMap(attributes, trPrefixData);
			} else if (typeStr.equalsIgnoreCase("boolean")) {
				enumMap = getBooleanMap();
				type = ProtocolEntryType.BOOLEAN;
			} else if (typeStr.equalsIgnoreCase("text")) {
				type = ProtocolEntryType.TEXT;
			} else if (typeStr.equalsIgnoreCase("line")) {
				type = ProtocolEntryType.LINE;
			} else if (typeStr.equalsIgnoreCase("float")) {
				type = ProtocolEntryType.FLOAT;
			} else if (typeStr.equalsIgnoreCase("floats")) {
				type = ProtocolEntryType.FLOATS;
				enumMap = readEnumMap(attributes, trPrefixData);

				// Amount falls back to the number of enum options, then to 2; for example
				// enum="min, max, mean" with no amount gives 3.
				Integer amount = getAttributeValueInt(attributes, "amount");
				if (amount == null) {
					if (enumMap != null) {
						amount = enumMap.size();
					} else {
						amount = 2;
					}
				}
				builder.amount(amount);
			} else if (typeStr.equalsIgnoreCase("label")) {
				type = ProtocolEntryType.LABEL;
			} else {
				log.warn("unknown type '"+ typeStr + "' defined in entry with ID '" + id
								+ "' in " + currentXMLFile.getName());
				return null;
			}
		} else {
			type = ProtocolEntryType.FLOAT;
		}
		builder.type(type);
		
		String defStr = getAttributeValue(attributes, "default");
		if (defStr != null) {
			// The default text goes through translation key DEFAULT; only LABEL entries have it
			// converted to HTML.
			defStr = ProtocolDefinition.createTrans(trPrefixData + "DEFAULT", defStr).getTranslation();
			if (type == ProtocolEntryType.LABEL) {
				defStr = IDAStringOperations.toHTML(defStr);
			}
			builder.defaultString(defStr);
		}

		builder.unique(readUnique(entryNode));
		builder.externalIds(readExternalIds(entryNode));
		builder.column(col);

		// enumMap stays null for text, line, float and label entries, and for enum or floats
		// entries without an enum attribute.
		ProtocolEntry pe = builder.enumMap(enumMap).build();

		group.addElement(pe);

		// Warns when an entry that is not unique still carries a description, or carries enum
		// options on an ENUM type.
		if (!pe.isUnique()) {
			if (descStr != null
					|| (enumMap != null && type == ProtocolEntryType.ENUM)) {
				log.warn("translatable elements defined for not unique element '" + pe.getID() + "' "
						+ "in " + pe.getDefFile());
			}
		}
		return pe;
	}

	/**
	 * Splits on commas and trims each ID; returns null for a missing or empty attribute. An ID
	 * repeated after trimming, as in "a, b,a", throws IllegalArgumentException.
	 */
	private Set<String> readExternalIds(Node node) {
		Node eidsNode = node.getAttributes().getNamedItem("externalIds");
		if (eidsNode == null) {
			return null;
		}
		final String externalIdsStr = eidsNode.getNodeValue();
		if (externalIdsStr == null || externalIdsStr.isEmpty()) {
			return null;
		}
		Set<String> externalIds = new HashSet<>();
		for (String id: externalIdsStr.split(",")) {
			String trimmedId = id.trim();
			if (externalIds.contains(trimmedId)) {
				throw new IllegalArgumentException("duplicate external id");
			}
			externalIds.add(trimmedId);
		}
		return externalIds;
	}

	/**
	 * Option i, counting from 0, gets key OPTIONi and value i+1: enum="low, high" maps OPTION0
	 * "low" to 1 and OPTION1 "high" to 2. Returns null when there is no enum attribute.
	 */
	private Map<Trans, Integer> readEnumMap(NamedNodeMap attributes, String trPrefixData) {
		Map<Trans, Integer> enumMap = null;
		Node enumAttr = attributes.getNamedItem("enum");
		if (enumAttr != null) {
			enumMap = new HashMap<Trans, Integer>();
			String[] optionNames = enumAttr.getNodeValue().split(",");
			for (int i=0; i<optionNames.length; i++) {
				String optionName = optionNames[i].trim();
				Trans optionNameTrans = ProtocolDefinition.createTrans(trPrefixData +
						"OPTION" + i, optionName);
				enumMap.put(optionNameTrans, i+1);
			}
		}
		return enumMap;
	}
}
