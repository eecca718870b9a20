/*
 * Lazily creates the single property group holding the database connection settings, built on
 * DatabaseConfigDefinition and stored in the file that ConfigFolderInfo names. get reads one value
 * through that instance.
 */
package ida.config.database;

import ida.base.Env;
import ida.base.config.database.DatabaseConfigTranslationKeys;
import ida.core.ConfigFolderInfo;
import ida.properties.AbstractPropertyGroup;
import ida.properties.PropertyKey;

import java.io.File;

import tf.base.Trans;

/**
 * PropertyGroup with data about the database connection.<br>
 * 
 */
public class DatabaseConfig extends AbstractPropertyGroup {
	private static final long serialVersionUID = 1L;
	
	private static DatabaseConfig instance = null;
	private static boolean gettingInstance = false;
	
	private DatabaseConfig(){
		super(DatabaseConfigDefinition.getInstance());
	}

	public static DatabaseConfig getInstance(){
		// A getInstance call made while the instance is still being built returns null instead of
		// recursing; file synchronisation is skipped in test runs.
		if(instance == null && !gettingInstance){ //prevent recursive use
			gettingInstance = true;
			instance = new DatabaseConfig();
			if(!Env.TEST_RUN) {
				instance.initFileSynchronProperties();//just if !TEST_RUN
			}
			gettingInstance = false;
		}
		return instance;
	}
	
	/**
	 * Clear the instance.
	 */
	public static void clearInstance() {
		// The next getInstance call builds a fresh instance.
		instance = null;
	}
	
	public static <T> T get(PropertyKey<T> key){
		return getInstance().getPropertyValue(key);
	}

	@Override
	public File getGroupFile() {
		return ConfigFolderInfo.getInfo().getDatabaseConfigFile();
	}

	@Override
	public Trans getGroupName() {
		return DatabaseConfigTranslationKeys.DATABASE_GROUP;
	}	

}
