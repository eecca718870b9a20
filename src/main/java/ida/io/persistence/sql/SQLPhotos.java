/*
 * Loads and stores a bean's photo album across two tables, one for photo categories and one for
 * photos, through the two table helpers. savePhotoAlbum first rebuilds the stored album with
 * readPhotoAlbum and compares it with the bean's current album. From that it either does nothing,
 * writes categories and then photos, or deletes the stored album. readPhotoAlbum rebuilds an album
 * from category rows and from photo rows grouped by category ID, and picks the album's search
 * directory. Each step's result is attached to the returned SaveOperation as a sub-save.
 */
package ida.io.persistence.sql;

import ida.data.IDABean;
import ida.data.instrument.Instrument;
import ida.data.photo.CategoryDefinition;
import ida.data.photo.InstrumentStandardCategories;
import ida.data.photo.PersonStandardCategories;
import ida.data.photo.Photo;
import ida.data.photo.PhotoAlbum;
import ida.data.photo.PhotoCategory;
import ida.data.photo.StandardCategories;
import ida.io.persistence.SaveOperation;
import ida.io.persistence.sql.tables.IDSeparator;
import ida.io.persistence.sql.tables.SQL5PhotoCategoriesTable;
import ida.io.persistence.sql.tables.SQL6PhotosTable;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class SQLPhotos {
	private static final Logger log = Logger.getLogger(SQLPhotos.class);

	private final SQL5PhotoCategoriesTable photoCatsQueries;
	private final SQL6PhotosTable photosQueries;

	private final boolean readOnly;

	public <B extends IDABean> SaveOperation savePhotoAlbum(B bean) throws SQLException {
		SaveOperation so = new SaveOperation(false, false, false);
		// Without an initialised persistence layer the result is flagged as an error and no table
		// is touched.
		if (!SQLPersistence.getInstance().checkInit()) {
			so.error();
			return so;
		}

		final PhotoAlbum newAlbum = bean.getPhotoAlbum(true);
		final String beanID = IDSeparator.getDBID(bean);
		// The stored album is read before anything is written so it can serve as the old state
		// that the table helpers compare against.
		final PhotoAlbum oldAlbum = readPhotoAlbum(beanID, bean);

		// determine what to do: save, update or delete
		if (newAlbum != null && newAlbum.getPhotoCount() != 0) {
			// if saved and new are not null, then after saving - an update was done
			if (oldAlbum != null) {
				// A stored album means this save is an update, even when the early return below
				// follows.
				so.update();
				// if equal - nothing to be done
				if (newAlbum.equals(oldAlbum)) {
					return so;
				}
			}
			// check and save both tables: photos and categories independently
			final SaveOperation saveCats = photoCatsQueries.saveToPhotoCategoriesTable(beanID,
					newAlbum, oldAlbum);
			// Photos are read back grouped by category ID, so categories are written first, and a
			// failed category save returns before any photo row is written.
			so.addSubSave(saveCats);
			if (saveCats.isError()) { // do not save photos if categories could not be saved
				return so;
			}
			so.addSubSave(photosQueries.saveToPhotosTable(bean, beanID, newAlbum, oldAlbum));
		} else if (oldAlbum != null && oldAlbum.getPhotoCount() != 0) {
			so.update();
			try {
				so.addSubSave(deletePhotoAlbum(beanID, oldAlbum));
			} catch (SQLException e) {
				so.error();
			}
		}
		return so;
	}

	/**
	 * 
	 * @param beanID - maybe <code>null</code>
	 * @param bean - must be the bean associated with the beanID
	 * @return the read album or <code>null</code> if neither categories nor photos were found
	 */
	public PhotoAlbum readPhotoAlbum(String beanID, IDABean bean) {
		final List<PhotoCategory> cats = photoCatsQueries.readPhotoCategories(beanID, bean);
		final Map<Integer, TreeMap<Integer, Photo>> photos = photosQueries.readPhotos(beanID);
		boolean hasCats = cats != null && !cats.isEmpty();
		boolean hasPhotos = photos != null && !photos.isEmpty();
		// Returns null only when both queries come back null or empty; categories alone or photos
		// alone still build an album.
		if (!hasCats && !hasPhotos) {
			return null;
		}
		final StandardCategories stdCats;
		// The standard category set depends on the ID kind; for an instrument ID the bean is cast
		// to Instrument, so the bean must match the ID.
		if (SQLPersistence.getInstance().isInstrumentID(beanID)) {
			stdCats = InstrumentStandardCategories.getInstance(((Instrument) bean).getType());
		} else {
			stdCats = PersonStandardCategories.getInstance();
		}

		final PhotoAlbum album = new PhotoAlbum(stdCats);
		// Standard categories are added before stored ones so that getPhotoCategory can find
		// photos' category IDs among them.
		album.addStandardCategorys();
		Map<File, Integer> photoDirs = new HashMap<>();
		if (cats != null) {
			for (PhotoCategory cat : cats) {
				album.addCategory(cat);
			}
		}
		if (photos != null) {

			for (Integer catID : photos.keySet()) {
				TreeMap<Integer, Photo> tmap = photos.get(catID);
				PhotoCategory pc = album.getPhotoCategory(catID);
				// A category ID with no matching category gets a new category, so no stored photo
				// is dropped.
				if (pc == null) { // non standard category --> could exist before save
					pc = createCategory(catID, stdCats);
					album.addCategory(pc);
				}
				for (Integer pNumber : tmap.keySet()) {
					Photo p = tmap.get(pNumber);
					File pFile = p.getPhotoFile();
					// Photos without a file are still added but don't count toward the directory
					// tally.
					if (pFile != null) {
						File parent = pFile.getParentFile();
						Integer dirs = photoDirs.get(parent);
						if (dirs == null) {
							dirs = 0;
						}
						dirs = dirs + 1;
						photoDirs.put(parent, dirs);
					}
					pc.addPhoto(p);
				}
			}
		}
		album.setVersion(PhotoAlbum.CURRENT_VERSION);
		// Example: three photos in directory A and one in B give A as the search dir; on a tie the
		// directory met first in HashMap order wins, because the test is strictly greater.
		if (!photoDirs.isEmpty()) {
			// the directory holding most photos becomes the search dir
			int highest = 0;
			File h = null;
			for (File f : photoDirs.keySet()) {
				int count = photoDirs.get(f);
				if (h == null || count > highest) {
					h = f;
					highest = count;
				}
			}
			album.setSearchDir(h);
		}
		return album;
	}

	private PhotoCategory createCategory(Integer id, final StandardCategories stdCats) {
		// The new definition is added to the shared StandardCategories instance, so later reads
		// using the same instance find this ID without creating it again.
		log.info("missing standard category " + id + "; new virtual standard category will be created and reused for other instruments");
		final String name = id.toString();
		// For ID 42 the definition gets the strings "Cat42" and "42".
		final CategoryDefinition catDef = stdCats.addCat(id, new Trans("Cat" + name, name));
		return new PhotoCategory(catDef.getId(), stdCats);
	}

	/**
	 * Photos are removed before their categories; an SQLException from either helper reaches the
	 * caller.
	 */
	public SaveOperation deletePhotoAlbum(String beanID, PhotoAlbum toDelete) throws SQLException {
		log.info("delete photo album of bean " + beanID);
		SaveOperation so = new SaveOperation(false, false, false);
		so.addSubSave(photosQueries.deletePhotos(beanID, toDelete));
		so.addSubSave(photoCatsQueries.deletePhotoCategories(beanID, toDelete));
		return so;
	}

	public SQLPhotos(SQL5PhotoCategoriesTable photoCatsQueries, SQL6PhotosTable photosQueries, boolean readOnly) {
		this.photoCatsQueries = photoCatsQueries;
		this.photosQueries = photosQueries;
		this.readOnly = readOnly;
	}

}
