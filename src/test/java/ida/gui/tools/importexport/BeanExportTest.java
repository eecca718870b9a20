/*
 * Exports saved persons through BeanExport with ExportConfig settings into a temporary directory.
 * Two persons in XML format give one file each, named by getBeanXMLFileName. In the
 * ExportConfigDialog the target name follows the format combo. An IDP export gives a zip holding
 * the XML and a copy of each referenced file, with its path written through the BEAN_FILE_PATH
 * placeholder.
 */
package ida.gui.tools.importexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestStart;
import ida.TestUi;
import ida.data.BeanFactory;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.data.photo.Photo;
import ida.gui.tools.valedit.editors.VFileEditorPanel;
import ida.gui.tools.valedit.editors.VJComboBox;
import ida.io.persistence.PersistenceMakros;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J47: the export of persons/instruments with the settings of the ExportConfigDialog.
 */
class BeanExportTest {

	@TempDir
	Path dir;

	private static Person savedPerson(String surname, Photo... labels) {
		TestStart.start();
		Person p = BeanFactory.newPerson(false);
		p.setPropertyValue(ExpectedPersonKeys.SURNAME, surname);
		// Without labels the inscriptions are set to null, not to an empty array.
		p.setPropertyValue(ExpectedPersonKeys.INSCRIPTIONS, labels.length > 0 ? labels : null);
		// The save must report success before the person is exported.
		assertTrue(PersistenceMakros.getInstance().saveBean(p, false, BeanPart.ALL));
		return p;
	}

	private static ExportConfig settings(ExportFormat format, File target, boolean files) throws Exception {
		// A separate settings object, while the dialog test sets the format on getInstance.
		ExportConfig settings = new ExportConfig(false);
		settings.setPropertyValue(ExportKeys.format, format);
		settings.setPropertyValue(ExportKeys.exportFile, target);
		settings.setPropertyValue(ExportKeys.exportFiles, files);
		return settings;
	}

	@Test
	void fewObjectsAreWrittenAsOneXmlFileEach() throws Exception {
		Person a = savedPerson("Xml4701");
		Person b = savedPerson("Xml4702");
		BeanExport.exportBeans(new IDABean[] { a, b }, settings(ExportFormat.XML, dir.toFile(), false));
		for (Person p : new Person[] { a, b }) {
			String xml = Files.readString(dir.resolve(BeanExport.getBeanXMLFileName(p)));
			// The surname must appear as element text of the person's XML.
			assertTrue(xml.contains(">" + p.getPropertyValue(ExpectedPersonKeys.SURNAME) + "<"), xml);
		}
	}

	@Test
	void theTargetOfOneObjectFollowsTheChosenFormat() throws Exception {
		Person p = savedPerson("Ziel4712");
		// Set before the dialog opens, so the target first gets the IDP name.
		ExportConfig.getInstance().setPropertyValue(ExportKeys.format, ExportFormat.IDP);
		String[] names = new String[2];
		TestUi.onEdt(() -> {
			ExportConfigDialog d = new ExportConfigDialog(new IDABean[] { p });
			VFileEditorPanel target = TestUi.find(d.getContentPane(), VFileEditorPanel.class, f -> true);
			names[0] = target.getVal().getName();
			TestUi.find(d.getContentPane(), VJComboBox.class, c -> true).setSelectedItem(ExportFormat.XML);
			names[1] = target.getVal().getName();
			d.dispose();
		});
		String xml = BeanExport.getBeanXMLFileName(p);
		// For IDP the name is the XML name with .xml replaced by .idp.
		assertEquals(xml.replace(".xml", ".idp"), names[0]);
		assertEquals(xml, names[1]);
	}

	@Test
	void idpPackageHoldsTheObjectsAndCopiesOfTheirFiles() throws Exception {
		Path label = Files.write(dir.resolve("zettel.jpg"), new byte[] { 1, 2, 3 });
		Person p = savedPerson("Idp4711", new Photo(label.toFile()));
		File idp = dir.resolve("paket.idp").toFile();
		BeanExport.exportBeans(new IDABean[] { p }, settings(ExportFormat.IDP, idp, true));
		// The package is done once package.sig is present; a zip still being written may fail to
		// open, which counts as not ready.
		TestUi.waitFor(() -> {
			try (ZipFile zip = new ZipFile(idp)) {
				return zip.getEntry("package.sig") != null;
			} catch (Exception e) {
				return false;
			}
		});
		try (ZipFile zip = new ZipFile(idp)) {
			// The three-byte file is copied under the person's ID.
			assertEquals(3, zip.getEntry(p.getID() + "/zettel.jpg").getSize());
			String xml = new String(zip.getInputStream(zip.getEntry(BeanExport.getBeanXMLFileName(p))).readAllBytes());
			// The XML refers to the copy through the placeholder, not the temporary path.
			assertTrue(xml.contains(">${BEAN_FILE_PATH}/" + p.getID() + "/zettel.jpg<"), xml);
		}
	}
}
