/*
 * Keeps the APPLICATION_INFO table, which maps an application name to a version, in line with the
 * running software. The constructor picks the connector and DB operations and lets properties
 * replace the select and upsert queries. checkAppVersion reads the table through
 * readApplicationInfo and toMap and compares the stored version for the current software name with
 * the running one. On a mismatch it writes the running name and version back and commits.
 * isChanged then reports whether such a write was committed.
 */
package ida.io.persistence.sql.tables;

import ida.base.ReleaseInfos;
import ida.base.gui.basement.UMH;
import ida.io.persistence.sql.DBConnector;
import ida.io.persistence.sql.DBOperations;
import ida.io.persistence.sql.SQLHelper;
import ida.io.persistence.sql.SQLTableInfos;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class SQL0ApplicationInfoTable {

    private static final Logger log = Logger.getLogger(SQL0ApplicationInfoTable.class);

    public static final String PROPERTY_APPLICATION_NAME = "APPLICATION_NAME";
    public static final String PROPERTY_APPLICATION_VERSION = "APPLICATION_VERSION";

    private static final Trans DB_VERSION_UNKNOWN = new Trans("DB_VERSION_UNKNOWN", "Die Datenbankversion ist unbekannt.");
    private static final Trans DB_VERSION_DIFFERENT = new Trans("DB_VERSION_DIFFERENT", "Die Datenbank hat eine unterschiedliche Version als %s.\n"
            + "Version Datenbank: %s\n"
            + "Version %s: %s\n");

    /**
     * Upsert keyed on APPLICATION_NAME: an existing row for the name gets the new version,
     * otherwise a row is inserted. Parameter 1 is the name and parameter 2 the version.
     */
    private String WRITE_AI = "update or insert into APPLICATION_INFO (APPLICATION_NAME, APPLICATION_VERSION)\n"
            + "values (?,?) matching (APPLICATION_NAME);";
    private String SELECT_ALL_AI = "select * from APPLICATION_INFO";

    private SQLTableInfos sqlTableInfos;
    private DBConnector connector;
    private DBOperations operations;

    public SQL0ApplicationInfoTable(SQLTableInfos sqlTableInfos, Properties props, DBConnector connector) {
        this.sqlTableInfos = sqlTableInfos;
        // With null or empty properties the connector is used as is. With properties but no DB
        // operations the constructor returns early and leaves connector and operations null.
        if (props == null || props.isEmpty()) {
            log.warn("no configration for application info table sql queries found. Using default query syntax");
            this.connector = connector;
            operations = connector.getDBOperations();
        } else {
            if (connector.getDBOperations() == null) {
                log.error("no database connection object for table sql queries found.");
                return;
            }
            // The query overrides are set only on this branch. With null or empty props the
            // default queries remain.
            this.connector = connector;
            operations = connector.getDBOperations();

            String writeAppInfo = props.getProperty("writeAppInfo");
            if (writeAppInfo != null) {
                WRITE_AI = writeAppInfo;
            }
            String selectAppInfo = props.getProperty("selectAppInfo");
            if (selectAppInfo != null) {
                SELECT_ALL_AI = selectAppInfo;
            }
        }
    }

    public boolean checkAppVersion(Set<String> presentTables) {
        String currentName = ReleaseInfos.SOFTWARE_NAME.getDefaultTranslation();
        String currentVersion = ReleaseInfos.getVersionDef();
        // The stored version is looked up under the running software's name and other names in the
        // table are ignored. A missing table or row leaves dbVersion null.
        Map<String, String> ai = readApplicationInfo(presentTables);
        String dbVersion = null;
        if (ai != null) {
            for (String aiName : ai.keySet()) {
                if (aiName.equals(currentName)) {
                    dbVersion = ai.get(aiName);
                    break;
                }
            }
        }
        // currentVersion is the receiver, so a null dbVersion simply counts as a mismatch.
        if (currentVersion.equals(dbVersion)) {
            log.info("Application and database match: name:" + currentName + "; version:" + currentVersion);
            return true;
        }
        if (dbVersion == null) {
            log.warn(DB_VERSION_UNKNOWN.getTranslationLog());
        } else {
            String sfName = ReleaseInfos.SOFTWARE_NAME.getTranslationLog();
            log.info(DB_VERSION_DIFFERENT.getTranslationLog(sfName, dbVersion, sfName, currentVersion));
        }
        // Read-only mode is switched off before the upsert so the connection can write.
        connector.setReadOnly(false);
        // When the table does not exist nothing is written and the mismatch is still reported as
        // success.
        if (presentTables != null && presentTables.contains("APPLICATION_INFO")) {
            return writeApplicationInfo(currentName, currentVersion, currentName, dbVersion);
        }
        return true;
    }

    public Map<String, String> readApplicationInfo(Set<String> present) {
        // A null set means the caller has not looked up the tables, so the existing user tables
        // are fetched here.
        if (present == null) {
            present = sqlTableInfos.getExistingUserTables();
        }
        if (present == null || !present.contains("APPLICATION_INFO")) {
            return null;
        }
        String query = SELECT_ALL_AI;
        PreparedStatement ps = operations.prepareStatement(query, false);
        String[][] result = DBOperations.executeToMatrix(ps, query);
        // No rows, like a missing table, returns null, which checkAppVersion treats as an unknown
        // version.
        if (result == null || result.length == 0) {
            return null;
        }
        String[] colNames = {PROPERTY_APPLICATION_NAME, PROPERTY_APPLICATION_VERSION};
        operations.closeStatement(ps);
        return toMap(result, colNames);
    }

    private boolean writeApplicationInfo(String currentName, String currentVersion, String dbName, String dbVersion) {
        PreparedStatement ps = operations.prepareStatement(WRITE_AI, false);
        try {
            String writtenName = SQLHelper.setString(ps, 1, currentName, WRITE_AI);
            String writtenVersion = SQLHelper.setString(ps, 2, currentVersion, WRITE_AI);
            boolean written = DBOperations.execute(ps, WRITE_AI);
            // A successful execute is committed at once and marks this instance as changed for
            // isChanged.
            if (written) {
                connector.commit();
                changes = true;
                return true;
            }
            // Otherwise success is reported only if the values SQLHelper.setString returned equal
            // the name and version read from the database. dbVersion may be null, and equals(null)
            // is false.
            return writtenName.equals(dbName) && writtenVersion.equals(dbVersion);
        } catch (SQLException e) {
            log.warn(SQLHelper.ERROR_SETTING_ARGS.getTranslationLog(WRITE_AI), e);
            UMH.warn(SQLHelper.ERROR_SETTING_ARGS.getTranslationLog(WRITE_AI), e);
            return false;
        } finally {
            // The statement is closed on every path, including after a SQLException while setting
            // parameters.
            operations.closeStatement(ps);
        }
    }

    /**
     * Reads column 0 as the name and column 1 as the version, which is null when the row has one
     * column. Empty rows are skipped and a repeated name keeps the last row's version, so
     * {{"IDA","1.0"},{"IDA","1.1"}} gives IDA=1.1.
     */
    public Map<String, String> toMap(String[][] m, String[] columnNames) {
        if (m == null || m.length == 0) {
            return null;
        }
        Map<String, String> pMap = new HashMap<String, String>();
        for (String[] row : m) {
            if (row.length == 0) {
                continue;
            }
            String aiName = row[0];
            String aiVersion = null;
            if (row.length > 1) {
                aiVersion = row[1];
            }
            pMap.put(aiName, aiVersion);
        }
        return pMap;
    }

    /**
     * Set only after a committed write of the application info.
     */
    private boolean changes = false;

    public boolean isChanged() {
        return changes;
    }
}
