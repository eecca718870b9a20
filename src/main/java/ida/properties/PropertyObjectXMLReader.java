/*
 * Turns XML property definitions into DefaultPropertyGroupDefinition objects, each holding
 * PropertyKey instances. readObject finds the Properties and PropertyGroup elements.
 * readPropertyGroup builds one group from its Property children by calling readPropertyKey, which
 * copies each attribute onto a new key. connectKeysToSubKeys then swaps the SUBKEY_ references in
 * combined parts for the group's sub keys. Across calls the reader shares usedKeys, which rejects
 * duplicate names, the group and key counters, and a translation id prefix taken from the current
 * file name.
 */
package ida.properties;

import ida.base.data.links.ExternalLink;
import ida.base.data.links.LinkType;
import ida.base.gui.base_components.editors.EditorType;
import ida.base.gui.basement.UMH;
import ida.base.gui.tools.valedit.ValidationType;
import ida.base.io.xml.AbstractXMLReader;
import ida.data.PropertyObjectDefinition;
import ida.data.properties.CombinedIDAProperty;
import ida.data.properties.PropertySeparator;
import ida.gui.tools.DateTableCellRenderer;
import ida.gui.tools.IDTableCellRenderer;
import ida.gui.tools.PropertyObjectsTableCellRenderer;
import ida.gui.tools.ProzentTableCellRenderer;
import ida.gui.tools.refl.AutoEditMode;
import ida.gui.tools.refl.TypeConverter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tf.base.Trans;

/**
 * This class parses property group and property key definitions from an xml file.
 */
public abstract class PropertyObjectXMLReader<T> extends AbstractXMLReader<T>
{
	/**
	 * Records unknown classes and skipped keys; most faulty attributes are logged rather than
	 * thrown.
	 */
	private final static Logger log = Logger.getLogger(PropertyObjectXMLReader.class);
	
	/**
	 * Formatted with the duplicated name and the file path, both for the log and for the
	 * ParseException message.
	 */
	private final static Trans KEY_USED_TRICE = new Trans("KEY_USED_TRICE", "Der Bezeichner %s kommt zweimal vor in %s");
	private static final Trans ERROR_READIN_PROPERTY_KEY = new Trans("ERROR_READIN_PROPERTY_KEY", "Fehler beim Lesen einer Eigenschaftendefinition");

	/**
	 * Prefix that marks a combined part as an unresolved reference to a sub key in the same group.
	 */
	private static final String SUBKEY_PART_PREFIX = "SUBKEY_";
	
	/**
	 * Computed lazily by getTransID and then kept for the reader's lifetime.
	 */
	private String transID = null;
	
	protected String getTransID()
	{
		// The dots in the file name become underscores, so "a.xml" gives the prefix "a_xml" for
		// every Trans id built here.
		if(transID == null)
			transID = currentXMLFile.getName().replace('.', '_');
		return transID;
	}
	
	/**
	 * Filled by readObject; starts empty with a small capacity.
	 */
	protected List<DefaultPropertyGroupDefinition> propertyGroups = new ArrayList<DefaultPropertyGroupDefinition>(2);
	
	/**
	 * Maps every upper-cased key name and alternative name to its key. readObject resets the
	 * counters but not this map, so names stay registered across calls on the same reader.
	 */
	protected final Map<String, PropertyKey<?>>  usedKeys = new HashMap<String, PropertyKey<?>>();

	/**
	 * Numbers the groups of one readObject call and makes each group's name translation id unique.
	 */
	protected int pgCounter = 0;

	/**
	 * Running index across all keys of one readObject call, given to each key in the order it is
	 * read.
	 */
	protected int definitionIdx = 0;

	@Override
	protected boolean readObject(Element root)
	{
		// Both counters restart for every document so that translation ids and definition indices
		// begin at 0.
		pgCounter = 0;
		definitionIdx = 0;
		// A Properties root replaces the group list. Any other root is scanned one level deep, and
		// its Properties and PropertyGroup children are appended.
		if (root.getNodeName().equals("Properties"))
			propertyGroups = readPropertyGroups(root);
		else
		{
			NodeList cList = root.getChildNodes();
			for (int i = 0; i < cList.getLength(); i++)
			{
				Node n = cList.item(i);
				String nn = n.getNodeName();
				if (nn.equals("Properties"))
					propertyGroups.addAll(readPropertyGroups(n));
				else if (nn.equals("PropertyGroup"))
				{
					propertyGroups.add(readPropertyGroup(n));
				}
			}
		}
		// The read counts as successful only when at least one group was found.
		return !propertyGroups.isEmpty();
	}

