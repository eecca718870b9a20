/*
 * Carrier handed to ProtocolChooserListener.chosen, bundling the originating object, measured
 * values per instrument and the chosen protocol entries. The constructor stores the given map and
 * list by reference, and the getters return them unchanged. A listener that modifies them changes
 * them for anyone else holding those references.
 */
package ida.gui.base_components.protocol;

import ida.data.instrument.Instrument;
import ida.data.instrument.MeasuredValue;
import ida.protocols.ProtocolEntry;

import java.util.List;
import java.util.TreeMap;

public class ProtocolChoiceEvent {
	private final Object source;
	/**
	 * As a TreeMap, it iterates instruments in the map's sort order.
	 */
	private final TreeMap<Instrument, List<MeasuredValue>> values;
	private final List<ProtocolEntry> chosenEntrys;

	public ProtocolChoiceEvent(final Object source,
			final TreeMap<Instrument, List<MeasuredValue>> values,
			final List<ProtocolEntry> chosenEntrys) {
		this.source = source;
		this.values = values;
		this.chosenEntrys = chosenEntrys;
	}

	/**
	 * @return the source
	 */
	public Object getSource() {
		return source;
	}

	/**
	 * @return the values
	 */
	public TreeMap<Instrument, List<MeasuredValue>> getValues() {
		return values;
	}

	public List<ProtocolEntry> getChosenEntrys() {
		return chosenEntrys;
	}
}
