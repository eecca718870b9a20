/*
 * Keeps the MEASUREMENT_OBJECTS table in step with the graphs of an Instrument bean. Each graph is
 * stored as one row, keyed by the bean's database ID and the graph key, with the graph's string
 * form as data. On save, the rows now in the database are read back first and compared with the
 * bean's graphs. Rows that changed are then written through one prepared statement, and rows whose
 * keys have gone are deleted. When anything changed and the graph count differs, GRAPH_COUNT is
 * updated on the bean and through the properties table helper.
 */
package ida.io.persistence.sql.tables;

import ida.data.IDABean;
import ida.data.instrument.ExpectedInstrumentKeys;
import ida.data.instrument.Graph;
import ida.data.instrument.Instrument;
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

public class SQL4MeasurementObjectsTable {

	private static final Logger log = Logger.getLogger(SQL4MeasurementObjectsTable.class);

	private static final String MEASUREMENT_OBJECTS_TABLE = "MEASUREMENT_OBJECTS";
	private static final String FIELD_ID = "ID";
	private static final String FIELD_BEAN_ID = "BEAN_ID";
	private static final String FIELD_MODATA = "MODATA";
	
	/**
	 * Default SQL, kept unless the constructor's properties give a replacement under the same key
	 * as the field name. A replacement must keep the same parameter order, because the binding
	 * code below sets parameters by position.
	 */
	private String changeID 						= "UPDATE "+MEASUREMENT_OBJECTS_TABLE+" SET "+FIELD_BEAN_ID+"=? WHERE "+FIELD_BEAN_ID+"=?;";
	private String saveToMeasurementObjects 		= "update or insert into "+MEASUREMENT_OBJECTS_TABLE+" ("+FIELD_BEAN_ID+", "+FIELD_ID+", "+FIELD_MODATA+")\n"+"values (?,?,?);";
	private String deleteFromMeasurementObjects 	= "delete from "+MEASUREMENT_OBJECTS_TABLE+" where "+FIELD_BEAN_ID+" = ? and "+FIELD_ID+"=?;";
	private String getFromMeasurementObjects 		= "select "+FIELD_ID+", "+FIELD_MODATA+" from "+MEASUREMENT_OBJECTS_TABLE+" where "+FIELD_BEAN_ID+"=?;";

	/**
	 * Used only to write GRAPH_COUNT after a save that changed rows.
	 */
	private final SQL2PropertiesTable propertiesQueries;
	private DBOperations operations = null;
	
	public SQL4MeasurementObjectsTable(SQL2PropertiesTable propertiesQueries, Properties props, DBOperations operations){
		this.propertiesQueries = propertiesQueries;
		// With a non-empty configuration but no operations object, the constructor returns early,
		// so operations stays null and the queries stay at their defaults.
		if(props != null && !props.isEmpty()){
			if(operations == null){
				log.error("no database operations object "
						+ "table sql queries found.");
				return;
			}
			this.operations = operations;
			
			String changeID = props.getProperty("changeID");
			if( changeID != null )
				this.changeID = changeID;
			String saveToMeasurementObjects = props.getProperty("saveToMeasurementObjects");
			if( saveToMeasurementObjects != null )
				this.saveToMeasurementObjects = saveToMeasurementObjects;
			String deleteFromMeasurementObjects = props.getProperty("deleteFromMeasurementObjects");
			if( deleteFromMeasurementObjects != null )
				this.deleteFromMeasurementObjects = deleteFromMeasurementObjects;
			String getFromMeasurementObjects = props.getProperty("getFromMeasurementObjects");
			if( getFromMeasurementObjects != null )
				this.getFromMeasurementObjects = getFromMeasurementObjects;
			
		} else {
			this.operations = operations;
			log.warn("no configration for measurement objects table sql queries found. "
					+ "Using default query syntax");
		}
	}
	
