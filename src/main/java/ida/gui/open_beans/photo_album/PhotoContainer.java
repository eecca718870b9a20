package ida.gui.open_beans.photo_album;

import ida.data.photo.Photo;

/**
 * Container to add and remove Photos
 *
 */
public interface PhotoContainer{
	public void addPhoto(Photo photo);
	public Photo removePhoto(Photo photo);
	/**
	 * May return null; PhotoCategoryPanel always does.
	 */
	public Photo getCurrentPhoto();
}
