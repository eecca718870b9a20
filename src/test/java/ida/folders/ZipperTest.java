/*
 * Backups and support mails pack files into zip archives, and this test checks the names the
 * entries get. A plain file sits at the top level. A directory brings its own entry with a
 * trailing slash and all its content below it. A packing folder lists its children under its name,
 * even when they live somewhere else on disk.
 */
package ida.folders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Zip files of backups and support mails hold files, folders and packing folders under their names.
 */
class ZipperTest {

	@Test
	void filesFoldersAndPackingFoldersReadBack(@TempDir File dir) throws Exception {
		File db = Files.writeString(new File(dir, "idadb.sqlite").toPath(), "daten").toFile();
		File logs = new File(dir, "log");
		Files.createDirectories(new File(logs, "alt").toPath());
		Files.writeString(new File(logs, "alt/ida.log").toPath(), "zeile");
		// The IDAFolder is not a directory on disk. It only gathers children, here the database
		// file that is also packed at the top level, so the same file ends up in the zip twice.
		IDAFolder config = new IDAFolder("config");
		config.getChildren().add(db);
		// The folder neu does not exist yet. The zip is opened afterwards, which shows packFiles
		// creates the missing parent.
		File zip = new File(dir, "neu/backup.zip");

		assertTrue(Zipper.packFiles(zip, List.of(db, logs, config)));
		try (ZipFile z = new ZipFile(zip)) {
			Set<String> names = new TreeSet<>();
			z.stream().forEach(e -> names.add(e.getName()));
			// The empty directory alt still gets its own entry, log/alt/, next to the file inside
			// it.
			assertEquals(Set.of("idadb.sqlite", "log/", "log/alt/", "log/alt/ida.log", "config/", "config/idadb.sqlite"), names);
			assertEquals("zeile", new String(z.getInputStream(z.getEntry("log/alt/ida.log")).readAllBytes()));
			assertEquals("daten", new String(z.getInputStream(z.getEntry("config/idadb.sqlite")).readAllBytes()));
		}
	}
}
