/*
 * Loads standard photo category definitions from a properties file named by the subclass, where
 * each numeric key is a category ID and its value the display name. Each name becomes a Trans
 * whose key is built from the file name and the ID, and subclasses can claim entries of their own
 * through readSpecialProperties before the numeric parse. Definitions are also added directly
 * through addCat, and lookups by ID or name scan the list in order.
 */
package ida.data.photo;

import ida.base.gui.basement.UMH;
import ida.base.io.PropertyIO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

import tf.base.Trans;

public abstract class StandardCategories {
	
	private static final Logger log = Logger.getLogger(StandardCategories.class);

	private static final Trans CANNOT_FIND_CONFIG = new Trans("CANNOT_FIND_CONFIG", "Konfigurationsdatei f\u00fcr Standardfotokategorien %s konnte nicht gefunden werden");
	private static final Trans NO_NUMBER_IDENTIFIER = new Trans("NO_NUMBER_IDENTIFIER", "Identifizierer f\u00fcr Standardfotokategorien m\u00fcssen Zahlen sein. In der Datei %s steht jedoch %s"); 
 
	/**
	 * Order follows the Properties key set during loading, then the order of addCat calls.
	 */
	private final List<CategoryDefinition> standardCategories = new ArrayList<>(); 
	
	/**
	 * Passing false skips the file, leaving the list empty until definitions are added through
	 * addCat.
	 */
	protected StandardCategories(boolean init) {
		if(init)
			initFromFile();
	}
	
	protected StandardCategories() {
		this(true);
	}

	/** A mapping of key: instrument and value: map of categories ids, where the keys
	 * are from outdated standardCategoriesList and the values are from the standardCategoriesList
	 * -> this fits at deserialisation when the underlying configfile has changed, therefore the
	 *    id of the serialized categories has to be changed.
	 *    
	 * @return null never
	 */
	public abstract Map<Integer, Map<Integer,Integer>> getIDChanges();

	
	
	protected abstract File getCategoriesPropertiesFile();
	
	protected void initFromFile() {
		File stdCatConfigFile = getCategoriesPropertiesFile();

		log.info("initializing standard categories from " + stdCatConfigFile);
		
		// For a file named cats.properties the prefix is cats_properties, so key 12 gets the
		// translation key cats_properties_12.
		String keyPrefix = getCategoriesPropertiesFile().getName().replace('.', '_');
		// A missing file is logged and reported, and the list stays empty.
		if(! stdCatConfigFile.exists()) {
				log.error(CANNOT_FIND_CONFIG.getTranslationLog(stdCatConfigFile.getAbsolutePath()));
				UMH.error(CANNOT_FIND_CONFIG.getTranslation(stdCatConfigFile.getAbsolutePath()));					
				return;
		}
		Properties p = new PropertyIO().readPropertyFile(stdCatConfigFile);
		for(Object keyObj: p.keySet()) {
			String key = String.valueOf(keyObj);
			String name = p.getProperty(key);
			
			if(readSpecialProperties(key, name)) {
				// handled by a subclass, not a category entry
				continue;
			}
			
			int id;
			try {
				id = Integer.parseInt(key);
			} catch(NumberFormatException e) {
				log.error(NO_NUMBER_IDENTIFIER.getTranslationLog(stdCatConfigFile.getAbsolutePath(), key), e);
				UMH.error(NO_NUMBER_IDENTIFIER.getTranslation(stdCatConfigFile.getAbsolutePath(), key), e);
				// A key that is not a number is reported and skipped; the remaining entries are
				// still loaded.
				continue;
			}
			Trans catTrans = new Trans(keyPrefix + "_" + key, name);
			addCat(id, catTrans);
		}
	}
	
	protected boolean readSpecialProperties(String key, String name) {
		return false;
	}
	
	public CategoryDefinition getCategoryDefinitionByID(int id) {
		// addCat does not reject duplicate IDs, so the first definition added wins.
		for(CategoryDefinition stdCat : standardCategories) {
			if(stdCat.getId() == id)
				return stdCat;
		}
		return null;
	}
	
	public CategoryDefinition getCategoryDefinitionByName(String name) {
		for(CategoryDefinition stdCat : standardCategories) {
			if(stdCat.getName().equals(name))
				return stdCat;
		}
		return null;
	}

	/**
	 * Builds a new list on each call, in definition order.
	 */
	public List<Integer> getAllIDs() {
		return standardCategories.stream().map(CategoryDefinition::getId).collect(Collectors.toList());
	}	

	public CategoryDefinition addCat(int id, Trans name) {
		CategoryDefinition catDef = new CategoryDefinition(id, name);
		standardCategories.add(catDef);
		return catDef;
	}
}
