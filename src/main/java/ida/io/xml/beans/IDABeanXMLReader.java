/*
 * Reads the shared parts of a bean from its XML document. readObject passes each child of the root
 * to readNode, which fills the bean's properties from the general features element and rebuilds
 * its photo album. Subclasses extend readNode for their own elements. partsToRead decides which
 * sections are applied, and a failed section ends the read through a ParseException that
 * readObject turns into false. readBean chooses an instrument or a person reader from the name of
 * the root element.
 */
package ida.io.xml.beans;

import static ida.io.xml.beans.IDABeanXMLKeys.*;

import ida.base.config.PathVariableResolver;
import ida.base.io.xml.AbstractXMLReader;
import ida.core.ConfigFolderInfo;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.IDABeans;
import ida.data.photo.CategoryDefinition;
import ida.data.photo.Photo;
import ida.data.photo.PhotoAlbum;
import ida.data.photo.PhotoCategory;
import ida.data.photo.StandardCategories;
import ida.io.xml.beans.instrument.InstrumentXMLReader;
import ida.io.xml.beans.person.PersonXMLReader;

import java.io.File;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class IDABeanXMLReader<B extends IDABean> extends AbstractXMLReader<B> {

	private static final Logger log = Logger.getLogger(IDABeanXMLReader.class);
	
	/**
	 * Starts with every BeanPart, so a new reader applies all sections; callers can narrow it
	 * through setPartsToRead to load only some parts.
	 */
	protected Set<BeanPart> partsToRead = new HashSet<BeanPart>(Arrays.asList(BeanPart.values()));
	
	@Override
	public File getXSDFile() {
		return ConfigFolderInfo.getInfo().getBeanXSD();
	}
	
	@Override
	public boolean readObject(Element root) {
		NodeList nl = root.getChildNodes();
		for (int ei=0; ei<nl.getLength(); ei++) {
			Node elem;
			try {
				elem = nl.item(ei);
				readNode(elem);
			} catch (ParseException e) {
				// The first node that fails stops the loop, so nodes after it are not read and the
				// bean may be left half filled.
				log.warn("error reading ida bean node in "+currentXMLFile.getAbsolutePath(), e);
				return false;
			}
			
		}
		return true;
	}

	/**
	 * Liest einen Knoten.
	 * <p>
	 * Diese Methode wird von {@link #readObject(Element)} aufgerufen.
	 * </p>
	 * @param elem DOM-Element.
	 * @return <i>true</i> wenn das Element gelesen wurde; <i>false</i> für unbekannte Elemente.
	 */
	protected boolean readNode(Node elem) throws ParseException {
		String en = elem.getNodeName();
		// A known element returns true whether or not its part is in partsToRead, so a subclass
		// calling this can tell a skipped section from an unknown element.
		if (ELEM_GENERAL_FEATURES.equals(en)) {
			if (partsToRead.contains(BeanPart.PROPERTIES)) {
				if (!readGeneralFeatures(elem)) {
					throw new ParseException("could not read general features", -1);
				}
			}
			return true;
		} else if (ELEM_PHOTO_ALBUM.equals(en)) {
			if (partsToRead.contains(BeanPart.PHOTOS)) {
				if (!readPhotoAlbum(elem)) {
					throw new ParseException("could not read photo album", -1);
				}
			}
			return true;
		} else {
			return false;
		}
	}

	private boolean readGeneralFeatures(Node n) {
		log.trace("reading general features");
		NodeList nl = n.getChildNodes();
		Properties properties = new Properties();
		for (int ei=0; ei<nl.getLength(); ei++) {
			Node elem = nl.item(ei);
			// Whitespace between elements arrives as #text nodes and is skipped; every other child
			// is taken as a Feature, whose name attribute gives the key and whose text gives the
			// value.
			if (!elem.getNodeName().equals("#text")) {
				String name = elem.getAttributes().getNamedItem(ATTR_NAME).getNodeValue();
				String val = elem.getTextContent();
				properties.put(name, val);
			}
		}
		// Passes a newly built Properties object, so it holds only the features found in the file.
		object.setProperties(properties);
		return true;
	}

	private boolean readPhotoAlbum(Node n) {
		log.trace("reading photo album");
		// Without standard category definitions for this bean type no category can be built, so
		// the section fails and readNode throws.
		StandardCategories standardCategories = IDABeans.getStandardPhotoCategories(object);
		if (standardCategories==null) {
			log.warn("cannot read photo album, because no std photo categories definition was found for bean type "+object.getClass().getSimpleName());
			return false;
		}
		PhotoAlbum album = object.initEmptyPhotoAlbum();
		NodeList nl = n.getChildNodes();
		String sd = n.getAttributes().getNamedItem(ATTR_SEARCH_DIR).getNodeValue();
		if (sd!=null && !sd.isEmpty()) {
			// Backslashes are turned into slashes before the path is resolved, so a stored value
			// such as a\b becomes a/b.
			album.setSearchDir(PathVariableResolver.convertToPhotoFile(sd.replace('\\', '/')));
		}
		album.setVersion(Integer.parseInt(n.getAttributes().getNamedItem(ATTR_VERSION).getNodeValue()));
		for (int ei=0; ei<nl.getLength(); ei++) {
			Node pcElem = nl.item(ei);
			if (!pcElem.getNodeName().equals("#text")) {
				int id = Integer.parseInt(pcElem.getAttributes().getNamedItem(ATTR_ID).getNodeValue());
				boolean standardCat = Boolean.parseBoolean(pcElem.getAttributes().getNamedItem(ATTR_STANDARD_PHOTO_CATEGORY).getNodeValue());
				PhotoCategory cat;
				// A custom category carries its own position, name and description, from which a
				// CategoryDefinition is built; a standard category is looked up by its id alone.
				if (!standardCat) {
					String name = pcElem.getAttributes().getNamedItem(ATTR_PHOTO_CATEGORY_NAME).getNodeValue();
					String desc = pcElem.getAttributes().getNamedItem(ATTR_PHOTO_CATEGORY_DESCRIPTION).getNodeValue();
					int pos = Integer.parseInt(pcElem.getAttributes().getNamedItem(ATTR_PHOTO_CATEGORY_POSITION).getNodeValue());
					CategoryDefinition cd = new CategoryDefinition(id, pos, name, desc, false);
					cat = new PhotoCategory(cd, standardCategories);
				} else cat = new PhotoCategory(Integer.valueOf(id), standardCategories);
				if (!readPhotos(cat, pcElem)) return false;
				album.addCategory(cat);
			}
		}
		// The declared count is checked only after all categories have been added. A mismatch
		// throws IllegalArgumentException, which readObject does not catch, so it reaches the
		// caller instead of becoming false.
		int count = Integer.parseInt(n.getAttributes().getNamedItem(ATTR_COUNT).getNodeValue());
		if (count!=album.getPhotoCount()) {
			throw new IllegalArgumentException("Element photo album is declared with '"+count+"' photos, but has '"+album.getPhotoCount()+"'");
		}
		return true;
	}

	private boolean readPhotos(PhotoCategory cat, Node n) {
		NodeList nl = n.getChildNodes();
		for (int ei=0; ei<nl.getLength(); ei++) {
			Node pElem = nl.item(ei);
			if (!pElem.getNodeName().equals("#text")) {
				String path = pElem.getAttributes().getNamedItem(ATTR_FILE_PATH).getNodeValue();
				String name = pElem.getAttributes().getNamedItem(ATTR_NAME).getNodeValue();
				String desc = null;
				Node descAttr = pElem.getAttributes().getNamedItem(ATTR_DESCRIPTION);
				// The description attribute is optional and stays null when it is absent, while
				// the file path and the name are read in every case.
				if (descAttr!=null) desc = descAttr.getNodeValue();
				Photo photo = new Photo(PathVariableResolver.convertToPhotoFile(path), desc);
				photo.setName(name);
				cat.addPhoto(photo);
			}
		}
		return true;
	}
	
	/**
	 * Versucht, den übergebenen File als IDA Bean einzulesen
	 * @param f Der zu lesende File
	 * @return das Bean, falls erfolgreich, sonst <code>null</code>
	 */
	public static IDABean readBean(File f) {
		InstrumentXMLReader iReader = new InstrumentXMLReader();
		Document doc = iReader.readDocument(f);
		Element e = doc.getDocumentElement();
		String rootName = e.getNodeName();
		// The root name chooses the reader: IDAInstrument reuses the reader that parsed the file,
		// IDAPerson gets a PersonXMLReader that is given the file for readObject's warning, and
		// any other root gives null.
		if ("IDAInstrument".equals(rootName)) {
			return iReader.readDocument(doc);
		} else {
			if ("IDAPerson".equals(rootName)) {
				PersonXMLReader pReader = new PersonXMLReader();
				pReader.currentXMLFile = f;
				return pReader.readDocument(doc);
			}
		}
		return null;
	}

	public Set<BeanPart> getPartsToRead() {
		return partsToRead;
	}

	public void setPartsToRead(Set<BeanPart> partsToRead) {
		this.partsToRead = partsToRead;
	}

}
