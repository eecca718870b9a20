/*
 * Measured values hold number, enum and text entries of the protocol, and this test reads them the
 * way the measured-value filter and the protocol matrix do. Three values are keyed by their entry
 * ID on one instrument. Filters compare numbers and enum indices, and the matrix turns each entry
 * into a Double or null. A value built only from an ID maps a stored enum number back to its text.
 */
package ida.data.instrument;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestStart;
import ida.expressions.Operator;
import ida.gui.base_components.property_table.MVFilter;
import ida.gui.base_components.protocol.ChooseProtocolHelper;
import ida.protocols.ProtocolConfigs;
import ida.protocols.ProtocolEntry;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/**
 * Measured values as the protocol filter and the protocol export read them (korpus.pd.xml).
 */
class MeasuredValueTest {

	@Test
	void filterAndExportReadNumbersEnumsAndTexts() {
		TestStart.start();
		ProtocolConfigs pc = ProtocolConfigs.getInstance();
		ProtocolEntry length = pc.getEntry("L_KORPUS");
		ProtocolEntry varnish = pc.getEntry("LACK");
		ProtocolEntry note = pc.getEntry("BEMERKUNG");
		TreeMap<String, MeasuredValue> values = new TreeMap<>();
		// Each pair is a protocol entry and the text the user typed. The length uses a decimal
		// comma, which later reads as 356.5.
		for (Object[] v : new Object[][] { { length, "356,5" }, { varnish, "Öllack" }, { note, "alt" } }) {
			MeasuredValue mv = new MeasuredValue((ProtocolEntry) v[0]);
			mv.setValue((String) v[1]);
			values.put(mv.getId(), mv);
		}
		Instrument instrument = new Instrument();
		instrument.setMeasuredValues(values);

		// 356.5 > 356 holds whether the bound is given as text or as a number. 356.5 > 357 does
		// not, so the second filter rejects the instrument.
		assertTrue(new MVFilter(0, null, length, Operator.GREATER, "356").accept(instrument));
		assertFalse(new MVFilter(0, null, length, Operator.GREATER, 357).accept(instrument));
		// an enum value stored as its text compares as its number
		assertTrue(new MVFilter(0, null, varnish, Operator.EQUALS, 1).accept(instrument));

		// Each row of the matrix is an instrument and each column one of the listed entries, in
		// list order. The length gives 356.5 and the enum text gives its number 1.0. The free text
		// has no number and yields null.
		Double[][] matrix = ChooseProtocolHelper.getMatrixFromChoice(Map.of(instrument, List.copyOf(values.values())),
				List.of(length, varnish, note));
		assertArrayEquals(new Double[] { 356.5, 1.0, null }, matrix[0]);

		// a value loaded by ID shows the text of a stored enum number
		MeasuredValue loaded = new MeasuredValue();
		loaded.setId("LACK");
		loaded.setValue("2");
		assertEquals("Spirituslack", loaded.getStringValue());
	}
}
