package ida.io.persistence.migration;

import ida.data.IDABeans;
import ida.data.instrument.Instrument;
import ida.data.photo.CategoryDefinition;
import ida.data.photo.PhotoAlbum;
import ida.data.photo.PhotoCategory;
import ida.data.photo.StandardCategories;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Class for migrating old photo album data to the current format.
 *
 */
public class PhotoAlbumMigrator {
	private static final Logger log = Logger.getLogger(PhotoAlbumMigrator.class);

	
	private PhotoAlbum fa;
	private Instrument instrument;
	
	/**
	 * migrates the instruments (photo) folder to the current format.
	 * @param instrument
	 * @return true, if there were changes made to the instrument, false if not.
	 */
	public boolean migrate(Instrument instrument) {
		this.instrument = instrument;
		fa = instrument.getPhotoAlbum();
		if (fa == null) {
			return false;
		}

		Integer version = fa.getVersion();
		// A version 1 album is removed from the instrument, and the method then returns false.
		if (version == 1) {
			// albums of the first version are not migrated but discarded
			instrument.setPhotoAlbum(null);
			return false;
		}
		
		// standard cats:
		StandardCategories stdCats = IDABeans.getStandardPhotoCategories(instrument);

		boolean changes = false;
		
		// Any version other than 7, including higher ones, gets the standard ID mapping and is set
		// to 7. The user-defined repair runs only below 7.
		if (version != PhotoAlbum.CURRENT_VERSION) {
			log.debug("migrate photo album of instrument " + instrument.getDisplayName()
					+ " from version " + version+ " to current version 7");
			// migrate standard category ids if necessary (before checking if they still exist!)
			this.handleStandardCatIDChanges(stdCats);

			if (version  < PhotoAlbum.CURRENT_VERSION) {
				// repair user defined category IDs and positions
				handleWrongUserDefCatIds();
			}
			// Must come after handleStandardCatIDChanges, because that method picks its ID mapping
			// by the album's old version.
			fa.setVersion(PhotoAlbum.CURRENT_VERSION);
			changes = true;
		}
		// Removal and addition run on every call, whatever the version. Deprecated IDs are dropped
		// first, then missing current standard categories are added.
		if (this.removeDeprecatedStandardCats(stdCats)) {
			changes = true;
		}
		if (this.addNewStandardCats(stdCats)) {
			changes = true;
		}
		return changes;
	}



	/**
	 * Assigns new generated IDs to user defined categories with an ID below 10000.
	 * 
	 * Additionally the position of user defined categories is set to id * 10
	 * where it is 0 or differs from that value.
	 */
	private void handleWrongUserDefCatIds() {
		for (PhotoCategory cat : fa.getPhotoCategories()) {
			if (cat.isStandardCategory()) {
				continue;
			}
			int oldID = cat.getID();
			// Only user-defined IDs below 10000 get a generated ID. The position is then derived
			// from the possibly new ID: for example, ID 10003 gives position 100030. A position of
			// 0 or any other value is replaced.
			if (oldID < 10000) {
				int newID = CategoryDefinition.generateID(fa, instrument.getID());
				cat.getDefinition().setId(newID);
				
				log.warn("corrected old photo category " + cat.getDefinition().getName() 
						+ " id from " + oldID + " to " + newID);
			}
			
			// position should be id * 10
			int newPos = cat.getID() * 10;
			int realPos = cat.getDefinition().getPosition();
			if (realPos != 0 && realPos == newPos) {
				continue;
			} else {
				cat.getDefinition().setPosition(newPos);
				log.warn("corrected old photo category " + cat.getDefinition().getName() 
						+ " position from " + realPos + " to " + newPos);
				
			}
		}
	}



	/**
	 * tests if new standard categories are present or not and adds the if necessary
	 * @param stdCatsDefinition the definition of all standard categories related to the current version.
	 * @return true, if new standard categories were added
	 */
	private boolean addNewStandardCats(StandardCategories stdCatsDefinition) {
		List<PhotoCategory> cats = fa.getPhotoCategories();
		// Holds the standard definition IDs already in the album; duplicates collapse, so each
		// missing ID is added once.
		Set<Integer> stdCats = new HashSet<Integer>();
		for (PhotoCategory cat : cats) {
			if (cat.isStandardCategory()) {
				stdCats.add(cat.getStdCatDefID());
			}
		}
		boolean added = false;
		for (Integer id : stdCatsDefinition.getAllIDs()) {
			if (!stdCats.contains(id)) {
				fa.addCategory(id);
				added = true;
			}
		}
		return added;
	}

	/**
	 * Handles mapping of changed IDs of standard categories. 
	 * @param stdCats the definition of the standard categories
	 */		 
	private void handleStandardCatIDChanges(StandardCategories stdCats) {
		List<PhotoCategory> cats = fa.getPhotoCategories();
		// The mapping is keyed by the album's pre-migration version; a null map means no IDs
		// changed for that version.
		Map<Integer,Integer> idChanges = stdCats.getIDChanges().get(fa.getVersion());
		for (PhotoCategory p : cats) {
			if (p.isStandardCategory() && idChanges != null) {
				// if something changed
				Integer newID = idChanges.get(p.getStdCatDefID());
				if (newID != null) {
					p.setStdCatDefID(newID);
				}
			}
		}
	}

	/**
	 * Finds deprecated standard categories and removes them from the list of categories.
	 * @param stdCatsDef the definition of standard categories related to the current version
	 * @return true, if deprecated standard categories were found and removed, false if all std cats are resent (no changes)
	 */
	private boolean removeDeprecatedStandardCats(StandardCategories stdCatsDef) {
		List<PhotoCategory> cats = fa.getPhotoCategories();
		
		// Categories are collected first and removed after the loop, so the list is not changed
		// while it is being iterated. The list is created only when needed.
		List<PhotoCategory> toRemove = null;
		for (PhotoCategory p : cats) {
			if (!p.isStandardCategory()) {
				continue;
			}
			Integer stdCatID = p.getStdCatDefID();
			CategoryDefinition relatedStd = stdCatsDef.getCategoryDefinitionByID(stdCatID);
			if (relatedStd == null) {
				if (toRemove == null) {
					toRemove = new ArrayList<PhotoCategory>(1);
				}
				toRemove.add(p);
			}
		}
		if (toRemove != null && !toRemove.isEmpty()) {
			log.debug("remove old photo categories:" + Arrays.toString(toRemove.toArray()));
			cats.removeAll(toRemove);
			return true;
		}
		return false;
	}

}
