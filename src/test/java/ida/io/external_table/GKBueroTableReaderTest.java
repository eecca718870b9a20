/*
 * Reads the office address CSV through GKBueroTableReader and checks the persons built from it. An
 * anonymous subclass overrides getFile so that readBeans reads the temporary file. A row with a
 * date under AUSTRITT yields no person. The other rows are split into prename, surname, title,
 * source and postal address.
 */
package ida.io.external_table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ida.TestStart;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The address table of the office becomes persons: salutation, title, name, address; members
 * that left are dropped.
 */
class GKBueroTableReaderTest {

	@Test
	void addressRowsBecomePersons(@TempDir Path dir) throws Exception {
		TestStart.start();
		// The columns are separated by semicolons, and the header row names the columns the reader
		// maps.
		File csv = Files.writeString(dir.resolve("ADRESS.csv"),
				"IDNR;ADRNR;ADRMATCH;ADRANREDE;ADRNAME1;ADRNAME2;ADRSTRASSE;ADRPLZ;ADRORT;ADRLAND;KUGRUPPE;AUSTRITT\n"
						+ "1;00012345;MUELLER;Herr;Hans Müller;Geigenbauer;Hauptstraße 5;08258;Markneukirchen;D;Geigenbauer;\n"
						+ "2;00012346;SCHULZ;Frau Dr.;Anna Schulz;;;04109;Leipzig;D;Lehrer;\n"
						+ "3;00012347;WEG;Herr;Otto Weg;;;;;;Lehrer;01.01.2000\n").toFile();
		List<Person> persons = new GKBueroTableReader() {
			@Override
			public File getFile() {
				return csv;
			}
		}.readBeans();
		// Otto Weg has a date under AUSTRITT, so only two of the three rows become persons.
		assertEquals(2, persons.size());
		Person mueller = persons.get(0);
		assertEquals("Müller", mueller.getPropertyValue(ExpectedPersonKeys.SURNAME));
		// ADRNAME1 "Hans Müller" is split: the last word becomes the surname and the rest the
		// prename.
		assertEquals("Hans", mueller.getPropertyValue(ExpectedPersonKeys.PRENAME));
		assertEquals("Geigenbauer", mueller.getPropertyValue(ExpectedPersonKeys.PROFESSIONS));
		// The source ends with "2345", the last four digits of ADRNR 00012345, joined by a hyphen
		// to the ADRMATCH text.
		assertEquals("Beispielbüro Muster 2345-MUELLER", mueller.getPropertyValue(ExpectedPersonKeys.SOURCE));
		// The street is split from its house number, and the country code D becomes DE in the
		// address string.
		assertEquals(";Hauptstraße;5;;;08258;Markneukirchen;DE",
				String.valueOf((Object) mueller.getPropertyValue(ExpectedPersonKeys.POST_ADDRESS)));
		Person schulz = persons.get(1);
		// The salutation "Frau Dr." gives "Dr." as the title.
		assertEquals("Dr.", schulz.getPropertyValue(ExpectedPersonKeys.TITLE));
		assertEquals("Schulz", schulz.getPropertyValue(ExpectedPersonKeys.SURNAME));
	}
}
