package ida.data;

import ida.base.FileOperations;
import ida.base.config.PathResolver;
import ida.base.config.PathVariableResolver;
import ida.base.gui.basement.UMH;
import ida.data.photo.CategoryDefinition;
import ida.data.photo.Photo;
import ida.data.photo.PhotoAlbum;
import ida.data.photo.PhotoCategory;
import ida.data.photo.StandardCategories;
import ida.gui.tools.ImageViewer;
import ida.io.image.ImageReader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Entity holding a link of the IDA system. A link can link to arbitrary objects, like web pages, files, other objects inside the database etc. For the
 * definition of a specific link type see link categories and the prefixes defined there. A link is always related to a main object, so it is always connected to
 * an IDA bean of the IDA system. Therefore it is possible to deal with links like '5.3' for the 3rd photo of category 5 without having to care about which main
 * object the link belongs to.
 *
 */
public class Link {

	/**
	 * Logs under the category of this class.
	 */
	private static final Logger log = Logger.getLogger(Link.class);

	private static final Trans NO_BEAN_TO_RESOLVE_LINK_ERR = new Trans("NO_BEAN_TO_RESOLVE_LINK_ERR", "Das Zielobjekt zum Öffnen des Verweises konnte nicht ermittelt werden");

	private static final Trans WRONG_IMAGE_LINK_FORMAT = new Trans("WRONG_IMAGE_LINK_FORMAT", "Unbekanntes Format für Bildverweis %s. Erwartet: Kategorie.Nummer, bspw. 5.2 oder Sonstiges.3");

	private static final Trans UNKNOWN_PHOTO_CATEGORY = new Trans("UNKNOWN_PHOTO_CATEGORY", "Unbekannte Fotokategorie %s in Bildverweis %s.");

	private static final Trans NO_PHOTO_FOUND = new Trans("NO_PHOTO_FOUND","Foto mit ID '%s' nicht gefunden in %s");

	private final IDABean targetBean;

	private final LinkCategory category;

	private final String target;

	/**
	 * Constructor resolving link from the String representation, so it resolves the category via the prefix of the string (for instance 'http://...' and
	 * 'http:...' are both resolved to be of type <tt>LinkCategory.WEB</tt> by the constructor) and then resolves the target string, for instance by cutting the
	 * category information from it.
	 *
	 * @param targetBean the bean the link belongs to
	 * @param target the link text
	 */
	public Link(IDABean targetBean, String target) {
		this.targetBean = targetBean;
		int bIdx = target.indexOf("://");
		if (bIdx != -1) { // even if 2-colon link definitions exist, there is the special case of web links that use url syntax
			String catName = target.substring(0, bIdx);
			category = LinkCategory.getLinkCategory(catName);
			if (category == null)
				this.target = target;
			else
				this.target = target.substring(bIdx + 3);
		} else if (target.startsWith("www.")) { // special case for web links without 'http' prefix (which have a commonly used web url syntax)
			category = LinkCategory.WEB;
			this.target = target;
		} else {
			// Example: "BILD:5.3" gives IMAGE with target "5.3". A prefix before the colon that is
			// no category name, as in "C:\x", leaves the text intact.
			bIdx = target.indexOf(":");
			if (bIdx != -1) {
				String catName = target.substring(0, bIdx);
				category = LinkCategory.getLinkCategory(catName);
				if (category == null)
					this.target = target;
				else
					this.target = target.substring(bIdx + 1);
			} else {
				// UNKNOWN has no case in open(), so such links do nothing when opened.
				category = LinkCategory.UNKNOWN;
				this.target = target;
			}
		}
	}

	/**
	 * Resolves link and opens it accordingly to the link's category.
	 */
	public void open() {
		// Categories without a case here are ignored without any message.
		if (category == null)
			return;
		switch (category) {
			case IMAGE:
				openImage(target);
				break;
			case WEB:
				openURL(target);
				break;
			case FILE:
				openFile(target);
				break;
			case MP:
				openProtocol(target);
				break;
			case VIEW:
				openView(target);
				break;
			case ARCHING:
				openArching(target);
				break;
		}
	}

	private void openArching(String target) {
		if (targetBean == null) {
			noTargetBean();
			return;
		}

	}

	private void openView(String target) {
		if (targetBean == null) {
			noTargetBean();
			return;
		}
	}

	private void openProtocol(String target) {
		if (targetBean == null) {
			noTargetBean();
			return;
		}
	}

	private void openFile(String target) {
		// Path variables are resolved before the existence check, so both the absolute and the
		// relative lookup use the expanded path.
		String path = PathVariableResolver.resolveVariables(target);
		File file = new File(path);
		if (!file.exists()) {
			if (!file.isAbsolute()) {
				// relative path: look for it in all configured directories
				for (File dir : PathResolver.getAllDirs()) {
					// The first directory in the order of getAllDirs that holds the file wins.
					file = new File(dir.getAbsolutePath() + File.separator + path);
					if (file.exists())
						break;
				}
			}
			// Covers both a missing absolute path and a relative path found in no directory. Only
			// a log entry is written; the user sees no message.
			if (!file.exists()) { // no chance to resolve file
				log.error("Not existing file in link: " + path);
				return;
			}
		}
		FileOperations.openFile(file);
	}

