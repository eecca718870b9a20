package ida.core;

import ida.base.io.PropertyIO;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.apache.log4j.Logger;

/**
 * provides additional services for the core application
 */
public class ApplicationServices {

	private static final Logger log = Logger.getLogger(ApplicationServices.class);

	/**
	 * in administrator mode, special features are enabled in the program
	 */
	private static int ADMIN_LEVEL = 0;

	///
	/// static methods
	///

	/**
	 * setter for admin mode
	 */
	public static void enableAdminMode(int level) {
		// 0 is the initial level; any value is stored as given.
		ADMIN_LEVEL = level;
	}

	/**
	 * check the status of the admin mode
	 */
	public static int getAdminLevel() {
		return ADMIN_LEVEL;
	}

	/**
	 * write all system properties to the given properties file
	 */
	public static boolean writeSystemProperties(File systemPropertiesFile) {
		// An old file that cannot be deleted is only logged; writing is still attempted.
		if (systemPropertiesFile.exists()) {
			if (!systemPropertiesFile.delete()) {
				log.warn("Could not deleted old system properties file at " + systemPropertiesFile.getAbsolutePath());
			}
		}
		try {
			// Returns false only when writing throws an IOException.
			new PropertyIO().writePropertyFile(systemPropertiesFile, System.getProperties());
			return true;
		} catch (IOException e) {
			log.warn("Cannot write system properties to " + systemPropertiesFile.getAbsolutePath());
			return false;
		}
	}

	/**
	 * writes all defined runtime environment variables (not properties) to the
	 * given file
	 */
	public static void writeSystemEnvironment(File systemInfoFile) {
		if (systemInfoFile.exists()) {
			if (!systemInfoFile.delete()) {
				log.warn("Could not deleted old system info file at " + systemInfoFile.getAbsolutePath());
			}
		}
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(systemInfoFile));
			Map<String, String> env = System.getenv();
			for (String key : env.keySet()) {
				// One "key=value" line per variable, in map iteration order. A value containing a
				// newline spans several lines.
				bw.write(key + "=" + env.get(key) + "\n");
			}
		} catch (IOException e) {
			// Errors are logged, not rethrown, so the file may be left partially written.
			log.warn("Failed to open file writer to " + systemInfoFile.getAbsolutePath(), e);
		} finally {
			try {
				if (bw != null) {
					bw.close();
				}
			} catch (IOException e) {
				log.warn("Failed to close file writer to " + systemInfoFile.getAbsolutePath(), e);
			}
		}
	}

	public static void setUIFont(javax.swing.plaf.FontUIResource f) {
		Enumeration<Object> keys = UIManager.getDefaults().keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = UIManager.get(key);
			// Only entries whose current value is a FontUIResource are replaced; other font values
			// keep their setting.
			if (value instanceof javax.swing.plaf.FontUIResource) {
				UIManager.put(key, f);
			}
		}
	}
}
