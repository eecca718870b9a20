/*
 * Loads the instrument type tree once from the configured XML file and derives lookup structures
 * from it on first use. getInstance builds the singleton, whose constructor reads the root type.
 * getChoicesMap walks that tree to fill both digitMap and fullMap, and getFullMap and getChoices
 * rely on that walk; getChoices also caches its ordered list. The static helpers turn
 * comma-separated type lists into sets and test whether a type falls under such a set.
 */
package ida.data.instrument;

import ida.core.ConfigFolderInfo;
import ida.core.MissingConfigFileException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class InstrumentTypes {
	private static final Logger log = Logger.getLogger(InstrumentTypes.class);
	/**
	 * Display name to ID, only for types whose ID parses as an integer; filled in the same walk as
	 * fullMap.
	 */
	private static Map<String, String> digitMap = null;
	/**
	 * ID to type for every node in the tree, category markers included.
	 */
	private static Map<String, InstrumentType> fullMap = null;
	private static List<String> list = null;
	private static InstrumentTypes instance;
	private final InstrumentType rootType;

	public static InstrumentTypes getInstance() {
		if (instance == null) {
			instance = new InstrumentTypes();
		}
		return instance;
	}

	/**
	 * creates the set of onlyFor types given by typeStr
	 * 
	 * @param typeStr
	 *            comma separated types
	 */
	public static Set<InstrumentType> getOnlyForTypesSet(String typeStr, String location) {
		Set<InstrumentType> onlyForTypes = new HashSet<InstrumentType>();
		if (typeStr != null && !typeStr.isEmpty()) {
			Map<String, InstrumentType> typeMap = getFullMap();
			// Entries are not trimmed, so "1, 2" looks up "1" and " 2"; unknown IDs are logged
			// with the given location and skipped.
			for (String t : typeStr.split(",")) {
				InstrumentType type = typeMap.get(t);
				if (type != null) {
					onlyForTypes.add(type);
				} else {
					log.warn("unknown instrument type " + t + " in " + location);
				}
			}
		}
		return onlyForTypes;
	}

	public static boolean showForType(Set<InstrumentType> only, InstrumentType type) {
		// A null or empty restriction means the item is shown for every type, even a null one.
		if (only == null || only.isEmpty()) {
			return true;
		}
		if (type == null) {
			return false;
		}
		for (InstrumentType o : only) {
			if (o.isAssignableFrom(type)) {
				return true;
			}
		}
		return false;
	}

	public static Map<String, String> getChoicesMap() {
		if (digitMap == null) {
			digitMap = new TreeMap<String, String>();
			fullMap = new TreeMap<String, InstrumentType>();
			// The walk starts at the root, so the root itself is entered too.
			addToMaps(InstrumentTypes.getInstance().getRootType());
		}
		return digitMap;
	}

	private static void addToMaps(InstrumentType t) {
		String id = t.getId();
		String name = t.getName().getTranslation();
		fullMap.put(id, t);
		try {
			// prüfen, ob die ID eine Id ist oder nur ein Kategorie-Marker
			Integer.parseInt(id);
			// Non-numeric IDs stay out of the choices but remain in fullMap.
			digitMap.put(name, id);
		} catch (Exception e) {
		}
		if (t.getSubTypes() == null) {
			return;
		}
		for (InstrumentType s : t.getSubTypes()) {
			addToMaps(s);
		}
	}

	public static List<String> getChoices() {
		if (list == null) {

			Map<String, String> map = getChoicesMap();

			// Re-keys the names by each type's sort number, so the list follows the order of the
			// XML file rather than the alphabetical order of digitMap.
			Map<Integer, String> sortMap = new TreeMap<Integer, String>();
			for (String key : map.keySet()) {
				Integer sortNr = getSortNr(map.get(key));
				sortMap.put(sortNr, key);
			}
			list = new ArrayList<String>();
			for (Integer sortKey : sortMap.keySet()) {
				list.add(sortMap.get(sortKey));
			}
		}
		return list;
	}

	private static Integer getSortNr(String id) {
		// IDs come from digitMap, and addToMaps puts each such ID into fullMap first, so this
		// lookup finds an entry.
		return fullMap.get(id).getSortNr();
	}

	private InstrumentTypes() {
		rootType = readInstrumentTypes();
	}

	private InstrumentType readInstrumentTypes() {
		InstrumentTypesXMLReader reader = new InstrumentTypesXMLReader();
		File file = ConfigFolderInfo.getInfo().getInstrumentTypes();
		if (!file.exists()) {
			// Without the configuration file there is no type tree, so construction fails here.
			throw new MissingConfigFileException(file);
		}
		return reader.readObject(file);
	}

	public InstrumentType getRootType() {
		return rootType;
	}

	public static Map<String, InstrumentType> getFullMap() {
		if (fullMap == null) {
			// fullMap wird mit getChoicesMap erzeugt
			getChoicesMap();
		}
		return fullMap;
	}
}
