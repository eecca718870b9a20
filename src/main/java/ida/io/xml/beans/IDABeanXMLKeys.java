/*
 * Holds the element and attribute names of the bean XML format; both the reader and the writer
 * import them statically, so renaming a constant changes what is written and what is expected on
 * reading at the same time.
 */
package ida.io.xml.beans;

public class IDABeanXMLKeys {

	// features
	
	public static final String ELEM_GENERAL_FEATURES = "GeneralFeatures";
	
	public static final String ELEM_FEATURE = "Feature";
	
	/**
	 * Used by two elements: it carries the property key on each Feature and the display name on
	 * each Photo.
	 */
	public static final String ATTR_NAME = "name";
	
	public static final String ATTR_ID = "id";
	
	// photo album
	
	public static final String ELEM_PHOTO_ALBUM = "PhotoAlbum";
	
	public static final String ATTR_VERSION = "version";
	
	public static final String ATTR_SEARCH_DIR = "searchDir";
	
	public static final String ELEM_PHOTO_CATEGORY = "PhotoCategory";
	
	public static final String ATTR_STANDARD_PHOTO_CATEGORY = "standardPhotoCategory";
	
	public static final String ATTR_PHOTO_CATEGORY_POSITION = "photoCategoryPosition";
	
	public static final String ATTR_PHOTO_CATEGORY_NAME = "photoCategoryName";
	
	public static final String ATTR_PHOTO_CATEGORY_DESCRIPTION = "photoCategoryDescription";
	
	public static final String ELEM_PHOTO = "Photo";
	
	public static final String ATTR_DESCRIPTION = "description";
	
	public static final String ATTR_FILE_PATH = "filePath";
	
	public static final String ATTR_COUNT = "count";
	
}