	protected List<DefaultPropertyGroupDefinition> readPropertyGroups(Node pElement)
	{
		// Only PropertyGroup children are read; text nodes and other elements are passed over.
		NodeList cList = pElement.getChildNodes();
		List<DefaultPropertyGroupDefinition> propertyGroups = new ArrayList<DefaultPropertyGroupDefinition>(2);
		for (int i = 0; i < cList.getLength(); i++)
		{
			Node c = cList.item(i);
			if (c.getNodeName().equals("PropertyGroup"))
			{
				DefaultPropertyGroupDefinition pg = readPropertyGroup(c);
				if (pg != null)
					propertyGroups.add(pg);
			}
		}
		return propertyGroups;
	}

	/**
	 *  returns the class object representing a property class as given by attribute 'predefinitionClass'<br>
	 * returns null if no such attribute exists<br>
	 * if class cannot be found an error is logged and null is returned
	 */
	protected Class<?> readPredefinitionClass(Node n) 
	{
		// The attribute's text is used as a fully qualified name for Class.forName.
		Node pdcAttribute = n.getAttributes().getNamedItem("predefinitionClass");
		if(pdcAttribute == null)
			return null;
		String className = pdcAttribute.getTextContent();
		try 
		{
			return Class.forName(className);
		} catch (ClassNotFoundException e) 
		{
			log.error("predefinition class '" + className + "' for configured property group couldn't be found; group is ignored");
			return null;
		}
	}
	
	protected DefaultPropertyGroupDefinition readPropertyGroup(Node pgElement)
	{
		// Stays null when the element has no name attribute, so the group is created without a
		// name.
		Trans pgName = null;
		Node nameAttribute = pgElement.getAttributes().getNamedItem("name");
		if (nameAttribute != null)
		{
			String defaultName = nameAttribute.getTextContent();
			// For example, the first group of "a.xml" gets the id "a_xmlPropertyGroup0".
			pgName = new Trans(getTransID() + "PropertyGroup" + pgCounter, defaultName);
		}
		Node colsAttribute = pgElement.getAttributes().getNamedItem("columns");
		// Default of one column; a value that is not a number is logged and the default stays.
		int cols = 1;
		if (colsAttribute != null)
		{
			String defaultCols = colsAttribute.getTextContent();
			try
			{
				cols = Integer.parseInt(defaultCols);
			} catch (NumberFormatException e)
			{
				log.error("", e);
			}
		}
		Class<?> predefinitionClass = readPredefinitionClass(pgElement);
		if (predefinitionClass == null)
		{
			// Without the attribute, the group falls back to the property object class of the
			// definition being read, if that is a PropertyObjectDefinition.
			if (object instanceof PropertyObjectDefinition)
			{
				predefinitionClass = ((PropertyObjectDefinition)object).getPropertyObjectClass();
			}
		}
		DefaultPropertyGroupDefinition pg = new DefaultPropertyGroupDefinition(pgName, predefinitionClass);
		pg.setColumns(cols);
		NodeList cList = pgElement.getChildNodes();
		for (int i = 0; i < cList.getLength(); i++)
		{
			Node c = cList.item(i);
			if (c.getNodeName().equals("Property"))
			{
				PropertyKey<?> pk = null;
				try
				{
					// Passes i, the index in the full child list including whitespace text nodes,
					// which later serves as the key's default position.
					pk = readPropertyKey(c, i, pg.getPredefinedPropertyGroups());
				} catch (Exception e)
				{
					// Any exception from one key is logged and reported through UMH.error. That
					// key is then left out and the loop goes on with the next Property element.
					log.error(ERROR_READIN_PROPERTY_KEY.getTranslationLog(), e);
					UMH.error(ERROR_READIN_PROPERTY_KEY.getTranslation(), e);
				}
				if (pk != null)
				{
					// Sub keys go into their own collection, which connectKeysToSubKeys searches
					// when it resolves references.
					if (pk.isSubKey())
						pg.addPropertySubKey(pk);
					else
						pg.addPropertyKey(pk);
				}
			}
		}
		// Runs after every Property child has been read, so a reference can point to a sub key
		// declared later in the group; it sits outside the try above, so its exception leaves this
		// method.
		connectKeysToSubKeys(pg);
		pgCounter++;
		return pg;
	}

