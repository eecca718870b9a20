/*
 * Uses a file named lock in the temp directory to detect a second running instance.
 * openIDALockFileWriter deletes or creates that file, writes the process name and open time into
 * it, and keeps the writer open in a static field; isFirstInstance then reports whether that
 * succeeded. The file is scheduled for deletion when the JVM exits.
 */
package ida.core;

import ida.base.config.PathResolver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

public class IDAFileLock {

	private static final Logger log = Logger.getLogger(IDAFileLock.class);
	private static FileWriter lockFileWriter;

	public static boolean openIDALockFileWriter() {
		File tempDir = PathResolver.getTempDir();
		if (!tempDir.exists() && !tempDir.mkdirs()) {
			log.warn("Could not make temp dir");
		}
		File lockFile = new File(tempDir, "lock");
		log.debug("lock File:" + lockFile.getAbsolutePath() +"; exists:" + lockFile.exists());
		// An existing lock file that cannot be deleted is treated as held by another running
		// instance. One that can be deleted is a leftover and is rewritten below.
		if (lockFile.exists()) {
			if (!lockFile.delete()) {
				log.info("IDA lock file " + lockFile.getAbsolutePath() + " is already in use. Probably another instance of IDA is already running.");
				return false;
			}
		} else {
			try {
				if (!lockFile.createNewFile()) {
					throw new IOException();
				}
			} catch (IOException e) {
				log.warn("IDA lock file " + lockFile.getAbsolutePath() + " could not be created", e);
				return false;
			}
			log.info("Created IDA lock file '" + lockFile.getAbsolutePath() + "'");
		}

		try {
			FileWriter fileWriter = new FileWriter(lockFile);
			fileWriter.write("Process:" + ManagementFactory.getRuntimeMXBean().getName() + System.getProperty("line.separator"));
			fileWriter.write("Open time:" + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.GERMAN).format(new Date()));
			lockFile.deleteOnExit();
			fileWriter.flush();
			// The writer is not closed here, so the file stays open for the life of the process.
			// On platforms that refuse to delete open files, that is what makes a second
			// instance's delete attempt above fail.
			lockFileWriter = fileWriter;
			return true;
		} catch (Exception e) {
			log.info("IDA lock file " + lockFile.getAbsolutePath() + " could not be locked", e);
			return false;
		}
	}

	public static FileWriter getIDALockFileWriter() {
		return lockFileWriter;
	}

	/**
	 * True only after openIDALockFileWriter has succeeded in this process.
	 */
	public static boolean isFirstInstance() {
		return lockFileWriter != null;
	}
}
