package ida.io.persistence;

import static ida.TestUi.dbValue;
import static ida.TestUi.savedInstrument;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.data.IDABean;
import ida.data.instrument.Instrument;
import ida.io.persistence.PersistenceEvent.PEventType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The mass change that deleting and synchronising from the tables run in: save events are held
 * back and merged, and nothing is committed before its end.
 */
class PersistenceMakrosMassChangeTest {

	@Test
	void massChangeMergesSaveEventsAndCommitsAtItsEnd() {
		Instrument gone = savedInstrument("Mass gone");
		PersistenceMakros pm = PersistenceMakros.getInstance();
		List<IDABean[]> added = new ArrayList<>();
		pm.addPersistenceListener(e -> {
			if (e.getEventType() == PEventType.BeansAdded) {
				added.add(e.getBeans());
			}
		});
		pm.prepareMassChange();
		Instrument a = savedInstrument("Mass A");
		Instrument b = savedInstrument("Mass B");
		assertTrue(pm.deleteBean(Instrument.class, gone.getID()));
		assertTrue(added.isEmpty());
		assertEquals("I-" + gone.getID(), dbValue("select ID from BEANS where ID = ?", "I-" + gone.getID()));
		pm.stopMassChange();
		assertEquals(List.of(a, b), Arrays.asList(added.get(0)));
		assertNull(dbValue("select ID from BEANS where ID = ?", "I-" + gone.getID()));
	}
}
