/*
 * Saves a new person, shows the persons tab, waits for the person's row, selects it and presses
 * DELETEALL, answering the confirmation with the first option. The BEANS row under "P-" plus the
 * person's ID and the table row must then both be gone.
 */
package ida.gui.persistent_objects.persons;

import static ida.TestUi.onEdt;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestStart;
import ida.TestUi;
import ida.data.BeanFactory;
import ida.data.BeanPart;
import ida.data.person.Person;
import ida.gui.basement.MainFrame;
import ida.io.persistence.PersistenceMakros;

import org.junit.jupiter.api.Test;

class PersistentPersonsTablePanelTest {

	@Test
	void j19DeletePersonsRemovesThemFromTheDatabase() {
		MainFrame mf = TestStart.mainFrame();
		Person p = BeanFactory.newPerson(false);
		assertTrue(PersistenceMakros.getInstance().saveBean(p, false, BeanPart.ALL));
		onEdt(mf::showPersistentPersonsTab);
		PersistentPersonsTablePanel panel = mf.getPersistentPersonsPanel();
		// The table fills after the tab is shown, so the selection waits for the row.
		TestUi.waitFor(() -> panel.getTable().getModel().getRowIndex(p) != null);
		onEdt(() -> panel.setSelectedObjects(new Object[] { p }));
		TestUi.runAnswering(() -> panel.getButton("DELETEALL").doClick(), TestUi.firstOption(null));
		assertNull(TestUi.dbValue("select ID from BEANS where ID = ?", "P-" + p.getID()));
		assertNull(panel.getTable().getModel().getRowIndex(p));
	}
}
