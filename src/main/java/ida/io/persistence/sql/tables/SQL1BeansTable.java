/*
 * Writes database IDs into the BEANS table and answers whether an ID is already stored. Properties
 * can replace the three queries. checkExists goes through allSaved, a set of every ID in the table
 * that getAllSavedIDs loads on first use and keeps for the life of the object. checkExistsInDB
 * asks the database directly instead. saveToBeansTable consults that set before executing the
 * upsert and records the outcome in a SaveOperation.
 */
package ida.io.persistence.sql.tables;

import ida.io.persistence.SaveOperation;
import ida.io.persistence.sql.DBOperations;
import ida.io.persistence.sql.SQLHelper;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

public class SQL1BeansTable {

    private static final Logger log = Logger.getLogger(SQL1BeansTable.class);
    public static final boolean cache = true;

    /**
     * Cache of IDs read from BEANS. It stays null until getAllSavedIDs first runs, and
     * removeSavedID relies on that to skip work.
     */
    private Set<String> allSaved = null;

    private String saveToBeans = "update or insert into BEANS (ID)\n"
            + "values (?);";
    private String checkExists = "select ID from BEANS where ID=?;";
    private String getAllSaved = "select ID from BEANS;";

    private DBOperations operations;

    /**
     * With properties but null operations the constructor returns early, keeping the default
     * queries and null operations.
     */
    public SQL1BeansTable(Properties props, DBOperations operations) {
        this.operations = operations;
        if (props == null || props.isEmpty()) {
            log.warn("no configration for beans table sql queries found. Using default query syntax");
        } else {
            if (operations == null) {
                log.error("no database operations object table sql queries found.");
                return;
            }
            // The overrides are set only here.
            this.operations = operations;
            String saveToBeans = props.getProperty("saveToBeans");
            if (saveToBeans != null) {
                this.saveToBeans = saveToBeans;
            }
            String checkExists = props.getProperty("checkExists");
            if (checkExists != null) {
                this.checkExists = checkExists;
            }
            String getAllSaved = props.getProperty("getAllSaved");
            if (getAllSaved != null) {
                this.getAllSaved = getAllSaved;
            }
        }
    }

    /**
     * A failed prepare returns SaveOperation.NONE_ERR without touching the cache.
     */
    public SaveOperation saveToBeansTable(String dbID) throws SQLException {
        PreparedStatement ps = operations.prepareStatement(saveToBeans, true);
        if (ps == null) {
            return SaveOperation.NONE_ERR;
        }
        // The existence flag comes from the cached set before the upsert runs, so it describes the
        // state before this save.
        SaveOperation so = new SaveOperation(false, false, checkExists(dbID));
        try {
            SQLHelper.setString(ps, 1, dbID, saveToBeans);
        } catch (SQLException e) {
            log.warn(SQLHelper.ERROR_SETTING_ARGS.getTranslationLog(saveToBeans), e);
            so.error();
            return so;
        }
        // change() is called only when execute reports success.
        if (DBOperations.execute(ps, saveToBeans)) {
            so.change();
        }
        return so;
    }

    public boolean checkExists(String dbID) {
        // Answers from the cache, so the first call loads all IDs. Later calls see the table as it
        // was then, minus IDs passed to removeSavedID.
        return getAllSavedIDs().contains(dbID);
    }

    public boolean checkExistsInDB(String dbID) {
        PreparedStatement ps = operations.prepareStatement(checkExists, true);
        if (ps == null) {
            return false;
        }
        try {
            SQLHelper.setString(ps, 1, dbID, checkExists);
            String[][] rs = DBOperations.executeToMatrix(ps, checkExists);
            // True only for exactly one row with one column whose value equals dbID; an empty or
            // multi-row result counts as absent.
            return rs != null && rs.length == 1 && rs[0].length == 1 && rs[0][0].equals(String.valueOf(dbID));
        } catch (SQLException e) {
            log.warn(SQLHelper.ERROR_SETTING_ARGS.getTranslationLog(checkExists),
                    e);
            return false;
        }
    }

    public Set<String> getAllSavedIDs() {
        // The set is loaded once, and later calls return it without querying. allSaved is assigned
        // before the prepare, so if that fails this and later calls return the empty set.
        if (allSaved == null) {
            allSaved = new HashSet<String>();
            PreparedStatement ps = operations.prepareStatement(getAllSaved, true);
            if (ps == null) {
                return allSaved;
            }
            String[][] rs = DBOperations.executeToMatrix(ps, getAllSaved);
            if (rs == null || rs.length == 0) {
                return allSaved;
            }
            // Every column of every row is added, so with the default query each row contributes
            // its single ID; rows {"P-1"} and {"I-2"} give {P-1, I-2}.
            for (String[] rs0 : rs) {
                allSaved.addAll(Arrays.asList(rs0));
            }
        }
        return allSaved;
    }

    public void removeSavedID(String id) {
        // Before the first load there is nothing to remove. The ID only leaves the cache, not the
        // BEANS table.
        if (allSaved == null) {
            return;
        }
        allSaved.remove(id);
    }
}
