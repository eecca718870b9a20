/*
 * Holds a photo together with the label meant to show it, as PhotoLabel passes to
 * PhotoAlbumLoader.setOutOfMem when loading that photo runs out of memory.
 */
package ida.gui.open_beans.photo_album;

import ida.data.photo.Photo;

public class PhotoLabelPair {

	private final Photo photo;
	private final PhotoLabel label;

	/**
	 * @param photo
	 * @param label
	 */
	public PhotoLabelPair(Photo photo, PhotoLabel label) {
		super();
		this.photo = photo;
		this.label = label;
	}

	public Photo getPhoto() {
		return photo;
	}

	public PhotoLabel getLabel() {
		return label;
	}

}
