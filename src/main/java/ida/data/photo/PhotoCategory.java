package ida.data.photo;

import ida.data.IDABeans;
import ida.gui.open_beans.photo_album.PhotoContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Class holding the photos, and their definition.
 * 
 */
public class PhotoCategory implements PhotoContainer, Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * The constructors set exactly one of instrumentSpecificDefinition and stdCatDefID;
	 * isStandardCategory relies on the definition being null.
	 */
	private final CategoryDefinition instrumentSpecificDefinition;
	private Integer stdCatDefID;
	private final List<Photo> photos = new ArrayList<>(2);
	
	private transient StandardCategories standardCategories;
	/**
	 * To be done robust, this class saves the class of the stdCats associated to it
	 */
	private final Class<? extends StandardCategories> stdCatsClass;
	
	public PhotoCategory(CategoryDefinition catDef, StandardCategories standardCategories) {
		this.instrumentSpecificDefinition = catDef;
		this.stdCatDefID = null;
		this.standardCategories = standardCategories;
		// standardCategories must not be null here, since its class is stored for lookup after
		// deserialisation.
		stdCatsClass = standardCategories.getClass();
	}
	
	public PhotoCategory(Integer catDefID, StandardCategories standardCategories) {
		this.instrumentSpecificDefinition = null;
		this.stdCatDefID = catDefID;
		this.standardCategories = standardCategories;
		stdCatsClass = standardCategories.getClass();
	}
	
	private StandardCategories getStandardCategories() {
		if(standardCategories == null && stdCatsClass != null)
			standardCategories = IDABeans.getStandardPhotoCategories(stdCatsClass);
		return standardCategories;
	}
	
	@Override
	public void addPhoto(Photo photo) {
		// Duplicates are allowed; getNrOf reports the first occurrence.
		photos.add(photo);
	}
	
	@Override
	public Photo removePhoto(Photo photo) {
		if(photos.remove(photo))
			return photo;
		return null;
	}

	@Override
	public Photo getCurrentPhoto() {
		// Returns the most recently added photo; an empty category throws
		// IndexOutOfBoundsException.
		return photos.get(photos.size() - 1);
	}
	
	public boolean isEmpty() {
		return photos == null || photos.isEmpty();
	}
	
	public CategoryDefinition getDefinition() {
		if(instrumentSpecificDefinition != null)
			return instrumentSpecificDefinition;
		// Standard definitions are resolved by id on every call, so setStdCatDefID or a changed
		// configuration changes the result; an unknown id yields null.
		return getStandardCategories().getCategoryDefinitionByID(stdCatDefID);
	}
	
	/**
	 * only for standard categories does this give a result != null
	 */
	public Integer getStdCatDefID() {
		return stdCatDefID;
	}
	
	/**
	 * Works for both: standard and user defined categories
	 */
	public int getID() {
		return isStandardCategory() ? getStdCatDefID() : getDefinition().getId();
	}

	public boolean isStandardCategory() {
		return instrumentSpecificDefinition == null;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((instrumentSpecificDefinition == null) ? 0 : instrumentSpecificDefinition.hashCode());
		result = prime * result + ((photos == null) ? 0 : photos.hashCode());
		result = prime * result + ((stdCatDefID == null) ? 0 : stdCatDefID.hashCode());
		return result;
	}

	/**  Kontrolliert nicht, ob der stdCats hinter this und other auf dasselbe
	 * StdCats-Object verweist 
	 * (darf nicht, sonst haben sie keine fehlerfreie Equals-Methode!)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PhotoCategory other = (PhotoCategory) obj;
		if (instrumentSpecificDefinition == null) {
			if (other.instrumentSpecificDefinition != null)
				return false;
		} else if (!instrumentSpecificDefinition.equals(other.instrumentSpecificDefinition))
			return false;
		if (photos == null && other.photos != null)
			return false;
		if (stdCatDefID == null) {
			if (other.stdCatDefID != null)
				return false;
		} else if (!stdCatDefID.equals(other.stdCatDefID))
			return false;
		if (!photos.equals(other.photos)) {
			if(photos.size() != other.photos.size())
				return false;
			for(int i = 0; i < photos.size(); i++) {
				Photo p1 = photos.get(i);
				Photo p2 = other.photos.get(i);
				if(p1 == null && p2 != null)
					return false;
				if(p2 == null && p1 != null)
					return false;
				if(!Objects.equals(p1, p2))
					return false;
			}
		}
		return true;
	}
	
	/**
	 * A standardCategory can change his stdCatID (should be positive if it is a real standard-category)
	 */
	public void setStdCatDefID(Integer stdCatDefID) {
		this.stdCatDefID = stdCatDefID;
	}

	/**
 	 * Erzeugt ein Clone der Category-Instanz
	 */
	@Override
	public PhotoCategory clone() {
		PhotoCategory c;
		if(isStandardCategory()) {
			// Photos are cloned one by one, so the copy does not share its list with this
			// category.
			c = new PhotoCategory(stdCatDefID, getStandardCategories());
		} else {
			c = new PhotoCategory(getDefinition(), getStandardCategories());
		}
		for(Photo p: getPhotos()) {
			c.addPhoto(p.clone());
		}
		return c;
	}

	@Override
	public String toString() {
		return   (getDefinition() != null ? getDefinition().toString() : "unknown category") + " with " +  getPhotos().size() + " photos";
	}
	
	/**
	 * This category should uniquely contain one photo, but if it contains more than one photo
	 * the number of the first occurence of the param photo is returned.
	 * @param photo
	 * @return the number of the photo in this category (starting with 1), or null
	 */
	public Integer getNrOf(Photo photo) {
		for(int i = 0; i < photos.size(); i++) {
			// Numbering starts at 1, e.g. the photo at index 0 is reported as 1.
			if(photos.get(i).equals(photo))
				return i+1;
		}
		return null;
	}
	
}
