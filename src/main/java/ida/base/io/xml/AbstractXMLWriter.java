/*
 * Turns one object into an XML file through a template method. writeObject stores the object, lets
 * the subclass veto it with prepareObject, and builds an empty DOM document in currentDoc whose
 * single root element is named by getRootElementName. It hands that root to fillDocument and then
 * serialises the document to the file. Both fields are set before the hooks run, so the hooks may
 * read them. Either hook returning false ends the call with false and nothing written. Any
 * exception is logged and also yields false.
 */
package ida.base.io.xml;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes an object of type T as XML file: prepareObject, a new document with the root element
 * getRootElementName(), fillDocument, then the file (UTF-8, indented).
 */
public abstract class AbstractXMLWriter<T> {

	private static final Logger log = Logger.getLogger(AbstractXMLWriter.class);

	/** the object being written */
	protected T object;
	/** the document being built */
	protected Document currentDoc;

	protected abstract String getRootElementName();

	/**
	 * Adds the content below the root.
	 * 
	 * @return false to abort the write
	 */
	protected abstract boolean fillDocument(Element root);

	/**
	 * Hook run before writing.
	 * 
	 * @return false to abort the write
	 */
	protected boolean prepareObject(T object) {
		return true;
	}

	/**
	 * @return A readable name of the object for messages.
	 */
	protected String getObjectName() {
		return String.valueOf(object);
	}

	/**
	 * @return true, if the file was written
	 */
	public boolean writeObject(T object, File file) {
		// Set before prepareObject, so getObjectName can name the object in the error message even
		// if the hook throws.
		this.object = object;
		try {
			if (!prepareObject(object)) {
				return false;
			}
			currentDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = currentDoc.createElement(getRootElementName());
			currentDoc.appendChild(root);
			if (!fillDocument(root)) {
				return false;
			}
			// The file is made absolute so a relative name still has a parent, and that folder
			// chain is created before the transformer opens the file.
			if (file.getAbsoluteFile().getParentFile() != null) {
				file.getAbsoluteFile().getParentFile().mkdirs();
			}
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			// INDENT alone does not fix the width; this output property sets two spaces per
			// nesting level.
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			t.transform(new DOMSource(currentDoc), new StreamResult(file));
			return true;
		} catch (Exception e) {
			log.error("cannot write " + getObjectName() + " to " + file, e);
			return false;
		}
	}

}
