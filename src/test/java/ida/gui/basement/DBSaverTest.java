/*
 * A database backup into a missing backup directory asks first, then offers a file chooser. The
 * directory picked there receives the zip and replaces the old setting in the database properties
 * file. The old directory is put back and saved in finally, since the settings are shared by later
 * tests.
 */
package ida.gui.basement;

import static ida.TestUi.firstOption;
import static ida.TestUi.waitFor;
import static ida.gui.basement.MainFrameControlTest.choose;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ida.TestStart;
import ida.config.database.DBCKeys;
import ida.config.database.DatabaseConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A backup directory that no longer exists: the user picks another one, which takes the backup
 * and is stored in the database settings.
 */
class DBSaverTest {

	@Test
	void aMissingBackupDirectoryIsReplacedByTheChosenOne(@TempDir Path dir) throws Exception {
		TestStart.mainFrame();
		DatabaseConfig config = DatabaseConfig.getInstance();
		File before = DatabaseConfig.get(DBCKeys.DATABASE_BACKUP_DIRECTORY);
		// A subfolder of the temp directory that is never created, so the backup cannot find its
		// directory.
		config.setPropertyValue(DBCKeys.DATABASE_BACKUP_DIRECTORY, dir.resolve("fehlt").toFile());
		try {
			File[] zip = new File[1];
			// "Das angegebene Sicherungsverzeichnis ... wurde nicht gefunden": Ja, then the directory
			MainFrameControlTest.run(() -> zip[0] = DBSaver.backupDatabase(), firstOption(null), choose(dir.toFile()));
			// The backup may finish after the dialogs are answered, so the test polls until the
			// zip file is handed back.
			waitFor(() -> zip[0] != null);
			assertEquals(dir.toFile(), zip[0].getParentFile());
			Properties p = new Properties();
			p.load(Files.newBufferedReader(config.getGroupFile().toPath()));
			assertEquals(dir.toString(), p.getProperty("DATABASE_BACKUP_DIRECTORY"));
		} finally {
			// The backup directory is set back and saved even when an assertion failed, so later
			// tests and runs use the usual directory.
			config.setPropertyValue(DBCKeys.DATABASE_BACKUP_DIRECTORY, before);
			config.saveToFile();
		}
	}
}
