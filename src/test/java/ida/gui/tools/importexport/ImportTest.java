/*
 * Checks the start operation and the offered operations of an import for each import type. A read
 * person is built against a stored one, and the differences between them come from
 * IDABeanDifferenceAnalyser before being handed to the Import constructor. The test then asserts
 * which ImportOperation values getAllowedOperations lists, and in what order. Each import builds
 * its own lists from the type and the differences it is given. It reads no state left by the
 * imports before it.
 */
package ida.gui.tools.importexport;

import static ida.gui.persistent_objects.instruments.ImportOperation.MANUAL_OVERTAKE;
import static ida.gui.persistent_objects.instruments.ImportOperation.NEW_AND_IDENTICAL;
import static ida.gui.persistent_objects.instruments.ImportOperation.NEW_OBJECT;
import static ida.gui.persistent_objects.instruments.ImportOperation.NO_IMPORT;
import static ida.gui.persistent_objects.instruments.ImportOperation.OVERTAKE_DATA;
import static ida.gui.persistent_objects.instruments.ImportOperation.OVERWRITE_EXISTING;
import static ida.gui.persistent_objects.instruments.ImportOperation.OVERWRITE_IFNEWER;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ida.TestStart;
import ida.data.BeanPart;
import ida.data.instrument.ExpectedInstrumentKeys;
import ida.data.instrument.Instrument;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.data.properties.IDADate;
import ida.data.synchronizer.IDABeanDifferenceAnalyser;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The operations the import table offers for an import, and the one it starts with.
 */
class ImportTest {

	@Test
	void operationChoicesFollowTheImportType() {
		// Called before any bean is created, as in every test of this document.
		TestStart.start();
		Person read = new Person();
		read.setPropertyValue(ExpectedPersonKeys.SURNAME, "Neu");
		Person stored = new Person();
		stored.setPropertyValue(ExpectedPersonKeys.SURNAME, "Alt");

		// A NEW import has no stored counterpart and no differences. It starts as NEW_OBJECT and
		// only lets the user choose between skipping and creating.
		Import<Person> fresh = new Import<>(read, ImportType.NEW, null, null, null);
		assertEquals(NEW_OBJECT, fresh.getOperation());
		assertArrayEquals(new Object[] { NO_IMPORT, NEW_OBJECT }, fresh.getAllowedOperations());

		// With a stored person and real differences (the surnames Neu and Alt), the import starts
		// in MANUAL_OVERTAKE. It offers every choice except OVERWRITE_IFNEWER.
		Import<Person> related = new Import<>(read, ImportType.RELATED_OR_IDENTICAL, null, stored,
				IDABeanDifferenceAnalyser.calculateBeanDifferences(read, stored, BeanPart.ALL));
		assertEquals(MANUAL_OVERTAKE, related.getOperation());
		assertArrayEquals(new Object[] { NO_IMPORT, NEW_OBJECT, NEW_AND_IDENTICAL, MANUAL_OVERTAKE, OVERTAKE_DATA,
				OVERWRITE_EXISTING }, related.getAllowedOperations());

		Instrument readI = new Instrument();
		readI.setPropertyValue(ExpectedInstrumentKeys.MODEL, "Neu");
		// The read instrument carries the later last-change date. The order of these two dates is
		// what the comparison in OVERWRITE_IFNEWER depends on.
		readI.setLastChange(new IDADate("02.02.2020"));
		Instrument storedI = new Instrument();
		storedI.setLastChange(new IDADate("01.01.2020"));
		Import<Instrument> saved = new Import<>(readI, ImportType.PERSISTENT, null, storedI,
				IDABeanDifferenceAnalyser.calculateBeanDifferences(readI, storedI, BeanPart.ALL));
		// A PERSISTENT import cannot create a new object, so NEW_OBJECT and NEW_AND_IDENTICAL are
		// missing. OVERWRITE_IFNEWER appears in their place.
		assertArrayEquals(new Object[] { NO_IMPORT, MANUAL_OVERTAKE, OVERTAKE_DATA, OVERWRITE_EXISTING, OVERWRITE_IFNEWER },
				saved.getAllowedOperations());

		// The read bean is its own stored counterpart and the difference list is empty. With
		// nothing to take over, the import starts as NO_IMPORT.
		Import<Person> same = new Import<>(read, ImportType.PERSISTENT, null, read, List.of());
		assertEquals(NO_IMPORT, same.getOperation());
	}
}