	/**
	 *	parts of combined keys of type String, beginning with SUBKEY, are substituted by the real keys (may be subkeys or not)
	 * 
	 * @throws IllegalArgumentException if subkey cannot be found
	 */
	private void connectKeysToSubKeys(DefaultPropertyGroupDefinition pg) 
	{
		// Only the group's regular keys are scanned, and only those whose class is an array of
		// CombinedIDAProperty.
		for(PropertyKey<?> pk : pg.getPropertyKeys())
		{
			Class<?> pc = pk.getPropertyClass();
			if(pc.isArray() && CombinedIDAProperty.class == pc.getComponentType())
			{
				Object[] cp = pk.getCombinedParts();
				for(int i = 0; i < cp.length; i++)
				{
					Object part = cp[i];
					if(part instanceof String)
					{
						String ps = (String) part;
						if(ps.startsWith(SUBKEY_PART_PREFIX))
						{
							// For example, the part "SUBKEY_STREET" looks up "STREET" in the sub
							// key map and is replaced in place by that key.
							String subKeyName = ps.substring(SUBKEY_PART_PREFIX.length());
							PropertyKey<?> subKey = pg.getPropertySubKeyMap().get(subKeyName);
							if(subKey == null)
								throw new IllegalArgumentException("Subkey '" + subKeyName + "' in property key '" + pk.getPropertyName() + "' not found");
							cp[i] = subKey;
						}
					}
				}
			}
		}
	}
	
	private String toArrayName(String className)
	{
		// JVM name of an object array that Class.forName accepts, for example
		// "[Ljava.lang.String;" for "java.lang.String".
		return "[L" + className + ";";
	}
	
	/**
	 * class for a property key string value as used in xml file
	 */
	private Class<?> getClassFromXMLStr(String s, boolean errorReport)
	{
		// A trailing "[]" asks for an array of the named class.
		boolean array = s.endsWith("[]");
		if(array)
			s = s.substring(0, s.length() - 2);
		Class<?> c = PropertyXMLKeys.SHORTCUT_CLASS_MAP.get(s);
		// For an array, a shortcut only supplies the element's real class name, so "X[]" with X
		// mapped to some class C loads the array of C.
		if(array && c != null)
		{
			s = c.getName();
			c = null;
		}
		if(c == null)
		{
			try 
			{
				// Names without a shortcut must be fully qualified; when errorReport is false, as
				// for combined parts, a failed lookup returns null without logging.
				c = Class.forName(array ? toArrayName(s) : s);
			} catch (ClassNotFoundException e) 
			{
				if(errorReport)
					log.error("property key has unknown class definition: skip it!", e);
				return null;
			}
		}
		return c;
	}
	
