/*
 * Packs an export folder with POPackageManager.packAndSign and reads the package back with
 * getAllBeans. The package must hold the bean XML and a package.sig entry. After the XML is
 * changed, the folder is repacked with the plain Zipper. getAllBeans must then refuse that package
 * and answer null.
 */
package ida.io.idp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import ida.TestStart;
import ida.config.user.UserData;
import ida.data.person.Person;
import ida.folders.Zipper;
import ida.gui.tools.importexport.BeanExport;
import ida.gui.tools.importexport.ExportConfig;
import ida.gui.tools.importexport.ExportFormat;
import ida.gui.tools.importexport.ExportKeys;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * IDA packages: the export folder is packed with its signature; the import accepts the package as
 * packed and refuses one whose contents were changed.
 */
class POPackageManagerTest {

	@Test
	void signedPackageIsAcceptedAndAChangedOneRefused(@TempDir File dir) throws Exception {
		TestStart.start();
		File exp = new File(dir, "IDPExport");
		exp.mkdirs();
		Person p = new Person();
		// The ID is built from the user prefix and 770.
		p.setID(UserData.getUserPrefix() + "770");
		File xml = new File(exp, BeanExport.getBeanXMLFileName(p));
		BeanExport.saveBean(ExportFormat.XML, p, xml.getPath());
		ExportConfig settings = new ExportConfig(false);
		File idp = new File(dir, "paket.idp");
		// exportFile decides where packAndSign writes the package.
		settings.setPropertyValue(ExportKeys.exportFile, idp);

		POPackageManager.packAndSign(exp, settings);
		try (ZipFile z = new ZipFile(idp)) {
			Set<String> names = new TreeSet<>();
			z.stream().forEach(e -> names.add(e.getName()));
			// A TreeSet collects the entry names, so only the names are compared, not their order.
			assertEquals(Set.of(xml.getName(), "package.sig"), names);
		}
		// The unchanged package is accepted and yields beans.
		assertNotNull(POPackageManager.getAllBeans(idp));

		// Appending one blank changes the contents, though not the beans described.
		Files.writeString(xml.toPath(), Files.readString(xml.toPath()) + " ");
		File changed = new File(dir, "geaendert.idp");
		// The changed folder is packed by Zipper instead of packAndSign.
		Zipper.packFiles(changed, Arrays.asList(exp.listFiles()));
		assertNull(POPackageManager.getAllBeans(changed));
	}
}
