/*
 * Builds the XML document for a ProtocolSelection, mirroring what the reader parses. It writes the
 * display name, the optional sort and approximator settings as enum constant names, a schema
 * reference, the six filter flags and one SelectedElement child per selected element.
 */
package ida.io.xml.protocol_selection;

import static ida.io.xml.protocol_selection.ProtocolSelectionXMLKeys.*;

import ida.base.io.xml.AbstractXMLWriter;
import ida.gui.base_components.protocol.ProtocolSelection;

import org.w3c.dom.Element;

import tf.base.Trans;

public class ProtocolSelectionXMLWriter extends AbstractXMLWriter<ProtocolSelection> {


	private static final Trans PROTOCOL_SELECTION = new Trans("PROTOCOL_SELECTION", "Protokolauswahl");

	@Override
	protected String getRootElementName() {
		return ROOT;
	}

	@Override
	protected boolean fillDocument(Element root) {
		// The name is always written. The three enum-valued attributes are left out when null, and
		// on reading their absence keeps the object's defaults.
		root.setAttribute(ATTR_NAME, object.getUserName());
		if (object.getHorizontalSort() != null)
			root.setAttribute(ATTR_HORIZONTAL_SORT, object.getHorizontalSort().name());
		if (object.getVerticalSort() != null)
			root.setAttribute(ATTR_VERTICAL_SORT, object.getVerticalSort().name());
		if (object.getMissingMatrixValuesApproximatorEnum() != null)
			root.setAttribute(ATTR_MISSING_VALUES_APPROXIMATOR, object.getMissingMatrixValuesApproximatorEnum().name());
		root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		root.setAttribute("xsi:noNamespaceSchemaLocation", "protocolSelection.xsd");
		// Filter flags are always written as 'true' or 'false', the two values
		// Boolean.parseBoolean reads back unchanged.
		root.setAttribute(ATTR_SHOW_BOOLEANS, Boolean.toString(object.isFilter_showBooleans()));
		root.setAttribute(ATTR_SHOW_ENUMS, Boolean.toString(object.isFilter_showEnums()));
		root.setAttribute(ATTR_SHOW_REMARKED, Boolean.toString(object.isFilter_showRemarked()));
		root.setAttribute(ATTR_SHOW_TEXTFIELDS, Boolean.toString(object.isFilter_showTextfields()));
		root.setAttribute(ATTR_SHOW_NOT_UNIQUE, Boolean.toString(object.isFilter_showNotUnique()));
		root.setAttribute(ATTR_SHOW_INCOMPLETE, Boolean.toString(object.isFilter_showIncomplete()));
		
		for (String sel : object.getSelectedElements()) {
			Element selectionElement = currentDoc.createElement(SELECTED_ELEMENT);
			selectionElement.setTextContent(sel);
			if (selectionElement != null)
				root.appendChild(selectionElement);
		}
		return true;
	}

	@Override
	protected String getObjectName() {
		return PROTOCOL_SELECTION.getTranslation() + " " + object.getUserName();
	}
}
