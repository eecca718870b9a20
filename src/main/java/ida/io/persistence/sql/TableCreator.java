/*
 * Makes sure every required table exists, creating the missing ones through TableOperations unless
 * the connector is read-only. The name lists are built lazily and cached in static arrays, and the
 * same array is returned to every caller. The changes flag records that tables were created.
 */
package ida.io.persistence.sql;

import ida.base.gui.basement.UMH;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Set;

import org.apache.log4j.Logger;

public class TableCreator {
	private static final Logger log = Logger.getLogger(TableCreator.class);
	private final DBConnector connector;

	public TableCreator(DBConnector connector) {
		this.connector = connector;
	}

	private static String[] requiredTableNames = null;
	private static String[] beanTableNames = null;

	public static String[] getRequiredTableNames() {
		if (requiredTableNames == null) {
			requiredTableNames = new String[] { "APPLICATION_INFO", "BEANS", "PROPERTIES", "MEASUREMENT_OBJECTS", "MEASUREMENT_VALUES",
					"PHOTO_CATEGORIES", "PHOTOS" };
		}
		return requiredTableNames;
	}

	/**
	 * Holds the same names as the required list except APPLICATION_INFO.
	 */
	public static String[] getBeanTableNames() {
		if (beanTableNames == null) {
			beanTableNames = new String[] { "BEANS", "PROPERTIES", "MEASUREMENT_OBJECTS", "MEASUREMENT_VALUES", "PHOTO_CATEGORIES", "PHOTOS" };
		}
		return beanTableNames;
	}

	public void addMissingTablesIfNecessary(Set<String> dbTables) throws SQLException {
		TableOverview to = TableOperations.getMissingTables(dbTables);
		Set<String> missingTables = to.getMissing();
		if (missingTables != null && !missingTables.isEmpty()) {
			String error = "missing tables in database: " + Arrays.toString(missingTables.toArray());
			log.warn(error);
			// In read-only mode the missing tables are only reported to log and user; no exception
			// is thrown and the changes flag is not set.
			if (DBConnector.isReadOnly()) {
				log.info(SQLHelper.WRITE_ATTEMPT_IN_READ_ONLY_MODE.getTranslationLog());
				UMH.info(SQLHelper.WRITE_ATTEMPT_IN_READ_ONLY_MODE.getTranslation());
			} else {
				final boolean created = TableOperations.createTables(missingTables, connector);
				if (!created) {
					// Any failed creation, including tables still missing afterwards, surfaces as
					// an SQLException.
					throw new SQLException("create tables was not successful");
				}
				changes = true;
			}
		} else {
			log.info("all required tables found in database");
		}
	}

	/**
	 * Set only after a successful creation and never reset.
	 */
	private boolean changes = false;

	public boolean isChanged() {
		return changes;
	}
}
