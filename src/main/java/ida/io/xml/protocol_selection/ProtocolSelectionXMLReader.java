/*
 * Turns a parsed protocol selection XML document into a ProtocolSelection. It gives the base
 * reader the schema file from the configuration folder and a fresh object to fill.
 * readObject(Element) then copies each root attribute that is present into that object and adds
 * the text of every non-blank SelectedElement child to its selected elements.
 */
package ida.io.xml.protocol_selection;

import static ida.io.xml.protocol_selection.ProtocolSelectionXMLKeys.*;

import ida.base.io.xml.AbstractXMLReader;
import ida.core.ConfigFolderInfo;
import ida.gui.base_components.protocol.MatrixSortType;
import ida.gui.base_components.protocol.ProtocolSelection;
import ida.math.stats.MissingMatrixValuesApproximatorEnum;

import java.io.File;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProtocolSelectionXMLReader extends AbstractXMLReader<ProtocolSelection>{

	private static final Logger log = Logger.getLogger(ProtocolSelectionXMLReader.class);

	@Override
	protected File getXSDFile() {
		return ConfigFolderInfo.getInfo().getProtocolSelectionXSD();
	}

	@Override
	protected ProtocolSelection createEmptyObject() {
		return new ProtocolSelection();
	}

	/**
	 * Absent attributes leave the object's defaults untouched. Boolean.parseBoolean turns anything
	 * other than 'true' in any letter case into false, e.g. 'yes'. Always returns true.
	 */
	@Override
	protected boolean readObject(Element root) {
		NodeList nl = root.getChildNodes();
		NamedNodeMap attributes = root.getAttributes();
		Node attr = attributes.getNamedItem(ATTR_NAME);
		if (attr != null)
			object.setUserName(attr.getNodeValue());
		attr = attributes.getNamedItem(ATTR_SHOW_BOOLEANS);
		if (attr != null)
			object.setFilter_showBooleans(Boolean.parseBoolean(attr.getNodeValue()));
		attr = attributes.getNamedItem(ATTR_SHOW_ENUMS);
		if (attr != null)
			object.setFilter_showEnums(Boolean.parseBoolean(attr.getNodeValue()));
		attr = attributes.getNamedItem(ATTR_SHOW_REMARKED);
		if (attr != null)
			object.setFilter_showRemarked(Boolean.parseBoolean(attr.getNodeValue()));
		attr = attributes.getNamedItem(ATTR_SHOW_TEXTFIELDS);
		if (attr != null)
			object.setFilter_showTextfields(Boolean.parseBoolean(attr.getNodeValue()));
		attr = attributes.getNamedItem(ATTR_SHOW_NOT_UNIQUE);
		if (attr != null)
			object.setFilter_showNotUnique(Boolean.parseBoolean(attr.getNodeValue()));
		attr = attributes.getNamedItem(ATTR_SHOW_INCOMPLETE);
		if (attr != null)
			object.setFilter_showIncomplete(Boolean.parseBoolean(attr.getNodeValue()));
		attr = attributes.getNamedItem(ATTR_HORIZONTAL_SORT);
		if (attr != null)
			object.setHorizontalSort(getMatrixSortType(attr));
		attr = attributes.getNamedItem(ATTR_VERTICAL_SORT);
		if (attr != null)
			object.setVerticalSort(getMatrixSortType(attr));
		attr = attributes.getNamedItem(ATTR_MISSING_VALUES_APPROXIMATOR);
		if (attr != null)
			object.setMissingMatrixValuesApproximator(getMissingMatrixValuesApproximator(attr));
		
		// Only direct children named SelectedElement count. Their text is trimmed and empty
		// entries are skipped, e.g. ' A1 ' adds 'A1'.
		for (int ei = 0; ei < nl.getLength(); ei++) {
			Node elem = nl.item(ei);
			String en = elem.getNodeName();
			if (en.equals(SELECTED_ELEMENT)) {
				String sel = elem.getTextContent();
				if (sel != null) {
					sel = sel.trim();
					if (!sel.isEmpty()) {
						object.getSelectedElements().add(sel);
					}
				}
			} 
		}
		return true;
	}

	/**
	 * Maps the trimmed attribute text to a MatrixSortType constant by exact, case-sensitive name.
	 * Null, blank or unknown text yields null, and unknown text is also logged as a warning.
	 */
	private MatrixSortType getMatrixSortType(Node attr) {
		String nv = attr.getNodeValue();
		if (nv == null)
			return null;
		nv = nv.trim();
		if (nv.isEmpty())
			return null;
		try {
			return MatrixSortType.valueOf(nv);
		}
		catch (IllegalArgumentException e) {
			log.warn("Unknown matrix sort type defined in attribute " + attr.getNodeName() + ":" + nv, e);
			return null;
		}
	}
	/**
	 * The missing-values approximator follows the same rule: an exact constant name after
	 * trimming, else null.
	 */
	private MissingMatrixValuesApproximatorEnum getMissingMatrixValuesApproximator(Node attr) {
		String nv = attr.getNodeValue();
		if (nv == null)
			return null;
		nv = nv.trim();
		if (nv.isEmpty())
			return null;
		try {
			return MissingMatrixValuesApproximatorEnum.valueOf(nv);
		}
		catch (IllegalArgumentException e) {
			log.warn("Unknown matrix sort type defined in attribute " + attr.getNodeName() + ":" + nv, e);
			return null;
		}
	}
}
