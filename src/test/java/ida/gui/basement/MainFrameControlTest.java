/*
 * Drives the main window's menu jobs as a user would and checks what each one leaves behind.
 * item() finds a menu item by its action command, and by its component name when one is given.
 * click() and run() start the job on the event thread and answer each dialog it opens in turn with
 * a Consumer built by value, option or choose. logged() catches the root log during a click, so
 * jobs that hand a path to the desktop are checked by the message they log. Restart and exit end
 * the JVM, so one test starts this class's main in a child JVM and inspects the run directories it
 * leaves in its temporary directory.
 */
package ida.gui.basement;

import static ida.TestUi.dbValue;
import static ida.TestUi.find;
import static ida.TestUi.firstOption;
import static ida.TestUi.onEdt;
import static ida.TestUi.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.ApplicationArguments;
import ida.TestStart;
import ida.base.ApplicationLogService;
import ida.base.config.PathResolver;
import ida.base.gui.base_components.WaitDialog;
import ida.config.general.VRCKeys;
import ida.config.general.VariousConfig;
import ida.config.user.UserData;
import ida.config.view.VCKeys;
import ida.config.view.ViewConfig;
import ida.core.WelcomePanel;
import ida.data.BeanFactory;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.instrument.Instrument;
import ida.data.person.Person;
import ida.gui.external_instruments.ExternalInstrumentsTablePanel;
import ida.gui.open_beans.BeanPanel;
import ida.gui.open_beans.OpenBeansPanel;
import ida.gui.tools.valedit.editors.VJTextField;
import ida.io.persistence.PersistenceMakros;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringWriter;
import java.lang.ProcessBuilder.Redirect;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the main window menu (J1-J15), each started by clicking its menu item.
 */
class MainFrameControlTest {

	/** The menu item of the main window that sends the command (and has the name, if given). */
	static JMenuItem item(String command, String name) {
		// A null name matches an item of any name; only the action command is then compared.
		JMenuItem i = item(TestStart.mainFrame().getJMenuBar(),
				m -> command.equals(m.getActionCommand()) && (name == null || name.equals(m.getName())));
		// Fails with the command as message when the menu bar has no matching item, instead of
		// returning null to the caller.
		assertNotNull(i, command);
		return i;
	}

