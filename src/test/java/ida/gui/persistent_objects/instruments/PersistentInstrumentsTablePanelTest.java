/*
 * Runs the jobs of the instruments tab in the main window through its own buttons and actions and
 * checks the results in the database. select shows the tab, waits until every given instrument has
 * a row, selects them and checks the selection count; most tests start from it. Dialogs are
 * answered through TestUi.runAnswering, mostly with the first option. Results are read with
 * dbValue using bean IDs "I-" plus the instrument ID and "P-" plus the person ID.
 */
package ida.gui.persistent_objects.instruments;

import static ida.TestUi.dbValue;
import static ida.TestUi.firstOption;
import static ida.TestUi.onEdt;
import static ida.TestUi.runAnswering;
import static ida.TestUi.savedInstrument;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestStart;
import ida.TestUi;
import ida.data.BeanFactory;
import ida.data.BeanPart;
import ida.data.instrument.ExpectedInstrumentKeys;
import ida.data.instrument.Instrument;
import ida.data.links.PersonLink;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.gui.basement.MainFrame;
import ida.gui.open_beans.BeanPanel;
import ida.gui.open_beans.OpenBeansPanel;
import ida.gui.tools.importexport.BeanImport;
import ida.io.persistence.PersistenceMakros;
import ida.io.persistence.sql.tables.IDSeparator;

import java.beans.PropertyVetoException;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * The jobs of the instruments tab (J16, J18-J22), each run through the tab's own actions.
 */
class PersistentInstrumentsTablePanelTest {

	/** The instruments tab of the main window with the given instruments selected. */
	static PersistentInstrumentsTablePanel select(Instrument... selected) {
		MainFrame mf = TestStart.mainFrame();
		onEdt(mf::showPersistentInstrumentsTab);
		PersistentInstrumentsTablePanel panel = mf.getPersistentInstrumentsPanel();
		// The table fills after the tab is shown, so the test waits until each instrument has a
		// row before selecting.
		TestUi.waitFor(() -> Arrays.stream(selected).allMatch(s -> panel.getTable().getModel().getRowIndex(s) != null));
		onEdt(() -> panel.setSelectedObjects(selected));
		assertEquals(selected.length, panel.getTable().getSelectedRowCount());
		return panel;
	}

	@Test
	void j16BrowseLoadsStoredInstruments() {
		Instrument i = savedInstrument("Browse");
		// A panel built outside the main frame loads its rows only once startUp is called.
		PersistentInstrumentsTablePanel panel = new PersistentInstrumentsTablePanel();
		panel.startUp();
		TestUi.waitFor(() -> panel.getTable().getModel().getRowIndex(i) != null);
	}

	@Test
	void j18OpenShowsTheSelectedInTheOpenObjectsTab() {
		Instrument i = savedInstrument("Open");
		PersistentInstrumentsTablePanel panel = select(i);
		onEdt(() -> panel.getButton("OPEN_BEANS").doClick());
		OpenBeansPanel open = (OpenBeansPanel) TestStart.mainFrame().getMainTabbedPane().getSelectedComponent();
		// The open tab's selected bean panel must show the instrument as its first bean.
		assertEquals(i, ((BeanPanel<?>) open.getTabbedPane().getSelectedComponent()).getBean(0));
	}

	@Test
	void j19DeleteRemovesRowsAndDatabaseEntries() {
		Instrument a = savedInstrument("Delete A");
		Instrument b = savedInstrument("Delete B");
		PersistentInstrumentsTablePanel panel = select(a, b);
		runAnswering(() -> panel.getButton("DELETEALL").doClick(), firstOption(null));
		// One query covers both IDs; null means neither BEANS row remains.
		assertNull(dbValue("select ID from BEANS where ID in (?, ?)", "I-" + a.getID(), "I-" + b.getID()));
		assertNull(panel.getTable().getModel().getRowIndex(a));
	}

	@Test
	void j20AddGroupAppendsOnlyWhereMissing() {
		Instrument a = savedInstrument("Group A");
		Instrument b = savedInstrument("Group B");
		PersistentInstrumentsTablePanel panel = select(a);
		// The first call adds the group to A only; the second, with A and B selected, meets A
		// already in "Quartett".
		runAnswering(() -> panel.getButton("T_GROUP_ADD").doClick(), firstOption("Quartett"));
		select(a, b);
		runAnswering(() -> panel.getButton("T_GROUP_ADD").doClick(), firstOption("Quartett"));
		String q = "select PVALUE from PROPERTIES where BEAN_ID = ? and PNAME = 'GROUPS'";
		// A's GROUPS being exactly "Quartett" shows the group was not appended a second time.
		assertEquals("Quartett", dbValue(q, "I-" + a.getID()));
		assertEquals("Quartett", dbValue(q, "I-" + b.getID()));
	}

