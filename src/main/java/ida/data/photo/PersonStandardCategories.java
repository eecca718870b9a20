/*
 * Provides the single lazily created set of standard photo categories for persons. It is read from
 * the person definition file in the config folder. Its ID change table stays empty.
 */
package ida.data.photo;

import ida.core.ConfigFolderInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PersonStandardCategories extends StandardCategories
{
	private static PersonStandardCategories instance;

	public final static Map<Integer, Map<Integer, Integer>> ID_CHANGES;

	static
	{
		ID_CHANGES = new HashMap<Integer, Map<Integer, Integer>>();
	}

	public static PersonStandardCategories getInstance()
	{
		// Created without synchronization on first call.
		if (instance == null)
			instance = new PersonStandardCategories();
		return instance;
	}

	@Override
	protected File getCategoriesPropertiesFile()
	{
		return ConfigFolderInfo.getInfo().getPersonStdPhotoCatsDef();
	}

	@Override
	public Map<Integer, Map<Integer, Integer>> getIDChanges()
	{
		return ID_CHANGES;
	}

}
