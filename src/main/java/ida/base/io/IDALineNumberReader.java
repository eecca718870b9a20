/*
 * Wraps a LineNumberReader on the file. A failed open leaves reader null, after which readLine
 * gives null and getLineNumber 0.
 */
package ida.base.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import org.apache.log4j.Logger;

/**
 * Reads a text file line by line and counts the lines; errors are logged, not thrown. The file
 * is closed at its end.
 */
public class IDALineNumberReader {

	private static final Logger log = Logger.getLogger(IDALineNumberReader.class);

	private final File file;
	private LineNumberReader reader;
	private boolean ended = false;

	public IDALineNumberReader(File file, String charsetName) {
		this.file = file;
		try {
			reader = new LineNumberReader(new InputStreamReader(new FileInputStream(file), charsetName));
		} catch (IOException e) {
			// Also reached for an unknown charset name, since UnsupportedEncodingException is an
			// IOException.
			log.error("cannot open " + file, e);
		}
	}

	/**
	 * @return The next line, or null at the end or on an error.
	 */
	public String readLine() {
		if (reader == null || ended) {
			return null;
		}
		try {
			String line = reader.readLine();
			if (line == null) {
				// ended keeps later calls away from the closed reader.
				ended = true;
				reader.close();
			}
			return line;
		} catch (IOException e) {
			log.error("cannot read " + file, e);
			return null;
		}
	}

	/**
	 * @return The number of lines read so far.
	 */
	public int getLineNumber() {
		// After three lines have been read this is 3, and it keeps that value after the end.
		return reader == null ? 0 : reader.getLineNumber();
	}

}
