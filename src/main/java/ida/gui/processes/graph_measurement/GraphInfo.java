package ida.gui.processes.graph_measurement;

import ida.data.instrument.Graph;
import ida.measurementObjects.MeasurementObjectDefinition;
import ida.measurementObjects.MeasurementObjectState;
import ida.measurementObjects.MeasurementObjectsDefinition;
import ida.measurementObjects.SegmentDefinition;

import java.util.Map;
import java.util.TreeMap;

/**
 * Contains information about the last measured graph of the specified key;
 *
 */
public class GraphInfo {
	/**
	 * The key of the object.
	 */
	private final String key;
	/**
	 * The measured graph.
	 */
	private Graph graph;
	/**
	 * The information about the measurement object.
	 */
	private transient MeasurementObjectDefinition mod = null;

	/**
	 * Returns the measurement object definition for the key managed by this object.
	 *
	 * @return the measurement object definition or null if no definition is found
	 */
	public MeasurementObjectDefinition getMeasurementObjectDefinition() {
		// Looked up lazily. A missing definition stays null, so each call repeats the lookup.
		if (mod == null) {
			mod = MeasurementObjectsDefinition.getInstance().getDefinition(getKey());
		}
		return mod;
	}

	public GraphInfo(String key) {
		this.key = key;
	}

	/**
	 * The key is taken from the definition, so mod must not be null.
	 */
	public GraphInfo(MeasurementObjectDefinition mod) {
		this.mod = mod;
		this.key = mod.getID();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Needs a definition for the key, or this dereferences null.
		sb.append(getMeasurementObjectDefinition().getFullName());
		int count = 0;
		if (graph != null) {
			count = graph.getMap().size();
		}
		// Appends the number of graph points, for example "Name(12)", or "(0)" while no graph is
		// set.
		sb.append("(").append(count).append(")");

		return sb.toString();
	}

	public Graph getGraph() {
		return graph;
	}

	public void setGraph(Graph graph) {
		this.graph = graph;
	}

	public String getKey() {
		return key;
	}

	public static Map<String, GraphInfo> getAllGraphInfos() {
		// Determine all graphs with the state NEW
		MeasurementObjectsDefinition mods = MeasurementObjectsDefinition.getInstance();
		// Map to add new graphs
		Map<String, GraphInfo> giMap = new TreeMap<String, GraphInfo>();
		// Iterate over each segment
		for (SegmentDefinition sd : mods.getSegmentList()) {
			// Iterate over measurement objects
			for (MeasurementObjectDefinition mod : sd.getMeasurementObjectDefinitions()) {
				// Only objects in state NEW are collected. The TreeMap orders them by ID, and a
				// repeated ID keeps the last definition found.
				if (mod.getState() == MeasurementObjectState.NEW) {
					giMap.put(mod.getID(), new GraphInfo(mod));
				}
			}
		}

		return giMap;
	}
}
