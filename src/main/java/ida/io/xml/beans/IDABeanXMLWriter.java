/*
 * Builds the shared part of a bean's XML document. prepareObject may first load every part from
 * the database. fillDocument then appends a sorted general features element and, when the bean has
 * photos, a photo album element laid out as IDABeanXMLReader reads it, using the same key
 * constants. A failure in the features, such as an ID that cannot be encrypted, makes fillDocument
 * return false.
 */
package ida.io.xml.beans;

import static ida.io.xml.beans.IDABeanXMLKeys.*;

import ida.base.config.PathVariableResolver;
import ida.base.io.xml.AbstractXMLWriter;
import ida.base.properties.ObjectCrypter;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.photo.Photo;
import ida.data.photo.PhotoAlbum;
import ida.data.photo.PhotoCategory;
import ida.io.persistence.PersistenceMakros;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * XML-Writer für IDA Beans.
 * 
 */
public abstract class IDABeanXMLWriter<B extends IDABean> extends AbstractXMLWriter<B> {

	private static final Logger log = Logger.getLogger(IDABeanXMLWriter.class);
	
	/**
	 * Decides whether prepareObject loads from the database, and is also the argument passed to
	 * getPhotoAlbum when fillDocument checks for an album.
	 */
	private final boolean loadMissingPartsFromDB;
	
	/**
	 * Legt einen neuen IDA-Objekt-XML-Writer an.
	 * 
	 * @param loadMissingPartsFromDB wenn <code>true</code>, so werden beim Schreiben Daten aus der DB nachgeladen, die im Bean nicht enthalten sind.
	 */
	public IDABeanXMLWriter(boolean loadMissingPartsFromDB) {
		this.loadMissingPartsFromDB = loadMissingPartsFromDB;
	}
	
	@Override
	protected boolean prepareObject(B object) {
		if (loadMissingPartsFromDB) {
			PersistenceMakros persistence = PersistenceMakros.getInstance();
			// With no persistence instance nothing can be loaded, so preparation fails instead of
			// going on with parts missing.
			if (persistence==null) {
				return false;
			}
			persistence.loadToBean(object, new BeanPart[] {BeanPart.ALL});
			return true;
		} else {
			return true;
		}
	}
	
	@Override
	protected boolean fillDocument(Element root) {
		Element e = getGeneralFeaturesElement(object);
		if (e!=null) {
			root.appendChild(e);
			
			// The album is written only after the features have succeeded; getPhotosElement may
			// still return null, and then the element is left out.
			if (object.getPhotoAlbum(this.loadMissingPartsFromDB)!=null) {
				e = getPhotosElement(object);
				if (e!=null) root.appendChild(e);
				
			}
			
			return true;
		} else {
			return false;
		}
	}

	private Element getGeneralFeaturesElement(B bean) {
		Element listElement = currentDoc.createElement(ELEM_GENERAL_FEATURES);
		// die properties werden nach key sortiert, damit die Reihenfolge im xml klar ist
		Map<String, String> propertyMap = new TreeMap<String, String>();
		// Null values are dropped and keys and values are turned into strings; the TreeMap orders
		// keys by character code, so ID comes before Name.
		Properties properties = bean.getProperties(false);
		for (Object key : properties.keySet()) {
			Object value = properties.get(key);
			if (value==null) continue;
			String valStr = String.valueOf(value);
			propertyMap.put(String.valueOf(key), valStr);
		}
		
		//encodiere die id
		String id = propertyMap.get("ID");
		ObjectCrypter crypter = ObjectCrypter.getInstance("<BEAN_CRYPT_KEY>");
		// Only the ID property is encrypted. If it is missing, the features are written unchanged;
		// an encryption error returns null, so fillDocument fails.
		if (id != null) try {
			String enc = String.valueOf(crypter.encrypt(id));
			propertyMap.put("ID", enc);
		} catch (Exception ex) {
			log.error("error encoding beanID "+id, ex);
			return null;
		}
		
		for (String key : propertyMap.keySet()) {
			String value = propertyMap.get(key);
			Element e = currentDoc.createElement(ELEM_FEATURE);
			e.setAttribute(ATTR_NAME, key);
			e.setTextContent(value);
			listElement.appendChild(e);
		}
		return listElement;
	}

	private String getOutPath(File path) {
		return PathVariableResolver.convertToPhotoString(path);
	}
	
	private Element getPhotosElement(B bean) {
		PhotoAlbum album = bean.getPhotoAlbum(true);
		if (album==null) return null;
		List<PhotoCategory> pcList = album.getPhotoCategories();
		if (pcList==null || pcList.isEmpty()) return null;
		// An album with no categories or with no photo gives no element at all, so the reader
		// never meets an empty album.
		if (album.getPhotoCount()<1) return null;
		Element listElement = currentDoc.createElement(ELEM_PHOTO_ALBUM);
		listElement.setAttribute(ATTR_COUNT, String.valueOf(bean.getPhotoCount()));
		listElement.setAttribute(ATTR_VERSION, String.valueOf(album.getVersion()));
		listElement.setAttribute(ATTR_SEARCH_DIR, getOutPath(album.getSearchDir()));
		for (PhotoCategory pc : album.getPhotoCategories()) {
			List<Photo> photos = pc.getPhotos();
			// Empty standard categories are left out, since the reader rebuilds standard
			// categories from their id; a custom category is written even when empty, together
			// with the position, name and description the reader needs to rebuild its definition.
			if ((photos==null || photos.isEmpty()) && pc.isStandardCategory()) {
				// leere Kategorie & kein extra Bild --> raus
				
			} else {
				Element pcElement = currentDoc.createElement(ELEM_PHOTO_CATEGORY);
				boolean std=pc.isStandardCategory();
				pcElement.setAttribute(ATTR_ID, String.valueOf(pc.getID()));
				pcElement.setAttribute(ATTR_STANDARD_PHOTO_CATEGORY, String.valueOf(std));
				if (!std) {
					pcElement.setAttribute(ATTR_PHOTO_CATEGORY_POSITION, String.valueOf(pc.getDefinition().getPosition()));
					pcElement.setAttribute(ATTR_PHOTO_CATEGORY_NAME, pc.getDefinition().getName());
					pcElement.setAttribute(ATTR_PHOTO_CATEGORY_DESCRIPTION, pc.getDefinition().getDescription());
				}
				if (photos!=null) {
					for (Photo p : photos) {
						Element pElement = currentDoc.createElement(ELEM_PHOTO);
						pElement.setAttribute(ATTR_FILE_PATH, getOutPath(p.getPhotoFile()));
						if (p.getDesc()!=null) pElement.setAttribute(ATTR_DESCRIPTION, p.getDesc());
						if (p.getName()!=null) pElement.setAttribute(ATTR_NAME, p.getName());
						pcElement.appendChild(pElement);
					}
				}
				listElement.appendChild(pcElement);
			}
		}
		return listElement;
	}

}
