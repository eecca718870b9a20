/*
 * Keeps an instrument's measured values in the MEASUREMENT_VALUES table, with one row per bean id
 * and value id holding a value and remarks. A save loads the stored rows into a map keyed by id,
 * then writes new or differing values and deletes stored ids the instrument no longer has. When
 * something changed and the number of values differs from the stored number, the count is put on
 * the bean as MEASURED_VALUES_COUNT and saved through the properties table object passed to the
 * constructor. As in the properties table, the SQL texts have defaults that can be replaced from a
 * Properties object.
 */
package ida.io.persistence.sql.tables;

import ida.data.IDABean;
import ida.data.instrument.ExpectedInstrumentKeys;
import ida.data.instrument.Instrument;
import ida.data.instrument.MeasuredValue;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.io.persistence.SaveOperation;
import ida.io.persistence.sql.DBOperations;
import ida.io.persistence.sql.SQLHelper;
import ida.io.persistence.sql.SQLPersistence;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class SQL3MeasurementValuesTable {

    private static final Logger log = Logger.getLogger(SQL3MeasurementValuesTable.class);

    private static final String MEASUREMENT_VALUES_TABLE = "MEASUREMENT_VALUES";
    private static final String FIELD_BEAN_ID = "BEAN_ID";
    private static final String FIELD_ID = "ID";
    private static final String FIELD_MVVALUE = "MVVALUE";
    private static final String FIELD_MVREMARKS = "MVREMARKS";

    private String changeID = "UPDATE MEASUREMENT_VALUES SET BEAN_ID=? WHERE BEAN_ID=?;";

    private String saveToMeasurementValues =
            "update or insert into MEASUREMENT_VALUES (BEAN_ID, ID, MVVALUE, MVREMARKS)\n"
                    + "values (?,?,?,?);";
    private String deleteFromMeasurementValues =
            "delete from MEASUREMENT_VALUES where BEAN_ID = ? " + "and ID=?;";
    private String getFromMeasurementValues =
            "select ID, MVVALUE, MVREMARKS from MEASUREMENT_VALUES " + "where BEAN_ID=?;";

    private final SQL2PropertiesTable propertiesQueries;
    private DBOperations operations;

    /**
     * An empty or null props object keeps the default queries.
     */
    public SQL3MeasurementValuesTable(SQL2PropertiesTable propertiesQueries, Properties props,
            DBOperations operations) {
        this.propertiesQueries = propertiesQueries;
        this.operations = operations;
        // Both null and empty configurations keep all default queries; otherwise only the keys
        // that are present replace defaults.
        if ((props == null) || (props.isEmpty())) {
            log.warn("no configration for measurement values table sql queries found. "
                    + "Using default query syntax");
            return;
        }
        if (operations == null) {
            log.error("no database operations object table sql queries found.");
            return;
        }
        this.operations = operations;
        String changeID = props.getProperty("changeID");
        if (changeID != null) {
            this.changeID = changeID;
        }
        String saveToMeasurementValues = props.getProperty("saveToMeasurementValues");
        if (saveToMeasurementValues != null) {
            this.saveToMeasurementValues = saveToMeasurementValues;
        }
        String deleteFromMeasurementValues = props.getProperty("deleteFromMeasurementValues");
        if (deleteFromMeasurementValues != null) {
            this.deleteFromMeasurementValues = deleteFromMeasurementValues;
        }
        String getFromMeasurementValues = props.getProperty("getFromMeasurementValues");
        if (getFromMeasurementValues != null) {
            this.getFromMeasurementValues = getFromMeasurementValues;
        }
    }

    /**
     * Works only for Instruments, and any other bean returns an empty SaveOperation. It returns
     * NONE_ERR if persistence is not initialised or the save statement cannot be prepared.
     */
    public <B extends IDABean> SaveOperation saveToMeasurementValuesTable(B bean)
            throws SQLException {
        if (!SQLPersistence.getInstance().checkInit()) {
            return SaveOperation.NONE_ERR;
        }
        PreparedStatement ps = operations.prepareStatement(saveToMeasurementValues, true);
        if (ps == null) {
            return SaveOperation.NONE_ERR;
        }
        SaveOperation so = new SaveOperation(false, false, false);
        if (!(bean instanceof Instrument)) {
            return so;
        }
        Instrument instrument = (Instrument) bean;
        TreeMap<String, MeasuredValue> newMap = instrument.getMeasuredValues(true);

        String beanID = IDSeparator.getDBID(bean);
        Set<String> done = new HashSet<>();
        // The stored values are loaded before any write. A null map means there were no stored
        // rows or the query failed, and both cases count as zero old values.
        TreeMap<String, MeasuredValue> oldMap = getMeasurementValues(beanID);

        if (newMap != null) {
            for (String key : newMap.keySet()) {
                MeasuredValue newMV = newMap.get(key);
                MeasuredValue oldMV = (oldMap != null) ? oldMap.get(key) : null;
                done.add(key);
                so.addSubSave(saveMeasurementValue(ps, beanID, key, newMV, oldMV));
            }
        }
        if (oldMap != null) {
            for (String key : oldMap.keySet()) {
                try {
                    // Only ids missing from the new map are deleted here. A failing delete is
                    // logged and the remaining ids are still processed.
                    if ((!done.contains(key)) && deleteFromMeasurementValuesTable(beanID, key)) {
                        so.change();
                    }
                } catch (SQLException e) {
                    log.error("sql error when deleting measurement value key " + key
                            + " from bean with db id " + beanID, e);
                }
            }
        }
        // The count is only compared after a change. For example, going from 3 stored values to 4
        // current ones sets MEASURED_VALUES_COUNT to 4 on the bean and writes it with 3 as the old
        // value.
        if (so.isChange()) {
            Integer newCount = instrument.getMeasuredValuesCount();
            Integer oldCount = (oldMap != null) ? oldMap.size() : 0;
            if (!newCount.equals(oldCount)) {
                String pk = "MEASURED_VALUES_COUNT";
                if (bean instanceof Instrument) {
                    Instrument i = (Instrument) bean;
                    i.setPropertyValue(ExpectedInstrumentKeys.MEASURED_VALUES_COUNT, newCount);
                } else if (bean instanceof Person) {
                    Person p = (Person) bean;
                    p.setPropertyValue(ExpectedPersonKeys.MEASURED_VALUES_COUNT, newCount);
                }
                propertiesQueries.saveProperty(beanID, pk, newCount, oldCount);
            }
        }
        return so;
    }

    /**
     * Same decision order as the properties save, but with null checks instead of empty checks.
     * Null new with null old does nothing. Null new with a stored old value deletes the row. An
     * equal value, judged by MeasuredValue.equals, is an update with no write. Anything else binds
     * value and remarks and writes the row.
     */
    private SaveOperation saveMeasurementValue(PreparedStatement ps, String beanID,
            String key, MeasuredValue newMV, MeasuredValue oldMV) {
        SaveOperation so = new SaveOperation(false, false, false);
        if (newMV == null) {
            if (oldMV == null) {
                return so;
            }
            so.update();
            try {
                if (deleteFromMeasurementValuesTable(beanID, key)) {
                    so.change();
                }
            } catch (SQLException e) {
                so.error();
            }
            return so;
        }
        if (oldMV != null) {
            so.update();
            if (newMV.equals(oldMV)) {
                return so;
            }
        }
        String value = newMV.getValue();
        String remarks = newMV.getRemarks();
        try {
            SQLHelper.setString(ps, 1, beanID, saveToMeasurementValues);
            SQLHelper.setString(ps, 2, key, saveToMeasurementValues);
            SQLHelper.setString(ps, 3, value, saveToMeasurementValues);
            SQLHelper.setString(ps, 4, remarks, saveToMeasurementValues);
            if (DBOperations.execute(ps, saveToMeasurementValues)) {
                so.change();
            }
        } catch (SQLException e) {
            log.error(SQLHelper.ERROR_SETTING_ARGS.getTranslationLog(saveToMeasurementValues)
                    + "; PropertyKey:" + key, e);
            so.error();
        }
        return so;
    }

    /**
     * Returns the result reported by DBOperations.execute, or false if the statement cannot be
     * prepared; binding errors are logged and rethrown.
     */
    private boolean deleteFromMeasurementValuesTable(String beanID, String key)
            throws SQLException {
        PreparedStatement ps = operations.prepareStatement(deleteFromMeasurementValues, true);
        if (ps == null) {
            return false;
        }
        try {
            SQLHelper.setString(ps, 1, beanID, deleteFromMeasurementValues);
            SQLHelper.setString(ps, 2, key, deleteFromMeasurementValues);
            return DBOperations.execute(ps, deleteFromMeasurementValues);
        } catch (SQLException e) {
            log.warn(SQLHelper.ERROR_SETTING_ARGS.getTranslationLog(deleteFromMeasurementValues),
                    e);
            throw e;
        }
    }

    /**
     * Returns a map of stored values keyed by their ID column, or null if the statement cannot be
     * prepared, the query fails or no rows exist. If two rows share an id, the later one replaces
     * the earlier one in the map.
     */
    public TreeMap<String, MeasuredValue> getMeasurementValues(String beanID) {
        PreparedStatement ps = operations.prepareStatement(getFromMeasurementValues, true);
        if (ps == null) {
            return null;
        }
        String[][] result = null;
        try {
            SQLHelper.setString(ps, 1, beanID, getFromMeasurementValues);
            result = DBOperations.executeToMatrix(ps, getFromMeasurementValues);
        } catch (SQLException e) {
            log.warn(SQLHelper.ERROR_SETTING_ARGS.getTranslationLog(getFromMeasurementValues),
                    e);
        }
        if ((result == null) || (result.length == 0)) {
            return null;
        }
        TreeMap<String, MeasuredValue> map = new TreeMap<>();
        for (String[] mvArr : result) {
            // Only rows with exactly the three selected columns, in the order ID, MVVALUE,
            // MVREMARKS, are turned into MeasuredValue objects.
            if (mvArr.length != 3) {
                continue;
            }
            String id = mvArr[0];
            String value = mvArr[1];
            String remarks = mvArr[2];
            MeasuredValue mv = new MeasuredValue();
            mv.setId(id);
            mv.setValue(value);
            mv.setRemarks(remarks);
            map.put(id, mv);
        }
        return map;
    }

    /**
     * Rewrites the bean id on every measured-value row from oldID to newID. A binding failure is
     * only logged, and the statement is still executed.
     */
    public boolean changeID(String oldID, String newID) {
        PreparedStatement ps = operations.prepareStatement(changeID, true);
        if (ps == null) {
            return false;
        }
        try {
            SQLHelper.setString(ps, 1, newID, changeID);
            SQLHelper.setString(ps, 2, oldID, changeID);
        } catch (Exception e) {
            log.warn(SQLHelper.ERROR_SETTING_ARGS.getTranslationLog(changeID), e);
        }
        return DBOperations.execute(ps, changeID);
    }
}