	/**
	 * Searches the menu tree depth first in the order of getSubElements and returns the first
	 * match, or null when no item anywhere below e matches.
	 */
	private static JMenuItem item(MenuElement e, Predicate<JMenuItem> p) {
		for (MenuElement c : e.getSubElements()) {
			// Requiring zero sub-elements passes over JMenu, which is itself a JMenuItem but has
			// its popup as a sub-element, so only leaf items are returned and menus are descended
			// into.
			if (c instanceof JMenuItem && c.getSubElements().length == 0 && p.test((JMenuItem) c)) {
				return (JMenuItem) c;
			}
			JMenuItem f = item(c, p);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	@SafeVarargs
	static void click(JMenuItem item, Consumer<JDialog>... answers) {
		run(item::doClick, answers);
	}

	/** Runs the action on the event thread and answers the dialogs it opens one after another. */
	@SafeVarargs
	static void run(Runnable action, Consumer<JDialog>... answers) {
		// Windows already open before the action are remembered so that only dialogs the action
		// opens are answered.
		Set<Window> seen = new HashSet<>(Arrays.asList(Window.getWindows()));
		// invokeLater, not a blocking call, because the action may sit in a modal dialog until the
		// loop below answers it; waiting for it here would never return.
		SwingUtilities.invokeLater(action);
		for (Consumer<JDialog> answer : answers) {
			JDialog[] d = new JDialog[1];
			// The one-element array carries the found dialog out of the lambda; the wait ends on a
			// showing, unseen JDialog that holds an option pane or file chooser.
			waitFor(() -> (d[0] = (JDialog) Arrays.stream(Window.getWindows())
					.filter(w -> w instanceof JDialog && w.isShowing() && !seen.contains(w) && asks((JDialog) w))
					.findFirst().orElse(null)) != null);
			// Marking the dialog as seen makes the next answer wait for a further dialog, even
			// while this one is still closing.
			seen.add(d[0]);
			onEdt(() -> answer.accept(d[0]));
		}
		// An empty event-thread task queued behind the action and the answers, so the event queue
		// is worked through up to here before the caller checks results.
		onEdt(() -> {
		});
	}

	/**
	 * Dialogs without an option pane or file chooser are not counted as questions and get no
	 * answer.
	 */
	private static boolean asks(JDialog d) {
		return find(d, JOptionPane.class, p -> true) != null || find(d, JFileChooser.class, c -> true) != null;
	}

	/**
	 * Setting the pane's value is what pressing a button does, and it closes a dialog made from
	 * the pane.
	 */
	static Consumer<JDialog> value(Object value) {
		return d -> find(d, JOptionPane.class, p -> true).setValue(value);
	}

	/**
	 * Picks the first option whose text starts with the prefix; get() throws when none does, which
	 * fails the test.
	 */
	static Consumer<JDialog> option(String start) {
		return d -> {
			JOptionPane p = find(d, JOptionPane.class, o -> true);
			p.setValue(Arrays.stream(p.getOptions()).filter(o -> o.toString().startsWith(start)).findFirst().get());
		};
	}

	/**
	 * Both the single and the multiple selection are set, so the chooser yields the file in either
	 * selection mode before approving.
	 */
	static Consumer<JDialog> choose(File file) {
		return d -> {
			JFileChooser fc = find(d, JFileChooser.class, c -> true);
			fc.setSelectedFiles(new File[] { file });
			fc.setSelectedFile(file);
			fc.approveSelection();
		};
	}

	/** The log written while the menu item runs. */
	static String logged(String command) {
		StringWriter out = new StringWriter();
		WriterAppender a = new WriterAppender(new SimpleLayout(), out);
		Logger.getRootLogger().addAppender(a);
		try {
			click(item(command, null));
		} finally {
			Logger.getRootLogger().removeAppender(a);
		}
		return out.toString();
	}

	/**
	 * Expects the selected main tab to be the open objects panel and its selected tab a bean
	 * panel; anything else fails with a ClassCastException.
	 */
	static IDABean openedBean() {
		OpenBeansPanel open = (OpenBeansPanel) TestStart.mainFrame().getMainTabbedPane().getSelectedComponent();
		return ((BeanPanel<?>) open.getTabbedPane().getSelectedComponent()).getBean(0);
	}

	/** Closing the tab of a new object asks with its ID label's message; "Ja" saves it. */
	static void closeSaving(IDABean bean, String newMessage) {
		OpenBeansPanel open = (OpenBeansPanel) TestStart.mainFrame().getMainTabbedPane().getSelectedComponent();
		String[] asked = new String[1];
		// The removal is run with exactly one answer: the question's message is kept for the check
		// below, then yes is chosen.
		run(() -> open.askAndRemoveBeanPanel(bean, null), d -> {
			JOptionPane p = find(d, JOptionPane.class, o -> true);
			asked[0] = p.getMessage().toString();
			p.setValue(JOptionPane.YES_OPTION);
		});
		assertTrue(asked[0].contains(newMessage), asked[0]);
		// After yes the ID must be stored, which shows that the answer saved the object.
		assertTrue(PersistenceMakros.getInstance().isIDPersistent(bean));
	}

	@Test
	void j1NewInstrumentOpensUnsavedWithUserPrefixID() {
		click(item(MainFrameMenu.NEW_INSTRUMENT.getKey(), null));
		IDABean i = openedBean();
		// A new instrument gets an ID starting with the user prefix but is not stored until it is
		// saved.
		assertTrue(i instanceof Instrument && i.getID().startsWith(UserData.getUserPrefix()), i.getID());
		assertFalse(PersistenceMakros.getInstance().isIDPersistent(i));
		closeSaving(i, "Das Instrument ist neu und ungespeichert.");
	}

	@Test
	void j2NewPersonOpensWithCreationDate() {
		click(item(MainFrameMenu.NEW_PERSON.getKey(), null));
		Person p = (Person) openedBean();
		assertTrue(p.getID().startsWith(UserData.getUserPrefix()));
		assertNotNull(p.getCreationDate());
		// Person rows in BEANS carry the ID with the prefix "P-"; no row means the new person was
		// not saved on opening.
		assertNull(dbValue("select ID from BEANS where ID = ?", "P-" + p.getID()));
		closeSaving(p, "Die Person ist neu und ungespeichert.");
	}

	@Test
	void j2WithoutAnObjectPrefixTheNewPersonOpensWithoutID() throws Exception {
		// Starting the main window first makes the prefixes read below the ones in effect at
		// startup.
		TestStart.mainFrame();
		String userPrefix = UserData.getUserPrefix();
		String stored = VariousConfig.get(VRCKeys.NEW_OBJECT_PREFIX);
		UserData.setUserPrefix(null);
		VariousConfig.getInstance().setPropertyValue(VRCKeys.NEW_OBJECT_PREFIX, null);
		try {
			click(item(MainFrameMenu.NEW_PERSON.getKey(), null));
		} finally {
			// Both prefixes are put back in finally, so later tests keep an object prefix even
			// when the click fails.
			UserData.setUserPrefix(userPrefix);
			VariousConfig.getInstance().setPropertyValue(VRCKeys.NEW_OBJECT_PREFIX, stored);
		}
		Person p = (Person) openedBean();
		assertNull(p.getID());
		OpenBeansPanel open = (OpenBeansPanel) TestStart.mainFrame().getMainTabbedPane().getSelectedComponent();
		// The panel of the object without an ID is closed with no dialog answered.
		onEdt(() -> open.askAndRemoveBeanPanel(p, null));
	}

	@Test
	void j3OpenExternalFilesListsTheInstrumentFilesOfADirectory(@TempDir Path dir) throws Exception {
		// Two instrument XML files and one text file; the wait for two rows below shows that the
		// text file is not listed.
		for (String name : new String[] { "geige1", "geige2" }) {
			Files.writeString(dir.resolve(name + ".xml"), "<IDAInstrument><GeneralFeatures><Feature name=\"NAME\">"
					+ name + "</Feature></GeneralFeatures></IDAInstrument>");
		}
		Files.writeString(dir.resolve("notiz.txt"), "keine Instrumentdatei");
		MainFrame mf = TestStart.mainFrame();
		// as the menu item does first: a new panel does not offer its standard directory
		mf.setLoadExternalInstrumentDir(false);
		ExternalInstrumentsTablePanel panel = mf.getExternalInstrumentsPanel();
		// a filled table brings the question whether to clear it first: yes
		if (panel.getTable().getModel().getRowCount() > 0) {
			click(item(MainFrameMenu.OPEN_EXTERNAL_FILES.getKey(), null), choose(dir.toFile()), firstOption(null));
		} else {
			click(item(MainFrameMenu.OPEN_EXTERNAL_FILES.getKey(), null), choose(dir.toFile()));
		}
		// The directory is read in the background, so the rows are waited for.
		waitFor(() -> panel.getTable().getModel().getRowCount() == 2);
		assertTrue(mf.isExternalInstrumentsTabVisible());
	}

	@Test
	void j4DatabaseBackupZipsTheDatabaseFile() throws Exception {
		File data = TestStart.start().resolve("data").toFile();
		// Backups already in the data directory are remembered, so the new zip is told apart from
		// older ones.
		Set<File> before = Set.of(data.listFiles());
		click(item(MainFrameMenu.DATABASE_BACKUP.getKey(), null));
		// The backup runs behind a wait dialog; once no wait dialog is showing, the zip is
		// expected to be complete.
		waitFor(() -> Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof WaitDialog && w.isShowing()));
		File zip = Arrays.stream(data.listFiles((d, n) -> n.endsWith(".zip"))).filter(f -> !before.contains(f)).findFirst().get();
		try (ZipFile z = new ZipFile(zip)) {
			assertTrue(z.getEntry("idadb.sqlite").getSize() > 0);
		}
	}

	/**
	 * J5 and J6 end the JVM, so they run in a JVM of their own (main below): its first run
	 * restarts, the restarted run exits with an unsaved instrument that the question saves. The
	 * restarted run gets the first run's program arguments, and names the instrument by their
	 * execution directory, whose path holds a space.
	 */
	@Test
	void j5j6RestartThenExitSaveStateAndChanges(@TempDir Path tmp) throws Exception {
		// The java binary of the running JVM, so the child runs on the same runtime.
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		tmp = Files.createDirectories(tmp.resolve("mit Leerzeichen"));
		// The child's temporary directory is the spaced path, so its run directories and the
		// restart's arguments hold a space; its output is discarded.
		Process first = new ProcessBuilder(java, "-Djava.io.tmpdir=" + tmp, "-cp", System.getProperty("java.class.path"),
				MainFrameControlTest.class.getName()).redirectErrorStream(true).redirectOutput(Redirect.DISCARD).start();
		assertTrue(first.waitFor(120, TimeUnit.SECONDS));
		assertEquals(0, first.exitValue());
		Path tmpDir = tmp;
		// The first run exits right after starting the restarted one, so the test waits until no
		// process with this temporary directory option remains.
		waitFor(() -> ProcessHandle.allProcesses()
				.noneMatch(h -> h.info().commandLine().orElse("").contains("-Djava.io.tmpdir=" + tmpDir)));
		List<Path> runs;
		try (Stream<Path> s = Files.list(tmp)) {
			// Sorting by modification time puts the first run's directory first and the restarted
			// run's second.
			runs = s.filter(p -> p.getFileName().toString().startsWith("ida-test"))
					.sorted(Comparator.comparing(p -> p.toFile().lastModified())).toList();
		}
		assertEquals(2, runs.size());
		for (Path run : runs) {
			assertTrue(Files.exists(run.resolve("config/appState.xml")));
		}
		try (var c = DriverManager.getConnection("jdbc:sqlite:" + runs.get(1).resolve("data/idadb.sqlite"));
				var rs = c.createStatement().executeQuery("select PVALUE from PROPERTIES where PNAME = 'NAME'")) {
			assertTrue(rs.next());
			// The restarted run named its instrument by the directory argument it received; equal
			// to the first run's directory, it shows that the argument, space included, came
			// through the restart unchanged.
			assertEquals(runs.get(0).toString(), rs.getString(1));
		}
	}

	/**
	 * Entry point of the child JVM; the same code runs twice, told apart by the temporary
	 * directory's content.
	 */
	public static void main(String[] args) throws Exception {
		// the restarted run gets the program arguments of the first one
		ApplicationArguments.evaluateArguments(args);
		String firstRunDir = ApplicationArguments.getArgument(ApplicationArguments.ARGUMENT_DIRECTORY);
		boolean restarted;
		// The first run finds no run directory in its fresh temporary directory; the restarted run
		// finds the one the first run made.
		try (Stream<Path> s = Files.list(Paths.get(System.getProperty("java.io.tmpdir")))) {
			restarted = s.anyMatch(p -> p.getFileName().toString().startsWith("ida-test"));
		}
		MainFrame mf = TestStart.mainFrame();
		if (!restarted) {
			// Restart starts the new JVM and ends this one, so nothing after the click runs in the
			// first run.
			click(item(MainFrameMenu.RESTART.getKey(), null));
			return;
		}
		click(item(MainFrameMenu.NEW_INSTRUMENT.getKey(), null));
		VJTextField[] name = new VJTextField[1];
		// The instrument panel builds its fields after the click, so the NAME field is waited for.
		waitFor(() -> (name[0] = find(mf, VJTextField.class, f -> "NAME".equals(f.getName()))) != null);
		onEdt(() -> name[0].setText(firstRunDir));
		// "Es gibt noch valide, aber ungespeicherte Änderungen ...": yes, save them
		click(item(MainFrameMenu.EXIT.getKey(), null), firstOption(null));
	}

	@Test
	void j7CustomizingHandsTheConfigFolderToTheDesktop() {
		// The job does not open the folder here; it logs that the config directory cannot be
		// opened, and the log is checked for that path.
		assertTrue(logged(MainFrameMenu.CUSTOMIZING.getKey())
				.contains("'" + PathResolver.getConfigDir() + "' kann nicht geöffnet werden"));
	}

	@Test
	void j8ViewMenuHidesAndShowsTheInstrumentsTab() {
		MainFrame mf = TestStart.mainFrame();
		// The view menu's toggle for the stored instruments tab, found by the key of the tab name.
		JMenuItem toggle = item(MainFrame.PERSISTENT_INSTRUMENTS_TAB_NAME.getKey(), null);
		click(toggle);
		assertFalse(mf.isInstrumentsTabVisible());
		assertFalse(toggle.isSelected());
		click(toggle);
		assertTrue(mf.isInstrumentsTabVisible() && toggle.isSelected());
		// Shown again, the tab goes back to the first place in the main tabbed pane.
		assertEquals(0, mf.getMainTabbedPane().indexOfComponent(mf.getPersistentInstrumentsPanel()));
	}

	@Test
	void j9LookAndFeelIsStoredForTheNextStart() throws Exception {
		// "Die Änderungen an 'Look and Feel' werden erst nach einem Neustart wirksam": no restart now
		click(item(MainFrameViewMenu.LOOK_AND_FEEL.getKey(), "Nimbus"), value(JOptionPane.NO_OPTION));
		assertEquals("Nimbus", ViewConfig.get(VCKeys.LOOK_AND_FEEL));
		Properties p = new Properties();
		// The stored group file is read as well, so the value is known to be saved for the next
		// start and not only held in memory.
		p.load(Files.newBufferedReader(ViewConfig.getInstance().getGroupFile().toPath()));
		assertEquals("Nimbus", p.getProperty("LOOK_AND_FEEL"));
	}

	@Test
	void j10PreloadPhotosWritesMiniatures(@TempDir Path dir) throws Exception {
		File photo = dir.resolve("sub/geige.jpg").toFile();
		photo.getParentFile().mkdirs();
		// The photo lies in a subdirectory, so the miniature shows that the preload went down the
		// directory tree.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// "Verzeichnisbaum komplett vorladen", the directory, "Alle 1"
		click(item(MainFrameMenu.PRELOAD_PHOTOS.getKey(), null), firstOption(null), choose(dir.toFile()), firstOption(null));
		// Miniatures are written in the background; the loader windows are then closed so they do
		// not stay open for later tests.
		waitFor(() -> PhotoLoader.toMiniPair(photo).getMiniFile().exists());
		onEdt(() -> Arrays.stream(Window.getWindows()).filter(PhotoLoader.class::isInstance).forEach(Window::dispose));
	}

	@Test
	void j11DocumentationIsHandedToTheDesktop() {
		// (?s) lets .* span line breaks in the captured log.
		assertTrue(logged(MainFrameMenu.HELP_DOCUMENTATION_HTML.getKey()).matches("(?s).*documentation_de.*' kann nicht geöffnet werden.*"));
	}

	@Test
	void j12LogFileIsHandedToTheDesktop() {
		String log = ApplicationLogService.getFileAppender("ida").getFile();
		assertTrue(logged(MainFrameMenu.HELP_LOGFILE.getKey()).contains("'" + log + "' kann nicht geöffnet werden"));
	}

	@Test
	void j13ProgramInfoShowsLicenceAndPrefix() {
		click(item(MainFrameMenu.SOFTWARE_INFO.getKey(), null));
		// The info dialog must be showing after the click; get() fails the test when it is not.
		ProgramInfoDialog d = (ProgramInfoDialog) Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof ProgramInfoDialog && w.isShowing()).findFirst().get();
		String text = find(d, JLabel.class, l -> true).getText();
		onEdt(d::dispose);
		assertTrue(text.contains("Testversion") && text.contains("ID-Präfix: " + UserData.getUserPrefix()), text);
	}

