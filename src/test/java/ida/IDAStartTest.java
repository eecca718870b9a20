/*
 * Checks what a program start leaves behind: the tables in the SQLite file, the TEST trial
 * licence, the error dialog whose Supportmail option opens a mail dialog with subject and stack
 * trace, and the rolling of a log file that is dated one day back when logging is set up again.
 * All tests share the one program that TestStart starts per JVM. The error test therefore edits
 * the live argument map and restores it, and the log test replaces the appenders the start
 * created.
 */
package ida;

import static ida.TestUi.find;
import static ida.TestUi.onEdt;
import static ida.TestUi.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.base.ApplicationLogService;
import ida.base.gui.basement.UMH;
import ida.config.user.UserData;
import ida.core.IDALicense;
import ida.io.persistence.PersistenceMakros;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;

class IDAStartTest {

	@Test
	void startCreatesDatabaseTablesAndTestLicence() throws Exception {
		// The returned execution directory holds the database at data/idadb.sqlite, which the
		// program filled on its first start.
		Path exec = TestStart.start();

		assertTrue(PersistenceMakros.getInstance().isInitialized());
		Set<String> tables = new HashSet<>();
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + exec.resolve("data/idadb.sqlite"));
				ResultSet rs = c.getMetaData().getTables(null, null, "%", null)) {
			while (rs.next()) {
				// Names are upper-cased so the set compares without regard to the case in which
				// the program created the tables.
				tables.add(rs.getString("TABLE_NAME").toUpperCase());
			}
		}
		assertTrue(tables.containsAll(Set.of("APPLICATION_INFO", "BEANS", "PROPERTIES", "MEASUREMENT_VALUES",
				"MEASUREMENT_OBJECTS", "PHOTO_CATEGORIES", "PHOTOS")), tables.toString());

		IDALicense license = IDALicense.getInstance();
		assertEquals("TEST", license.getUserPrefix());
		// The trial licence made by the first start is expected to have 60 days left, under the
		// TEST prefix that UserData also reports.
		assertEquals(60, license.getDaysRemain());
		assertEquals("TEST", UserData.getUserPrefix());
	}

	@Test
	void errorWithExceptionOffersTheSupportMailTheStartSet() throws Exception {
		TestStart.start();
		// argsMap is a private static field, so it is read by reflection; the test changes the
		// running program's options through this shared map.
		Field f = ApplicationArguments.class.getDeclaredField("argsMap");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		Map<String, String> args = (Map<String, String>) f.get(null);
		args.remove(ApplicationArguments.OPTION_NO_USER_INPUT); // the dialog is shown
		// The error call runs on its own thread so that this thread stays free to find and answer
		// the dialog the call shows.
		Thread error = new Thread(() -> UMH.error("Laden fehlgeschlagen", new IllegalStateException("kaputt")));
		try {
			error.start();
			JOptionPane[] pane = new JOptionPane[1];
			// One-element arrays carry the found component out of the lambda, which can only
			// capture effectively final locals.
			waitFor(() -> (pane[0] = inShowingDialog(JOptionPane.class, p -> true)) != null);
			assertTrue(Arrays.asList(pane[0].getOptions()).contains("Supportmail"));
			// Setting the value on the event thread closes the option pane as if the Supportmail
			// button had been pressed.
			onEdt(() -> pane[0].setValue("Supportmail"));
			JTextField[] subject = new JTextField[1];
			waitFor(() -> (subject[0] = inShowingDialog(JTextField.class, t -> t.getText().startsWith("IDA-Fehlermeldung"))) != null);
			Window mail = SwingUtilities.getWindowAncestor(subject[0]);
			assertEquals("IDA-Fehlermeldung 'Laden fehlgeschlagen'", subject[0].getText());
			// The mail body must carry the exception's class and message, here
			// "IllegalStateException: kaputt".
			assertTrue(find((JDialog) mail, JTextArea.class, a -> a.getText().contains("IllegalStateException: kaputt")) != null);
			onEdt(mail::dispose);
			// Waits at most 20 s for the error call to return once the mail dialog is gone.
			error.join(20000);
		} finally {
			// Puts the key back even when an assertion failed, so later tests in this JVM again
			// run without user input.
			args.put(ApplicationArguments.OPTION_NO_USER_INPUT, null);
		}
	}

	/**
	 * Returns the first component of the type that matches p inside any showing JDialog, or null;
	 * waitFor polls it until a dialog appears.
	 */
	private static <C extends Component> C inShowingDialog(Class<C> type, Predicate<C> p) {
		return Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
				.map(w -> find((JDialog) w, type, p)).filter(Objects::nonNull).findFirst().orElse(null);
	}

	@Test
	void aLogOfAnEarlierDayIsRolledAndReturnedForAnEarlierDate() throws Exception {
		TestStart.start();
		// The file of the appender named "ida" is the log whose age is faked below.
		File log = new File(ApplicationLogService.getFileAppender("ida").getFile());
		for (String name : new String[] { "ida", "idaErrorLog" }) {
			// Both appenders are closed and removed first, so that initLogging installs fresh ones
			// that open the backdated file.
			Logger.getRootLogger().getAppender(name).close();
			Logger.getRootLogger().removeAppender(name);
		}
		// One day is 24 × 3600 × 1000 = 86 400 000 ms; the long suffix keeps the arithmetic in
		// long.
		long yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L;
		assertTrue(log.setLastModified(yesterday));
		IDA.initLogging(); // the next start, a day later
		Logger.getLogger(IDAStartTest.class).info("a new day");

		Calendar since = Calendar.getInstance();
		// The lower bound lies one hour before the backdated time, so a file rolled for that day
		// falls after it.
		since.setTimeInMillis(yesterday - 3600 * 1000L);
		// The rolled file is expected to be named ida.log with yesterday's day appended in
		// yyyy-MM-dd form.
		String rolled = "ida.log." + new SimpleDateFormat("yyyy-MM-dd").format(yesterday);
		assertTrue(Arrays.stream(ApplicationLogService.getLogFilesSince(since)).anyMatch(f -> f.getName().equals(rolled)));
	}
}
