/*
 * Parses instrument XML into an Instrument on top of the generic bean reader. readNode first
 * offers each node to the superclass. It then handles MeasuredValues and Graphs blocks, but reads
 * each one only when the matching BeanPart is in partsToRead. A measured value is kept only when
 * its id resolves to a protocol entry. A graph is rebuilt from three boolean attributes and a text
 * list of x,y points. Both section readers fill maps on the shared object field.
 */
package ida.io.xml.beans.instrument;

import ida.data.BeanPart;
import ida.data.instrument.Graph;
import ida.data.instrument.Instrument;
import ida.data.instrument.MeasuredValue;
import ida.io.xml.beans.IDABeanXMLReader;
import ida.protocols.ProtocolConfigs;
import ida.protocols.ProtocolEntry;

import java.io.File;
import java.text.ParseException;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InstrumentXMLReader extends IDABeanXMLReader<Instrument> {

    private static final Logger log = Logger.getLogger(InstrumentXMLReader.class);

    @Override
    public Instrument createEmptyObject() {
        return new Instrument();
    }

    @Override
    protected boolean readNode(Node elem) throws ParseException {

        // Nodes the superclass recognises are finished here, so instrument sections never shadow
        // common bean content.
        if (super.readNode(elem)) {
            return true;
        }
        String en = elem.getNodeName();
        if (InstrumentXMLKeys.ELEM_MEASURED_VALUES.equals(en)) {
            // A section whose part was not requested is skipped but still returns true, so the
            // caller counts it as handled rather than unknown.
            if (((partsToRead.contains(BeanPart.MEASUREMENT_VALUES))) && (!readMeasuredValues(elem))) {
                throw new ParseException("could not read measured values", -1);
            }
        } else if (InstrumentXMLKeys.ELEM_GRAPHS.equals(en)) {
            if (((partsToRead.contains(BeanPart.MEASUREMENT_OBJECTS))) && (!readGraphs(elem))) {
                throw new ParseException("could not read archings", -1);
            }
        } else {
            // false tells the caller this node is neither a superclass node nor an instrument
            // section.
            return false;
        }
        return true;
    }

    private boolean readMeasuredValues(Node n) {
        log.trace("reading measured values");
        // Each section reader calls initMeasurement when its own map is missing, so the two
        // sections may appear in either order.
        if (object.getMeasuredValues(false) == null) {
            object.initMeasurement();
        }
        NodeList nl = n.getChildNodes();
        for (int ei = 0; ei < nl.getLength(); ei++) {
            Node elem = nl.item(ei);
            // Only #text children are skipped, so every other child must carry an id attribute.
            if (elem.getNodeName().equals("#text")) {
                continue;
            }
            String id = elem.getAttributes().getNamedItem("id").getNodeValue();
            String val = elem.getTextContent();
            // Blank text becomes null, so the writer's empty element for a null value reads back
            // as null rather than "".
            if (val.trim().equals("")) {
                val = null;
            }
            ProtocolEntry pe = ProtocolConfigs.getInstance().getEntry(id);
            // Ids unknown to the current protocol configuration are dropped without a log entry.
            if (pe == null) {
                continue;
            }
            MeasuredValue mv = new MeasuredValue(pe);
            mv.setId(id);
            mv.setValue(val);

            // Read remarks of measured value
            Node nRemarks = elem.getAttributes().getNamedItem(InstrumentXMLKeys.ATTR_REMARKS);
            if (nRemarks != null) {
                String remarks = nRemarks.getNodeValue();
                // Remarks that are empty or only whitespace stay unset.
                if (remarks != null && !remarks.trim().isEmpty()) {
                    mv.setRemarks(remarks);
                }
            }

            // A later element with the same id replaces the earlier one.
            object.getMeasuredValues().put(id, mv);
        }
        log.trace("finished reading measured values");
        return true;
    }

    private boolean readGraphs(Node n) {
        log.trace("reading graphs");
        if (object.getGraphs(false) == null) {
            object.initMeasurement();
        }
        NodeList nl = n.getChildNodes();
        for (int ei = 0; ei < nl.getLength(); ei++) {
            Node elem = nl.item(ei);
            if (elem.getNodeName().equals("#text")) {
                continue;
            }
            String id = elem.getAttributes().getNamedItem("id").getNodeValue();

            // All three flag attributes are required. parseBoolean gives true only for "true",
            // ignoring case, and false for anything else.
            boolean gradientErrorFixed = Boolean.parseBoolean(elem.getAttributes()
                    .getNamedItem(InstrumentXMLKeys.ATTR_GRADIENT_ERROR_FIXED).getNodeValue());

            boolean shifted = Boolean.parseBoolean(elem.getAttributes()
                    .getNamedItem(InstrumentXMLKeys.ATTR_SHIFTED).getNodeValue());

            boolean smoothed = Boolean.parseBoolean(elem.getAttributes()
                    .getNamedItem(InstrumentXMLKeys.ATTR_SMOOTHED).getNodeValue());

            String lineText = elem.getTextContent();

            Graph graph = new Graph(id);
            graph.setGradientErrorFixed(gradientErrorFixed);
            graph.setShifted(shifted);
            graph.setSmoothed(smoothed);

            // points are stored as "x,y" pairs separated by ';'
            StringTokenizer st = new StringTokenizer(lineText, ";");
            // Example: "1.0,2.5;3,4" gives the points 1.0→2.5 and 3.0→4.0, and empty text gives a
            // graph with no points. StringTokenizer skips empty tokens, so ";;" adds nothing. A
            // pair without a comma throws.
            while (st.hasMoreTokens()) {
                String pair = st.nextToken();
                String[] xy = pair.split(",");

                Float x = Float.parseFloat(xy[0]);
                Float y = Float.parseFloat(xy[1]);
                // A repeated x replaces the earlier y.
                graph.getMap().put(x, y);
            }

            object.getGraphs().put(id, graph);
        }
        log.trace("finished reading graphs");
        return true;
    }

    /**
     * Returns whatever the inherited readObject yields for the file.
     */
    public Instrument readInstrument(File f) {
        return readObject(f);
    }
}
