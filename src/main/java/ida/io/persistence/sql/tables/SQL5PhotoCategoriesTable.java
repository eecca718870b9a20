/*
 * Keeps the PHOTO_CATEGORIES table in step with the user-defined photo categories of a bean's
 * photo album. A save compares the new album with an old album held in memory, matching categories
 * by their integer ID. Changed or new categories are written through one shared prepared
 * statement, and old IDs missing from the new album are deleted. Reading turns each row back into
 * a PhotoCategory, attached to the standard categories for an instrument of the bean's type or for
 * a person. The SaveOperation results of the single-row steps are merged into the caller's result
 * through addSubSave.
 */
package ida.io.persistence.sql.tables;

import ida.data.IDABean;
import ida.data.instrument.Instrument;
import ida.data.photo.CategoryDefinition;
import ida.data.photo.InstrumentStandardCategories;
import ida.data.photo.PersonStandardCategories;
import ida.data.photo.PhotoAlbum;
import ida.data.photo.PhotoCategory;
import ida.data.photo.StandardCategories;
import ida.io.persistence.SaveOperation;
import ida.io.persistence.sql.DBOperations;
import ida.io.persistence.sql.SQLHelper;
import ida.io.persistence.sql.SQLPersistence;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

//-------------------------------------------------------------------------------
//-------------------------------------------------------------------------------
//--     PHOTO CATEGORY TABLE
//-------------------------------------------------------------------------------
//-------------------------------------------------------------------------------
public class SQL5PhotoCategoriesTable {
	
	// private logger
	private static final Logger log = Logger.getLogger(SQL5PhotoCategoriesTable.class);

	/**
	 * Default SQL, each one replaceable through the constructor properties under the field's name.
	 * A replacement must bind the same parameters in the same order as the code below.
	 */
	private String changeID 						= "UPDATE PHOTO_CATEGORIES SET BEAN_ID=? WHERE BEAN_ID=?;";
	private String saveToPhotoCategories 			= "update or insert into PHOTO_CATEGORIES (ID, BEAN_ID, POS, NAME, DESCRIPTION)\n"
																					+"values (?,?,?,?,?);";
	private String deleteFromPhotoCategories 		= "delete from PHOTO_CATEGORIES where BEAN_ID = ? and ID=?;";
	private String getFromPhotoCategories 		= "select ID, POS, NAME, DESCRIPTION from PHOTO_CATEGORIES where BEAN_ID=?;";

	private DBOperations operations = null;
	
