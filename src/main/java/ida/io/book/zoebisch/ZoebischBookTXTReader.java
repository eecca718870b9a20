package ida.io.book.zoebisch;

import ida.base.config.PathResolver;
import ida.core.IDADateFormats;
import ida.data.AbstractIDABean;
import ida.data.IDABean;
import ida.data.person.Person;
import ida.io.book.AbstractBookReader;
import ida.io.book.Line;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Reads a txt file into a list of IDABeans
 * 
 * <h2>adding functionality:</h2>
 * the process of reading a txt file boils down to these simple steps:
 * <ol>
 * <li>read all non-ignore-able lines into a single list in the order of the
 * book</li>
 * <li>group those lines into "Bean-sets": a single person has possibly many
 * details. All details belonging to one single person are one Bean-Set</li>
 * <li>recognize categories within the Bean-Sets, for example Name, Birth,
 * Profession,...</li>
 * <li>create IDABeans out of identified categorised Lines in a bean-set</li>
 * </ol>
 * 
 * <h3>step 1:</h3>
 * A line in the list is a String.<br>
 * lines can be ignored if they are identified by
 * {@link AbstractBookReader#ignoreLine(String)}
 * 
 * <h3>step 2:</h3>
 * Bean-Sets are seperated by their first line (begins the BeanSet). For Txt,
 * this line is identified by {@link AbstractBookReader#isNewBeanLine(String)}
 * 
 * <h3>step 3:</h3>
 * every Bean-Set is passed to {@link #readBean(List)}, which categorises its
 * lines with a {@link ZoebischPersonReader}
 * 
 * <h3>step 4:</h3>
 * Create the desired bean out of the categorised list (each bean has different
 * needs)
 * 
 * 
 */
public class ZoebischBookTXTReader extends AbstractBookReader {
	
	final private static Logger log = Logger.getLogger(ZoebischBookTXTReader.class);

	public static final boolean logTest = false;

	private static final Set<String> lineToIgnore = new HashSet<String>();
	static {
		lineToIgnore.add("Biographisches Verzeichnis");
	}

	@Override
	protected boolean ignoreLine(String nextLine) {
		// trim() removes a form feed, so without this early return a page line would be dropped as
		// empty and pages would never be counted.
		if (isNewPageLine(nextLine)) {// don't recognize new page lines
										// etc.
			return false;
		}
		nextLine = nextLine.trim();
		if (nextLine.isEmpty()) {
			return true;
		}
		return lineToIgnore.contains(nextLine);
	}

	public static void main(String[] args) {
		PathResolver.initDirs();
		File f = new File("importe/zoebisch_import/zoebisch1personen.txt");
		if (!f.exists()) {
			log.error("Zoebisch file not found:" + f.getAbsolutePath());
			return;
		}
		ZoebischBookTXTReader reader = new ZoebischBookTXTReader();
		IDABean[] beans = reader.readBook(f, 96);
		if (beans == null || beans.length == 0) {
			return;
		}
		List<Person> persons = new ArrayList<Person>(beans.length);
		for (IDABean bean : beans) {
			persons.add((Person) bean);
		}
		writeToFiles(persons);
	}

	private static void writeToFiles(List<Person> persons) {
		// Colons from the formatted date are replaced with underscores because the date becomes
		// part of a directory name.
		String baseDir = "zoebisch_import" + File.separator + "import" + IDADateFormats.formatDate(new Date()).replace(':', '_');

		File target = new File(baseDir);
		target.mkdir();
		AbstractIDABean.writeToFiles(target, persons, false);
	}

	@Override
	protected boolean isNewPageLine(String nextLine) {
		// Only a line made of exactly one form feed marks a new page.
		return nextLine.equals("\f");
	}

	/**
	 * Zöbisch: a single line begins a new bean if it contains " s. ", does not
	 * begin with a digit and does not begin with one of the known false header
	 * beginnings.
	 * 
	 * @param line the line to check
	 * @return true if the line begins a new bean
	 */
	public static boolean isNewBeanLineSingle(String line) {
		if (!line.contains(" s. ")) {
			return false;
		}
		line = line.trim();
		// The line contains " s. ", so after trimming it is never empty.
		char first = line.charAt(0);
		if(Character.isDigit(first)) {
			return false;
		}
		for(String falseStart: noSingleHeaderBegins) {
			if(line.startsWith(falseStart)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isNewBeanLine(String nextLine) {
		if (nextLine.contains(": ")) {
			return false;// headers don't contain ":"
		}
		if (nextLine.trim().length() < 5) {
			return false;// a complete header is longer
		}
		int firstCommaSpace = nextLine.indexOf(", ");
		// With no ", " the index is -1 and this check passes. A ", " within the last four
		// characters rejects, e.g. "Abc, d" has it at 3, which is at least 6 - 4.
		if (firstCommaSpace >= nextLine.length() - 4) {
			return false;// header has at least name and date. (two commas)
		}
		String[] parts = nextLine.split(", ");
		if (parts.length == 1) {
			return isNewBeanLineSingle(parts[0]);
		}
		// A line that splits into parts but does not end with ", " is judged as a single line.
		// Only lines ending in ", " get the name checks below.
		if (!nextLine.endsWith(", ")) {
			return isNewBeanLineSingle(nextLine);
		}
		if (firstCommaSpace == -1) {
			return false;// need minimum of name an prename
		}
		// At least two parts exist here, so the first two must both be names.
		for (int i = 0; i <= 1; i++) {
			String part = parts[i];
			if (!ZoebischFunctions.isName(part)) {
				return false;
			}
		}
		// If the third part is not an alternative name, the second must be one and the third must
		// be a name. The words check then starts at the fourth part.
		if (parts.length > 2) {
			String thirdPart = parts[2];
			int uncheckedFrom = 2;
			if (!ZoebischFunctions.isAltName(thirdPart)) {
				String secondPart = parts[1];
				if (!ZoebischFunctions.isAltName(secondPart)) {
					return false;
				} else if (!ZoebischFunctions.isName(thirdPart)) {
					log.info("no header:" + nextLine);
					return false;
				}
				uncheckedFrom = 3;
			}
			for (int i = uncheckedFrom; i < parts.length; i++) {
				String part = parts[i];
				if (!ZoebischFunctions.isWords(part)) {
					return false;
				}
			}
		}

		return true;
	}

	private static final Set<String> noSingleHeaderBegins = new HashSet<String>();
	static {
		noSingleHeaderBegins.add("Glier I – s. dort)");
		noSingleHeaderBegins.add("Signierung");
	}

	/**
	 * The id is counted per reader instance from 1. It advances even when readBean gives null, so
	 * a skipped group still uses up an id.
	 */
	private int id = 1;

	@Override
	protected Person readBean(List<Line> nextLines) {
		ZoebischPersonReader reader = new ZoebischPersonReader(nextLines, id);
		id++;
		return reader.getPerson();
	}
}
