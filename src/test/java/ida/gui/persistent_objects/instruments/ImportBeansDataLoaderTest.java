/*
 * Stores a person with surname "Alt" and last change 01.01.2020, then imports a clone renamed
 * "Neu" with a chosen last-change date and operation through ImportBeansDataLoader and reads back
 * the stored surname from PROPERTIES. One test checks the result of each operation; the other
 * checks that after a failed import a later save is still committed.
 */
package ida.gui.persistent_objects.instruments;

import static ida.TestUi.dbValue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ida.TestStart;
import ida.data.BeanFactory;
import ida.data.BeanPart;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.data.properties.IDADate;
import ida.data.synchronizer.IDABeanDifferenceAnalyser;
import ida.gui.tools.importexport.Import;
import ida.gui.tools.importexport.ImportType;
import ida.io.persistence.PersistenceMakros;

import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;

/**
 * What the import does with a stored person for each chosen operation.
 */
class ImportBeansDataLoaderTest {

	/** Imports a changed copy of a stored person with the operation; returns the stored surname. */
	private static String importChanged(ImportOperation op, String importedChange) throws Exception {
		TestStart.start();
		Person stored = BeanFactory.newPerson(false);
		stored.setPropertyValue(ExpectedPersonKeys.SURNAME, "Alt");
		// This date is what the OVERWRITE_IFNEWER cases compare against: 01.01.2019 is older,
		// 02.02.2020 newer.
		stored.setLastChange(new IDADate("01.01.2020"));
		PersistenceMakros.getInstance().saveBean(stored, false, BeanPart.ALL);
		// The clone keeps the stored person's ID, so the import and the read-back both address
		// that stored row.
		Person read = (Person) stored.clone();
		read.setPropertyValue(ExpectedPersonKeys.SURNAME, "Neu");
		read.setLastChange(importedChange == null ? null : new IDADate(importedChange));
		Import<Person> i = new Import<>(read, ImportType.PERSISTENT, null, stored,
				IDABeanDifferenceAnalyser.calculateBeanDifferences(read, stored, BeanPart.ALL));
		i.setOperation(op);
		ImportBeansDataLoader loader = new ImportBeansDataLoader(List.of(i));
		// get blocks until the loader is done and rethrows its failure wrapped in
		// ExecutionException, which the second test expects.
		loader.execute();
		loader.get();
		return dbValue("select PVALUE from PROPERTIES where BEAN_ID = ? and PNAME = 'SURNAME'", "P-" + stored.getID());
	}

	@Test
	void chosenOperationDecidesWhatIsStored() throws Exception {
		// NO_IMPORT keeps "Alt" even for a newer copy; OVERWRITE_EXISTING writes "Neu" even from
		// an older one.
		assertEquals("Alt", importChanged(ImportOperation.NO_IMPORT, "02.02.2020"));
		assertEquals("Neu", importChanged(ImportOperation.OVERWRITE_EXISTING, "01.01.2019"));
		assertEquals("Alt", importChanged(ImportOperation.OVERWRITE_IFNEWER, "01.01.2019"));
		assertEquals("Neu", importChanged(ImportOperation.OVERWRITE_IFNEWER, "02.02.2020"));
	}

	@Test
	void failedImportKeepsLaterSavesCommitted() throws Exception {
		// the newer-than check needs the last-change date that the imported copy lacks
		assertThrows(ExecutionException.class, () -> importChanged(ImportOperation.OVERWRITE_IFNEWER, null));
		// A new person saved after the failure must be readable, so the failed import leaves no
		// open work that swallows later saves.
		Person later = BeanFactory.newPerson(false);
		later.setPropertyValue(ExpectedPersonKeys.SURNAME, "Später");
		PersistenceMakros.getInstance().saveBean(later, false, BeanPart.ALL);
		assertEquals("Später",
				dbValue("select PVALUE from PROPERTIES where BEAN_ID = ? and PNAME = 'SURNAME'", "P-" + later.getID()));
	}
}