	// ---------------------------------------------------
	// save to measurement objects table
	// ---------------------------------------------------
	public <B extends IDABean> SaveOperation saveToMeasurementObjectsTable(B bean) throws SQLException{
		
		// Both the init check and the statement check stop the save before any row is read or
		// written.
		if(!SQLPersistence.getInstance().checkInit())
			return SaveOperation.NONE_ERR;
		
		// creating prepared statement for insert
		PreparedStatement ps = operations.prepareStatement(saveToMeasurementObjects, true);
		if(ps == null)
			return SaveOperation.NONE_ERR;
	
		SaveOperation so = new SaveOperation(false, false, false);
		
		// getting measurement objects
		if( !(bean instanceof Instrument))
			return so;
		Instrument instrument = (Instrument) bean;
		TreeMap<String, Graph> newMap = instrument.getGraphs(true);
		
		String beanID = IDSeparator.getDBID(bean);
		// getting measurement objects in database
		Set<String> done = new HashSet<String>();
		// Old state comes from the database, not from an earlier copy of the bean, so rows are
		// diffed against what is really stored. Example: bean graphs {A,B} and stored {B,C} give A
		// written, B compared and C deleted.
		TreeMap<String, Graph> oldMap = getMeasurementObjects(beanID);
		
		if(newMap != null)
		for(String key : newMap.keySet()){
			
			Graph newMO = newMap.get(key);
			// getting old measurement object in any
			Graph oldMO = oldMap != null ? oldMap.get(key) : null;
			
			// Recording each new key lets the second loop skip it, so only keys missing from the
			// bean are deleted.
			done.add(key);
			
			// saving measurement object
			so.addSubSave(saveMeasurementObject(ps, beanID, key, newMO, oldMO));
			
		}
		
		// handling measurement objects which consist in old map but not in new one
		if(oldMap != null)
		for(String key : oldMap.keySet()){
			
			// checking if measurement object has been handled already
			try {
				// A failed or no-op delete leaves the change flag unset; an SQL error is logged
				// and the loop goes on with the other keys.
				if(done.contains(key) || !deleteFromMeasurementObjectsTable(beanID, key) )
					continue;
				// deleting measurement object
				so.change();
			} catch (SQLException e) {
				log.error("sql error when deleting measurement object key "+key+
						" from bean with db id "+beanID, e);
			}
			
		}
		
		if( so.isChange() ){
			
			// setting graph count property
			Integer newCount = (instrument).getGraphsCount();
			// A null old map means no rows were stored, so the old count is zero. Example: three
			// new graphs against no stored rows gives 3 versus 0, so GRAPH_COUNT is saved.
			Integer oldCount = oldMap != null ? oldMap.size() : 0;
			
			if(!newCount.equals(oldCount)){
				
				String pk = "GRAPH_COUNT";
				if(bean instanceof Instrument){
					Instrument i = (Instrument) bean;
					i.setPropertyValue(ExpectedInstrumentKeys.GRAPH_COUNT, newCount);
				}
				propertiesQueries.saveProperty(beanID, pk,  newCount,  oldCount);
				
			}
			
		}
		
		return so;
		
	}

