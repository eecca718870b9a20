/*
 * Command-line import of the second Zoebisch volume: it reads the text export into persons and
 * writes them into a new timestamped directory. The overridden hooks define its markup: a line
 * starting with "<p>" opens a new person and "<s>" a new page. Both markers are cut off, no line
 * is skipped, and each person is built by ZoebischIIPersonReader with a running id.
 */
package ida.io.book.zoebisch;

import ida.base.config.PathResolver;
import ida.core.IDADateFormats;
import ida.data.AbstractIDABean;
import ida.data.IDABean;
import ida.data.person.Person;
import ida.io.book.Line;
import ida.io.persistence.PersistenceMakros;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class ZoebischIIBookTXTReader extends ZoebischBookTXTReader {

	private static final Logger log = Logger.getLogger(ZoebischIIBookTXTReader.class);

	/**
	 * Page number passed to readBook for the first page of the file.
	 */
	private final static Integer FIRST_PAGE_NR = 16;

	public static final boolean logTest = false;

	public static void main(String[] args) {
		PathResolver.initDirs();
		// The path is relative to the working directory; if the file is missing, only an error is
		// logged.
		File f = new File("importe/zoebisch_importII/zoebisch2personen.txt");
		if (!f.exists()) {
			log.error("Zoebisch II file not found:" + f.getAbsolutePath());
			return;
		}

		ZoebischIIBookTXTReader reader = new ZoebischIIBookTXTReader();
		IDABean[] beans = reader.readBook(f, FIRST_PAGE_NR);

		if (beans == null || beans.length == 0) {
			return;
		}

		List<Person> persons = new ArrayList<Person>(beans.length);
		for (IDABean bean : beans) {
			// The cast expects every bean to be a Person, which readBean returns.
			persons.add((Person) bean);
		}

		// Set before writing so that the persistence layer allows initialisation.
		PersistenceMakros.initAllowed = true;
		writeToFiles(persons);
	}

	@Override
	protected String getEncoding() {
		return "UTF-8";
	}

	/**
	 * Per-instance counter: persons get ids 1, 2, 3 … in reading order.
	 */
	private int id = 1;

	@Override
	protected Person readBean(List<Line> lines) {
		ZoebischIIPersonReader reader = new ZoebischIIPersonReader(lines, id);
		id++;
		return reader.getPerson();
	}

	@Override
	protected String removeNewLineMarker(String line) {
		if (line.startsWith("<p>")) {
			return line.substring(3);
		}
		return line;
	}

	@Override
	protected String removePageLineMarker(String line) {
		if (line.startsWith("<s>")) {
			return line.substring(3);
		}
		return line;
	}

	@Override
	protected boolean ignoreLine(String line) {
		return false;
	}

	/**
	 * Writes the persons into a new timestamped import directory.
	 */
	private static void writeToFiles(List<Person> persons){

		// Colons in the formatted date are replaced by underscores so that the text can serve as a
		// directory name.
		String baseDir = "zoebisch_importII" + File.separator + "import" + IDADateFormats.formatDate(new Date()).replace(':', '_');
		File target = new File(baseDir);
		// mkdir creates only the last level, and its result is not checked.
		target.mkdir();

		AbstractIDABean.writeToFiles(target, persons, false);

	}

	@Override
	protected boolean isNewPageLine(String line) {
		return line.startsWith("<s>");
	}

	@Override
	public boolean isNewBeanLine(String line) {
		return line.startsWith("<p>");
	}

}
