/*
 * Reads and writes the name/value properties of beans in the PROPERTIES table, with one row per
 * bean id and property name. Each SQL text has a default that the constructor can replace from a
 * Properties object. Saving reads the stored rows first, writes each current property whose string
 * differs, and deletes stored names the bean no longer has. Backlink changes found along the way
 * are collected and applied in one call at the end. Values longer than a fixed UTF-8 byte limit go
 * to PBLOB instead of PVALUE, and every reader falls back from PVALUE to PBLOB.
 */
package ida.io.persistence.sql.tables;

import ida.base.gui.basement.UMH;
import ida.data.IDABean;
import ida.gui.tools.refl.TypeConverter;
import ida.io.persistence.BacklinkSupport;
import ida.io.persistence.Backlinker;
import ida.io.persistence.SaveOperation;
import ida.io.persistence.sql.DBConnector;
import ida.io.persistence.sql.DBOperations;
import ida.io.persistence.sql.SQLHelper;
import ida.properties.PropertyKey;

import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class SQL2PropertiesTable {

    private static final Logger log = Logger.getLogger(SQL2PropertiesTable.class);
    /**
     * User-facing warning with two %d slots: the number of rows loaded, then the total reported by
     * the count query.
     */
    private static final Trans NOT_ALL_PROPERTIES_LOADED = new Trans("NOT_ALL_PROPERTIES_LOADED",
            "Nur %d von %d Objekteigenschaften konnten vorgeladen werden.");

    private final String PROPERTIES_TABLE = "PROPERTIES";
    private final String FIELD_BEAN_ID = "BEAN_ID";
    private final String FIELD_PNAME = "PNAME";
    private final String FIELD_PVALUE = "PVALUE";
    private final String FIELD_PBLOB = "PBLOB";

    private String changeID = "UPDATE PROPERTIES SET BEAN_ID=? WHERE BEAN_ID=?;";
    private String saveToProperties =
            "update or insert into PROPERTIES (BEAN_ID, PNAME, PVALUE, PBLOB)\n"
                    + "values (?,?,?,?);";
    private String deleteFromProperties =
            "delete from PROPERTIES where BEAN_ID = ? " + "and PNAME=?;";
    /**
     * Holds a %s slot instead of a bind marker; readers format it once with "?" to build the
     * statement and once with the bean id to get a readable copy of the query.
     */
    private String getFromProperties =
            "select PNAME, PVALUE, PBLOB from PROPERTIES " + "where BEAN_ID=%s;";
    /**
     * Relies on the table's column order being BEAN_ID, PNAME, PVALUE, PBLOB, because
     * createPropertiesTable reads the four columns by position.
     */
    private String getAllProperties = "select * from PROPERTIES";
    private String countAllProperties = "select count(*) from PROPERTIES";

    private DBOperations operations;
    private DBConnector connector;

    /**
     * Only keys that are present override a default. If props is null, the default queries stay.
     */
    public SQL2PropertiesTable(Properties props, DBConnector connector) {
        this.connector = connector;
        this.operations = connector.getDBOperations();
        // With no configuration the method returns after setting the connector and operations, so
        // every default query stays in force.
        if (props == null) {
            log.warn("no configration for properties table sql queries found. "
                    + "Using default query syntax");
            return;
        }
        if (connector.getDBOperations() == null) {
            log.error("no database connection object for table sql queries found.");
            return;
        }
        this.connector = connector;
        this.operations = connector.getDBOperations();
        // Each override is taken only when its key is present, so a partial configuration replaces
        // just the queries it names.
        String changeID = props.getProperty("changeID");
        if (changeID != null) {
            this.changeID = changeID;
        }
        String saveToProperties = props.getProperty("saveToProperties");
        if (saveToProperties != null) {
            this.saveToProperties = saveToProperties;
        }
        String deleteFromProperties = props.getProperty("deleteFromProperties");
        if (deleteFromProperties != null) {
            this.deleteFromProperties = deleteFromProperties;
        }
        String getFromProperties = props.getProperty("getFromProperties");
        if (getFromProperties != null) {
            this.getFromProperties = getFromProperties;
        }
        String getAllProperties = props.getProperty("getAllProperties");
        if (getAllProperties != null) {
            this.getAllProperties = getAllProperties;
        }
        String countAllProperties = props.getProperty("countAllProperties");
        if (countAllProperties != null) {
            this.countAllProperties = countAllProperties;
        }
    }

    public Properties getFromPropertiesTable(String beanID) {
        // The statement is built from the query with "?" in the slot, and the id is then bound as
        // parameter 1.
        String query = String.format(getFromProperties, "?");
        PreparedStatement ps = operations.prepareStatement(query, true);
        if (ps == null) {
            return null;
        }
        try {
            SQLHelper.setString(ps, 1, beanID, query);
        } catch (Exception e) {
            log.warn(SQLHelper.ERROR_SETTING_ARGS.getTranslationLog(query), e);
        }
        String[][] result = DBOperations.executeToMatrix(ps, String.format(getFromProperties, beanID));
        // Returns null both for a query failure and for a bean with no stored properties, so
        // callers treat both as "nothing stored".
        if ((result == null) || (result.length == 0)) {
            return null;
        }
        Properties props = new Properties();
        for (String[] prop : result) {
            // Only rows with exactly the three selected columns are used; a row with any other
            // width is skipped.
            if (prop.length != 3) {
                continue;
            }
            String pname = prop[0];
            String pvalue = prop[1];
            // An oversized value is stored with PVALUE null and the text in PBLOB (see
            // saveProperty), so the blob column is the fallback.
            if (pvalue == null) {
                pvalue = prop[2];
            }
            props.setProperty(pname, pvalue);
        }
        return props;
    }

    /**
     * Returns the row count of the whole table, or null whenever the result is not a single row
     * holding a single parseable integer.
     */
    private Integer countAllProperties() {
        PreparedStatement ps = operations.prepareStatement(countAllProperties, true);
        if (ps == null) {
            return null;
        }
        // The -1 third argument is passed when no expected row count is known.
        String[][] result = DBOperations.executeToMatrix(ps, countAllProperties, -1);
        if ((result == null) || (result.length != 1)) {
            return null;
        }
        String[] row = result[0];
        if (row.length != 1) {
            return null;
        }
        String countStr = row[0];
        if (countStr == null) {
            return null;
        }
        try {
            return Integer.parseInt(countStr);
        } catch (NumberFormatException e) {
            log.warn("illegal result of count query " + countAllProperties + ":" + Arrays.toString(result), e);
            return null;
        }
    }

    /**
     * Loads every stored property into a map from bean id to that bean's Properties. It returns
     * null only if the statement cannot be prepared, and an empty map if the query yields nothing.
     */
    public Map<String, Properties> createPropertiesTable() {
        PreparedStatement ps = operations.prepareStatement(getAllProperties, true);
        if (ps == null) {
            return null;
        }
        Integer count = countAllProperties();
        // The count from the count query, or -1 when it could not be read, is passed along as the
        // expected number of rows.
        String[][] result = DBOperations.executeToMatrix(ps, getAllProperties, (count != null) ? count : -1);
        Map<String, Properties> propsMap = new TreeMap<>();
        if ((result == null) || (result.length == 0)) {
            return propsMap;
        }
        // If fewer rows arrive than the count query reported (for example 480 of 500), both the
        // log and the user get a warning, and the partial data is still returned.
        if ((count != null) && (result.length < count)) {
            log.warn(NOT_ALL_PROPERTIES_LOADED.getTranslationLog(result.length, count));
            UMH.warn(NOT_ALL_PROPERTIES_LOADED.getTranslation(result.length, count));
        }
        for (String[] prop : result) {
            // A row is skipped if it does not have four columns, has a null bean id or name, or
            // has both value and blob null.
            if (prop.length != 4) {
                continue;
            }
            String beanID = prop[0];
            if (beanID == null) {
                continue;
            }
            String pname = prop[1];
            if (pname == null) {
                continue;
            }
            String pvalue = prop[2];
            if (pvalue == null) {
                pvalue = prop[3];
            }
            if (pvalue == null) {
                continue;
            }
            // The TreeMap keeps the bean ids sorted; the first row for an id creates its
            // Properties object.
            Properties props = propsMap.get(beanID);
            if (props == null) {
                props = new Properties();
                propsMap.put(beanID, props);
            }
            props.setProperty(pname, pvalue);
        }
        return propsMap;
    }

    /**
     * Returns what DBOperations.execute reports for the delete, and false if the statement cannot
     * be prepared. A binding error is logged and rethrown so callers can mark the save as failed.
     */
    private boolean deleteFromPropertiesTable(String beanID, String pname) throws SQLException {
        PreparedStatement ps = operations.prepareStatement(deleteFromProperties, true);
        if (ps == null) {
            return false;
        }
        try {
            SQLHelper.setString(ps, 1, beanID, deleteFromProperties);
            SQLHelper.setString(ps, 2, pname, deleteFromProperties);
            return DBOperations.execute(ps, deleteFromProperties);
        } catch (SQLException e) {
            log.warn(SQLHelper.ERROR_SETTING_ARGS.getTranslationLog(deleteFromProperties), e);
            throw e;
        }
    }

    public <B extends IDABean> SaveOperation saveToPropertiesTable(B bean, boolean doBacklink) {
        return saveToPropertiesTable(bean, doBacklink, null);
    }

    /**
     * Speichert die Eigenschaften eines {@link IDABean} in der PROPERTIES-Tabelle. Ist fieldFilter
     * nicht null, werden nur die darin enthaltenen Properties berücksichtigt. Bei doBacklink=true
     * werden für geänderte oder gelöschte Properties mit Backlink die Backlinks aktualisiert.
     */
    public <B extends IDABean> SaveOperation saveToPropertiesTable(B bean, boolean doBacklink,
            Set<String> fieldFilter) {
        PreparedStatement ps = operations.prepareStatement(saveToProperties, true);
        if (ps == null) {
            return SaveOperation.NONE_ERR;
        }
        // The stored properties are read before any write, so each key is compared against its
        // value in the database, not against a copy held in memory.
        Map<PropertyKey<?>, String> pMap = bean.getSortedPropertiesMap(false);
        String beanID = IDSeparator.getDBID(bean);
        // Collects every name written in the first loop; the second loop deletes only stored names
        // that are not in this set.
        Set<String> done = new HashSet<>();
        Properties oldProperties = getFromPropertiesTable(beanID);
        SaveOperation so = new SaveOperation(false, false, false);
        List<Backlinker> backlinkChanges = new ArrayList<>();
        for (PropertyKey<?> key : pMap.keySet()) {
            String keyName = key.getPropertyName();
            if ((fieldFilter != null) && (!fieldFilter.contains(keyName))) {
                continue;
            }
            String newValue = pMap.get(key);
            String oldValue = (oldProperties != null) ? oldProperties.getProperty(keyName) : null;
            done.add(keyName);
            // The shared statement ps is rebound for each property; saveProperty reports whether
            // the key was updated, changed or failed.
            SaveOperation pkSave = saveProperty(ps, beanID, keyName, newValue, oldValue);
            // A backlink is only checked when the property changed. The new value comes from the
            // bean itself, and the old value is converted from its stored string using the key's
            // type.
            if (doBacklink && (key.getBacklink() != null) && pkSave.isChange()) {
                try {
                    Object nv = bean.getPropertyValue(key, false);
                    Object ov = (oldValue != null) ? TypeConverter.convert(oldValue, key) : oldValue;
                    Backlinker b = new Backlinker(key, bean);
                    b.searchChanges(nv, ov);
                    if (b.containsChanges()) {
                        backlinkChanges.add(b);
                    }
                } catch (Exception e) {
                    log.error("exception during backlinking", e);
                }
            }
            so.addSubSave(pkSave);
        }
        // Stored names that the bean no longer has, and that pass the filter, are deleted from the
        // table.
        if (oldProperties != null) {
            for (Object keyObj : oldProperties.keySet()) {
                String keyStr = String.valueOf(keyObj);
                if (done.contains(keyStr)) {
                    continue;
                }
                if ((fieldFilter != null) && (!fieldFilter.contains(keyStr))) {
                    continue;
                }
                boolean deleted;
                try {
                    log.trace("PROPERTY DELETE: key=" + keyStr + ";beanID=" + beanID);
                    deleted = deleteFromPropertiesTable(beanID, keyStr);
                } catch (SQLException e) {
                    log.error("sql error when deleting property with key " + keyStr + " from bean with db id "
                            + beanID, e);
                    continue;
                }
                // A successful delete marks the save as changed only when doBacklink is set. Names
                // with no PropertyKey or no backlink stop here.
                if (deleted && doBacklink) {
                    so.change();
                    PropertyKey<?> key = bean.getPropertyKey(keyStr);
                    if ((key == null) || (key.getBacklink() == null)) {
                        continue;
                    }
                    try {
                        Object nv = null;
                        String ovStr = oldProperties.getProperty(keyStr);
                        // A deletion is passed to the Backlinker as new value null and the
                        // converted old value.
                        Object ov = (ovStr != null) ? TypeConverter.convert(ovStr, key) : ovStr;
                        Backlinker b = new Backlinker(key, bean);
                        b.searchChanges(nv, ov);
                        if (b.containsChanges()) {
                            backlinkChanges.add(b);
                        }
                    } catch (Exception e) {
                        continue;
                    }
                }
            }
        }
        // All backlink changes are applied together after every property row has been processed.
        if (!backlinkChanges.isEmpty()) {
            BacklinkSupport.performBacklinks(backlinkChanges);
        }
        return so;
    }

    /**
     * Saves one property from plain objects. A String is used as it is, any other non-null value
     * goes through TypeConverter.convertToString, and null stays null. A fresh statement is
     * prepared for this single write.
     */
    public SaveOperation saveProperty(String beanID, String keyName, Object newValue, Object oldValue) {
        PreparedStatement ps = operations.prepareStatement(saveToProperties, true);
        if (ps == null) {
            return SaveOperation.NONE_ERR;
        }
        String newValueS = null;
        String oldValueS = null;
        if (newValue != null) {
            if (newValue instanceof String) {
                newValueS = (String) newValue;
            } else {
                newValueS = TypeConverter.convertToString(newValue);
            }
        }
        if (oldValue != null) {
            if (oldValue instanceof String) {
                oldValueS = (String) oldValue;
            } else {
                oldValueS = TypeConverter.convertToString(oldValue);
            }
        }
        return saveProperty(ps, beanID, keyName, newValueS, oldValueS);
    }

    /**
     * Decides between doing nothing, deleting and writing. An empty new value with an empty old
     * value does nothing. An empty new value with a stored old value is an update that deletes the
     * row. An equal non-empty value is an update with no write. Any other value is written.
     */
    private SaveOperation saveProperty(PreparedStatement ps, String beanID, String keyName, String newValue,
            String oldValue) {
        SaveOperation so = new SaveOperation(false, false, false);
        if (TypeConverter.isEmptyOrNull(newValue)) {
            if (TypeConverter.isEmptyOrNull(oldValue)) {
                return so;
            }
            so.update();
            try {
                if (deleteFromPropertiesTable(beanID, keyName)) {
                    so.change();
                }
            } catch (SQLException e) {
                // Only SQLException marks an error; a delete that reports false leaves the result
                // as an update without a change.
                so.error();
            }
            return so;
        }
        if (!TypeConverter.isEmptyOrNull(oldValue)) {
            so.update();
            if (newValue.equals(oldValue)) {
                return so;
            }
        }
        String newBlob = null;
        // The limit is measured in UTF-8 bytes, not in characters. For example, 60 characters of
        // "ä" take 120 bytes, which exceeds 100, so the text goes to PBLOB and PVALUE is bound as
        // null.
        int utf8Length = newValue.getBytes(StandardCharsets.UTF_8).length;
        if (utf8Length > getPValueMaxLength()) {
            newBlob = newValue;
            newValue = null;
        }
        try {
            SQLHelper.setString(ps, 1, beanID, saveToProperties);
            SQLHelper.setString(ps, 2, keyName, saveToProperties);
            SQLHelper.setString(ps, 3, newValue, saveToProperties);
            SQLHelper.setString(ps, 4, newBlob, saveToProperties);
            if (DBOperations.execute(ps, saveToProperties)) {
                so.change();
            }
        } catch (SQLException e) {
            log.error(SQLHelper.ERROR_SETTING_ARGS.getTranslationLog(saveToProperties) + "; PropertyKey:" + keyName,
                    e);
            so.error();
        }
        return so;
    }

    /**
     * Filled on first use by getPValueMaxLength and then cached.
     */
    private Integer pvalueMaxLength = null;

    private int getPValueMaxLength() {
        if (pvalueMaxLength == null) {
            pvalueMaxLength = 100;
        }
        return pvalueMaxLength;
    }

    /**
     * Moves every property row from oldID to newID. First the "ID" property is saved under the old
     * id and its save operation finished on the connector, so the bulk update then carries the new
     * value along with the other rows. Returns false if the statement cannot be prepared or the
     * ids cannot be bound.
     */
    public boolean changeID(String oldID, String newID) {
        saveProperty(oldID, "ID", newID, oldID).finish(connector);
        PreparedStatement ps = operations.prepareStatement(changeID, true);
        if (ps == null) {
            return false;
        }
        try {
            SQLHelper.setString(ps, 1, newID, changeID);
            SQLHelper.setString(ps, 2, oldID, changeID);
        } catch (Exception e) {
            log.warn(SQLHelper.ERROR_SETTING_ARGS.getTranslationLog(changeID), e);
            return false;
        }
        return DBOperations.execute(ps, changeID);
    }
}
