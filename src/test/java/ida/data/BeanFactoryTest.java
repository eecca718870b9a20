/*
 * New object IDs are the user prefix plus a number per kind of object, and this test checks how
 * that number is chosen. The number counts on from the highest one taken, whether the ID was saved
 * or only handed out. A foreign prefix in the settings is reset to the user prefix.
 */
package ida.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestStart;
import ida.config.general.VRCKeys;
import ida.config.general.VariousConfig;
import ida.config.user.UserData;
import ida.data.instrument.Instrument;
import ida.io.persistence.PersistenceMakros;
import ida.io.persistence.sql.tables.IDSeparator;

import org.junit.jupiter.api.Test;

/**
 * IDs of new objects: the user prefix and the next free number of that prefix, per kind of
 * object, counting saved IDs and the ones already handed out.
 */
class BeanFactoryTest {

	@Test
	void newIDsCountOnFromTheHighestIDOfTheUserPrefix() throws Exception {
		TestStart.start();
		String prefix = UserData.getUserPrefix();
		// The number of the first ID is read back and used as the base, so the test works whatever
		// IDs the database already holds.
		Instrument first = BeanFactory.newInstrument(false);
		int nr = IDSeparator.getIDNR(first.getID());
		assertEquals(prefix + nr, first.getID());
		// handed out but not saved: still taken
		assertEquals(prefix + (nr + 1), BeanFactory.newInstrument(false).getID());
		// persons count on their own
		assertTrue(BeanFactory.newPerson(false).getID().startsWith(prefix));

		// An instrument saved with base + 50 leaps over the unused numbers between. The next ID
		// continues from the highest one, giving base + 51 rather than base + 2.
		Instrument high = BeanFactory.newInstrument(false);
		high.setID(prefix + (nr + 50));
		assertTrue(PersistenceMakros.getInstance().saveBean(high, false, BeanPart.ALL));
		assertEquals(prefix + (nr + 51), BeanFactory.newInstrument(false).getID());

		// a prefix setting the user has no rights on gives way to the user prefix
		VariousConfig.getInstance().setPropertyValue(VRCKeys.NEW_OBJECT_PREFIX, "FREMD");
		// The prefix setting is ignored in favour of the user prefix, and the count goes on from
		// base + 51. The setting itself is also overwritten with the user prefix, as the next
		// assertion reads back.
		assertEquals(prefix + (nr + 52), BeanFactory.newInstrument(false).getID());
		assertEquals(prefix, VariousConfig.get(VRCKeys.NEW_OBJECT_PREFIX));
	}
}
