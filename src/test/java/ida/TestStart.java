/*
 * Starts the program at most once per JVM, in a temporary execution directory that holds a
 * filtered copy of config/, an empty SQLite file, and its own tmp and preferences folders. start()
 * returns that directory on every call, and mainFrame() first calls start() and then opens the
 * main window on the event thread if it is not open yet. Both methods are synchronized, so tests
 * running in parallel share one start.
 */
package ida;

import ida.core.Application;
import ida.gui.basement.MainFrame;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

/**
 * Starts the program once per test JVM as the README command does, but on a fresh execution
 * directory (a copy of config/, a new SQLite database), its own temp dir and Java preferences,
 * without the main window and with dialogs that only log and take their default answer.
 */
public final class TestStart {

	/**
	 * Matched against paths relative to config/ with forward slashes. For example, "a.properties"
	 * and "database/sqlite/database.properties" are skipped, as is anything under
	 * protocolSelections or languageResources; "sub/a.properties" is copied, because [^/]* stops
	 * at a slash.
	 */
	private static final Pattern RUN_TIME_FILES = Pattern.compile(
			"[^/]*\\.properties|ureg|appState\\.xml|database/[^/]*/database\\.properties|(protocolSelections|languageResources)(/.*)?");

	/**
	 * Null until a start has completed. If IDA.main throws, the field stays null and the next call
	 * starts again in a new directory.
	 */
	private static Path execDir;

	private TestStart() {
	}

	public static synchronized Path start() {
		if (execDir == null) {
			try {
				Path dir = Files.createTempDirectory("ida-test");
				copy(Paths.get("config"), dir.resolve("config"));
				Files.createDirectories(dir.resolve("tmp"));
				// an empty database file: the program creates its tables without asking first
				Files.createDirectories(dir.resolve("data"));
				// The file is created empty, so the program sees a database without tables.
				Files.createFile(dir.resolve("data/idadb.sqlite"));
				// Both properties are set before main, so the program's temporary files and Java
				// preferences land inside the test directory.
				System.setProperty("java.io.tmpdir", dir.resolve("tmp").toString());
				System.setProperty("java.util.prefs.userRoot", dir.resolve("prefs").toString());
				IDA.main(new String[] { "-no_gui", "-no_user_input", "-dir=" + dir });
				// Set only after main returned, so a failed start is not taken for a finished one.
				execDir = dir;
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return execDir;
	}

	/**
	 * The started program with its main window, opened as the start opens it.
	 */
	public static synchronized MainFrame mainFrame() {
		start();
		if (Application.getApp().getMainFrame() == null) {
			try {
				// The window is opened on the event thread, and invokeAndWait returns only after
				// it exists.
				SwingUtilities.invokeAndWait(IDA::openMainFrame);
			} catch (InterruptedException | InvocationTargetException e) {
				throw new IllegalStateException(e);
			}
		}
		return Application.getApp().getMainFrame();
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			// Files.walk lists a directory before its contents, so each target folder exists
			// before its files are copied; the root itself has the relative path "" and becomes
			// the target directory.
			for (Path p : (Iterable<Path>) files::iterator) {
				// Backslashes become slashes so the pattern also matches on Windows.
				String rel = from.relativize(p).toString().replace('\\', '/');
				Path target = to.resolve(rel);
				if (RUN_TIME_FILES.matcher(rel).matches()) {
					continue; // written by an earlier run of the program, as .gitignore lists them
				}
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target);
				}
			}
		}
	}
}
