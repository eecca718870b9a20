/*
 * Saves the current user data as a UTF-8 properties file at the location UserData.getFile gives,
 * replacing its content. It logs and returns false when the config folder is not known yet or
 * writing fails.
 */
package ida.config.user;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.Logger;

/**
 * Writes UserData to the file ureg in the config folder.
 */
public final class UserDataWriter {

	private static final Logger log = Logger.getLogger(UserDataWriter.class);

	private UserDataWriter() {
	}

	/**
	 * @return true if the data was written
	 */
	public static boolean save() {
		File f;
		try {
			f = UserData.getFile();
		} catch (IllegalStateException e) {
			log.error("cannot save user data: " + e.getMessage());
			return false;
		}
		try (Writer w = Files.newBufferedWriter(f.toPath(), StandardCharsets.UTF_8)) {
			UserData.toProperties().store(w, "IDA user data");
			return true;
		} catch (IOException e) {
			log.error("cannot save user data to " + f, e);
			return false;
		}
	}
}