	@Test
	void j14AdminFixClearsGermanNationalityAndLanguage() {
		MainFrame mf = TestStart.mainFrame();
		Person p = BeanFactory.newPerson(false);
		Properties props = new Properties();
		props.setProperty("SURNAME", "Musterkunde");
		props.setProperty("NATIONALITY", "DE");
		props.setProperty("LANGUAGE", "de;1");
		p.setProperties(props);
		// The person is stored with German nationality and language, the values the fix must
		// clear.
		assertTrue(PersistenceMakros.getInstance().saveBean(p, false, BeanPart.ALL));
		String get = "select PVALUE from PROPERTIES where BEAN_ID = ? and PNAME = ?";
		assertEquals("de;1", dbValue(get, "P-" + p.getID(), "LANGUAGE"));
		// Waits until the persons table lists the new person before the fix runs.
		waitFor(() -> mf.getPersistentPersonsPanel().getTable().getModel().getRowIndex(p) != null);
		// the admin menu (-admin=2) sends FIX_ZB_GERMAN; "Bei welchen Personen ...": all persons
		JMenuItem admin = MainFrameMenu.createMenuItem("Fix Musterkunde Deutschland", MainFrameMenu.FIX_ZB_GERMAN_AC,
				mf.getController());
		click(admin, option("Alle Personen"));
		// The fix runs in the background, so the NATIONALITY row is waited for to vanish before
		// LANGUAGE is checked.
		waitFor(() -> dbValue(get, "P-" + p.getID(), "NATIONALITY") == null);
		assertNull(dbValue(get, "P-" + p.getID(), "LANGUAGE"));
	}

	@Test
	void j15WelcomeTabOpensAtTheStart() {
		JTabbedPane tabs = TestStart.mainFrame().getMainTabbedPane();
		// The welcome tab is found by its translated title; its label must name the user prefix.
		WelcomePanel w = (WelcomePanel) tabs.getComponentAt(tabs.indexOfTab(WelcomePanel.FIRST_STEPS.getTranslation()));
		assertNotNull(find(w, JLabel.class, l -> l.getText() != null && l.getText().contains("Benutzerpräfix " + UserData.getUserPrefix())));
	}
}
