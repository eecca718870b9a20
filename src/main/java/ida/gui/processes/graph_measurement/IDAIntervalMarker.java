package ida.gui.processes.graph_measurement;

import org.jfree.chart.plot.IntervalMarker;

/**
 * This is an extension of {@link IntervalMarker} which is comparable by its start value.
 */
public class IDAIntervalMarker extends IntervalMarker implements Comparable<IntervalMarker> {

	private static final long serialVersionUID = 1L;

	public IDAIntervalMarker(double start, double end) {
		super(start, end);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + getStartValue() + ":" + getEndValue() + ")";
	}

	@Override
	public int compareTo(IntervalMarker o) {
		// Any marker ranks above null.
		if (o == null) {
			return 1;
		}
		Double os = o.getStartValue();
		// Compares the other start with this one, the reverse of natural order, so sorting puts
		// larger start values first.
		return (os.compareTo(getStartValue()));
	}

}