	/**
	 * @throws ParseException if the property is already known in the system
	 */
	protected <P> PropertyKey<P> readPropertyKey(Node n, int nr, List<DefaultPropertyGroupDefinition> predefinedKeys) throws ParseException
	{
		NamedNodeMap attributes = n.getAttributes();
		PropertyKey<P> pk = new PropertyKey<P>();
		// The index is taken before any check, so keys that are later rejected still use up a
		// number.
		pk.setDefinitionIdx(definitionIdx++);
		String desc = null;
		String name = null;
		String link = null;
		/**
		 * << begin: name >>
		 */
		Node keyAttribute = attributes.getNamedItem("key");
		// The key attribute is required; without it the whole key fails and readPropertyGroup
		// reports it.
		if (keyAttribute == null)
			throw new IllegalArgumentException("key without name in " + currentXMLFile.getName());
		String pname = keyAttribute.getNodeValue();
		/**
		 * << end: name >>
		 */
		String keyName = pname.toUpperCase();
		if(usedKeys.containsKey(keyName))
		{
			log.error(KEY_USED_TRICE.getTranslationLog(pname, currentXMLFile.getAbsolutePath()));
			throw new ParseException(KEY_USED_TRICE.getTranslation(pname, currentXMLFile.getAbsolutePath()), -1);
		}
		else
			usedKeys.put(keyName, pk);
		pk.setPropertyName(keyName);

		// Attributes are handled in the map's iteration order, so an attribute that reads the
		// property class sees it only when "class" was handled earlier.
		for (int ai = 0; ai < attributes.getLength(); ai++)
		{
			Node attribute = attributes.item(ai);
			String aname = attribute.getNodeName();
			String avalue = attribute.getNodeValue();
			if (aname.equals("class"))
			{
				pk.setPropertyClass((Class<P>) getClassFromXMLStr(avalue, true));
			} else if (aname.equals("columns"))
			{
				pk.setColumns(Integer.parseInt(avalue));
			} else if (aname.equals("combinedParts"))
			{
				pk.setCombinedParts(parseCombinedParts(avalue, pk));
			} else if (aname.equals("defaultValue"))
			{
				// The default value is converted to the property class, so it is dropped and
				// logged if no class has been set yet.
				if(pk.getPropertyClass() == null)
					log.error("default value '" + avalue + "' cannot be set since property class is unknown");
				else
					pk.setDefaultValue(TypeConverter.convert(avalue, pk.getPropertyClass()));
			} else if (aname.equals("orientation"))
			{
				// Any unknown orientation value falls back to JLabel.LEFT.
				int orientation = JLabel.LEFT;
				if (avalue.equalsIgnoreCase("LEFT"))
				{
					orientation = JLabel.LEFT;
				} else if (avalue.equalsIgnoreCase("CENTER"))
				{
					orientation = JLabel.CENTER;
				} else if (avalue.equalsIgnoreCase("RIGHT"))
				{
					orientation = JLabel.RIGHT;
				}
				pk.setOrientation(orientation);
			} else if (aname.equals("colWidth"))
			{
				pk.setColumnWidth(Integer.parseInt(avalue));
			} else if (aname.equals("description"))
			{
				desc = avalue;
			} else if (aname.equals("editMode"))
			{
				// Enum.valueOf throws IllegalArgumentException for a name it does not know;
				// readPropertyGroup catches it and skips the key.
				AutoEditMode em = AutoEditMode.valueOf(avalue.toUpperCase());
				if(em == null)
				{
					log.error("unknown edit mode; skip property key" + (pk.getPropertyName() != null ? " '" + pk.getPropertyName() + "'" : ""), 
							new IllegalArgumentException(avalue + " is an unknown edit mode. Allowed are '" + Arrays.toString(AutoEditMode.values()) + "'"));
					return null;
				}
				pk.setEditMode(em);
			} else if (aname.equals("editType"))
			{
				EditorType et = EditorType.valueOf(avalue.toUpperCase());
				if(et == null)
				{
					log.error("unknown editor type; skip property key" + (pk.getPropertyName() != null ? " '" + pk.getPropertyName() + "'" : ""), 
							new IllegalArgumentException(avalue + " is an unknown editor type. Allowed are '" + Arrays.toString(EditorType.values()) + "'"));
					return null;
				}
				pk.setEditorType(et);
			} else if (aname.equals("emptyMsg"))
			{
				pk.setEmptyMessage(avalue);
			} else if (aname.equals("enumRestrictionClass"))
			{
				Class<?> c;
				try
				{
					c = Class.forName(avalue);
				} catch (ClassNotFoundException e)
				{
					log.error("property key has unknown enum restriction class definition: skip it!", e);
					return null;
				}
				pk.setEnumRestrictionClass(c);
			} else if (aname.equals("errorMsg"))
			{
				pk.setErrorMessage(avalue);
			} else if (aname.equals("formatMask"))
			{
				pk.setFormatMask(avalue);
			} else if (aname.equals("alternativeKeys"))
			{
				// The list is split on commas, or on semicolons if it has no comma, so "A,B" gives
				// ["A","B"]; the parts are not trimmed. Every alternative name goes into usedKeys,
				// so it may clash with any other key or alternative name.
				String values = avalue.toUpperCase();
				String[] vals = null;
				if (values.contains(","))
					vals = values.split(",");
				else if (values.contains(";"))
					vals = values.split(";");
				else
					vals = new String[]{values};
				
				for(String value : vals)
				{
					if(usedKeys.containsKey(value))
					{
						log.error(KEY_USED_TRICE.getTranslationLog(avalue, currentXMLFile.getAbsolutePath()));
						throw new ParseException(KEY_USED_TRICE.getTranslation(avalue, currentXMLFile.getAbsolutePath()), -1);
					}
					else
						usedKeys.put(value, pk);
				}
				pk.setAlternativeNames(vals);
			} else if (aname.equals("horizontalLayout"))
			{
				// Splits the same way as alternativeKeys; "0.3;0.7" gives [0.3, 0.7].
				String[] vals = null;
				if(avalue.contains(","))
					vals = avalue.split(",");
				else if(avalue.contains(";"))
					vals = avalue.split(";");
				else
					vals = new String[]{avalue};
				double[] hLayout = new double[vals.length];
				for(int i = 0; i < vals.length; i++)
					hLayout[i] = Double.parseDouble(vals[i]);
				pk.setHorizontalLayout(hLayout);
			} else if (aname.equals("subKey"))
			{
				pk.setSubKey(Boolean.parseBoolean(avalue));
			} else if (aname.equals("sortOrder"))
			{
				pk.setSortOrder(parseSortOrder(avalue));
			} else if (aname.equals("sortIDBased"))
			{
				pk.setSortIDBased(Boolean.parseBoolean(avalue));
			} else if (aname.equals("link"))
			{
				link = avalue;
			} else if (aname.equals("name"))
			{
				name = avalue;
			} else if (aname.equals("mainInfo"))
			{
				pk.setMainInfo(Boolean.parseBoolean(avalue));
			} else if (aname.equals("saveEncoded"))
			{
				pk.setSaveEncoded(Boolean.parseBoolean(avalue));
			} else if (aname.equals("titledBorder"))
			{
				pk.setTitledBorder(Boolean.parseBoolean(avalue));
			} else if (aname.equals("optional"))
			{
				pk.setOptional(Boolean.parseBoolean(avalue));
			} else if (aname.equals("sortAsNumber"))
			{
				pk.setSortAsNumber(Boolean.parseBoolean(avalue));
			} else if (aname.equals("showForExternals"))
			{
				pk.setShowForExternals(Boolean.parseBoolean(avalue));
			} else if (aname.equals("position"))
			{
				pk.setPosition(Integer.parseInt(avalue));
			} else if (aname.equals("tableCol"))
			{
				// Unlike the Boolean.parseBoolean attributes, only the exact lower-case "true"
				// sets this flag.
				pk.setInitialTableCol(String.valueOf(avalue).equals("true"));
			} else if (aname.equals("possibleValues"))
			{
				// Each comma-separated value gets a 1-based id; for key COLOR of "a.xml" the first
				// is "a_xml_COLOR_possibleValue1".
				String[] pvStr = avalue.split(",");
				Trans[] possibleValues = new Trans[pvStr.length];
				for(int i = 0; i < pvStr.length; i++)
				{
					String id = getTransID() + "_" + pk.getPropertyName() + "_possibleValue" + (i + 1);
					possibleValues[i] = new Trans(id, pvStr[i]);
				}
				pk.setPossibleValues(possibleValues);
			} else if (aname.equals("restartRecommended"))
			{
				pk.setRecommendRestart(Boolean.parseBoolean(avalue));
			} else if (aname.equals("rows"))
			{
				pk.setRows(Integer.parseInt(avalue));
			} else if (aname.equals("synchronize"))
			{
				pk.setSynchronizationAllowed(Boolean.parseBoolean(avalue));
			} else if (aname.equals("validCharacters"))
			{
				pk.setValidCharacters(avalue);
			} else if (aname.equals("validationType"))
			{
				ValidationType vt = ValidationType.valueOf(avalue.toUpperCase());
				if(vt == null)
				{
					log.error("unknown validation type; skip property key" + (pk.getPropertyName() != null ? " '" + pk.getPropertyName() + "'" : ""), 
							new IllegalArgumentException(avalue + " is an unknown validation type. Allowed are '" + Arrays.toString(ValidationType.values()) + "'"));
					return null;
				}
				pk.setValidationType(vt);
			} else if (aname.equals("predefined"))
			{
				pk.setPredefined(Boolean.parseBoolean(avalue));
			} else if (aname.equals("condition"))
			{
				// Conditions and backlinks are kept as raw strings in maps on the definition being
				// read, keyed by this key; for other targets they are checked but not stored.
				if(avalue.trim().isEmpty())
					throw new IllegalArgumentException("empty condition in property key " + pk.getPropertyName() + " in file " + currentXMLFile.getAbsolutePath());
				if(object instanceof PropertyObjectDefinition)
					((PropertyObjectDefinition)object).conditionMap.put(pk, avalue);
			} else if (aname.equals("backlink"))
			{
				if(avalue.trim().isEmpty())
					throw new IllegalArgumentException("empty backlink in property key " + pk.getPropertyName() + " in file " + currentXMLFile.getAbsolutePath());
				if(object instanceof PropertyObjectDefinition)
					((PropertyObjectDefinition)object).backlinkMap.put(pk, avalue);
			}
		}
		// Description, link and name are only collected in the loop and turned into Trans objects
		// here, each with an id suffix of its own.
		if (desc != null)
			pk.setDescription(new Trans(getTransID() + "_" + pk.getPropertyName() + "_DESCRIPTION", desc));
		if(link != null)
			pk.setLink(readLink(pk, link));
		if (name != null)
			pk.setName(new Trans(getTransID() + "_" + pk.getPropertyName() + "_NAME", name));
		/**
		 * << begin: some checks and defaults >>
		 */
		Class<?> pc = pk.getPropertyClass();
		if(pk.isPredefined())
		{
			// A predefined key takes its class from the matching key of the predefinition groups
			// and is dropped when none is found.
			if(!checkPredefined(pk, predefinedKeys))
				return null;
		}
		else	//predefined keys have own class definition
		{
			if(pc == null)
				pk.setPropertyClass((Class<P>) String.class);
		}
		// Uses the class captured above, so a combined key must declare its class itself and list
		// its parts.
		if((pc == CombinedIDAProperty.class || pc == CombinedIDAProperty[].class) && !pk.hasCombinedParts())
			throw new IllegalArgumentException("missing attribute 'combinedParts' for property key of class COMBINED");
		if (pk.getPosition() == null)
		{
			// For example, with whitespace text nodes between elements the Property children come
			// at indices 1, 3 and 5, and those become their default positions.
			pk.setPosition(nr);
		}
		pk.setTableCellRenderer(createTableCellRenderer(pk));
		
		return pk;
	}

