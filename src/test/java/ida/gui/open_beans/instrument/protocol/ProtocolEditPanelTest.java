/*
 * Checks that values and remarks typed into the measurement protocol edit panel reach the
 * MEASUREMENT_VALUES table for the instrument. panel builds a panel on the event thread for the
 * first loaded protocol definition whose name ends in "Korpusmaße". typeAndSave fills text fields
 * found by component name and requires save to return true. Each test gives the instrument TYPE
 * "1" before building a panel, then reads columns back with TestUi.dbValue under the bean ID "I-"
 * plus the instrument ID.
 */
package ida.gui.open_beans.instrument.protocol;

import static ida.TestUi.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestUi;
import ida.data.instrument.ExpectedInstrumentKeys;
import ida.data.instrument.Instrument;
import ida.data.instrument.MeasuredValue;
import ida.protocols.ProtocolConfigs;
import ida.protocols.definition.ProtocolDefinition;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/** J30: values typed into a measurement protocol are stored with the instrument, and how they are stored. */
class ProtocolEditPanelTest {

	/**
	 * Both queries take the bean ID first and the entry ID second, and return the stored value or
	 * the remark of that entry.
	 */
	private static final String VALUE = "SELECT MVVALUE FROM MEASUREMENT_VALUES WHERE BEAN_ID=? AND ID=?";
	private static final String REMARK = "SELECT MVREMARKS FROM MEASUREMENT_VALUES WHERE BEAN_ID=? AND ID=?";

	private static ProtocolEditPanel panel(Instrument i) {
		// findFirst().get() throws if no definition name ends with that suffix, so the test fails
		// before any panel is built.
		ProtocolDefinition def = ProtocolConfigs.getInstance().getDefinitions().values().stream()
				.filter(d -> d.getName().endsWith("Korpusmaße")).findFirst().get();
		// The one-element array lets the lambda run on the event thread hand the panel back, since
		// a local variable cannot be assigned inside it.
		ProtocolEditPanel[] p = new ProtocolEditPanel[1];
		onEdt(() -> p[0] = new ProtocolEditPanel(i, def, null, true, true));
		return p[0];
	}

	/** Types the texts into the fields named by entry ID ("r*ID" for its remark), in order, then saves. */
	private static void typeAndSave(ProtocolEditPanel p, String... idsAndTexts) {
		onEdt(() -> {
			// Arguments come in pairs of name and text, so k steps by two; an odd count would read
			// past the end at k + 1.
			for (int k = 0; k < idsAndTexts.length; k += 2) {
				String name = idsAndTexts[k];
				// A field matches by exact name or by a name that begins with the ID, a dot and a
				// space; the null check guards only the prefix test.
				JTextComponent field = TestUi.find(p, JTextComponent.class, t -> name.equals(t.getName())
						|| t.getName() != null && t.getName().startsWith(name + ". "));
				field.setText(idsAndTexts[k + 1]);
			}
			// Saving inside the same event-thread block makes sure every field is set before save
			// reads them.
			assertTrue(p.save());
		});
	}

	@Test
	void j30TypedValuesAndRemarksAreSavedToTheInstrument() {
		Instrument i = TestUi.savedInstrument("Protokoll");
		i.setPropertyValue(ExpectedInstrumentKeys.TYPE, "1");
		// The value is typed with a decimal comma and expected back as "356.5", so it is stored
		// with a decimal point.
		typeAndSave(panel(i), "L_KORPUS", "356,5", "r*L_KORPUS", "gemessen");
		String bean = "I-" + i.getID();
		assertEquals("356.5", TestUi.dbValue(VALUE, bean, "L_KORPUS"));
		assertEquals("gemessen", TestUi.dbValue(REMARK, bean, "L_KORPUS"));
	}

	@Test
	void aClearedValueKeepsItsRemarkAndAnEntryWithNeitherIsRemoved() {
		Instrument i = TestUi.savedInstrument("Protokoll leeren");
		i.setPropertyValue(ExpectedInstrumentKeys.TYPE, "1");
		typeAndSave(panel(i), "L_KORPUS", "356", "r*L_KORPUS", "geschätzt", "B_OBEN", "168");
		// A second panel on the same instrument clears both values; L_KORPUS still has its remark,
		// B_OBEN had nothing else.
		typeAndSave(panel(i), "L_KORPUS", "", "B_OBEN", "");
		String bean = "I-" + i.getID();
		assertNull(TestUi.dbValue(VALUE, bean, "L_KORPUS"));
		assertEquals("geschätzt", TestUi.dbValue(REMARK, bean, "L_KORPUS"));
		// Querying the ID column shows the whole B_OBEN row is gone, not just its value emptied.
		assertNull(TestUi.dbValue("SELECT ID FROM MEASUREMENT_VALUES WHERE BEAN_ID=? AND ID=?", bean, "B_OBEN"));
	}

	@Test
	void clearingTheRemarkOfSeveralNumbersKeepsTheNumbers() {
		Instrument i = TestUi.savedInstrument("Protokoll Bemerkung");
		i.setPropertyValue(ExpectedInstrumentKeys.TYPE, "1");
		i.initMeasurement();
		// The two-number value is put straight into the measured values so the panel starts from
		// it as stored.
		MeasuredValue mv = new MeasuredValue();
		mv.setId("H_ZARGE");
		mv.setValue("30.5;31");
		i.getMeasuredValues().put(mv.getId(), mv);
		typeAndSave(panel(i), "r*H_ZARGE", "geschätzt");
		typeAndSave(panel(i), "r*H_ZARGE", "");
		String bean = "I-" + i.getID();
		// The value of two numbers is unchanged after both saves while the remark ends up null.
		assertEquals("30.5;31", TestUi.dbValue(VALUE, bean, "H_ZARGE"));
		assertNull(TestUi.dbValue(REMARK, bean, "H_ZARGE"));
	}
}
