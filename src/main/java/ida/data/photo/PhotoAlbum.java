/*
 * Keeps a photo album as a list of photo categories, each holding its own photos, together with a
 * search directory and a format version. Standard categories are created lazily: whenever the list
 * is found empty through getPhotoCategories, one category is added for each ID the
 * StandardCategories object knows. That StandardCategories object is not serialised; only its
 * class is kept, and getStandardCategories fetches an instance again through IDABeans when it is
 * needed. Most read methods go through getPhotoCategories, so calling them on an empty album fills
 * it with the standard categories first.
 */
package ida.data.photo;

import ida.data.IDABeans;
import ida.gui.tools.refl.AutoEditMode;
import ida.gui.tools.refl.DisplayOptions;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Ein PhotoAlbum h&auml;lt alle Fotos in Kategoriegruppen.
 * 
 */
public class PhotoAlbum implements Serializable, Cloneable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * New albums start with this version, and clone copies the version as it stands.
	 */
	public static final int CURRENT_VERSION = 7;

	private File searchDir = null;

	private final List<PhotoCategory> categoryList = new ArrayList<>(35);

	private Integer version = CURRENT_VERSION;
	
	/**
	 * Transient, so it is null after deserialisation until getStandardCategories restores it from
	 * stdCatsClass.
	 */
	private transient StandardCategories stdCats;
	private final Class<? extends StandardCategories> stdCatsClass;
	
	public PhotoAlbum(StandardCategories stdCats) {
		this.stdCats = stdCats;
		// With a null argument the class stays null too, so getStandardCategories returns null and
		// addStandardCategorys adds nothing.
		this.stdCatsClass = stdCats != null ? stdCats.getClass() : null;
	}
	
	public Integer getVersion() {
		// A version read as null is reported as 1.
		if(version == null)
			return 1;
		return version;
	}
	
	public void setVersion(Integer version) {
		this.version = version;
	}
	
	
	public void addStandardCategorys() {
		StandardCategories stdCats = getStandardCategories();
		if(stdCats == null)
			return;
		// addCategory skips entries already in the list by equals, and PhotoCategory equality
		// includes the photos, so an ID is only skipped if a photo-less category with that ID
		// already exists.
		for(Integer stdCatID : getStandardCategories().getAllIDs()) {
			addCategory(stdCatID);
		}
	}
	
	/** Reads the serialised state; errors while reading are passed on to the caller.
	 * @param s
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private synchronized void readObject(ObjectInputStream s) 
    throws IOException, ClassNotFoundException {
		try {
    s.defaultReadObject();
		}
		catch(Exception e) {
			throw e;
		}
	}
	
	public void addCategory(Integer definitionID) {
		addCategory(new PhotoCategory(definitionID, getStandardCategories()));
	}
	
	public void addCategory(PhotoCategory newCat) {
		// Duplicate test uses PhotoCategory.equals, which compares definition, standard ID and
		// photo list.
		if(!categoryList.contains(newCat))
			categoryList.add(newCat);
	}
	
	/** Liefert alle Kategorien; ist die Liste leer, werden zuvor die Standardkategorien angelegt.
	 * @return null nie
	 */
	public List<PhotoCategory> getPhotoCategories() {
		// A getter with a side effect: the returned list is the live internal one, and an emptied
		// album gets the standard categories back on the next call.
		if(categoryList.isEmpty())
			addStandardCategorys();
		return categoryList;
	}

	/** Die Liste enth&auml;lt nur vom Nutzer angelegte Kategorien.
	 */
	public List<PhotoCategory> getUserDefinedPhotoCategories() {
		StandardCategories std = getStandardCategories();
		// The capacity is only an estimate; the result holds only categories that have an
		// instrument-specific definition.
		List<PhotoCategory> userDefined = new ArrayList<>(categoryList.size() + (std == null ? 0 : std.getAllIDs().size()));
		for(PhotoCategory cat: categoryList) {
			if(! cat.isStandardCategory()) {
				userDefined.add(cat);
			}
		}
		return userDefined;
	}

	/** Die Suchverzeichnis daf&uuml;r, einen Dateinamen zu suchen, wenn der gespeicherte nicht mehr
	 * existriert.
	 * @return das Suchverzeichnis, kann null sein.
	 */
	@DisplayOptions(editMode = AutoEditMode.ONLY_XML)
	public File getSearchDir() {
		return searchDir;
	}

	/** Setzt ein neues Suchverzeichnis für die Photos.
	 * @param searchDir
	 */
	public void setSearchDir(File searchDir) {
		this.searchDir = searchDir;
	}
  
  private StandardCategories getStandardCategories() {
		// Looks the instance up once by its class and caches it in the transient field.
		if(stdCats == null && stdCatsClass != null)
			stdCats = IDABeans.getStandardPhotoCategories(stdCatsClass);
		return stdCats;
	}
  
  /**
  	 * Erzeugt ein Clone der PhotoAlbum-Instanz.
  	 */
  	@Override
  	public PhotoAlbum clone() {
  		// The copy shares the StandardCategories instance but receives clones of every category,
  		// and PhotoCategory.clone also clones each photo; reading getPhotoCategories here can fill
  		// this album with standard categories first.
  		PhotoAlbum c = new PhotoAlbum(getStandardCategories());
  		for(PhotoCategory cat: getPhotoCategories()) {
  			c.addCategory(cat.clone());
  		}
  		c.searchDir = searchDir;
  		c.version = version;
  		return c;
  	}

  public int getPhotoCount() {
  	int count = 0;
  	for(PhotoCategory c : getPhotoCategories())
  		count += c.getPhotos().size();
  	return count;
  }
    
  public String getPhotoCountStr() {
  	return String.valueOf(getPhotoCount());
  }

	public boolean contains(Photo photo) {
		for(PhotoCategory cat: getPhotoCategories()) {
			if(cat.getPhotos().contains(photo))
				return true;
		}
		return false;
	}
	
	public PhotoCategory[] getSortedCategorys() {
		Map<Integer, PhotoCategory> catMap = new TreeMap<>();
		for(PhotoCategory cat: getPhotoCategories()) {
			// Equal positions are resolved by moving to the next free key in list order, e.g.
			// positions 3, 3, 5, 4 become keys 3, 4, 5, 6, so no category is dropped.
			int p = cat.getDefinition().getPosition();
			while(catMap.get(p) != null)
				p++;
			catMap.put(p, cat);
		}
		PhotoCategory[] pgs = new PhotoCategory[catMap.size()];
		int i = 0;
		// TreeMap key order yields the categories sorted by ascending adjusted position.
		for(Integer position: catMap.keySet()) {
			pgs[i] = catMap.get(position);
			i++;
		}
		return pgs;
	}

	public PhotoCategory getPhotoCategory(int id) {
		// Matches on getID, which is the standard ID or the user definition's ID; returns null
		// when none matches.
		return getPhotoCategories().stream().filter(pc -> pc.getID() == id).findAny().orElse(null);
	}
	
	public PhotoCategory getPhotoCategory(Photo photo) {
		for(PhotoCategory pc : getPhotoCategories()) {
			List<Photo> list = pc.getPhotos();
			// Returns the first category in list order whose photo list contains the photo.
			if(list != null && !list.isEmpty()) {
				if(list.contains(photo)) {
					return pc;
				}
			}
		}
		return null;
	}
	
	/**
	 * @param cd
	 * @return the PhotoCategory corresponding to {@code cd}
	 */
	public PhotoCategory getPhotoCategory(CategoryDefinition cd) {
		return getPhotoCategory(cd.getId());
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((categoryList == null) ? 0 : categoryList.hashCode());
		result = prime * result + ((searchDir == null) ? 0 : searchDir.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PhotoAlbum other = (PhotoAlbum) obj;
		if (categoryList == null) {
			if (other.categoryList != null)
				return false;
		} else {
			// Categories are compared as lists, including their photos; the photo counts of the
			// category with the same definition in the other album must match as well.
			if (!categoryList.equals(other.categoryList))
				return false;
			// Each category's photo count is also compared with the count of the category found by
			// the same ID in the other album.
			for(PhotoCategory pc1: categoryList) {
				PhotoCategory pc2 = other.getPhotoCategory(pc1.getID());
				int pa1 = pc1 == null ? 0 : pc1.getPhotos().size();
				int pa2 = pc2 == null ? 0 : pc2.getPhotos().size();
				if(pa1 != pa2)
					return false;
			}
			
		} 
		if (searchDir == null) {
			if (other.searchDir != null)
				return false;
		} else if (!searchDir.equals(other.searchDir))
			return false;
		if (version == null)
			return other.version == null;
		return version.equals(other.version);
	}


	/**
	 * Reads the field directly, so unlike the other queries it does not add standard categories;
	 * true when no category holds a photo.
	 */
	public boolean isEmpty() {
		if(categoryList == null)
			return true;
		for(PhotoCategory pc : categoryList) {
			if(! pc.isEmpty())
				return false;
		}
		return true;
	}
  
  
	
}
