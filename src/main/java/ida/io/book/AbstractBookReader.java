package ida.io.book;

import ida.data.IDABean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Turns one text book into beans. Subclasses decide which lines are dropped, which start a page
 * and which start a bean, and how each group of lines becomes a bean.
 */
public abstract class AbstractBookReader implements BookReader {

	private static final Logger log = Logger.getLogger(AbstractBookReader.class);

	protected abstract boolean ignoreLine(String nextLine);

	protected abstract boolean isNewPageLine(String nextLine);

	protected abstract boolean isNewBeanLine(String nextLine);

	/**
	 * reads a bean from the given lines wheere the first line is known to be a
	 * new instance and the last line is the last line before a new line.
	 * 
	 * @param nextLines the lines of one bean
	 * @return the bean or null if the lines could not be read as a bean
	 */
	protected abstract IDABean readBean(List<Line> nextLines);

	@Override
	public IDABean[] readBook(File bookFile, Integer initPage) {
		// A null or missing file gives null. An existing file whose name does not end in ".txt"
		// (any case), or has no dot, reaches the exception below.
		if (bookFile != null && bookFile.exists()) {
			String bookName = bookFile.getName();
			int endDot = bookName.lastIndexOf('.');
			if (endDot != -1) {
				String type = bookName.substring(endDot + 1).toLowerCase();
				if (type.equals("txt")) {
					List<String> lines;
					try {
						lines = readTXT(bookFile);
					} catch (IOException ex) {
						log.error("Error when trying to read file '" + bookFile.getAbsolutePath() + "' for book import", ex);
						// A read failure gives null, not an empty array.
						return null;
					}
					return readBeans(lines, initPage);
				}
			}
		} else {
			return null;
		}
		throw new IllegalArgumentException("only txt files are permitted for book import");
	}

	private IDABean[] readBeans(List<String> lines, Integer initPage) {
		List<IDABean> beans = new ArrayList<IDABean>(100);
		List<Line> currentBeanList = null;
		// Null or -1 means the first lines are on page 1. Each page line then adds one.
		int page = (initPage == null|| initPage == -1 ? 1 : initPage.intValue());
		int pageLineNr = 0;
		int ignored = 0;
		for (String s : lines) {
			pageLineNr++;
			
			String line = s;
			if (isNewPageLine(line)) {
				line = removePageLineMarker(line);
				page++;
				// A line holding only the page marker is dropped. Otherwise its remaining text is
				// line 1 of the new page.
				if (line.trim().isEmpty()) {
					pageLineNr = 0;	
					// don't count the page line marker itself
					// next line is line 1 on the page
					continue;
				}
				pageLineNr = 1;
			}
			
			
			if (isNewBeanLine(line)) {
				line = removeNewLineMarker(line);
				// start new bean
				if (currentBeanList != null && !currentBeanList.isEmpty()) {
					IDABean bean = readBean(currentBeanList);
					if (bean != null) {
						beans.add(bean);
					} else {
						ignored++;
					}
				}
				currentBeanList = new ArrayList<Line>(20);
			}
			// "<s>" is stripped before "<p>", so "<s><p>" loses both and "<p><s>" loses only
			// "<p>".
			if (line.startsWith("<s>")) {
				line = line.substring(3);
			}
			if (line.startsWith("<p>")) {
				line = line.substring(3);
			}
			// Lines before the first bean line belong to no bean and are skipped.
			if (currentBeanList != null) {
				currentBeanList.add(new Line(line, page, pageLineNr));
			}
		}
		// The last group has no following bean line, so it is flushed here.
		if (currentBeanList != null && !currentBeanList.isEmpty()) {
			IDABean bean = readBean(currentBeanList);
			if (bean != null) {
				beans.add(bean);
			} else {
				ignored++;
			}
		}
		log.info("finish reading " + beans.size() + " beans, ignored " + ignored);
		return beans.toArray(new IDABean[0]);
	}

	/**
	 * Both marker hooks return the line unchanged unless overridden.
	 */
	protected String removeNewLineMarker(String line){
		return line;
	}
	
	protected String removePageLineMarker(String line){
		return line;
	}
	
	protected String getEncoding() {
		return "Cp1252";// default encoding for windows systems
	}

	private List<String> readTXT(File bookFile) throws IOException {
		log.info("Start reading in complete file '" + bookFile.getAbsolutePath() + "'");
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(bookFile), getEncoding()));
		String line;
		int all = 0;
		// Capacity assumes about 100 bytes per line, e.g. a 50,000-byte file starts at 500.
		List<String> lines = new ArrayList<String>((int) (bookFile.length() / 100));
		while ((line = reader.readLine()) != null) {
			// This runs before ignoreLine, so the three-character prefix never reaches ignoreLine
			// or a bean.
			if (line.startsWith("\u00ef\u00bb\u00bf")) {
				line = line.substring(3);
			}
			all++;
			// Dropped lines never reach readBeans, so they do not count toward the line number on
			// a page.
			if (!ignoreLine(line)) {
				lines.add(line);
			}
		}
		reader.close();
		String msg = "finished reading " + lines.size() + " lines.";
		int ignored = all - lines.size();
		if (ignored > 0) {
			msg += " " + ignored + " lines ignored";
		}
		log.info(msg);
		return lines;
	}

}
