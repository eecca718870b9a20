package ida.data.synchronizer;

import ida.data.BeanPart;
import ida.data.instrument.Graph;
import ida.data.instrument.Instrument;
import ida.data.instrument.MeasuredValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Adds measured value and graph comparison to the generic property and photo analysis.
 */
public class InstrumentDifferenceAnalyser extends IDABeanDifferenceAnalyser<Instrument> {

	/**
	 * Calculate the differences for given bean parts of two given instruments.
	 *
	 * @param source The source instrument
	 * @param target The target instrument
	 * @param parts  The parts of the instruments that should be included in the analysis
	 * @return The {@link List} of differences.
	 */
	@Override
	public List<Difference> calculateDifferences(Instrument source, Instrument target, Set<BeanPart> parts) {
		//standard properties and photo differences
		List<Difference> differences = super.calculateDifferences(source, target, parts);
		// Graphs are selected by MEASUREMENT_OBJECTS and measured values by MEASUREMENT_VALUES;
		// ALL selects both.
		if (parts.contains(BeanPart.ALL) || parts.contains(BeanPart.MEASUREMENT_OBJECTS)) {
			//differences for the measurement objects
			differences.addAll(getGraphDifferences(source, target));
		}
		if (parts.contains(BeanPart.ALL) || parts.contains(BeanPart.MEASUREMENT_VALUES)) {
			//differences for the measurement values
			differences.addAll(getMeasuredValueDifferences(source, target));
		}
		return differences;
	}

	/**
	 * Analyse differences of the {@link MeasuredValue} lists of two given instruments.
	 *
	 * @param source The source instrument
	 * @param target The target instrument
	 * @return The {@link List} of the differences
	 */
	private List<MVDifference> getMeasuredValueDifferences(Instrument source, Instrument target) {
		List<MVDifference> differences = new ArrayList<MVDifference>();
		TreeMap<String, MeasuredValue> sMap = source.getMeasuredValues();

		if (sMap != null) {
			// Only keys of the source map are visited, so measured values present only on the
			// target produce no difference.
			for (String mvKey : sMap.keySet()) {
				MeasuredValue sourceMV = source.getMeasuredValues().get(mvKey);
				MeasuredValue targetMV = target.getMeasuredValues() != null ? target.getMeasuredValues().get(mvKey) : null;
				if (sourceMV == null || targetMV == null || !sourceMV.equals(targetMV)) {
					// The target value goes into the internal slot and the source value into the
					// external slot.
					differences.add(new MVDifference(target.getDisplayName(), sourceMV.getProtocolEntry(), targetMV, sourceMV));
				}
			}
		}
		return differences;

	}

	/**
	 * Analyse differences of the {@link Graph} lists of two given instruments.
	 *
	 * @param source The source instrument
	 * @param target The target instrument
	 * @return The {@link List} of the differences
	 */
	private List<GraphDifference> getGraphDifferences(Instrument source, Instrument target) {
		List<GraphDifference> differences = new ArrayList<GraphDifference>();
		Set<String> graphKeysDone = new HashSet<String>();
		TreeMap<String, Graph> sMap = source.getGraphs();
		if (sMap != null) {
			// Source and target graphs are paired by map key; a graph missing on either side
			// counts as different.
			for (String wlKey : sMap.keySet()) {
				Graph sourceGraph = source.getGraphs().get(wlKey);
				Graph targetGraph = target.getGraphs() != null ? target.getGraphs().get(wlKey) : null;
				graphKeysDone.add(wlKey);
				if (!(sourceGraph != null && targetGraph != null && sourceGraph.equals(targetGraph))) {
					differences.add(new GraphDifference(target.getDisplayName(), sourceGraph.getMeasurementObjectDefinition().getFullName(), targetGraph, sourceGraph));

				}
			}
		}

		if (target.getGraphs() == null) {
			return differences;
		}

		// Graphs present only on the target are reported with no external graph, so taking them
		// over removes them.
		for (String graphKey : target.getGraphs().keySet()) {
			if (graphKeysDone.contains(graphKey)) {
				continue;
			}

			Graph internalGraph = target.getGraphs().get(graphKey);
			differences.add(new GraphDifference(target.getDisplayName(), internalGraph.getMeasurementObjectDefinition().getFullName(), internalGraph, null));
			graphKeysDone.add(graphKey);
		}
		return differences;

	}

}
