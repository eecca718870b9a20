/*
 * Runs the two stand-alone person table imports on small CSV files. LuetgendorffApp.run reads the
 * Lütgendorff table. It turns the marked trade and instrument columns into properties and resolves
 * "Sohn von" and "Schüler von" to links on both persons. The Geigenbauer import is rebuilt from
 * ImportSettings and fed through DefaultPersonTableReader. That import generates new IDs under the
 * prefix and sets the configured source.
 */
package ida.io.external_table.idatable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestStart;
import ida.data.links.PersonLink;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The person tables of the stand-alone imports (Lütgendorff, Geigenbauer Dachverband) become
 * persons.
 */
class PersonTableImportTest {

	@Test
	void luetgendorffRowsBecomeLinkedPersonsWithTheirPageAndBuiltTypes(@TempDir Path dir) throws Exception {
		TestStart.start();
		// In the second row, "Sohn von" and "Schüler von" both hold 1, the lfdNr of the first row.
		Path table = Files.writeString(dir.resolve("Luetgendorff_in_Excel56.csv"),
				"lfdNr;Name;Vornamen;Wirkungsorte;geboren;Geigenmacher;Seite;Sohn von;Schüler von;Gitarren;Harfen\n"
						+ "1;Klotz;Matthias;Mittenwald;1653;1;517;;;;\n"
						+ "2;Klotz;Sebastian;München;1696;1;518;1;1;1;1\n");
		// The root log level is saved and restored in finally, so a level change made during the
		// run does not carry over to later tests.
		Level level = Logger.getRootLogger().getLevel();
		List<Person> persons;
		try {
			persons = LuetgendorffApp.run(table.toString());
		} finally {
			Logger.getRootLogger().setLevel(level);
		}
		assertEquals(2, persons.size());
		Person sebastian = persons.get(1);
		// The ID is LD followed by the lfdNr 2.
		assertEquals("LD2", sebastian.getID());
		assertEquals("Sebastian", sebastian.getPropertyValue(ExpectedPersonKeys.PRENAME));
		assertEquals("Geigenmacher", sebastian.getPropertyValue(ExpectedPersonKeys.PROFESSIONS));
		// The source begins with the value of the Seite column.
		assertTrue(String.valueOf((Object) sebastian.getPropertyValue(ExpectedPersonKeys.SOURCE)).startsWith("Lütgendorff, Seite 518"));
		// the relations link both sides, the marked instrument types are kept
		Person matthias = persons.get(0);
		// The FATHER link of the son and the CHILDREN link of the father point to the same objects
		// in the returned list.
		assertSame(matthias, ((PersonLink) value(sebastian, "FATHER")).getLinkedBean());
		assertSame(sebastian, ((PersonLink[]) value(matthias, "CHILDREN"))[0].getLinkedBean());
		assertEquals(1, ((Object[]) value(sebastian, "APPRENTICESHIPS")).length);
		assertEquals(1, ((Object[]) value(matthias, "STUDENTS")).length);
		// Only the instrument type columns marked 1 are joined, with a comma.
		assertEquals("Gitarren,Harfen", sebastian.getPropertyValue(ExpectedPersonKeys.BUILT_INSTRUMENT_TYPES));
	}

	/**
	 * Reads a property through its key name, as the relation keys are read above.
	 */
	private static Object value(Person p, String key) {
		return p.getPropertyValue(p.getPropertyKey(key), false);
	}

	@Test
	void geigenbauerRowsGetNewIdsAndTheSource(@TempDir Path dir) throws Exception {
		TestStart.start();
		Path table = Files.writeString(dir.resolve("GeigenbauerDACH.csv"),
				"Name;Vornamen;Firma;Strasse;PLZ;Ort;Anrede\n" + "Schäfer;Martin;Geigenbau Schäfer;Marktplatz 3;01067;Dresden;Herr\n");
		// the settings of GeigenbauerDachverbandImportApp
		ImportSettings settings = ImportSettingsDialog.getDefaultImportSettings("ES");
		settings.setSource("Hallberg");
		settings.setGenerateID(true);
		List<Person> persons = new DefaultPersonTableReader(table.toFile(), false, settings).readBeans();
		assertEquals(1, persons.size());
		Person p = persons.get(0);
		assertTrue(p.getID().matches("ES\\d+"), p.getID());
		assertEquals("Hallberg", p.getPropertyValue(ExpectedPersonKeys.SOURCE));
		assertEquals("Schäfer", p.getPropertyValue(ExpectedPersonKeys.SURNAME));
		assertTrue(String.valueOf((Object) p.getPropertyValue(ExpectedPersonKeys.POST_ADDRESS)).contains("Dresden"));
	}
}
