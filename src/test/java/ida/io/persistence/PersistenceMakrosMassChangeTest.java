/*
 * Checks PersistenceMakros on the shared test database, using instruments stored by
 * TestUi.savedInstrument and row lookups by dbValue. One test puts saves and a delete between
 * prepareMassChange and stopMassChange and watches BeansAdded events. One checks loadAllHeaders,
 * getAllBeans on the database file and an ID change refused by saveAfterIdChange. One checks that
 * a BeanPart array passed to loadToBean for several beans loads each of them fully.
 */
package ida.io.persistence;

import static ida.TestUi.dbValue;
import static ida.TestUi.savedInstrument;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestStart;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.instrument.Instrument;
import ida.io.persistence.PersistenceEvent.PEventType;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The mass change that deleting and synchronising from the tables run in: save events are held
 * back and merged, and nothing is committed before its end. Stored objects stay whole: headers
 * follow saves and deletes, a refused re-key keeps the object, a foreign database gives all beans.
 */
class PersistenceMakrosMassChangeTest {

	@Test
	void massChangeMergesSaveEventsAndCommitsAtItsEnd() {
		Instrument gone = savedInstrument("Mass gone");
		PersistenceMakros pm = PersistenceMakros.getInstance();
		List<IDABean[]> added = new ArrayList<>();
		// Only BeansAdded events are recorded, each as the array of beans it carries.
		pm.addPersistenceListener(e -> {
			if (e.getEventType() == PEventType.BeansAdded) {
				added.add(e.getBeans());
			}
		});
		pm.prepareMassChange();
		Instrument a = savedInstrument("Mass A");
		Instrument b = savedInstrument("Mass B");
		assertTrue(pm.deleteBean(Instrument.class, gone.getID()));
		// No event has fired yet although two instruments were saved, and the deleted row is still
		// in BEANS: the delete is not committed before stopMassChange.
		assertTrue(added.isEmpty());
		assertEquals("I-" + gone.getID(), dbValue("select ID from BEANS where ID = ?", "I-" + gone.getID()));
		pm.stopMassChange();
		// Both saves arrive merged into the first recorded event, in save order.
		assertEquals(List.of(a, b), Arrays.asList(added.get(0)));
		assertNull(dbValue("select ID from BEANS where ID = ?", "I-" + gone.getID()));
	}

	@Test
	void headersFollowSavesAndRefusedReKeyKeepsObject() throws PropertyVetoException {
		PersistenceMakros pm = PersistenceMakros.getInstance();
		Instrument kept = savedInstrument("Header kept");
		Instrument gone = savedInstrument("Header gone");
		String oldID = kept.getID();
		// The new ID is "AB" followed by the digits of the old one; saveAfterIdChange must refuse
		// it and put the old ID back on the object.
		kept.setID("AB" + oldID.replaceAll("\\D", ""));
		assertFalse(pm.saveAfterIdChange(kept, oldID));
		assertEquals(oldID, kept.getID());
		assertTrue(pm.deleteBean(Instrument.class, gone.getID()));
		Map<String, Instrument> headers = pm.loadAllHeaders(Instrument.class);
		assertEquals("Header kept", headers.get(oldID).getProperties(false).getProperty("NAME"));
		assertFalse(headers.containsKey(gone.getID()));
		// Reading the database file directly still finds the bean under its old ID.
		assertTrue(pm.getAllBeans(TestStart.start().resolve("data/idadb.sqlite").toFile()).stream()
				.anyMatch(b -> oldID.equals(b.getID())));
	}

	@Test
	void partsArrayReusedForSeveralBeansLoadsEachFully() throws PropertyVetoException {
		Instrument a = stored("Parts A");
		Instrument b = stored("Parts B");
		PersistenceMakros pm = PersistenceMakros.getInstance();
		// a gets PROPERTIES beforehand, so the two beans differ in what is loaded when the same
		// parts array is then passed for both; b, loaded second, must still get both parts.
		pm.loadToBean(a, false, BeanPart.PROPERTIES);
		BeanPart[] parts = { BeanPart.PROPERTIES, BeanPart.PHOTOS };
		for (Instrument i : List.of(a, b)) {
			pm.loadToBean(i, false, parts);
		}
		assertTrue(b.isPartLoaded(BeanPart.PROPERTIES) && b.isPartLoaded(BeanPart.PHOTOS));
		assertEquals("Parts B", b.getProperties(false).getProperty("NAME"));
	}

	/** A stored instrument as a table reads it: only its ID, no part loaded. */
	private static Instrument stored(String name) throws PropertyVetoException {
		String id = savedInstrument(name).getID();
		Instrument i = new Instrument();
		i.setInternal(true);
		i.setID(id);
		return i;
	}
}
