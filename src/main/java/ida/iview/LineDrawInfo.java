package ida.iview;

import ida.data.instrument.Graph;
import ida.data.instrument.Instrument;

/**
 * Very simple wrapper class for the content of a graph plotted in a view.
 * 
 */
public class LineDrawInfo {
	private final Instrument instrument;
	private final Graph line;
	private final String name;
	private final String group;

	/**
	 * @param line the line to be drawn
	 * @param name the name of the line
	 * @param group the name of the group
	 * @param instrument the instrument
	 */
	public LineDrawInfo(final Graph line, final String name, final String group, final Instrument instrument) {
		super();
		// Line, name and group are required and checked here; the instrument may be null. All
		// fields are final, so the object cannot change after construction.
		if (line == null) {
			throw new IllegalArgumentException("cannot add draw info without line data");
		}
		if (name == null) {
			throw new IllegalArgumentException("cannot add draw info without name");
		}
		if (group == null) {
			throw new IllegalArgumentException("cannot add draw info without group");
		}
		this.line = line;
		this.name = name;
		this.group = group;
		this.instrument = instrument;
	}

	/**
	 * @return the line
	 */
	public Graph getLine() {
		return this.line;
	}

	/**
	 * @return the name of line within group
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @return the group
	 */
	public String getGroup() {
		return this.group;
	}

	/**
	 * @return the instrument to this graph
	 */
	public Instrument getInstrument() {
		return this.instrument;
	}
}
