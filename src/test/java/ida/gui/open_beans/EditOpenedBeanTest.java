/*
 * Opens persons and instruments in the main frame's open-objects tab and saves them through the
 * general-information editor on the event dispatch thread. It then reads PROPERTIES rows by bean
 * id to check that each link is mirrored on the linked bean. Bean ids in the table carry "P-" for
 * persons and "I-" for instruments, and link values begin with DBID(<id>). The print tests drive
 * the print choice dialog as far as the system printer dialog, and check that print lines follow
 * edits made after a mode switch.
 */
package ida.gui.open_beans;

import static ida.TestUi.dbValue;
import static ida.TestUi.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestStart;
import ida.TestUi;
import ida.data.BeanFactory;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.instrument.ExpectedInstrumentKeys;
import ida.data.instrument.Instrument;
import ida.data.links.InstrumentLink;
import ida.data.links.PersonLink;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.data.properties.CombinedIDAProperty;
import ida.gui.basement.MainFrame;
import ida.io.persistence.PersistenceMakros;
import ida.properties.PropertyKey;

import java.awt.Dialog;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/** Jobs on the general information of an opened object: saving with backlinks (J27, J28), printing (J29). */
class EditOpenedBeanTest {

	/**
	 * Opens the bean on the event dispatch thread and returns the panel of whatever tab is then
	 * selected. The unchecked cast holds only if the newly opened bean's tab is selected inside
	 * the open-objects panel, which must itself be the selected main tab.
	 */
	@SuppressWarnings("unchecked")
	static <B extends IDABean> BeanPanel<B> open(B bean) {
		MainFrame mf = TestStart.mainFrame();
		onEdt(() -> mf.openBeans(bean));
		OpenBeansPanel open = (OpenBeansPanel) mf.getMainTabbedPane().getSelectedComponent();
		return (BeanPanel<B>) open.getTabbedPane().getSelectedComponent();
	}

	@Test
	void j27SavingAnInstrumentWithBuilderWritesTheBacklinkIntoThePerson() {
		Person builder = BeanFactory.newPerson(false);
		builder.setPropertyValue(ExpectedPersonKeys.SURNAME, "Erbauer");
		// The builder is saved first so it has an id for the link and for the backlink query.
		assertTrue(PersistenceMakros.getInstance().saveBean(builder, false, BeanPart.ALL));
		Instrument i = TestUi.savedInstrument("Mit Erbauer");
		i.setPropertyValue(ExpectedInstrumentKeys.BUILDER, new PersonLink(builder));
		BeanPanel<Instrument> panel = open(i);
		onEdt(() -> assertTrue(panel.getInfosBeanEditorPanel(0).saveToPersistence(i)));
		String backlink = TestUi.dbValue("SELECT PVALUE FROM PROPERTIES WHERE BEAN_ID=? AND PNAME='INSTRUMENTS'",
				"P-" + builder.getID());
		// startsWith because the stored value may go on past the link; the failure message shows
		// the whole value.
		assertTrue(backlink != null && backlink.startsWith("DBID(I-" + i.getID() + ")"), backlink);
	}

	@Test
	void j28LinkingABuiltInstrumentAtThePersonWritesTheBuilderIntoTheInstrument() {
		Instrument i = TestUi.savedInstrument("Vom Erbauer verlinkt");
		Person builder = BeanFactory.newPerson(false);
		builder.setPropertyValue(ExpectedPersonKeys.SURNAME, "Verlinkender");
		assertTrue(PersistenceMakros.getInstance().saveBean(builder, false, BeanPart.ALL));
		// INSTRUMENTS is a combined property: each entry is built from the key's combined parts,
		// and part 0 receives the instrument link.
		PropertyKey<?> built = builder.getPropertyKey("INSTRUMENTS");
		InstrumentLink link = new InstrumentLink();
		link.setBean(i);
		CombinedIDAProperty<?> entry = new CombinedIDAProperty<>(built.getCombinedParts());
		entry.setValue(link, 0);
		builder.setPropertyValue(built, new CombinedIDAProperty<?>[] { entry });
		BeanPanel<Person> panel = open(builder);
		onEdt(() -> assertTrue(panel.getInfosBeanEditorPanel(0).saveToPersistence(builder)));
		String backlink = TestUi.dbValue("SELECT PVALUE FROM PROPERTIES WHERE BEAN_ID=? AND PNAME='BUILDER'",
				"I-" + i.getID());
		assertTrue(backlink != null && backlink.startsWith("DBID(P-" + builder.getID() + ")"), backlink);
	}

