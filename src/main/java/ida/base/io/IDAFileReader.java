/*
 * Returns a whole UTF-8 file as one string, or logs and returns null when it cannot be read.
 */
package ida.base.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.Logger;

/**
 * Reads whole text files (UTF-8).
 */
public class IDAFileReader {

	private static final Logger log = Logger.getLogger(IDAFileReader.class);

	/**
	 * @return The content of the file, or null if it cannot be read.
	 */
	public static String read(File file) {
		try {
			return Files.readString(file.toPath(), StandardCharsets.UTF_8);
		} catch (IOException | RuntimeException e) {
			log.error("cannot read file " + file, e);
			return null;
		}
	}

}
