/*
 * Imports one file per test from a temporary directory through BeanImport and answers the dialogs
 * as a user does, in the order they appear. That order is the import settings (for person tables
 * only), the property filter, the table of import operations, and finally the import protocol,
 * which is closed. dialog() polls the open windows until a matching one shows, and press() finds a
 * dialog by the button text it contains and clicks it on the event thread. The results are read
 * back with SQL from PROPERTIES and MEASUREMENT_OBJECTS. The distinct numbers in names and IDs
 * keep each test's rows apart in the shared database.
 */
package ida.gui.tools.importexport;

import static ida.TestUi.dbValue;
import static ida.TestUi.find;
import static ida.TestUi.onEdt;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestStart;
import ida.TestUi;
import ida.config.user.UserData;
import ida.data.instrument.ExpectedInstrumentKeys;
import ida.data.instrument.Instrument;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.io.external_table.idatable.ImportSettingsDialog;
import ida.io.idp.POPackageManager;
import ida.io.persistence.szi.InstrumentBinSerializer;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTree;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J46: each format Datei › Personen/Instrumente importieren reads, from the chosen files through
 * the import settings (person tables), the filter dialog and the import operations into the
 * database, ending with the import protocol.
 */
class BeanImportTest {

	@TempDir
	Path dir;

	/** The import after the file choice; each dialog gets its button pressed as a user does. */
	private static void importFiles(boolean personTable, File... files) {
		TestStart.mainFrame();
		new BeanImport().importFiles(files);
		// Only person tables show the import settings dialog before the filter.
		if (personTable) {
			press(ImportSettingsDialog.class, "OK");
		}
		press(ImportPropertyFilterDialog.class, "Import starten");
		press(JDialog.class, "Speichern und Import starten");
		// Waiting for the protocol means the import has finished, so the database checks that
		// follow see its result.
		JDialog protocol = dialog(JDialog.class, d -> d.getTitle().startsWith("Importprotokoll"));
		onEdt(protocol::dispose);
	}

