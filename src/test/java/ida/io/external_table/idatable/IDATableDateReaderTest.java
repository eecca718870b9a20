/*
 * Checks how IDATableDateReader finds a birth or death from the values of a table row. readDL
 * takes a start text, a record value, a date column value and a place. The date column wins when
 * it has text. Otherwise the record sets a bound using the start text. readBirthDeath reads these
 * columns from a map of column names and stores the results on the person.
 */
package ida.io.external_table.idatable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ida.TestStart;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.data.properties.DateLocation;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Birth and death of table persons: the date columns, else the first and last record.
 */
class IDATableDateReaderTest {

	/**
	 * Gives null for a missing date, so assertEquals can compare null results directly.
	 */
	private static String text(DateLocation dl) {
		return dl == null ? null : dl.getDisplayString();
	}

	@Test
	void datesComeFromTheDateColumnsOrTheRecords() {
		TestStart.start();
		// the date column wins over the record
		assertEquals("1750", text(IDATableDateReader.readDL("vor", "1700", "1750", null)));
		// a record bounds the date: "um" gives way to the start text
		assertEquals("vor 1750", text(IDATableDateReader.readDL("vor", "um 1750", null, null)));
		assertEquals("nach 1790", text(IDATableDateReader.readDL("nach", "1790", null, null)));
		// a century is taken as it is
		assertEquals("18. Jahrhundert", text(IDATableDateReader.readDL("vor", "18. Jahrhundert", null, null)));
		// A missing record and a blank date column give no date at all.
		assertNull(IDATableDateReader.readDL("vor", null, "", null));

		Person p = new Person();
		// There is no birth date column, so the birth comes from the "Beleg von" record 1720 with
		// the place Füssen. The death comes straight from "verstorben".
		IDATableDateReader.readBirthDeath(p, Map.of("Beleg von", "1720", "Geburtsort", "Füssen", "verstorben", "1780"));
		assertEquals(text(IDATableDateReader.readDL("vor", "1720", null, "Füssen")),
				text((DateLocation) p.getPropertyValue(ExpectedPersonKeys.BIRTH)));
		assertEquals("1780", text((DateLocation) p.getPropertyValue(ExpectedPersonKeys.DEATH)));
	}

	@Test
	void aOneDigitMonthIsKept() {
		TestStart.start();
		// The one-digit month of "5/1803" is shown padded to two digits.
		assertEquals("05/1803", text(IDATableDateReader.readDL("vor", null, "5/1803", null)));
	}
}
