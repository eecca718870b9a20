/*
 * The subclass supplies the empty object, the schema and the filling from the root element. The
 * fields object and currentXMLFile are shared by all reads of one instance, so reads through the
 * same instance must not overlap. readObject(File) turns every failure into null.
 */
package ida.base.io.xml;

import ida.config.general.VRCKeys;
import ida.config.general.VariousConfig;

import java.io.File;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads an object of type T from an XML file: the file is parsed (and checked against
 * getXSDFile() when the setting XSD_VALIDATION is on), object is set to createEmptyObject() and
 * filled by readObject(Element) from the root element.
 */
public abstract class AbstractXMLReader<T> {

	private static final Logger log = Logger.getLogger(AbstractXMLReader.class);

	/** the object being filled */
	protected T object;
	/** the file being read */
	protected File currentXMLFile;

	protected abstract T createEmptyObject();

	/**
	 * @return The schema of the files, or null for none.
	 */
	protected abstract File getXSDFile();

	/**
	 * Fills object from the root element.
	 * 
	 * @return false for a wrong document type or a failure
	 */
	protected abstract boolean readObject(Element root);

	/**
	 * @return The object read from the file, or null on failure.
	 */
	public T readObject(File file) {
		try {
			// The inner call resolves to readDocument(File) and gives a Document, the outer call
			// to readDocument(Document). A parse or schema failure arrives here as
			// IllegalArgumentException and becomes null.
			return readDocument(readDocument(file));
		} catch (RuntimeException e) {
			log.error("cannot read " + file, e);
			return null;
		}
	}

	/**
	 * Parses the file (and validates it if so configured) and makes it the current file.
	 * 
	 * @throws IllegalArgumentException if the file cannot be parsed or is not valid
	 */
	public Document readDocument(File file) {
		currentXMLFile = file;
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			// no validation while the general config itself is being built (getInstance gives null)
			VariousConfig config = VariousConfig.getInstance();
			// A missing or non-Boolean setting counts as off.
			if (config != null && Boolean.TRUE.equals(config.getPropertyValue(VRCKeys.XSD_VALIDATION))) {
				File xsd = getXSDFile();
				if (xsd != null && xsd.isFile()) {
					// The schema check opens the file a second time. It runs only when getXSDFile
					// names an existing file; otherwise the document is used unchecked.
					SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsd).newValidator()
							.validate(new StreamSource(file));
				}
			}
			return doc;
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot read XML file " + file + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Reads the object from a parsed document.
	 * 
	 * @return The object, or null if the root element is not accepted.
	 */
	public T readDocument(Document doc) {
		// A fresh object for each read, so nothing from an earlier file stays in it.
		object = createEmptyObject();
		return readObject(doc.getDocumentElement()) ? object : null;
	}

	/**
	 * @return The value of the attribute, or null if it is absent.
	 */
	protected String getAttributeValue(NamedNodeMap attributes, String name) {
		Node node = attributes == null ? null : attributes.getNamedItem(name);
		return node == null ? null : node.getNodeValue();
	}

	/**
	 * @return The value of the attribute as Integer, or null if it is absent.
	 */
	protected Integer getAttributeValueInt(NamedNodeMap attributes, String name) {
		String value = getAttributeValue(attributes, name);
		// Surrounding blanks are removed, so " 42 " gives 42; a non-number such as "4a" throws
		// NumberFormatException.
		return value == null ? null : Integer.valueOf(value.trim());
	}

}
