/*
 * Loads per-instrument-type standard photo category sets, one per definition file from the config
 * folder, and finds the set that applies to a given instrument type. The list is built lazily on
 * first use; when no set matches a type, a fallback set for just that type is built and appended
 * to the shared list, so later lookups find it. Instances made from a file read it through
 * initFromFile and pick up their type filter from an "onlyfortypes" property.
 */
package ida.data.photo;

import ida.core.ConfigFolderInfo;
import ida.data.instrument.InstrumentType;
import ida.data.instrument.InstrumentTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class InstrumentStandardCategories extends StandardCategories
{
	private final static Logger log = Logger.getLogger(InstrumentStandardCategories.class);

	private static List<InstrumentStandardCategories> instances;

	public final static Map<Integer, Map<Integer, Integer>> ID_CHANGES;

	static
	{
		ID_CHANGES = new HashMap<Integer, Map<Integer, Integer>>();
		Map<Integer, Integer> forVersion2 = new HashMap<Integer, Integer>();
		// The inner map under key 2 maps 45 (10 * 4 + 5) to 5.
		forVersion2.put(Integer.valueOf(10) * 4 + 5, Integer.valueOf(5));
		ID_CHANGES.put(Integer.valueOf(2), forVersion2);
	}

	public static List<InstrumentStandardCategories> getInstances()
	{
		// When the config folder yields no definition files, instances stays null and the folder
		// is asked again on the next call.
		if (instances == null)
		{

			File[] defFiles = ConfigFolderInfo.getInfo().getInstrumentStandardPhotoCategoriesDefinitionFiles();
			if (defFiles != null)
				instances = Arrays.stream(defFiles).map(InstrumentStandardCategories::new).collect(Collectors.toList());

		}
		return instances;
	}

	public static InstrumentStandardCategories getInstance(InstrumentType type)
	{
		if (type == null)
			return null;
		List<InstrumentStandardCategories> instances = getInstances();
		if (instances != null)
			for (InstrumentStandardCategories stdCat : instances)
			{
				if (matches(stdCat, type))
					return stdCat;
			}
		log.warn("missing instrument standard photo categories for type " + type + ". Will provide categories with id=name");
		InstrumentStandardCategories instrumentStandardCategories = new InstrumentStandardCategories(Set.of(type));
		// If getInstance already created the list here, later getInstances calls return it without
		// reading the definition files. Copying into a fresh ArrayList lets the add work whatever
		// list type the stream collector produced.
		InstrumentStandardCategories.instances = InstrumentStandardCategories.instances == null ? new ArrayList<>()
				: new ArrayList<>(InstrumentStandardCategories.instances);
		InstrumentStandardCategories.instances.add(instrumentStandardCategories);
		return instrumentStandardCategories;
	}

	private static boolean matches(InstrumentStandardCategories stdCat, InstrumentType type)
	{
		return InstrumentTypes.showForType(stdCat.onlyForTypes, type);
	}

	/**
	 * Builds a set bound to the given types without reading any file, so categoriesPropertiesFile
	 * stays null.
	 */
	public InstrumentStandardCategories(Set<InstrumentType> onlyForTypes)
	{
		super(false);
		this.categoriesPropertiesFile = null;
		this.onlyForTypes = onlyForTypes;
	}

	private final File categoriesPropertiesFile;

	private Set<InstrumentType> onlyForTypes;

	public InstrumentStandardCategories(File f)
	{
		super(false);
		// Assigned before initFromFile, since readSpecialProperties builds its message from this
		// file's path.
		this.categoriesPropertiesFile = f;
		initFromFile();
	}

	@Override
	protected boolean readSpecialProperties(String key, String name)
	{
		// Any key that contains "onlyfortypes", in any letter case, sets the type filter and is
		// consumed here.
		if (key.toLowerCase().contains("onlyfortypes"))
		{
			this.onlyForTypes = InstrumentTypes.getOnlyForTypesSet(name, this.categoriesPropertiesFile.getAbsolutePath());
			return true;
		}

		return false;
	}

	@Override
	public Map<Integer, Map<Integer, Integer>> getIDChanges()
	{
		return ID_CHANGES;
	}

	@Override
	public File getCategoriesPropertiesFile()
	{
		return categoriesPropertiesFile;
	}

	public Set<InstrumentType> getOnlyForTypes()
	{
		return onlyForTypes;
	}

}