	@Test
	void j28PersonRelationsAreWrittenAndRemovedOnBothPersons() {
		Person master = BeanFactory.newPerson(false);
		master.setPropertyValue(ExpectedPersonKeys.SURNAME, "Lehrmeister");
		assertTrue(PersistenceMakros.getInstance().saveBean(master, false, BeanPart.ALL));
		Person pupil = BeanFactory.newPerson(false);
		pupil.setPropertyValue(ExpectedPersonKeys.SURNAME, "Lehrling");
		PropertyKey<?> apprenticeships = pupil.getPropertyKey("APPRENTICESHIPS");
		CombinedIDAProperty<?> entry = new CombinedIDAProperty<>(apprenticeships.getCombinedParts());
		entry.setValue(new PersonLink(master), 0);
		// Only master is saved so far; saving pupil writes FATHER and APPRENTICESHIPS, which are
		// expected to show up on master as CHILDREN and STUDENTS.
		pupil.setPropertyValue(pupil.getPropertyKey("FATHER"), new PersonLink(master));
		pupil.setPropertyValue(apprenticeships, new CombinedIDAProperty<?>[] { entry });
		BeanPanel<Person> pupilPanel = open(pupil);
		onEdt(() -> assertTrue(pupilPanel.getInfosBeanEditorPanel(0).saveToPersistence(pupil)));
		String q = "SELECT PVALUE FROM PROPERTIES WHERE BEAN_ID=? AND PNAME=?";
		String m = "P-" + master.getID();
		String link = "DBID(P-" + pupil.getID() + ")";
		assertTrue(dbValue(q, m, "CHILDREN").startsWith(link) && dbValue(q, m, "STUDENTS").startsWith(link));
		// saving the other person again keeps one entry on each side
		master.setPropertyValue(ExpectedPersonKeys.PRENAME, "Antonio");
		BeanPanel<Person> masterPanel = open(master);
		onEdt(() -> assertTrue(masterPanel.getInfosBeanEditorPanel(0).saveToPersistence(master)));
		// Saving master again must not duplicate anything. STUDENTS is exactly the pupil link plus
		// ":;", and splitting APPRENTICESHIPS on "DBID" gives one more piece than there are links,
		// e.g. "DBID(P-1):;" gives 2 pieces, so 1 link.
		assertEquals(link + ":;", dbValue(q, m, "STUDENTS"));
		assertEquals(1, dbValue(q, "P-" + pupil.getID(), "APPRENTICESHIPS").split("DBID").length - 1);
		// Clearing both properties on pupil and saving must remove the mirrored rows from master,
		// so both queries return null.
		pupil.setPropertyValue(pupil.getPropertyKey("FATHER"), null);
		pupil.setPropertyValue(apprenticeships, null);
		onEdt(() -> assertTrue(pupilPanel.getInfosBeanEditorPanel(0).saveToPersistence(pupil)));
		assertNull(dbValue(q, m, "CHILDREN"));
		assertNull(dbValue(q, m, "STUDENTS"));
	}

	@Test
	void j29PrintingTheChosenElementsGoesAsFarAsThePrinterDialog() {
		Instrument i = TestUi.savedInstrument("Druck");
		BeanPanel<Instrument> panel = open(i);
		onEdt(() -> panel.print(0));
		// The print choice dialog is found by its title, which carries the instrument's display
		// name.
		JDialog choice = (JDialog) Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().equals("Drucken von '" + i.getDisplayName() + "'"))
				.findFirst().get();
		// A snapshot of the open windows lets the printer dialog be recognised as the one modal
		// dialog that is new.
		List<Window> before = Arrays.asList(Window.getWindows());
		// invokeLater rather than onEdt: the click leads to a modal dialog, and its show call does
		// not return until it closes, so the test must not wait for the click.
		SwingUtilities.invokeLater(() -> TestUi.find(choice, JButton.class, b -> "Drucken".equals(b.getText())).doClick());
		// the system's printer dialog (or its notice that there is no printer) is modal
		Window[] printer = new Window[1];
		TestUi.waitFor(() -> (printer[0] = Arrays.stream(Window.getWindows()).filter(w -> !before.contains(w)
				&& w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing()).findFirst().orElse(null)) != null);
		// Disposing the printer dialog lets the print flow return, after which the choice dialog
		// must stop being displayable.
		SwingUtilities.invokeLater(printer[0]::dispose);
		TestUi.waitFor(() -> !choice.isDisplayable());
	}

	@Test
	void j29PrintingAfterSwitchingTheModeShowsTheCurrentValues() {
		TestStart.start();
		Person p = BeanFactory.newPerson(false);
		p.setPropertyValue(ExpectedPersonKeys.SURNAME, "Alt");
		assertTrue(PersistenceMakros.getInstance().saveBean(p, false, BeanPart.ALL));
		BeanEditorPanel<Person> info = open(p).getInfosBeanEditorPanel(0);
		// A first call builds print lines from the initial value; a later call must then reflect
		// the edit.
		onEdt(info::createPrintLines);
		// to the view mode and back, then a field is changed
		for (int k = 0; k < 2; k++) {
			onEdt(() -> TestUi.find(info, JButton.class, b -> b.getText().endsWith("modus")).doClick());
		}
		JTextComponent[] surname = new JTextComponent[1];
		// Waits until an edit field showing "Alt" can be found again after the mode switches.
		TestUi.waitFor(() -> (surname[0] = TestUi.find(info, JTextComponent.class, t -> "Alt".equals(t.getText()))) != null);
		String[] lines = new String[1];
		// The edit and the print-line build run in one event dispatch task, so no other event runs
		// between them.
		onEdt(() -> {
			surname[0].setText("Neu");
			lines[0] = String.valueOf(info.createPrintLines());
		});
		// The bold "Neu" shows the lines are taken from the current field text, not from the saved
		// value "Alt".
		assertTrue(lines[0].contains("<b>Neu</b>"), lines[0]);
	}
}
