package ida.base;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.Calendar;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;

/**
 * Access to the log files: the log4j file appenders "ida" (session log) and "idaErrorLog".
 */
public class ApplicationLogService {

	private static final Logger log = Logger.getLogger(ApplicationLogService.class);

	private static final String SESSION_LOG = "ida";

	/** start time of the program in milliseconds */
	public static long START_TIME = ManagementFactory.getRuntimeMXBean().getStartTime();

	/**
	 * @return The file appender of that name on the root logger, or null.
	 */
	public static FileAppender getFileAppender(String name) {
		Appender a = Logger.getRootLogger().getAppender(name);
		return a instanceof FileAppender ? (FileAppender) a : null;
	}

	/**
	 * @return The session log file and its rolled files that were changed since the given time;
	 *         empty when there is no session log.
	 */
	public static File[] getLogFilesSince(Calendar since) {
		FileAppender fa = getFileAppender(SESSION_LOG);
		if (fa == null || fa.getFile() == null) {
			return new File[0];
		}
		File logFile = new File(fa.getFile()).getAbsoluteFile();
		File[] files = logFile.getParentFile().listFiles(f -> f.isFile() && f.getName().startsWith(logFile.getName())
				&& f.lastModified() >= since.getTimeInMillis());
		return files == null ? new File[0] : files;
	}

	/**
	 * Opens the session log file with the system's application.
	 */
	public static void openLogFile() {
		FileAppender fa = getFileAppender(SESSION_LOG);
		if (fa == null || fa.getFile() == null) {
			log.warn("no log file appender '" + SESSION_LOG + "' configured");
			return;
		}
		FileOperations.openFile(new File(fa.getFile()));
	}

}
