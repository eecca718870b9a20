/*
 * Maps a bean's photo album onto rows of a PHOTOS table keyed by bean id, category id and position
 * number, and reads those rows back as per-category sorted maps. Saving compares the new album's
 * categories with the old album's by ID. It upserts photos by list index and deletes rows for
 * positions or categories that are gone. Every step returns a SaveOperation that is merged into
 * its caller's. When anything changed, the photo count is set on Instrument or Person beans and
 * stored through the properties table. Each of the four SQL strings has a default that the
 * constructor can replace from Properties.
 */
package ida.io.persistence.sql.tables;

import ida.base.config.PathVariableResolver;
import ida.data.IDABean;
import ida.data.instrument.ExpectedInstrumentKeys;
import ida.data.instrument.Instrument;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.data.photo.Photo;
import ida.data.photo.PhotoAlbum;
import ida.data.photo.PhotoCategory;
import ida.io.persistence.SaveOperation;
import ida.io.persistence.sql.DBOperations;
import ida.io.persistence.sql.SQLHelper;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class SQL6PhotosTable {
    private static final Logger log = Logger.getLogger(SQL6PhotosTable.class);

    /**
     * Default rename query: parameter 1 is the new bean id and parameter 2 the old one, as bound
     * in changeID().
     */
    private String changeID = "UPDATE PHOTOS SET BEAN_ID=? WHERE BEAN_ID=?;";

    /**
     * Default upsert: the six parameters are bound in this order by the five-argument savePhoto.
     */
    private String saveToPhotos = "update or insert into PHOTOS (BEAN_ID, CATEGORY_ID, NR, FILEPATH, NAME, DESCRIPTION)\n" +
            "values (?,?,?,?,?,?);";
    private String deleteFromPhotos = "delete from PHOTOS where BEAN_ID = ? and CATEGORY_ID=? and NR=?;";

    /**
     * Default select: readPhotos relies on exactly these five columns in this order and skips rows
     * of any other width.
     */
    private String getFromPhotos = "select CATEGORY_ID, NR, FILEPATH, NAME, DESCRIPTION from PHOTOS where BEAN_ID=?;";

    private final SQL2PropertiesTable propertiesQueries;
    private final SQL5PhotoCategoriesTable photoCatsQueries;
    private DBOperations operations;

    /**
     * Default queries stay in place when props is null or empty. Only keys present in props
     * replace a query; absent keys keep their default.
     */
    public SQL6PhotosTable(final SQL2PropertiesTable propertiesQueries, final SQL5PhotoCategoriesTable photoCatsQueries, final Properties props, final DBOperations operations) {
        this.propertiesQueries = propertiesQueries;
        this.photoCatsQueries = photoCatsQueries;
        this.operations = operations;
        if (props == null || props.isEmpty()) {
            log.warn("no configration for measurement objects table sql queries found. Using default query syntax");
        } else {
            // With props given but no DBOperations, the constructor returns before reading any
            // query overrides, so the defaults remain.
            if (operations == null) {
                log.error("no database operations object table sql queries found.");
                return;
            }
            this.operations = operations;
            final String changeID = props.getProperty("changeID");
            if (changeID != null) {
                this.changeID = changeID;
            }
            final String saveToPhotos = props.getProperty("saveToPhotos");
            if (saveToPhotos != null) {
                this.saveToPhotos = saveToPhotos;
            }
            final String deleteFromPhotos = props.getProperty("deleteFromPhotos");
            if (deleteFromPhotos != null) {
                this.deleteFromPhotos = deleteFromPhotos;
            }
            final String getFromPhotos = props.getProperty("getFromPhotos");
            if (getFromPhotos != null) {
                this.getFromPhotos = getFromPhotos;
            }
        }
    }

    /**
     * Prepares one upsert statement and reuses it for every photo written in this call; returns
     * NONE_ERR if it cannot be prepared. Categories are paired by ID. For example, new {1,2}
     * against old {2,3}: 1 is written fresh, 2 is compared with its old version, and 3 is deleted.
     * A null oldAlbum means every photo of the new album is written.
     */
    public <B extends IDABean> SaveOperation saveToPhotosTable(final B bean, final String beanID, final PhotoAlbum newAlbum, final PhotoAlbum oldAlbum) throws SQLException {
        final PreparedStatement ps = operations.prepareStatement(saveToPhotos, true);
        if (ps == null) {
            return SaveOperation.NONE_ERR;
        }
        final List<PhotoCategory> newCats = newAlbum.getPhotoCategories();
        // Old categories indexed by ID so each new category can find its counterpart; stays null
        // when there is no old album.
        final Map<Integer, PhotoCategory> oldCats = oldAlbum != null ? photoCatsQueries.toMap(oldAlbum.getPhotoCategories()) : null;
        final Set<Integer> done = new HashSet<>();
        final SaveOperation so = new SaveOperation(false, false, false);
        for (final PhotoCategory newCat : newCats) {
            final Integer id = newCat.getID();
            // Records the IDs handled here so the next loop deletes only categories absent from
            // the new album.
            done.add(id);
            final PhotoCategory oldCat = oldCats != null ? oldCats.get(id) : null;
            so.addSubSave(savePhotosOfCategory(ps, beanID, newCat, oldCat));
        }
        // Categories present only in the old album lose all their rows, one delete per photo
        // position.
        if (oldCats != null && !oldCats.isEmpty()) {
            for (final Integer oldCatID : oldCats.keySet()) {
                if (done.contains(oldCatID)) continue;
                final PhotoCategory oldCat = oldAlbum.getPhotoCategory(oldCatID);
                so.addSubSave(deleteFromPhotosTable(beanID, oldCat));
            }
        }
        // The count is only written when some sub-save reported a change, so an unchanged album
        // leaves the bean and the property alone. The old count, or null without an old album, is
        // passed along to the properties table.
        if (so.isChange()) {
            final int photoCount = newAlbum.getPhotoCount();
            final String pk = "PHOTOS_COUNT";
            if (bean instanceof Instrument) {
                final Instrument i = (Instrument) bean;
                i.setPropertyValue(ExpectedInstrumentKeys.PHOTOS_COUNT, photoCount);
            } else if (bean instanceof Person) {
                final Person p = (Person) bean;
                p.setPropertyValue(ExpectedPersonKeys.PHOTOS_COUNT, photoCount);
            }
            propertiesQueries.saveProperty(beanID, pk, photoCount, oldAlbum != null ? oldAlbum.getPhotoCount() : null);
        }

        return so;
    }

    /**
     * A null new category with an old one deletes the old rows; both null is a no-op. An equal old
     * category is marked as an update and skipped without any writes.
     */
    private SaveOperation savePhotosOfCategory(final PreparedStatement ps, final String beanID, final PhotoCategory newCat, final PhotoCategory oldCat) {
        final SaveOperation so = new SaveOperation(false, false, false);
        if (newCat == null) {
            if (oldCat == null) {
                return so;
            }
            so.update();
            try {
                so.addSubSave(deleteFromPhotosTable(beanID, oldCat));
            } catch (final SQLException e) {
                so.error();
            }
            return so;
        }
        if (oldCat != null) {
            so.update();
            if (newCat.equals(oldCat)) {
                return so;
            }

        }
        // Photos are matched by list position, and position i is stored as NR i. For example, old
        // photos [a,b,c] and new [a,x]: index 0 is equal and skipped, index 1 is upserted, and
        // index 2 is deleted below.
        final List<Photo> newPhotos = newCat.getPhotos();
        final List<Photo> oldPhotos = oldCat != null ? oldCat.getPhotos() : null;
        final int categoryID = newCat.getID();
        for (int i = 0; i < newPhotos.size(); i++) {
            final Photo newPhoto = newPhotos.get(i);
            final Photo oldPhoto = oldPhotos != null && oldPhotos.size() > i ? oldPhotos.get(i) : null;

            so.addSubSave(savePhoto(ps, beanID, categoryID, i, newPhoto, oldPhoto));
        }
        // Trailing positions that the shorter new list no longer covers are deleted. A delete
        // failure marks this operation as an error instead of propagating.
        if (oldPhotos != null && oldPhotos.size() > newPhotos.size()) {
            for (int i = newPhotos.size(); i < oldPhotos.size(); i++) {
                try {
                    so.addSubSave(deleteFromPhotosTable(beanID, categoryID, i));
                } catch (final SQLException e) {
                    so.error();
                }
            }
        }
        return so;
    }

    /**
     * Compares one position's new and old photo. Only a missing or unequal old photo leads to an
     * upsert; a null new photo deletes the old row.
     */
    private SaveOperation savePhoto(final PreparedStatement ps, final String beanID, final Integer categoryID, final Integer number, final Photo newPhoto, final Photo oldPhoto) {
        final SaveOperation so = new SaveOperation(false, false, false);
        if (newPhoto == null) {
            if (oldPhoto == null) {
                return so;
            }
            so.update();
            try {
                so.addSubSave(deleteFromPhotosTable(beanID, categoryID, number));
            } catch (final SQLException e) {
                so.error();
            }
            return so;
        }
        if (oldPhoto != null) {
            so.update();
            if (newPhoto.equals(oldPhoto)) {
                return so;
            }

        }
        so.addSubSave(savePhoto(ps, beanID, categoryID, number, newPhoto));

        return so;
    }

    /**
     * Binds bean id, category, position, file path, name and description onto the shared
     * statement, then executes. The operation is marked changed only if execute reports success. A
     * SQLException is logged with category and position and turned into an error flag.
     */
    private SaveOperation savePhoto(final PreparedStatement ps, final String beanID, final Integer categoryID, final Integer number, final Photo p) {
        final SaveOperation so = new SaveOperation(false, false, false);
        final String name = p.getName();
        final String description = p.getDesc();
        final String file = p.getPhotoFileStr();
        try {
            SQLHelper.setString(ps, 1, beanID, saveToPhotos);
            ps.setInt(2, categoryID);
            ps.setInt(3, number);
            SQLHelper.setString(ps, 4, file, saveToPhotos);
            SQLHelper.setString(ps, 5, name, saveToPhotos);
            SQLHelper.setString(ps, 6, description, saveToPhotos);
            if (DBOperations.execute(ps, saveToPhotos)) {
                so.change();
            }
        } catch (final SQLException e) {
            log.error(SQLHelper.ERROR_SETTING_ARGS.getTranslationLog(saveToPhotos) + "; PhotoCategory:" + categoryID + ";photo number:" + number, e);
            so.error();
        }
        return so;
    }

    /**
     * Returns null when the statement cannot be prepared, when binding or the query fails, or when
     * there are no rows. Otherwise it returns one sorted map per category ID.
     */
    public Map<Integer, TreeMap<Integer, Photo>> readPhotos(final String beanID) {
        final PreparedStatement ps = operations.prepareStatement(getFromPhotos, true);
        if (ps == null) {
            return null;
        }
        String[][] result = null;
        try {
            SQLHelper.setString(ps, 1, beanID, getFromPhotos);
            result = DBOperations.executeToMatrix(ps, getFromPhotos);
        } catch (final SQLException e) {
            log.warn(SQLHelper.ERROR_SETTING_ARGS.getTranslationLog(getFromPhotos));
        }
        if (result == null || result.length == 0) {
            return null;
        }
        // The inner TreeMap is keyed by NR, so photos iterate in stored position order.
        final Map<Integer, TreeMap<Integer, Photo>> map = new HashMap<>(result.length);

        for (final String[] prop : result) {
            if (prop.length != 5) {
                continue;
            }
            final String categoryIDStr = prop[0];
            final String numberStr = prop[1];
            final String filePathStr = prop[2];
            final String name = prop[3];
            final String description = prop[4];

            Integer number = null;
            Integer categoryID = null;
            // A category ID or number that fails to parse is logged and stays null instead of
            // aborting the read.
            if (categoryIDStr != null) {
                try {
                    categoryID = Integer.parseInt(categoryIDStr);
                } catch (final NumberFormatException e) {
                    log.warn("illegal photo category id format for photo definition in bean " + beanID + ":" + categoryIDStr);
                }

            }
            if (numberStr != null) {
                try {
                    number = Integer.parseInt(numberStr);
                } catch (final NumberFormatException e) {
                    log.warn("illegal number format for photo definition in bean " + beanID + ":" + numberStr);
                }
            }
            // The stored path string is turned back into a photo file through PathVariableResolver
            // before name and description are applied.
            final Photo photo = new Photo(PathVariableResolver.convertToPhotoFile(filePathStr));
            photo.setName(name);
            photo.setDesc(description);
            final TreeMap<Integer, Photo> tmap = map.computeIfAbsent(categoryID, k -> new TreeMap<>());
            tmap.put(number, photo);
        }
        return map;
    }


    /**
     * Deletes every category in the given album, one delete per photo position, and merges the
     * results.
     */
    public SaveOperation deletePhotos(final String beanID, final PhotoAlbum toDelete) throws SQLException {
        final SaveOperation so = new SaveOperation(false, false, false);
        for (final PhotoCategory pc : toDelete.getPhotoCategories()) {
            so.addSubSave(deleteFromPhotosTable(beanID, pc));
        }
        return so;
    }

    /**
     * @param beanID the id of the bean owner of the photos
     * @param cat    the category whose photos are to delete from table
     * @return save operation to catch success of deletion operation
     * @throws SQLException if a problem happens during sql delete operation
     */
    public SaveOperation deleteFromPhotosTable(final String beanID, final PhotoCategory cat) throws SQLException {
        final SaveOperation so = new SaveOperation(false, false, false);
        final int id = cat.getID();
        // Deletes positions 0 to size-1, matching how savePhotosOfCategory numbers rows. Rows at
        // higher positions than the category's current list length are not touched.
        for (int i = 0; i < cat.getPhotos().size(); i++) {
            so.addSubSave(deleteFromPhotosTable(beanID, id, i));
        }
        return so;
    }


    /**
     * Prepares the delete statement on every call and returns NONE_ERR if that fails. A
     * SQLException while binding or executing is logged and reported as an error, not thrown.
     */
    public SaveOperation deleteFromPhotosTable(final String beanID, final Integer categoryID, final Integer nr) throws SQLException {
        final PreparedStatement ps = operations.prepareStatement(deleteFromPhotos, true);
        if (ps == null) {
            return SaveOperation.NONE_ERR;
        }
        final SaveOperation so = new SaveOperation(false, false, false);
        try {
            SQLHelper.setString(ps, 1, beanID, deleteFromPhotos);
            ps.setInt(2, categoryID);
            ps.setInt(3, nr);
            if (DBOperations.execute(ps, deleteFromPhotos)) {
                so.change();
            }
        } catch (final SQLException e) {
            log.error(SQLHelper.ERROR_SETTING_ARGS.getTranslationLog(deleteFromPhotos) + "; PhotoCategory:" + categoryID, e);
            so.error();
        }
        return so;
    }

    /**
     * Moves all photo rows from oldID to newID. Returns false if the statement cannot be prepared;
     * otherwise returns the result of executing it.
     */
    public boolean changeID(final String oldID, final String newID) {
        final PreparedStatement ps = operations.prepareStatement(changeID, true);
        if (ps == null) {
            return false;
        }
        // A binding failure is only logged, and the statement is still executed afterwards.
        try {
            SQLHelper.setString(ps, 1, newID, changeID);
            SQLHelper.setString(ps, 2, oldID, changeID);
        } catch (final Exception e) {
            log.warn(SQLHelper.ERROR_SETTING_ARGS.getTranslationLog(changeID), e);
        }
        return DBOperations.execute(ps, changeID);
    }
}
