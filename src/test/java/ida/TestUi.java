/*
 * Gives the GUI tests their helpers. runAnswering runs an action on the event thread while a
 * watcher thread answers the first dialog the action opens, and firstOption builds the usual
 * answer for that. find searches the component tree, and onEdt and waitFor synchronise with the
 * event thread. dbValue queries the test database, and savedInstrument and writeSda create test
 * data. Every helper that needs the program calls TestStart first.
 */
package ida;

import ida.data.BeanFactory;
import ida.data.BeanPart;
import ida.data.instrument.Instrument;
import ida.io.persistence.PersistenceMakros;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * What the table tab tests need besides the started program: answering the modal dialogs the
 * code opens itself, waiting for its loader threads, reading the test database and writing SDA
 * input files.
 */
public final class TestUi {

	private TestUi() {
	}

	/** Runs the action on the event thread; the first new dialog it shows gets the answer. */
	public static void runAnswering(Runnable action, Consumer<JDialog> answer) {
		// A snapshot taken before the action, so only dialogs opened by the action count.
		List<Window> before = Arrays.asList(Window.getWindows());
		Thread watcher = new Thread(() -> {
			try {
				// 400 polls of 50 ms give the action about 20 s to show a dialog.
				for (int i = 0; i < 400; i++) {
					for (Window w : Window.getWindows()) {
						if (w instanceof JDialog && w.isShowing() && !before.contains(w)) {
							// a dialog the answer does not close is closed after 20 s
							SwingUtilities.invokeLater(() -> answer.accept((JDialog) w));
							Thread.sleep(20000);
							// Reached only when nothing interrupted the 20 s sleep, that is, when
							// the dialog was still open after the answer.
							SwingUtilities.invokeLater(w::dispose);
							return;
						}
					}
					Thread.sleep(50);
				}
			} catch (InterruptedException e) {
				// the action ended without a dialog
			}
		});
		// A daemon thread never keeps the JVM alive.
		watcher.setDaemon(true);
		watcher.start();
		// Returns only when the action is done, which for a modal dialog means after it closed.
		onEdt(action);
		// The interrupt ends the polling, or the 20 s sleep before the dispose, so a dialog that
		// was already answered is not disposed.
		watcher.interrupt();
	}

	/** Answers a JOptionPane with the given input (input dialogs) and its first option. */
	public static Consumer<JDialog> firstOption(String input) {
		return d -> {
			JOptionPane p = find(d, JOptionPane.class, c -> true);
			// Only input dialogs take the text; other panes ignore the input argument.
			if (p.getWantsInput()) {
				p.setInputValue(input);
			}
			// Panes with custom buttons get their first option as the value; panes with standard
			// buttons have no options array and get OK_OPTION.
			p.setValue(p.getOptions() != null ? p.getOptions()[0] : Integer.valueOf(JOptionPane.OK_OPTION));
		};
	}

	public static void onEdt(Runnable r) {
		try {
			// An exception thrown by r comes back as the cause of the IllegalStateException.
			SwingUtilities.invokeAndWait(r);
		} catch (InterruptedException | InvocationTargetException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public static <C extends Component> C find(Container in, Class<C> type, Predicate<C> p) {
		for (Component c : in.getComponents()) {
			if (type.isInstance(c) && p.test((C) c)) {
				return (C) c;
			}
			if (c instanceof Container) {
				C f = find((Container) c, type, p);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	public static void waitFor(BooleanSupplier condition) {
		// The deadline is 20 s after the first check; after that the wait fails with an
		// AssertionError.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached");
			}
			// The empty invokeAndWait returns only after the events queued before it have run, so
			// the next check sees their effect.
			onEdt(() -> {
			});
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** First column of the first row of the query on the test database, or null. */
	public static String dbValue(String sql, Object... args) {
		// A new connection is opened for each call, to the database file of the started program.
		Path db = TestStart.start().resolve("data/idadb.sqlite");
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db);
				PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				// JDBC numbers parameters from 1, so args[0] fills the first "?".
				ps.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first column of the first row is read, as a string; further rows are
				// ignored.
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new instrument (as Datei › Neues Instrument makes it) with the given name, saved. */
	public static Instrument savedInstrument(String name) {
		// The program is started with its main window before the bean is made.
		TestStart.mainFrame();
		Instrument i = BeanFactory.newInstrument(false);
		Properties p = new Properties();
		p.setProperty("NAME", name);
		i.setProperties(p);
		// A save that reports false ends the test setup with an exception instead of handing back
		// an unsaved bean.
		if (!PersistenceMakros.getInstance().saveBean(i, false, BeanPart.ALL)) {
			throw new IllegalStateException("not saved: " + name);
		}
		return i;
	}

	/** An SDA measurement file: 18 header lines (name in line 6) and the arching line [DAL]. */
	public static Path writeSda(Path file, String name, String middlePoint) {
		String[] header = new String[18];
		Arrays.fill(header, "");
		header[0] = "Test";
		header[1] = "12.03.2020";
		header[5] = name;
		// The [DAL] section lists three points: 0 0, the given middle point and 40 0, with CRLF
		// line ends throughout.
		String text = String.join("\r\n", header) + "\r\n[DAL]\r\n0 0\r\n" + middlePoint + "\r\n40 0\r\n";
		try {
			Files.createDirectories(file.getParent());
			// The file is written in the CP850 encoding, and its missing parent folders are
			// created first.
			return Files.write(file, text.getBytes(Charset.forName("CP850")));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
