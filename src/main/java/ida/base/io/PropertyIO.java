/*
 * Loads and stores java.util.Properties as UTF-8 text through a Reader and a Writer, so the caller
 * gets the file's characters without converting byte encodings.
 */
package ida.base.io;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Reads and writes .properties files (key=value, UTF-8).
 */
public class PropertyIO {

	private static final Logger log = Logger.getLogger(PropertyIO.class);

	/** separator between the parts of composed translation keys */
	public static final String SECONDARY_KEY_SEPARATOR = ".";

	/**
	 * @return The properties of the file, or null if it cannot be read.
	 */
	public Properties readPropertyFile(File file) {
		Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			p.load(r);
			return p;
		} catch (IOException | RuntimeException e) {
			log.error("cannot read property file " + file, e);
			return null;
		}
	}

	public void writePropertyFile(File file, Properties p) throws IOException {
		if (file.getParentFile() != null) {
			// Creates missing parent directories. If that fails, opening the writer throws the
			// IOException to the caller.
			file.getParentFile().mkdirs();
		}
		try (Writer w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			// An existing file is overwritten from the start.
			p.store(w, null);
		}
	}

}
