/*
 * Checks that UserData.filterExportBeans keeps the beans with the user's own prefix and those
 * without an ID, and drops the others.
 */
package ida.config.user;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import ida.TestStart;
import ida.data.instrument.Instrument;

import org.junit.jupiter.api.Test;

/**
 * Export rights: objects with the user's own prefix and new objects may be exported, others not.
 */
class UserDataTest {

	@Test
	void exportKeepsOwnAndNewBeansInTheCallersArrayType() throws Exception {
		TestStart.start();
		Instrument own = new Instrument();
		own.setID(UserData.getUserPrefix() + "1");
		Instrument foreign = new Instrument();
		foreign.setID("UDZ3");
		Instrument fresh = new Instrument();
		// The foreign "UDZ3" is dropped, while the own bean and the bean without an ID stay in
		// their order, in an Instrument[] array.
		Instrument[] allowed = UserData.filterExportBeans(Instrument.class, new Instrument[] { own, foreign, fresh });
		assertArrayEquals(new Instrument[] { own, fresh }, allowed);
	}
}