	private int[] parseSortOrder(String avalue)
	{
		// The value is split on spaces by PropertySeparator and each part is parsed as an int; a
		// part that is not a number makes the key fail.
		String[] sortStrArr = new PropertySeparator().getPropertyParts(avalue, -1, " ");
		int[] sortArr = new int[sortStrArr.length];
		for(int i = 0; i < sortArr.length; i++)
			sortArr[i] = Integer.parseInt(sortStrArr[i]);
		return sortArr;
	}

	private ExternalLink readLink(PropertyKey<?> pk, String linkStr)
	{
		if(linkStr == null || linkStr.isEmpty())
			return null;
		LinkType lt = null;
		// "abc:def" looks up "ABC" in LinkType and keeps "def" as the link text; without a colon
		// the link type stays null.
		int sep = linkStr.indexOf(':');
		if(sep != -1)
		{
			String linkType = linkStr.substring(0, sep);
			lt = LinkType.valueOf(linkType.toUpperCase());
			if(lt == null)
				throw new IllegalArgumentException("illegal link type identifier: " + linkType);
			linkStr = linkStr.substring(sep + 1);
		}
		Trans tr = new Trans(getTransID() + "_" + pk.getPropertyName() + "_LINK", linkStr);
		return new ExternalLink(lt, tr);
	}
	
