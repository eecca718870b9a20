/*
 * Checks the string helpers on short German sample texts: CSV splitting with quotes, the parts of
 * database IDs, numbers and dates found in free text, and the removal of leading, trailing and
 * surrounding characters. Each assertion shows an input and the exact result expected.
 */
package ida.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.io.external_table.idatable.DefaultPersonTableReader;
import ida.io.persistence.sql.tables.IDSeparator;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The string helpers the table and book importers and the ID handling rest on.
 */
class IDAStringOperationsTest {

	@Test
	void tableReaderSplitsOutsideQuotes(@TempDir File dir) throws Exception {
		File csv = new File(dir, "t.csv");
		// The quoted fields hold a semicolon and doubled quotes, which must survive as one field
		// and as single quotes.
		Files.writeString(csv.toPath(), "Name;Ort\n\"Müller; Sohn\";\"Klingenthal \"\"Süd\"\"\"\n");
		// Row 0 is the header line, so row 1 is the data row that is checked.
		assertArrayEquals(new String[] { "Müller; Sohn", "Klingenthal \"Süd\"" }, new DefaultPersonTableReader(csv, true).readTableCSV()[1]);
	}

	@Test
	void idPartsOfDatabaseIDs() {
		// The letters between an optional "I-" and the number form the prefix, and the digits form
		// the number: "I-ZB12" gives ZB and 12.
		assertEquals("ZB", IDSeparator.getPrefix("I-ZB12"));
		assertEquals(12, IDSeparator.getIDNR("I-ZB12"));
		assertEquals("ZB", IDSeparator.getPrefix("ZB12"));
	}

	@Test
	void numbersAndDatesInImportedTexts() {
		// A comma and a dot both work as decimal marks, and "84.10" becomes the double 84.1; words
		// in between are skipped.
		assertEquals(List.of(0.2, 84.1), IDAStringOperations.getDoubles("Bremsweg 0,2 ca. bis 84.10"));
		assertTrue(IDAStringOperations.containsNonNumberChars("0,2 ca."));
		// Digits, a minus sign, commas, dots and spaces count as number characters, while letters
		// such as in "ca." do not.
		assertFalse(IDAStringOperations.containsNonNumberChars("-34, 5.8"));
		assertArrayEquals(new String[] { "vermutl.", "12. März 1850", "in Markneukirchen" },
				IDAStringOperations.splitDateText("vermutl. 12. März 1850 in Markneukirchen", 3));
		// When the text has fewer parts than asked for, the rest of the array is null: "nach 12"
		// stays whole.
		assertArrayEquals(new String[] { "nach 12", null, null }, IDAStringOperations.splitDateText("nach 12", 3));
	}

	@Test
	void trimmingAndSurroundings() {
		// Digits and the listed characters are stripped from the start, so "12., " is removed.
		assertEquals("Markneukirchen", IDAStringOperations.removeDigitsAndCharsAtBegin("12., Markneukirchen", new char[] { ',', '.', ' ' }));
		assertEquals("Geigenbauer", IDAStringOperations.removeOutsideSurroundings("„Geigenbauer“"));
		assertEquals("Hans Karl", IDAStringOperations.removeInsideSurroundings("Hans (Karl)"));
		assertFalse(IDAStringOperations.isClosedText("Hans (Karl"));
		// Words from the list are stripped from the end one after another: first "von", then
		// "ist".
		assertEquals("Schmidt", IDAStringOperations.removeStringsAtEnd("Schmidt ist von", new String[] { "ist", "von" }));
	}
}
