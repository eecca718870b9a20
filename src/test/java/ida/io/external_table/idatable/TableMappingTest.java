/*
 * Checks how the table readers map header rows and cells to column names, and how those names map
 * to properties. getHeader merges several header rows column by column and numbers duplicate
 * names. readBeanMap pairs a row's cells with the merged header. The person and instrument mappers
 * then turn such a map into a bean. For rows they cannot place, they return null.
 */
package ida.io.external_table.idatable;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ida.TestStart;
import ida.data.instrument.ExpectedInstrumentKeys;
import ida.data.instrument.Instrument;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * How the table readers map header rows and cells to the properties of persons and instruments.
 */
class TableMappingTest {

	@Test
	void headerRowsAndCellsMapToColumnNames() {
		TestStart.start();
		// The file is never opened, only the header and row methods are called.
		DefaultInstrumentTableReader reader = new DefaultInstrumentTableReader(new File("gitarren.csv"));
		// a later header row wins unless its name starts or ends with "Neu"; equal names are numbered
		String[] header = reader.getHeader(new String[][] { { "Nr", "Jahr", null, "Ort" }, { "Nr  alt", "Neu", "Ort", null } });
		// Column 0: "Nr  alt" replaces "Nr", with its double blank reduced to one. Column 1 keeps
		// "Jahr", because "Neu" does not win. Columns 2 and 3 are both "Ort", so they are numbered
		// Ort1 and Ort2.
		assertArrayEquals(new String[] { "Nr alt", "Jahr", "Ort1", "Ort2" }, header);
		// "-" and blank cells are left out, cells beyond the header cut off
		assertEquals(Map.of("Nr alt", "7"), reader.readBeanMap(1, header, new String[] { "7", "-", " ", null, "zuviel" }));
	}

	@Test
	void personColumnsMapToPersonProperties() {
		TestStart.start();
		PersonTableMapper mapper = new PersonTableMapper(ImportSettings.builder().prefix("LD").build());
		// the second column names, the title, the profession before the marked trades, the places
		Map<String, String> row = new HashMap<>(Map.of("ID", "LD5", "Nachname", "Fuchs", "Vorname", "Eva", "Anrede", "Frau",
				"Beruf", "Meisterin", "Geigenmacher", "1", "Bogenmacher", "0", "Wirkungsorte", "Linz; Wels"));
		// The salutation "Frau" ends up in the ADDRESS property, which reads 2.
		Person p = mapper.readBean(row);
		assertEquals("LD5", p.getID());
		assertEquals("Fuchs", p.getPropertyValue(ExpectedPersonKeys.SURNAME));
		assertEquals("Eva", p.getPropertyValue(ExpectedPersonKeys.PRENAME));
		assertEquals("2", String.valueOf((Object) p.getPropertyValue(ExpectedPersonKeys.ADDRESS)));
		// Beruf comes first. Geigenmacher, marked 1, is appended, and Bogenmacher, marked 0, is
		// left out.
		assertEquals("Meisterin,Geigenmacher", p.getPropertyValue(ExpectedPersonKeys.PROFESSIONS));
		// "Linz; Wels" is split at the semicolon into two residences.
		assertEquals(2, ((Object[]) p.getPropertyValue(ExpectedPersonKeys.RESIDENCES)).length);
		// A row without name columns yields no person.
		assertNull(mapper.readBean(new HashMap<>(Map.of("lfdNr", "6", "Text", "ohne Namen"))));
	}

	@Test
	void instrumentColumnsMapToInstrumentProperties() throws Exception {
		TestStart.start();
		InstrumentTableMapper mapper = new InstrumentTableMapper(ImportSettings.builder().prefix("CH").build());
		// A LinkedHashMap keeps the columns in the order put.
		Map<String, String> row = new LinkedHashMap<>();
		row.put("Archiv Hanusch No.", "H 12");
		row.put("Seidl Archiv", "45");
		row.put("MODELL", "Konzertgitarre");
		row.put("HERSTELLER", "Jäger");
		row.put("JAHR", "1960");
		Instrument i = mapper.readBean(row, 4);
		// the ID only comes from the Hanusch number under the prefix CH
		assertEquals("CH12", i.getID());
		// Each archive entry pairs the number with the archive name: "H 12" for Hanusch and "45"
		// for Seidl.
		assertEquals("[H 12;Hanusch, 45;Seidl]", Arrays.toString((Object[]) i.getPropertyValue(ExpectedInstrumentKeys.ARCHIVE)));
		assertEquals("Jäger", String.valueOf((Object) i.getPropertyValue(ExpectedInstrumentKeys.BUILDER)));
		assertEquals("1960", String.valueOf((Object) i.getPropertyValue(ExpectedInstrumentKeys.BUILD_YEAR)));
		// a row without Hanusch number belongs to the row before
		assertNull(mapper.readBean(new HashMap<>(Map.of("Vermassung Datum", "1971")), 5));
	}
}
