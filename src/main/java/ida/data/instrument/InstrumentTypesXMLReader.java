/*
 * Reads the instrument type XML into a tree of InstrumentType nodes rooted at a single "Type"
 * element, recursing into nested "Type" children and numbering every node in document order.
 */
package ida.data.instrument;

import ida.base.gui.basement.UMH;
import ida.base.io.xml.AbstractXMLReader;
import ida.core.ConfigFolderInfo;

import java.io.File;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tf.base.Trans;

public class InstrumentTypesXMLReader extends AbstractXMLReader<InstrumentType> {
	final private static Logger log = Logger.getLogger(InstrumentTypesXMLReader.class);
	private final static Trans ERROR_READING_INSTRUMENT_TYPES = new Trans("ERROR_READING_INSTRUMENT_TYPES",
			"Fehler beim Lesen der Instrumenttyp-Datei %s");

	public final static String ELEMENT_TYPE = "Type";
	public final static String ATTRIBUTE_ID = "id";
	public final static String ATTRIBUTE_NAME = "name";

	protected File getXSDFile() {
		return ConfigFolderInfo.getInfo().getInstrumentTypesSchema();
	}

	@Override
	protected InstrumentType createEmptyObject() {
		return new InstrumentType(null);
	}

	protected boolean readObject(Element root) {
		// Returning true means the root was recognised even if parsing then failed; such failures
		// are logged, shown to the user, and leave object unassigned.
		if ("Type".equals(root.getNodeName())) {
			try {
				object = readInstrumentType(root, null);
			} catch (Exception e) {
				log.error(ERROR_READING_INSTRUMENT_TYPES.getTranslationLog(currentXMLFile.getAbsolutePath()), e);
				UMH.error(ERROR_READING_INSTRUMENT_TYPES.getTranslation(currentXMLFile.getAbsolutePath()), e);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Counter shared across the recursion; each node takes the next value before its children are
	 * read, so the numbers follow pre-order: root 1, its first child 2, that child's first child
	 * 3, the root's second child 4.
	 */
	private int sortKey = 1;

	/**
	 * Liest einen Typ und seinen Subbaum ein recursiv
	 * 
	 * @param elem
	 *            der Knoten, der (der erste) ein "Type"-Element ist
	 * @param parent
	 *            der Elternknoten bzw. null, wenn der Knoten im Baum keine Eltern hat
	 * @return den Typ-Knoten
	 */
	private InstrumentType readInstrumentType(Element elem, InstrumentType parent) {
		InstrumentType it = new InstrumentType(parent);
		it.setSortNr(sortKey);
		sortKey++;
		// Both attributes are required; a missing one makes getNamedItem return null and this call
		// throws, which readObject catches.
		String id = elem.getAttributes().getNamedItem(ATTRIBUTE_ID).getNodeValue();
		String name = elem.getAttributes().getNamedItem(ATTRIBUTE_NAME).getNodeValue();
		it.setId(id);
		it.setName(new Trans("TYPE_" + id, name));

		NodeList nl = elem.getChildNodes();
		for (int ei = 0; ei < nl.getLength(); ei++) {
			Node child = nl.item(ei);
			// Whitespace text nodes are skipped; any other non-Type node, comments included,
			// aborts reading.
			if (child.getNodeName().equals("#text"))
				continue;
			if (!child.getNodeName().equals(ELEMENT_TYPE)) {
				throw new IllegalStateException(
						"unknown child element " + child.getNodeName() + " in instrument type of ID '" + id + "'");
			}

			it.addSubType(readInstrumentType((Element) child, it));
		}

		return it;
	}

}
