/*
 * Feeds short texts in the layout of the two Zoebisch books to their readers and checks the
 * persons they produce. Book one is written in Cp1252 and uses a form feed as its page break. Book
 * two is written in UTF-8, marks each person with <p> and each page break with <s>. Each reader
 * takes the file and the page number of its first page. Every form feed or <s> raises the page by
 * one, and the line numbers in the source count from the top of each page.
 */
package ida.io.book.zoebisch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ida.TestStart;
import ida.data.IDABean;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The two Zoebisch book readers turn the text of the books into persons with their source pages.
 */
class ZoebischBookTXTReaderTest {

	/**
	 * The cast to Object makes String.valueOf pick its Object overload for the generic property
	 * value.
	 */
	private static String get(IDABean b, ExpectedPersonKeys key) {
		return String.valueOf((Object) ((Person) b).getPropertyValue(key));
	}

	@Test
	void bookOneEntriesBecomePersonsWithLifeDataAndPage(@TempDir Path dir) throws Exception {
		TestStart.start();
		// The first line is a heading, not an entry, and the form feed starts the next page.
		Path book = Files.write(dir.resolve("zoebisch1personen.txt"), ("Biographisches Verzeichnis\n"
				+ "Müller, Johann Georg, \nGeigenmacher in Markneukirchen\n* 12.3.1820 Markneukirchen\n† 5.6.1880 Leipzig\n"
				+ "\f\nHoyer, Friedrich, \nGeigenbauer, Klingenthal\n").getBytes(Charset.forName("Cp1252")));
		IDABean[] persons = new ZoebischBookTXTReader().readBook(book.toFile(), 96);
		assertEquals(2, persons.length);
		// IDs count the persons of book one from 1 under the prefix ZB.
		assertEquals("ZB1", persons[0].getID());
		assertEquals("Müller", get(persons[0], ExpectedPersonKeys.SURNAME));
		assertEquals("Johann Georg", get(persons[0], ExpectedPersonKeys.PRENAME));
		assertEquals("Geigenmacher", get(persons[0], ExpectedPersonKeys.PROFESSIONS));
		// Müller's entry fills four lines, counted 1 to 4 on page 96. The heading before it is not
		// counted.
		assertEquals("Zoebisch Band 1, Seite 96, Zeile 1-4", get(persons[0], ExpectedPersonKeys.SOURCE));
		// After the form feed the page becomes 96 + 1 = 97, and Hoyer's two lines count from 1
		// again.
		assertEquals("Zoebisch Band 1, Seite 97, Zeile 1-2", get(persons[1], ExpectedPersonKeys.SOURCE));
	}

	@Test
	void bookTwoMarksPersonsAndPages(@TempDir Path dir) throws Exception {
		TestStart.start();
		Path book = Files.write(dir.resolve("zoebisch2personen.txt"), ("<p>Weber, Karl, \nGeigenbauer in Dresden\n"
				+ "<s>\n<p>Fischer, Anna, \nBogenmacherin, Berlin\n").getBytes(StandardCharsets.UTF_8));
		IDABean[] persons = new ZoebischIIBookTXTReader().readBook(book.toFile(), 16);
		assertEquals(2, persons.length);
		// The second person of book two gets number 2 under the prefix ZBII.
		assertEquals("ZBII2", persons[1].getID());
		assertEquals("Fischer", get(persons[1], ExpectedPersonKeys.SURNAME));
		assertEquals("Zoebisch Band 2, Seite 16, Zeile 1-2", get(persons[0], ExpectedPersonKeys.SOURCE));
		// The <s> marker raises the page from 16 to 17 and restarts the line count.
		assertEquals("Zoebisch Band 2, Seite 17, Zeile 1-2", get(persons[1], ExpectedPersonKeys.SOURCE));
	}

	@Test
	void headingLineBeforeFirstEntryIsSkipped(@TempDir Path dir) throws Exception {
		TestStart.start();
		// This text has no form feed, so both entries stay on page 96. Only the leading heading
		// must be dropped.
		Path book = Files.write(dir.resolve("zoebisch1personen.txt"), ("Verzeichnis der Geigenmacher\n"
				+ "Müller, Johann Georg, \nGeigenmacher in Markneukirchen\n"
				+ "Hoyer, Friedrich, \nGeigenbauer, Klingenthal\n").getBytes(Charset.forName("Cp1252")));
		IDABean[] persons = new ZoebischBookTXTReader().readBook(book.toFile(), 96);
		assertEquals(2, persons.length);
		assertEquals("Müller", get(persons[0], ExpectedPersonKeys.SURNAME));
		assertEquals("Hoyer", get(persons[1], ExpectedPersonKeys.SURNAME));
	}
}
