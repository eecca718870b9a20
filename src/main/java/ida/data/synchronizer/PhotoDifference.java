/*
 * Holds one photo difference between the external and internal side of a bean and applies it to
 * the internal photo album on request. Either photo may be null: no internal photo means an
 * addition, no external photo a removal, both present a replacement. The internal category may be
 * created during the copy, which is why that field is not final.
 */
package ida.data.synchronizer;

import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.IDABeans;
import ida.data.photo.Photo;
import ida.data.photo.PhotoAlbum;
import ida.data.photo.PhotoCategory;
import ida.data.photo.StandardCategories;

import java.io.File;

import tf.base.Trans;

public class PhotoDifference extends Difference {
	private final Photo internalPhoto;
	private final Photo externalPhoto;
	private PhotoCategory internalPhotoCategory;
	private final PhotoCategory externalPhotoCategory;

	public PhotoDifference(String importName, String name, Photo internalPhoto, Photo externalPhoto, PhotoCategory internalPhotoCategory, PhotoCategory externalPhotoCategory) {
		super(importName, name, getUserComparatorString(internalPhoto, internalPhotoCategory), getUserComparatorString(externalPhoto, externalPhotoCategory));
		this.internalPhoto = internalPhoto;
		this.externalPhoto = externalPhoto;
		this.internalPhotoCategory = internalPhotoCategory;
		this.externalPhotoCategory = externalPhotoCategory;
	}

	private static String getUserComparatorString(Photo p, PhotoCategory pc) {
		// The shown state is the photo's absolute file path, and an empty string when the photo or
		// its category is absent.
		if (pc != null && p != null) return p.getPhotoFile().getAbsolutePath();
		return "";
	}

	@Override
	public <T extends IDABean> void overtakeToInternal(T external, T internal) {
		// With neither photo present there is nothing to copy.
		if ((this.externalPhoto == null) && (this.internalPhoto == null)) {
			return;
		}
		// When only the external category exists, the internal bean gets an album built from its
		// standard categories if needed, and then a category with the external ID, created as a
		// standard category or from the external definition.
		if (this.externalPhotoCategory != null && this.internalPhotoCategory == null) {
			StandardCategories stdCats = IDABeans.getStandardPhotoCategories(internal);
			PhotoAlbum paTo = internal.getPhotoAlbum(true);
			if (paTo == null) {
				paTo = new PhotoAlbum(stdCats);
				internal.setPhotoAlbum(paTo);
			}
			this.internalPhotoCategory = paTo.getPhotoCategory(this.externalPhotoCategory.getID());
			if (this.internalPhotoCategory == null) {
				if (this.externalPhotoCategory.isStandardCategory()) {
					this.internalPhotoCategory = new PhotoCategory(Integer.valueOf(this.externalPhotoCategory.getID()), stdCats);
				} else {
					this.internalPhotoCategory = new PhotoCategory(this.externalPhotoCategory.getDefinition(), stdCats);
				}
				paTo.addCategory(this.internalPhotoCategory);
			}
		}
		// Removes the first internal photo whose file equals the external photo's file, or the
		// internal photo's own file when no external photo exists, so the following add does not
		// leave two entries for one file.
		if (this.internalPhotoCategory != null) {
			Photo toRemove = this.externalPhoto != null ? this.externalPhoto : this.internalPhoto;
			File toRemovePhotoFile = toRemove.getPhotoFile();
			for (Photo photoTo : this.internalPhotoCategory.getPhotos()) {
				if (photoTo.getPhotoFile().equals(toRemovePhotoFile)) {
					this.internalPhotoCategory.removePhoto(photoTo);
					break;
				}
			}
		}
		// The external photo object itself is added to the internal category.
		if (this.externalPhoto != null) {
			this.internalPhotoCategory.addPhoto(this.externalPhoto);
		}
	}

	@Override
	public boolean getRecommendedOvertake() {
		// Copying is suggested only for photos found externally but missing internally.
		return this.internalPhoto == null && this.externalPhoto != null;
	}

	private static final Trans PHOTO = new Trans("PHOTO", "Foto");

	@Override
	public String getCategoryName() {
		return PHOTO.getTranslation();
	}

	@Override
	public BeanPart getBeanPart() {
		return BeanPart.PHOTOS;
	}
}