	private SaveOperation saveMeasurementObject( PreparedStatement ps, 
			String beanID, String key, Graph newMO, Graph oldMO ){
		
		// Starts with all three flags false; update() marks that a row existed, change() that SQL
		// took effect, error() that a step failed.
		SaveOperation so = new SaveOperation(false, false, false);
		
		String newStr = newMO != null ? newMO.getAsString() : null;
		String oldStr = oldMO != null ? oldMO.getAsString() : null;

		// checking for delete
		if(newStr == null ){
			
			// measurement object did not consist before
			if(oldStr == null)
				return so;
			
			// A graph whose string form is null while a stored row exists is treated as removed.
			so.update();
			try {
				if( deleteFromMeasurementObjectsTable(beanID, key) )
					so.change();
			} catch (SQLException e) {
				so.error();
			}
			return so;
			
		}
		
		// getting measurement object in the database
		if(oldStr != null){
			so.update();
			// Equal graphs need no write; the update flag alone records that the row already
			// existed.
			if(newMO.equals(oldMO))
				return so;
		}
		
		try {
			// Bound in the column order of the default insert: bean ID, graph key, graph data.
			SQLHelper.setString(ps, 1, beanID, saveToMeasurementObjects );
			SQLHelper.setString(ps, 2, key, saveToMeasurementObjects );
			SQLHelper.setString(ps, 3, newStr, saveToMeasurementObjects );
			
			if( DBOperations.execute(ps, saveToMeasurementObjects) )
				so.change();
			
		} catch (SQLException e) {
			log.error(SQLHelper.ERROR_SETTING_ARGS.getTranslationLog(new Object[]{saveToMeasurementObjects})+
					"; Measurement object ID:"+key, e);
			so.error();
		}

		return so;
		
	}
	
	private boolean deleteFromMeasurementObjectsTable(String beanID, String key) throws SQLException {
		PreparedStatement ps = operations.prepareStatement(deleteFromMeasurementObjects, true);
		if(ps == null)
			return false;

		try {
			SQLHelper.setString(ps, 1, beanID, deleteFromMeasurementObjects);
			SQLHelper.setString(ps, 2, key, deleteFromMeasurementObjects);
			
			// executing
			return DBOperations.execute(ps, deleteFromMeasurementObjects);
			
		} catch (SQLException e) {
			log.warn(SQLHelper.ERROR_SETTING_ARGS.getTranslationLog(new Object[]{deleteFromMeasurementObjects}), e);
			// Rethrown after logging, so callers decide how to record the failure.
			throw e;
		}
	}
	
	// ---------------------------------------------------
	// read from measurement objects table
	// ---------------------------------------------------
	public TreeMap<String, Graph> getMeasurementObjects(String beanID) {

		// creating prepared statement
		PreparedStatement ps = operations.prepareStatement(getFromMeasurementObjects, true);
		if(ps == null)
			return null;
		// query info:  ID + MODATA
		String result[][] = null;
		try {
			SQLHelper.setString(ps, 1, beanID, getFromMeasurementObjects );
			result = DBOperations.executeToMatrix(ps, getFromMeasurementObjects);
		} catch (SQLException e) {
			log.warn(SQLHelper.ERROR_SETTING_ARGS.getTranslationLog(new Object[]{getFromMeasurementObjects}), e);
		}
		
		// An empty result gives null rather than an empty map; the save path treats null as "no
		// stored rows".
		if( result == null || result.length == 0 )
			return null;
		TreeMap<String, Graph> map = new TreeMap<String, Graph>();
		for(String[] mvArr : result){
			
			// Rows that do not have exactly the ID and data columns are skipped.
			if(mvArr.length != 2)
				continue;
			
			String key = mvArr[0];
			String value = mvArr[1];
			
			Graph g = new Graph();
			g.setKey(key);
			// The stored string is handed back to the Graph as is, the counterpart of getAsString
			// on save.
			g.setMap(value);
			map.put(key, g);
			
		}
		return map;
	}

	public boolean changeID(String oldID, String newID) {
		// creating sql statement
		PreparedStatement ps = operations.prepareStatement(changeID, true);
		if(ps == null)
			return false;

		try {
			// Parameter 1 is the SET value (new ID) and parameter 2 the WHERE value (old ID). A
			// binding error is only logged, and the statement is still executed.
			SQLHelper.setString(ps, 1, newID, changeID);
			SQLHelper.setString(ps, 2, oldID, changeID);
		} catch (Exception e) {
			log.warn(SQLHelper.ERROR_SETTING_ARGS.getTranslationLog(new Object[]{changeID}), e);
		}
		return DBOperations.execute(ps, changeID);
		
	}
	
}