	private static <D extends JDialog> D dialog(Class<D> type, Predicate<D> p) {
		// A list, because the lambda cannot assign a local; only the first matching window is
		// kept, so the first match is what is returned.
		List<D> found = new ArrayList<>();
		TestUi.waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (found.isEmpty() && type.isInstance(w) && w.isShowing() && p.test(type.cast(w))) {
					found.add(type.cast(w));
				}
			}
			return !found.isEmpty();
		});
		return found.get(0);
	}

	private static void press(Class<? extends JDialog> type, String text) {
		Predicate<JButton> button = b -> text.equals(b.getText());
		// The dialog is chosen by the button it contains, not by its title, so a plain JDialog
		// type is enough.
		JDialog d = dialog(type, x -> find(x, JButton.class, button) != null);
		onEdt(() -> find(d, JButton.class, button).doClick());
	}

	private static String property(String beanId, String name) {
		return dbValue("select PVALUE from PROPERTIES where BEAN_ID = ? and PNAME = ?", beanId, name);
	}

	private static String beanWith(String name, String value) {
		// Finds a bean by one of its values, for imports where the import chooses the IDs.
		return dbValue("select BEAN_ID from PROPERTIES where PNAME = ? and PVALUE = ?", name, value);
	}

	private File write(String name, String text) throws Exception {
		// Files.writeString writes UTF-8.
		return Files.writeString(dir.resolve(name), text).toFile();
	}

	/**
	 * Each string array becomes one sheet row of text cells; the same code serves HSSF for xls and
	 * XSSF for xlsx.
	 */
	private File workbook(Workbook wb, String name, String[]... rows) throws Exception {
		Sheet s = wb.createSheet();
		for (int r = 0; r < rows.length; r++) {
			Row row = s.createRow(r);
			for (int c = 0; c < rows[r].length; c++) {
				row.createCell(c).setCellValue(rows[r][c]);
			}
		}
		File f = dir.resolve(name).toFile();
		try (OutputStream out = Files.newOutputStream(f.toPath())) {
			wb.write(out);
		}
		return f;
	}

	@Test
	void csvPersonTableImportsEveryRow() throws Exception {
		importFiles(true, write("personen.csv", "lfdNr;Name;Vornamen;geboren;Wirkungsorte\n"
				+ "4601;Müller4601;Hans;12.03.1801;Wien\n4602;Schäfer4602;Anna;1820;Füssen\n"));
		// The lfdNr 4601 of the row becomes the end of the person's ID.
		assertEquals("Müller4601", property("P-TEST4601", "SURNAME"));
		// The full birth date is stored followed by a semicolon.
		assertEquals("12.03.1801;", property("P-TEST4601", "BIRTH"));
		assertEquals("Schäfer4602", property("P-TEST4602", "SURNAME"));
	}

	@Test
	void txtPersonTableGoesThroughTheCsvTransformer() throws Exception {
		Path txt = dir.resolve("personen_lang.txt");
		// Tab-separated UTF-16 text; the line in Füssen has no tabs and must end up at the end of
		// SPECIFICS.
		Files.writeString(txt, "Seite\tlfdNr\tName\tText\n7\t4611\tGrün4611\tGeigenmacher\nin Füssen\n",
				StandardCharsets.UTF_16);
		importFiles(true, txt.toFile());
		assertEquals("Grün4611", property("P-TEST4611", "SURNAME"));
		assertTrue(property("P-TEST4611", "SPECIFICS").endsWith("in Füssen"));
		// The transformer leaves a CSV of the same base name next to the text file.
		assertTrue(Files.exists(dir.resolve("personen_lang.csv")));
	}

	@Test
	void xlsPersonTable() throws Exception {
		importFiles(true, workbook(new HSSFWorkbook(), "personen.xls", new String[] { "lfdNr", "Name", "Vornamen" },
				new String[] { "4621", "Böhm4621", "Karl" }));
		assertEquals("Böhm4621", property("P-TEST4621", "SURNAME"));
	}

	@Test
	void xlsxInstrumentTable() throws Exception {
		String[] header = { "Archiv Hanusch No.", "MODELL", "HERSTELLER", "JAHR" };
		// The same header row four times, then the fifth row carries the data.
		importFiles(false, workbook(new XSSFWorkbook(), "violinen.xlsx", header, header, header, header,
				new String[] { "H 4631", "Violine", "Köhler4631", "1901" }));
		String id = beanWith("BUILDER", "Köhler4631");
		// ARCHIVE holds the number from the data row, then a semicolon and a word taken from the
		// header.
		assertEquals("H 4631;Hanusch", property(id, "ARCHIVE"));
		assertEquals("1901", property(id, "BUILD_YEAR"));
	}

	@Test
	void csvInstrumentTableRowsGetTheirOwnIds() throws Exception {
		String header = "Archiv Hanusch No.;MODELL;HERSTELLER;JAHR\n";
		importFiles(false, write("gitarren_mass.csv", header + header + header + header
				+ "H 4641;Ukulele;Jäger4641;1955\nH 4642;Gitarre;Jäger4642;1960\n"));
		String first = beanWith("BUILDER", "Jäger4641");
		String second = beanWith("BUILDER", "Jäger4642");
		assertNotNull(first);
		// Two data rows must give two different instruments.
		assertNotEquals(first, second);
		// IDs the import creates start with I- and the user prefix.
		assertTrue(second.startsWith("I-" + UserData.getUserPrefix()), second);
	}

	@Test
	void serializedInstrument() throws Exception {
		TestStart.start();
		Instrument i = new Instrument();
		// The ID carries the user prefix; in the database it is stored with I- in front.
		i.setID(UserData.getUserPrefix() + "4651");
		i.setPropertyValue(ExpectedInstrumentKeys.MODEL, "Bratsche aus SZI");
		File szi = dir.resolve("bratsche.szi").toFile();
		assertTrue(InstrumentBinSerializer.serialize(i, szi));
		importFiles(false, szi);
		assertEquals("Bratsche aus SZI", property("I-" + i.getID(), "MODEL"));
	}

	@Test
	void sdaMeasurementFile() {
		Path dat = TestUi.writeSda(dir.resolve("geige4661.dat"), "Geige4661", "20 8");
		importFiles(false, dat.toFile());
		String id = beanWith("NAME", "Geige4661");
		// EXTERNAL_FILE keeps the absolute path of the imported file.
		assertEquals(dat.toFile().getAbsolutePath(), property(id, "EXTERNAL_FILE"));
		// The measured line is stored as a measurement object with the ID DAL.
		assertEquals("DAL", dbValue("select ID from MEASUREMENT_OBJECTS where BEAN_ID = ?", id));
	}

	/** A header shorter than 18 lines ends at the first key, which is still read as data. */
	@Test
	void sdaFileWithShortHeaderKeepsItsFirstElement() throws Exception {
		// Seven lines come before the data: a title, a date line, three blank lines, the name and
		// the DAL key.
		File dat = write("geige4662.dat", "Test\r\n12.03.2020\r\n\r\n\r\n\r\nGeige4662\r\n[DAL]\r\n0 0\r\n20 8\r\n40 0\r\n");
		importFiles(false, dat);
		String id = beanWith("NAME", "Geige4662");
		assertEquals("DAL", dbValue("select ID from MEASUREMENT_OBJECTS where BEAN_ID = ?", id));
	}

	/** Unticking everything in the filter cancels the import before the table of its operations. */
	@Test
	void emptyFilterChoiceCancelsTheImport() throws Exception {
		TestStart.mainFrame();
		new BeanImport().importFiles(write("personen_leer.csv", "lfdNr;Name;Vornamen\n4691;Löw4691;Hans\n"));
		press(ImportSettingsDialog.class, "OK");
		JTree tree = find(dialog(ImportPropertyFilterDialog.class, d -> true), JTree.class, t -> true);
		onEdt(() -> {
			// One click inside the left edge of row 0, the filter tree's root, unticks it and
			// everything below.
			Rectangle row = tree.getRowBounds(0);
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, row.x + 2, row.y + row.height / 2, 1, false));
		});
		press(ImportPropertyFilterDialog.class, "Import starten");
		// what the press queued has run once this empty task runs
		onEdt(() -> {
		});
		// No dialog with the operations table's button may be showing.
		assertTrue(Arrays.stream(Window.getWindows()).noneMatch(w -> w.isShowing() && w instanceof JDialog
				&& find((JDialog) w, JButton.class, b -> "Speichern und Import starten".equals(b.getText())) != null));
	}

	@Test
	void otherIdaDatabaseIsReadOnly() throws Exception {
		Path other = dir.resolve("andere.sqlite");
		// A copy of the application's own database gives the expected table layout.
		Files.copy(TestStart.start().resolve("data/idadb.sqlite"), other);
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + other)) {
			for (String table : new String[] { "BEANS", "PROPERTIES", "PHOTOS", "PHOTO_CATEGORIES", "MEASUREMENT_OBJECTS",
					"MEASUREMENT_VALUES" }) {
				// Emptied so that the import finds only the one person inserted below.
				c.createStatement().execute("delete from " + table);
			}
			c.createStatement().execute("insert into BEANS values ('P-XY4671')");
			PreparedStatement ps = c.prepareStatement("insert into PROPERTIES (BEAN_ID, PNAME, PVALUE) values ('P-XY4671', ?, ?)");
			for (String[] p : new String[][] { { "ID", "XY4671" }, { "SURNAME", "Fremd4671" }, { "VERSION", "1" } }) {
				ps.setString(1, p[0]);
				ps.setString(2, p[1]);
				ps.execute();
			}
		}
		// The byte snapshot proves that the import leaves the other database file unchanged.
		byte[] before = Files.readAllBytes(other);
		importFiles(false, other.toFile());
		assertEquals("Fremd4671", property("P-XY4671", "SURNAME"));
		assertArrayEquals(before, Files.readAllBytes(other));
	}

	/** The XML file of a person, written by the export into the directory. */
	private static File exportedPerson(File to, String nr) throws Exception {
		TestStart.start();
		Person p = new Person();
		p.setID(UserData.getUserPrefix() + nr);
		p.setPropertyValue(ExpectedPersonKeys.SURNAME, "Export" + nr);
		// The directory is created first, since the XML is written into it.
		to.mkdirs();
		File xml = new File(to, BeanExport.getBeanXMLFileName(p));
		BeanExport.saveBean(ExportFormat.XML, p, xml.getPath());
		return xml;
	}

	/**
	 * The export writes the IDs under the key placeholder <BEAN_CRYPT_KEY>, the import reads them
	 * under ID_KEY_PLACEHOLDER: exported XML files and IDA packages are refused for their ID code.
	 */
	@Test
	void exportedXmlAndIdpAreRefusedForTheirIdCode() throws Exception {
		File pack = dir.resolve("pack").toFile();
		File xml = exportedPerson(pack, "4681");
		ExportConfig settings = new ExportConfig(false);
		File idp = dir.resolve("paket.idp").toFile();
		settings.setPropertyValue(ExportKeys.exportFile, idp);
		// The directory holding the exported XML is packed into the IDP file set as exportFile.
		POPackageManager.packAndSign(pack, settings);

		assertTrue(xml.exists() && idp.exists());
		// An empty array means no bean was taken from the file.
		assertEquals(0, BeanImport.importFile(xml).length);
		assertEquals(0, BeanImport.importFile(idp).length);
	}
}