	private Object[] parseCombinedParts(String xmlStr, PropertyKey<?> pk)
	{
		// Commas outside quotes are tried first; if that gives only one part, semicolons are
		// tried, so a single part with neither separator stays as it is.
		String[] partStr = PropertySeparator.separateOutsideQuotes(xmlStr, ',');
		if(partStr.length == 1)	//not separated by comma, but by semicolon
			partStr = PropertySeparator.separateOutsideQuotes(xmlStr, ';');
		Object[] parts = new Object[partStr.length];
		for(int i = 0; i < partStr.length; i++)
		{
			Object part;
			try
			{
				part = getCombinedPart(partStr[i]);
			} catch (Exception e)
			{
				log.warn("cannot parse combined part '" + partStr[i] + "'", e);
				// A part that cannot be parsed is kept as a placeholder string, so the other parts
				// keep their positions.
				part = "PARSE_ERROR";
			}
			// Literal strings become translatable Trans objects with 1-based ids; SUBKEY_
			// references stay plain strings for connectKeysToSubKeys, and Class parts and nulls
			// pass through unchanged.
			if (part instanceof String && !part.toString().startsWith(SUBKEY_PART_PREFIX))
				part = new Trans(getTransID() + "_" + pk.getPropertyName() + "_combinedPart" + (i + 1), (String) part);
			parts[i] = part;
		}
		return parts;
	}
	
	
	/**
	 * return a part of a combined property key<br>
	 * a string between single quotes is returned decoded and without the quotes,
	 * otherwise the matching class is returned, or, if no class can be found, the string as subkey reference
	 * 
	 * @param s string representing part
	 * @return part object which may be a Class or a string
	 */
	private Object getCombinedPart(String s)
	{
		if (s.isEmpty())
			return null;

		// Checks run in order: empty gives null, a quoted literal is decoded, a class name gives
		// its Class, and anything else becomes a sub key reference.
		if (s.length() >= 2 && s.charAt(0) == '\'' && s.charAt(s.length() - 1) == '\'')
			return PropertySeparator.decodeProperty(s.substring(1, s.length() - 1));

		Class<?> cl = getClassFromXMLStr(s, false);
		if (cl != null)
			return cl;
		// For example, "street" becomes "SUBKEY_street", while a name that already carries the
		// prefix is kept as it is.
		if(!s.startsWith(SUBKEY_PART_PREFIX))
			s = SUBKEY_PART_PREFIX + s;
		return s;
	}

