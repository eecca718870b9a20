/*
 * A Difference for one graph of an instrument's measurement that is missing on one side or differs
 * between the two. Each side's state text is the graph's comparator string, or the not-present
 * text when that side has no graph.
 */
package ida.data.synchronizer;

import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.instrument.Graph;
import ida.data.instrument.Instrument;

import tf.base.Trans;

public class GraphDifference extends Difference {
	
	private final Graph internalGraph;
	private final Graph externalGraph;
	
	public GraphDifference(String importName, String name, Graph internalGraph, Graph externalGraph) {
		super(importName, name, internalGraph != null ? internalGraph.getUserComparatorString() : NOT_PRESENT.getTranslation(),
			externalGraph != null ? externalGraph.getUserComparatorString() : NOT_PRESENT.getTranslation());
		this.internalGraph = internalGraph;
		this.externalGraph = externalGraph;
	}
	
	@Override
	public <T extends IDABean> void overtakeToInternal(T external, T internal) {
		// Does nothing unless both beans are Instruments.
		if(internal instanceof Instrument && external instanceof Instrument) {
			overtakeToInternal((Instrument)external, (Instrument) internal);
		}
	}
	
	public void overtakeToInternal(Instrument external, Instrument internal) {
		// The graph map may not exist yet, so it is initialised before it is written.
		if(internal.getGraphs() == null) {
			internal.initMeasurement();
		}
		// The external graph replaces the internal one under the same key. When there is no
		// external graph, the internal graph is removed instead.
		if(externalGraph != null) {
			internal.getGraphs().put(externalGraph.getKey(), externalGraph);	
		} else {
			internal.getGraphs().remove(internalGraph.getKey());
		}
	}

	@Override
	public boolean getRecommendedOvertake() {
		// Only graphs that are new on the external side are copied by default. Changed graphs and
		// graphs missing externally are left alone unless the user chooses otherwise.
		return externalGraph != null && internalGraph  == null;
	}
	
	private static final Trans GRAPH = new Trans("GRAPH", "Graph");
	
	@Override
	public String getCategoryName() {
		return GRAPH.getTranslation();
	}
	
	@Override
	public BeanPart getBeanPart() {
		return BeanPart.MEASUREMENT_OBJECTS;
	}

}