	private void openURL(final String target) {
		String path = target;
		if (target.startsWith("www."))
			path = "https://" + target;
		try {
			FileOperations.startURL(new URL(path));
		} catch (MalformedURLException e) {
			log.error("Wrong URL format in link", e);
		}
	}

	/**
	 * Opens the referenced image in a new image viewer.
	 * 
	 * @param imageID the image reference of the link
	 */
	private void openImage(String imageID) {
		// Image IDs refer to the photo album of the bean, so nothing can be resolved without it.
		if (targetBean == null) {
			noTargetBean();
			return;
		}
		Photo p = getPhoto(imageID, targetBean);
		if (p != null)
			openPhoto(p);
		else
			photoNotFound();
	}

	/**
	 * Retrieves the photo with the given image ID (category number or category name, followed by a dot and the photo number or file name, like "1.5" or
	 * "Gegenstand.5") from the photo album of the bean.
	 *
	 * @param imageID the image ID (category number.photo, or category name.photo)
	 * @param bean    the main bean with the linked photo
	 * @return the found photo, or <tt>null</tt> if not found
	 */
	public static Photo getPhoto(String imageID, IDABean bean) {
		// Only the first dot splits, so in "5.bild.jpg" the category is "5" and the photo id is
		// "bild.jpg".
		int firstDot = imageID.indexOf('.');
		if (firstDot == -1) {
			UMH.error(WRONG_IMAGE_LINK_FORMAT.getTranslation(imageID));
			return null;
		}
		String catStr = imageID.substring(0, firstDot);
		String id = imageID.substring(firstDot + 1);
		// Applies when the text after the first dot is one of the image suffixes. The whole ID is
		// then taken as the file name, with no category.
		if (ImageReader.ImageFilter.imageSuffixes.contains(id)) { // the dot separates a file suffix, so no category is given
			id = imageID;
			catStr = null;
		}
		StandardCategories sc = IDABeans.getStandardPhotoCategories(bean);
		CategoryDefinition catDef = null;
		if (catStr != null) {
			try {
				// A numeric category is looked up by ID, anything else by name. For example "5.3"
				// uses ID 5 and "Sonstiges.3" uses the name "Sonstiges".
				int catIdx = Integer.parseInt(catStr);
				catDef = sc.getCategoryDefinitionByID(catIdx);
			} catch (NumberFormatException e) {
				catDef = sc.getCategoryDefinitionByName(catStr);
			}
		}
		PhotoAlbum pa = bean.getPhotoAlbum(true);
		if (pa == null)
			return null;
		List<PhotoCategory> possibleCats = new ArrayList<>(1);
		PhotoCategory defCat = catDef != null ? pa.getPhotoCategory(catDef) : null;
		// A file name without a category is searched in every category of the album. Otherwise
		// the category matched no definition or is one that this album lacks, and the user gets an
		// error message.
		if (catStr == null) {
			possibleCats.addAll(pa.getPhotoCategories());
		} else if (defCat == null) { // category unknown or not present in this album
			UMH.error(UNKNOWN_PHOTO_CATEGORY.getTranslation(catStr, imageID));
			return null;
		} else {
			possibleCats.add(defCat);
		}

		for (PhotoCategory cat : possibleCats) {
			List<Photo> photos = cat.getPhotos();
			if (photos == null || photos.isEmpty()) // no photos loaded or stored in that category --> use next category
				continue;
			try {
				// Numbers count from 1, so "5.3" gives index 2. 0 is not decremented, so ".0" and
				// ".1" both select the first photo. A number past the last photo returns null.
				int photoIdx = Integer.parseInt(id);
				// link numbers start counting at 1
				if (photoIdx > 0)
					photoIdx--;
				if (photoIdx >= photos.size()) // no photo found for this ID
					continue;
				return photos.get(photoIdx);
			} catch (NumberFormatException e) {
				// the id is not the number of the photo in category, but the file name
				for (Photo p : photos) {
					if (p.getName().equals(id))
						return p;
				}
			}
		}
		return null;
	}

	private void openPhoto(Photo p) {
		new ImageViewer(targetBean, p);
	}

	private void photoNotFound() {
		// Called only from openImage after its null check on targetBean.
		log.error("no image matching id " + target + " found in bean " + targetBean.getDisplayName());
		UMH.error(NO_PHOTO_FOUND.getTranslation(target, targetBean.getDisplayName()));
	}

	private void noTargetBean() {
		log.error("no bean to open link");
		UMH.error(NO_BEAN_TO_RESOLVE_LINK_ERR.getTranslation());
	}

}
