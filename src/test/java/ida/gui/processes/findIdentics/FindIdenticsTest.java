/*
 * Saves three persons with the same surname, two of them also sharing the prename, then starts the
 * match search on them in a tab. It marks the one match row, saves it, and reads the IDENTICAL
 * property of both twins straight from the PROPERTIES table.
 */
package ida.gui.processes.findIdentics;

import static ida.TestUi.dbValue;
import static ida.TestUi.find;
import static ida.TestUi.onEdt;
import static ida.data.person.PersonIdentityTest.person;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ida.TestStart;
import ida.data.BeanPart;
import ida.data.person.Person;
import ida.gui.basement.MainFrame;
import ida.gui.processes.ProcessStarter;
import ida.io.persistence.PersistenceMakros;

import java.awt.Container;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

class FindIdenticsTest {

	/**
	 * Saves every bean part and hands back the same object, so each person is stored and has its
	 * ID before the search starts.
	 */
	private static Person saved(Person p) {
		PersistenceMakros.getInstance().saveBean(p, false, BeanPart.ALL);
		return p;
	}

	@Test
	void j39MarkedMatchesAreSavedAsIdenticalLinks() {
		MainFrame mf = TestStart.mainFrame();
		Person a = saved(person("SURNAME", "Doppelt", "PRENAME", "Dora"));
		Person b = saved(person("SURNAME", "Doppelt", "PRENAME", "Dora"));
		Person other = saved(person("SURNAME", "Doppelt", "PRENAME", "Doris"));
		// as Verschiedenes › Übereinstimmungen suchen starts it for the selected persons
		onEdt(() -> new ProcessStarter<>(ProcessStarter.ProcessContainerType.TAB, new FindIdentics(),
				new Person[] { a, b, other }).startProcess());
		Container tab = (Container) mf.getMainTabbedPane().getSelectedComponent();
		MatchPersonTable table = find(tab, MatchPersonTable.class, t -> true);
		// Only a and b agree on both names, and the third person's prename differs, so the three
		// persons give exactly one pair.
		assertEquals(1, table.getRowCount());
		onEdt(() -> {
			table.setRowSelectionInterval(0, 0);
			find(tab, JButton.class, x -> "Markierungen hinzufügen".equals(x.getText())).doClick();
			find(tab, JButton.class, x -> "Speichern".equals(x.getText())).doClick();
		});
		String q = "select PVALUE from PROPERTIES where BEAN_ID = ? and PNAME = 'IDENTICAL'";
		// Each twin links to the other; the link text is DBID(P-id): followed by surname and
		// prename.
		assertEquals("DBID(P-" + b.getID() + "):Doppelt, Dora", dbValue(q, "P-" + a.getID()));
		assertEquals("DBID(P-" + a.getID() + "):Doppelt, Dora", dbValue(q, "P-" + b.getID()));
	}
}