	/** The instrument's builder is a person with the same plain ID; only the link to the instrument follows. */
	@Test
	void j21AddIdNrRekeysTheStoredInstrumentAndLinksToIt() throws PropertyVetoException {
		Person builder = BeanFactory.newPerson(false);
		Instrument i = BeanFactory.newInstrument(false);
		// Both beans get the larger of their two ID numbers; with 12 and 15 both become "TEST15".
		String oldId = "TEST" + Math.max(IDSeparator.getIDNR(builder.getID()), IDSeparator.getIDNR(i.getID()));
		builder.setID(oldId);
		i.setID(oldId);
		builder.setPropertyValue(ExpectedPersonKeys.SURNAME, "Gleiche ID");
		i.setPropertyValue(ExpectedInstrumentKeys.NAME, "Rekey");
		i.setPropertyValue(ExpectedInstrumentKeys.BUILDER, new PersonLink(builder));
		PersistenceMakros pm = PersistenceMakros.getInstance();
		// The builder is saved before the instrument that links to it.
		assertTrue(pm.saveBean(builder, false, BeanPart.ALL) && pm.saveBean(i, true, BeanPart.ALL));
		PersistentInstrumentsTablePanel panel = select(i);
		// Answering "1000" shifts the instrument's ID number by that much, so "TEST15" becomes
		// "TEST1015", as newId computes.
		runAnswering(panel::addIDNr, firstOption("1000"));
		String newId = "TEST" + (Integer.parseInt(oldId.substring(4)) + 1000);
		String q = "select PVALUE from PROPERTIES where BEAN_ID = ? and PNAME = ?";
		assertNull(dbValue("select ID from BEANS where ID = ?", "I-" + oldId));
		assertEquals("Rekey", dbValue(q, "I-" + newId, "NAME"));
		// The builder keeps its ID, so the instrument's link still starts with the old person ID
		// while the person's INSTRUMENTS link follows the new instrument ID.
		assertTrue(dbValue(q, "I-" + newId, "BUILDER").startsWith("DBID(P-" + oldId + ")"));
		assertTrue(dbValue(q, "P-" + oldId, "INSTRUMENTS").startsWith("DBID(I-" + newId + ")"));
	}

	@Test
	void j22SynchroniseTakesOverChosenDifferencesFromTheSdaFile() {
		TestStart.mainFrame();
		// The instrument is imported from a written data file, loaded and saved, so the stored
		// copy holds the old name and data.
		Path f = TestUi.writeSda(TestStart.start().resolve("sda/2001.dat"), "Sync alt", "20 4");
		Instrument i = (Instrument) BeanImport.importFile(f.toFile())[0];
		PersistenceMakros.getInstance().loadToBean(i, BeanPart.ALL);
		assertTrue(PersistenceMakros.getInstance().saveBean(i, false, BeanPart.ALL));
		// Rewriting the same file with a new name and data creates the differences the
		// synchronisation offers.
		TestUi.writeSda(f, "Sync neu", "20 5");
		PersistentInstrumentsTablePanel panel = select(i);
		runAnswering(() -> panel.getButton("SYNCHRONIZE").doClick(), d -> {
			JTable t = TestUi.find(d, JTable.class, c -> true);
			for (int r = 0; r < t.getRowCount(); r++) {
				// Column 5 is set true in every row, choosing every difference before "Übernehmen"
				// is pressed.
				t.getModel().setValueAt(true, r, 5);
			}
			TestUi.find(d, JButton.class, b -> "Übernehmen".equals(b.getText())).doClick();
		});
		String id = "I-" + i.getID();
		assertEquals("Sync neu", dbValue("select PVALUE from PROPERTIES where BEAN_ID = ? and PNAME = 'NAME'", id));
		// The stored outline must carry the new data, with 20.0,5.0 as its middle point.
		assertEquals("0.0,0.0;20.0,5.0;40.0,0.0", dbValue("select MODATA from MEASUREMENT_OBJECTS where BEAN_ID = ?", id));
	}
}
