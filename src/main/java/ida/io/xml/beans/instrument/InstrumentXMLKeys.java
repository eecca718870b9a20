/*
 * Element and attribute names that InstrumentXMLReader and InstrumentXMLWriter both use. They set
 * the tags for the root, for measured values with their remarks, and for graphs with their three
 * boolean flag attributes.
 */
package ida.io.xml.beans.instrument;

public interface InstrumentXMLKeys {

    public static final String ELEM_IDA_INSTRUMENT = "IDAInstrument";

    public static final String ELEM_MEASURED_VALUES = "MeasuredValues";
    public static final String ELEM_MEASURED_VALUE = "MeasuredValue";
    public static final String ATTR_REMARKS = "remarks";

    public static final String ELEM_GRAPHS = "Graphs";
    public static final String ELEM_GRAPH = "Graph";
    public static final String ATTR_GRADIENT_ERROR_FIXED = "gradientErrorFixed";
    public static final String ATTR_SHIFTED = "shifted";
    public static final String ATTR_SMOOTHED = "smoothed";

}
