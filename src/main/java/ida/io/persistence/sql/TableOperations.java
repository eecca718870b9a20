/*
 * Finds which required tables are missing and creates them by running SQL script files. A
 * properties file in the standard database config directory maps each table name to a script file
 * name resolved against that same directory; the map is built once and kept in a static field.
 * createTables checks that every requested table has an existing script before running any. It
 * then runs each distinct script once, commits if at least one ran, and re-reads the database to
 * decide the result.
 */
package ida.io.persistence.sql;

import ida.base.io.PropertyIO;
import ida.core.ConfigFolderInfo;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class TableOperations {
	private static final Logger log = Logger.getLogger(TableOperations.class);

	private static final String CREATE_TABLES_PROPERTIES_FILE = "tableCreationFileLinks.properties";

	// table name as key - file name with tables query as value
	private static Map<String, File> createTablesMap;

	public static File getCreateTablesPropertiesFile() {
		final File dir = ConfigFolderInfo.getInfo().getStdDbConfigDirectory();
		return new File(dir.getAbsolutePath() + File.separator + CREATE_TABLES_PROPERTIES_FILE);
	}

	public static TableOverview getMissingTables(Set<String> dbTables) {
		// With no table set given, the live database is queried; if that also yields null, every
		// required table counts as missing.
		if (dbTables == null) {
			dbTables = SQLPersistence.getInstance().getTableInfos().getExistingUserTables();
		}
		final String all[] = TableCreator.getRequiredTableNames();
		Set<String> missingTables = new TreeSet<>();
		for (String required : all) {
			final String requiredUC = required.toUpperCase();
			if (dbTables == null || !dbTables.contains(requiredUC)) {
				// The original spelling is kept in the missing set, since createTables looks these
				// names up as keys in the script map.
				missingTables.add(required);
			}
		}

		return new TableOverview(missingTables, dbTables);
	}

	/**
	 * Maps ida table name to filename
	 */
	public static Map<String, File> getCreateTablesMap() {
		if (createTablesMap == null) {
			File createUserTablesFile = getCreateTablesPropertiesFile();
			if (!createUserTablesFile.exists()) {
				log.error("cannot find create tables properties file " + createUserTablesFile.getAbsolutePath());
				// Failures are not cached, so a later call reads the properties file again.
				return null;
			}
			final Properties p = new PropertyIO().readPropertyFile(createUserTablesFile);
			if (p == null) {
				return null;
			}
			createTablesMap = new TreeMap<>();
			for (Object keyObject : p.keySet()) {
				final String tableName = String.valueOf(keyObject);
				// A line "PHOTOS=x.sql" maps PHOTOS to x.sql in the directory of the properties
				// file.
				createTablesMap.put(tableName,
						new File(createUserTablesFile.getParentFile().getAbsolutePath() + File.separator + p.getProperty(tableName)));
			}
		}
		return createTablesMap;
	}

	public static boolean createTables(Set<String> toCreate, DBConnector connector) {
		Map<String, File> createTablesMap = getCreateTablesMap();
		if (createTablesMap == null) {
			return false;
		}
		// A TreeSet of files runs a script shared by several tables only once and orders execution
		// by path.
		final Set<File> fileSet = new TreeSet<>();
		for (String tableName : toCreate) {
			final File createFile = createTablesMap.get(tableName);
			if (createFile == null) {
				log.error("cannot find link to table creation file for table '" + tableName + "' in link properties '"
						+ getCreateTablesPropertiesFile().getAbsolutePath() + "'");
				// A single table without a usable script aborts the whole run before any script is
				// executed.
				return false;
			}
			if (!createFile.exists()) {
				log.error("cannot find find table creation file for table '" + tableName + "' at '" + createFile.getAbsolutePath() + "'");
				return false;
			}
			fileSet.add(createFile);
		}
		int success = 0;
		for (File createFile : fileSet) {
			if (connector.getDBOperations().executeFileQuery(createFile, true)) {
				success++;
			}
		}
		if (success > 0) {
			connector.commit();
		}
		log.info(success + " of " + fileSet.size() + " query files executed with success");
		// The result depends only on this fresh check against the database, not on how many
		// scripts reported success.
		TableOverview to = getMissingTables(null);
		Set<String> stillMissing = to.getMissing();
		if (stillMissing != null && !stillMissing.isEmpty()) {
			log.error("after create tables script still tables are missing:" + Arrays.toString(stillMissing.toArray()));
			return false;
		}
		return true;
	}

}