	private TableCellRenderer createTableCellRenderer(PropertyKey<?> key)
	{
		// Checks run in order, so a Date key never gets the percent or ID renderer. The flag is
		// false for names ending in "date", as in "BIRTHDATE", and true otherwise, as in
		// "CREATED".
		if(key.getPropertyClass() == Date.class)
			return new DateTableCellRenderer(!key.getPropertyName().toLowerCase().endsWith("date"));
		if(key.getValidationType() == ValidationType.PERCENT)
			return new ProzentTableCellRenderer();
		if(key.getPropertyName().equals("ID"))
			return new IDTableCellRenderer(key);
		return new PropertyObjectsTableCellRenderer(key);
	}

	/**
	 * @return true if property is ok;
	 */
	private <P> boolean checkPredefined(PropertyKey<P> pk, List<DefaultPropertyGroupDefinition> predefinedKeys)
	{
		// A class from the attributes is cleared so that the class always comes from the
		// predefinition.
		if(pk.getPropertyClass() != null)
		{
			log.warn("predefined properties cannot define their own class: remove class attribute!", new IllegalArgumentException());
			pk.setPropertyClass(null);
		}
		if(predefinedKeys == null)
		{
			log.error("a predefined property key is not allowed to appear in a property group without predefinition class!", new IllegalArgumentException());
			return false;
		}
		PropertyKey<?> predefined = null;
		// The groups are searched in list order and the first key with the same name sets the
		// class.
		for(PropertyGroupDefinition pg : predefinedKeys)
		{
			predefined = pg.getPropertyKey(pk.getPropertyName());
			if(predefined != null)
			{
				pk.setPropertyClass((Class<P>) predefined.getPropertyClass());
				break;
			}
		}
		if(predefined == null)
		{
			log.error("missing predefined key " + pk.getPropertyName(), new IllegalArgumentException());
			return false;
		}
		return true;
	}

}
