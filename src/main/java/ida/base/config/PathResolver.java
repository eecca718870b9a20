/*
 * Keeps the one execution directory of the run and derives the other program folders from it on
 * every call, with nothing cached. The config, data and lib folders sit below it, while the
 * temporary and local app-data folders come from system properties and the environment. Until
 * initDirs or setExecutionDirectory runs, every folder below the execution directory is null:
 * getAllDirs then returns an empty array and findRelFile returns null. PathVariableResolver reads
 * getDbDir and getExecutionDirectory live to expand ${DB_PATH} and ${IDA_PATH}, so changing the
 * execution directory changes how stored paths resolve.
 */
package ida.base.config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

/**
 * The folders of the program, all derived from the execution directory: config
 * {@code <exec>/config}, database {@code <exec>/data}, lib {@code <exec>/lib}; temporary files in
 * {@code <java.io.tmpdir>/IDA}.
 */
public class PathResolver {

	private static final Logger log = Logger.getLogger(PathResolver.class);

	/**
	 * Shared by every derived folder. Null means not yet set; inExecDir then returns null instead
	 * of a relative file.
	 */
	private static File executionDirectory = null;

	public static void setExecutionDirectory(File dir) {
		executionDirectory = dir;
	}

	/**
	 * @return The installation folder, null before it is set.
	 */
	public static File getExecutionDirectory() {
		return executionDirectory;
	}

	/**
	 * Sets up the folders without a GUI: the working directory is the execution directory unless
	 * one is set; the temporary and database folders are created.
	 */
	public static void initDirs() {
		// A directory set earlier, for example by a launcher, is kept. Only a missing one falls
		// back to the absolute working directory.
		if (executionDirectory == null) {
			setExecutionDirectory(new File(System.getProperty("user.dir")).getAbsoluteFile());
		}
		// Only the temporary and database folders are created here; config and lib must already
		// exist.
		getTempDir().mkdirs();
		getDbDir().mkdirs();
		log.debug("execution directory: " + executionDirectory);
	}

	private static File inExecDir(String name) {
		return executionDirectory == null ? null : new File(executionDirectory, name);
	}

	public static File getConfigDir() {
		return inExecDir("config");
	}

	/**
	 * @return The config shipped with the installation (here the same folder as getConfigDir).
	 */
	public static File getDeployConfigDir() {
		return inExecDir("config");
	}

	public static File getAppDataLocalDir() {
		String local = System.getenv("LOCALAPPDATA");
		// The LOCALAPPDATA environment variable is used when it is set, giving <LOCALAPPDATA>/IDA;
		// otherwise a hidden .ida folder in the user home is used.
		return local != null ? new File(local, "IDA") : new File(System.getProperty("user.home"), ".ida");
	}

	public static File getTempDir() {
		// Does not depend on the execution directory, so it is valid before initDirs. Only
		// initDirs creates it.
		return new File(System.getProperty("java.io.tmpdir"), "IDA");
	}

	public static File getMiniPhotosTempDir() {
		return new File(getTempDir(), "miniPhotos");
	}

	/**
	 * @return The database folder (the value of ${DB_PATH}), null before the execution directory
	 *         is set.
	 */
	public static File getDbDir() {
		return inExecDir("data");
	}

	/**
	 * @return The root of the imported bean files, below the database folder.
	 */
	public static File getImagePath() {
		File db = getDbDir();
		return db == null ? null : new File(db, "images");
	}

	/**
	 * @return The lib folder if there is one, else null.
	 */
	public static File getLibDir() {
		File lib = inExecDir("lib");
		// Null means either that the execution directory is unset or that lib is missing or is a
		// plain file; callers cannot tell these apart.
		return lib != null && lib.isDirectory() ? lib : null;
	}

	public static Preferences getIdaPrefs() {
		return Preferences.userRoot().node("de/ida-software");
	}

	/**
	 * @return The known root folders in search order (execution, config, database folder).
	 */
	public static File[] getAllDirs() {
		List<File> dirs = new ArrayList<>();
		// The order decides which file findRelFile finds. For example, <exec>/x is found before
		// <exec>/config/x and <exec>/data/x. Null entries are skipped.
		for (File dir : new File[] { executionDirectory, getConfigDir(), getDbDir() }) {
			if (dir != null) {
				dirs.add(dir);
			}
		}
		return dirs.toArray(new File[0]);
	}

	/**
	 * @return The first existing file with that relative path below one of getAllDirs, or null.
	 */
	public static File findRelFile(String relPath) {
		for (File dir : getAllDirs()) {
			File f = new File(dir, relPath);
			if (f.exists()) {
				return f;
			}
		}
		return null;
	}

	/**
	 * @return The MD5 (hex) of the absolute path of the file.
	 */
	public static String getPathMD5(File file) {
		try {
			// Hashes the UTF-8 bytes of the absolute path, so a relative and an absolute name of
			// one file give the same hash, while two different paths to one file do not. Each of
			// the 16 bytes is written as two lowercase hex digits, giving 32 characters. Every
			// Java platform must provide MD5, so the catch only wraps the checked exception.
			byte[] md5 = MessageDigest.getInstance("MD5").digest(file.getAbsolutePath().getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : md5) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

}