	/**
	 * Follows the same rules as the measurement objects table. A non-empty configuration without
	 * an operations object returns early and leaves operations null.
	 */
	public SQL5PhotoCategoriesTable(Properties props, DBOperations operations){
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
			String saveToPhotoCategories = props.getProperty("saveToPhotoCategories");
			if( saveToPhotoCategories != null )
				this.saveToPhotoCategories = saveToPhotoCategories;
			String deleteFromPhotoCategories = props.getProperty("deleteFromPhotoCategories");
			if( deleteFromPhotoCategories != null )
				this.deleteFromPhotoCategories = deleteFromPhotoCategories;
			String getFromPhotoCategories = props.getProperty("getFromPhotoCategories");
			if( getFromPhotoCategories != null )
				this.getFromPhotoCategories = getFromPhotoCategories;
			
		} else {
			this.operations = operations;
			log.warn("no configration for photo categories table sql queries found. "
					+ "Using default query syntax");
		}
	}
	
	// ---------------------------------------------------
	// save to photo categories table
	// ---------------------------------------------------
	public <B extends IDABean> SaveOperation saveToPhotoCategoriesTable(String beanID, PhotoAlbum newAlbum, PhotoAlbum oldAlbum) throws SQLException{
		
		// creating prepared statement for insert
		PreparedStatement ps = operations.prepareStatement(saveToPhotoCategories, true);
		if(ps == null)
			return SaveOperation.NONE_ERR;
	
		// getting user defined photo categories
		List<PhotoCategory> newUserDefined = newAlbum.getUserDefinedPhotoCategories();
		
		// getting old user defined photo categories in any
		Map<Integer,PhotoCategory> oldUserDefined = oldAlbum != null ? toMap(oldAlbum.getUserDefinedPhotoCategories()) : null;

		Set<Integer> done = new HashSet<Integer>();
		
		SaveOperation so = new SaveOperation(false, false, false);
		
		for(PhotoCategory newCat : newUserDefined){

			Integer id = newCat.getID();
			// IDs seen in the new album are recorded so the deletion pass keeps them.
			done.add(id);
			
			PhotoCategory oldCat = oldUserDefined != null ? oldUserDefined.get(id) : null;
			
			// saving photo category definition
			so.addSubSave(savePhotoCategory(ps, beanID, id, newCat, oldCat));
			
		}
		
		// Any ID only in the old album is deleted. Example: old {1,2,3} and new {2,4} give 2
		// compared, 4 inserted, and 1 and 3 deleted.
		if(oldUserDefined != null && !oldUserDefined.isEmpty()){
			// deleting old categories which have been removed
			for(Integer oldCatID : oldUserDefined.keySet()){
				
				// checking if present in set already
				if(done.contains(oldCatID))
					continue;
				
				// delete old category definition removed
				so.addSubSave(deleteFromPhotoCategoriesTable(beanID, oldCatID));
				
			}
		}
		
		return so;
		
	}

	// ---------------------------------------------------
	// read from photo categories table
	// ---------------------------------------------------
	public List<PhotoCategory> readPhotoCategories(String beanID, IDABean bean) {

		// creating prepared statement
		PreparedStatement ps = operations.prepareStatement(getFromPhotoCategories, true);
		if(ps == null)
			return null;
		
		// query info:  ID + POSITION + NAME + DESCRIPTION
		String result[][] = null;
		try {
			SQLHelper.setString(ps, 1, beanID, getFromPhotoCategories );
			result = DBOperations.executeToMatrix(ps, getFromPhotoCategories);
		} catch (SQLException e) {
			log.warn(SQLHelper.ERROR_SETTING_ARGS.getTranslationLog(new Object[]{getFromPhotoCategories}), e);
		}
		
		if( result == null || result.length == 0 )
			return null;
		
		// getting standard categories for the bean type
		boolean isInstrument = SQLPersistence.getInstance().isInstrumentID(beanID);
		StandardCategories stdCats = isInstrument ? 
				InstrumentStandardCategories.getInstance(((Instrument)bean).getType()) 
				: PersonStandardCategories.getInstance();
		
		// getting list of user defined photo categories
		List<PhotoCategory> list = new ArrayList<PhotoCategory>(result.length);
		for(String[] prop : result){
			
			// Only rows with all four selected columns (ID, position, name, description) are used.
			if(prop.length != 4)
				continue;

			String idStr = prop[0];
			String positionStr = prop[1];
			String name = prop[2];
			String description = prop[3];
			
			Integer position = null;
			Integer id = null;
			if (idStr != null)
				try {
					id = Integer.parseInt(idStr);
				} catch( NumberFormatException e ){
					log.warn("illegal id format for user defined photo category definition in bean "+beanID+":"+idStr);
				}
			if (positionStr != null)
				try {
					position = Integer.parseInt(positionStr);
				} catch( NumberFormatException e){
					log.warn("illegal position format for user defined photo category definition "+idStr+
							" in bean "+beanID+":"+positionStr);
				}
			
			// A row whose ID or position is missing or not an integer is skipped, after the
			// warning for a parse failure. Example: ID "7" with position "2" is kept, but position
			// "x" drops the row.
			if (id == null || position == null)
				continue;
			
			// Rows are added in the order the query returns them; the position is kept only inside
			// the definition.
			list.add(new PhotoCategory (
					new CategoryDefinition( id.intValue(), position.intValue(), name, description, false ), 
					stdCats));
			
		}	

		return list;
		
	}



	private SaveOperation savePhotoCategory(PreparedStatement ps, String beanID, Integer id, PhotoCategory newCat, PhotoCategory oldCat) {
		
		SaveOperation so = new SaveOperation(false, false, false);
		
		if (newCat == null){
			
			// Without a new category, an existing old one is deleted. When neither exists, the
			// empty result is returned.
			if(oldCat == null)
				// nothing to be done
				return so;
			
			// deleting old category
			so.update();
			try {
				so.addSubSave(deleteFromPhotoCategoriesTable(beanID, id));
			} catch (SQLException e) {
				so.error();
			}
			return so;
			
		}
		
		if(oldCat != null){
			so.update();
			// Only the definitions are compared, so an equal definition skips the write while the
			// update flag still records that the category existed.
			if(newCat.getDefinition().equals(oldCat.getDefinition()))
				return so;
		}

		CategoryDefinition cd = newCat.getDefinition();
		
		int position = cd.getPosition();
		String name = cd.getName();
		String description = cd.getDescription();
		
		try {
			
			// Binding order is ID, bean ID, position, name, description, matching the default
			// insert. The ID is unboxed here, so a null ID throws NullPointerException.
			ps.setInt(1, id);
			SQLHelper.setString(ps, 2, beanID, saveToPhotoCategories );
			ps.setInt(3, position);
			SQLHelper.setString(ps, 4, name, saveToPhotoCategories );
			SQLHelper.setString(ps, 5, description, saveToPhotoCategories );
			
			if( DBOperations.execute(ps, saveToPhotoCategories) )
				// notifying a new element has been inserted
				so.change();
			
		} catch (SQLException e) {
			log.error(SQLHelper.ERROR_SETTING_ARGS.getTranslationLog(new Object[]{saveToPhotoCategories})+
					"; PhotoCategory:"+id, e);
			so.error();
		}
		
		return so;	
			
	}
	
	private SaveOperation deleteFromPhotoCategoriesTable(String beanID, Integer categoryID) throws SQLException {

		// creating prepared statement
		PreparedStatement ps = operations.prepareStatement(deleteFromPhotoCategories, true);
		if(ps == null)
			return SaveOperation.NONE_ERR;

		SaveOperation so = new SaveOperation(false, false, false);

		try {
			
			SQLHelper.setString(ps, 1, beanID, deleteFromPhotoCategories);
			ps.setInt(2, categoryID);
			
			// executing
			if (DBOperations.execute(ps, deleteFromPhotoCategories))
				// notifying an item as been deleted
				so.change();

		} catch (SQLException e) {
			log.error(SQLHelper.ERROR_SETTING_ARGS.getTranslationLog(new Object[]{deleteFromPhotoCategories})+
					"; PhotoCategory:"+categoryID, e);
			so.error();
		}
		return so;
	}
	
	public Map<Integer, PhotoCategory> toMap(List<PhotoCategory> cats){
		
		if(cats == null)
			return null;
		
		// If two categories share an ID, the later one in the list replaces the earlier one in the
		// map.
		Map<Integer, PhotoCategory> map = new HashMap<Integer, PhotoCategory>(cats.size());
		
		for(PhotoCategory cat : cats)
			map.put(cat.getID(), cat);
		
		return map;
		
	}

	/**
	 * Deletes every user-defined category of the given album from the table. A null album or an
	 * empty category list returns an operation with all flags false.
	 */
	public SaveOperation deletePhotoCategories(String beanID, PhotoAlbum toDelete) throws SQLException {
		
		SaveOperation so = new SaveOperation(false, false, false);
		
		if(toDelete == null)
			return so;
		
		List<PhotoCategory> catDel = toDelete.getUserDefinedPhotoCategories();
		
		if(catDel == null || catDel.isEmpty())
			return so;
		
		for(PhotoCategory toDel : catDel)
			so.addSubSave(deleteFromPhotoCategoriesTable(beanID, toDel.getID()));
		
		return so;
		
	}
	

	public boolean changeID(String oldID, String newID) {
		// creating sql statement
		PreparedStatement ps = operations.prepareStatement(changeID, true);
		if(ps == null)
			return false;

		try {
			// Parameter 1 is the new ID and parameter 2 the old ID. A binding error is only
			// logged, and the statement still runs.
			SQLHelper.setString(ps, 1, newID, changeID);
			SQLHelper.setString(ps, 2, oldID, changeID);
		} catch (Exception e) {
			log.warn(SQLHelper.ERROR_SETTING_ARGS.getTranslationLog(new Object[]{changeID}), e);
		}
		return DBOperations.execute(ps, changeID);
		
	}

	
}
