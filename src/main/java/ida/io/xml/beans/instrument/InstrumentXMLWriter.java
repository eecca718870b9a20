/*
 * Serialises an Instrument to XML as the counterpart of InstrumentXMLReader. After the superclass
 * fills the root with the common bean content, fillDocument appends a MeasuredValues block and a
 * Graphs block. Each block is left out when its map is null or empty. Every entry becomes one
 * child element: remarks or graph flags go into attributes, and the value or point list goes into
 * the text. The constructor flag passes unchanged to the base writer.
 */
package ida.io.xml.beans.instrument;

import ida.data.instrument.Graph;
import ida.data.instrument.Instrument;
import ida.data.instrument.MeasuredValue;
import ida.io.xml.beans.IDABeanXMLWriter;

import java.io.File;
import java.util.Map;

import org.w3c.dom.Element;

import tf.base.Trans;

public class InstrumentXMLWriter extends IDABeanXMLWriter<Instrument> {

    /**
     * The no-argument form passes true as loadMissingPartsFromDB.
     */
    public InstrumentXMLWriter() {
        super(true);
    }

    public InstrumentXMLWriter(boolean loadMissingPartsFromDB) {
        super(loadMissingPartsFromDB);
    }

    private static final Trans INSTRUMENT = new Trans("INSTRUMENT", "Instrument");

    @Override
    protected String getObjectName() {
        // Combines the translated "Instrument" label with the instrument's display name.
        return INSTRUMENT.getTranslation() + " " + object.getDisplayName();
    }

    @Override
    protected String getRootElementName() {
        return InstrumentXMLKeys.ELEM_IDA_INSTRUMENT;
    }

    @Override
    protected boolean fillDocument(Element root) {
        // If the superclass fails, the method returns before any instrument section is added.
        if (!super.fillDocument(root)) {
            return false;
        }
        if (object.getMeasuredValues() != null) {
            Element e = getMeasuredValuesElement(object);
            // The builders return null when there is nothing to write, so no empty section element
            // appears.
            if (e != null) {
                root.appendChild(e);
            }
        }
        if (object.getGraphs() != null) {
            Element e = getGraphsElement(object);
            if (e != null) {
                root.appendChild(e);
            }
        }
        return true;
    }

    private Element getMeasuredValuesElement(Instrument i) {
        if (i.getMeasuredValues() == null || i.getMeasuredValues().isEmpty()) {
            return null;
        }

        Element measuredValuesElement = currentDoc.createElement(InstrumentXMLKeys.ELEM_MEASURED_VALUES);
        // count takes the value of getMeasuredValuesCount; the reader ignores this attribute.
        measuredValuesElement.setAttribute("count", String.valueOf(i.getMeasuredValuesCount()));

        for (String mwKey : i.getMeasuredValues().keySet()) {
            MeasuredValue mw = i.getMeasuredValues().get(mwKey);
            Element e = currentDoc.createElement(InstrumentXMLKeys.ELEM_MEASURED_VALUE);
            e.setAttribute("id", mw.getId());
            if (mw.getRemarks() != null) {
                e.setAttribute(InstrumentXMLKeys.ATTR_REMARKS, mw.getRemarks());
            }
            // A null value leaves the element empty, and the reader turns empty text back into
            // null.
            e.setTextContent(mw.getValue());
            measuredValuesElement.appendChild(e);
        }
        return measuredValuesElement;
    }

    private Element getGraphsElement(Instrument i) {

        Map<String, Graph> g = i.getGraphs();
        if (g == null || g.isEmpty()) {
            return null;
        }

        Element listElement = currentDoc.createElement(InstrumentXMLKeys.ELEM_GRAPHS);
        listElement.setAttribute("count", String.valueOf(i.getGraphsCount()));

        for (String graphKey : g.keySet()) {
            Graph graph = g.get(graphKey);

            Element e = currentDoc.createElement(InstrumentXMLKeys.ELEM_GRAPH);
            // The id comes from the map key, not from the graph object.
            e.setAttribute("id", String.valueOf(graphKey));
            e.setAttribute(InstrumentXMLKeys.ATTR_GRADIENT_ERROR_FIXED, String.valueOf(graph.isGradientErrorFixed()));
            e.setAttribute(InstrumentXMLKeys.ATTR_SHIFTED, String.valueOf(graph.isShifted()));
            e.setAttribute(InstrumentXMLKeys.ATTR_SMOOTHED, String.valueOf(graph.isSmoothed()));

            // The reader splits this text into x,y pairs separated by ";". A null string is
            // written as empty text, which reads back as a graph with no points.
            String s = graph.getAsString();
            e.setTextContent(s != null ? s : "");

            listElement.appendChild(e);
        }
        return listElement;
    }

    /**
     * Writes the given instrument to an XML file.
     *
     * @param i the instrument to write
     * @param f the file to write to
     * @return true if the file was written, otherwise false
     */
    public boolean writeInstrument(Instrument i, File f) {
        return writeObject(i, f);
    }

}
