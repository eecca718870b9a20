/*
 * Tests Trans texts. Without arguments the text is returned unformatted, so "100%" and "%s" stay
 * as written. With arguments it is formatted, surplus arguments are ignored and a Trans argument
 * is replaced by its own translation. The second test writes an xx.properties language file and
 * switches the default locale to xx. Keys found in that file must override the default text, and
 * keys missing from it must keep the default.
 */
package tf.base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ida.TestStart;
import ida.data.instrument.Instrument;
import ida.gui.tools.importexport.BeanExport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * Formatting and fallback of the translated texts (decisions.md, language).
 */
class TransTest {

	@Test
	void formatsOnlyWithArgumentsAndGivesTransArgumentsTheirTranslation() {
		Trans percent = new Trans("TRANS_TEST_PERCENT", "100% von %s");
		assertEquals("100% von %s", percent.getTranslation());
		assertEquals("100% von %s", percent.getTranslationLog());
		// surplus arguments are ignored
		assertEquals("Export abgeschlossen: 3 Objekte nach /x", BeanExport.EXPORT_DONE_MSG.getTranslation(3, "/x", "extra"));
		assertEquals("Neu: Instrument", new Trans("TRANS_TEST_NEW", "Neu: %s").getTranslationLog(Instrument.INSTRUMENT));
	}

	@Test
	void languageFileOverridesTheDefaultText() throws Exception {
		Path dir = Files.createDirectories(TestStart.start().resolve("config/languageResources"));
		Path file = Files.writeString(dir.resolve("xx.properties"),
				"EXPORT_DONE_MSG=Export done: %s objects to %s\nINSTRUMENT=instrument\n");
		Locale old = Locale.getDefault();
		Locale.setDefault(new Locale("xx"));
		try {
			assertEquals("Export done: 2 objects to d", BeanExport.EXPORT_DONE_MSG.getTranslation(2, "d"));
			assertEquals("Neu: instrument", new Trans("TRANS_TEST_NEW", "Neu: %s").getTranslation(Instrument.INSTRUMENT));
			assertEquals("Instrumente", Instrument.INSTRUMENTS.getTranslation());
		} finally {
			Locale.setDefault(old);
			// The file is removed so other tests see the default texts again.
			Files.delete(file);
		}
	}
}
