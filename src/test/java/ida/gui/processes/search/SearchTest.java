/*
 * Opens one search tab over all objects before the tests, for a saved person whose SOURCE holds
 * zqxsucher twice in different case. Each test drives the tab through search(), which sets the
 * case box, the text field and the Suchen button and returns the tab's info label. The tests
 * compare label texts for hit counts and error cases and inspect the result table. The last test
 * opens a new tab and replaces the shared one.
 */
package ida.gui.processes.search;

import static ida.TestUi.find;
import static ida.TestUi.onEdt;
import static ida.data.person.PersonIdentityTest.person;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestStart;
import ida.TestUi;
import ida.data.BeanPart;
import ida.data.person.Person;
import ida.gui.basement.MainFrame;
import ida.gui.open_beans.BeanPanel;
import ida.gui.open_beans.OpenBeansPanel;
import ida.gui.tools.valedit.editors.VJTextField;
import ida.io.persistence.PersistenceMakros;

import java.awt.Container;
import java.util.Arrays;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * J35: Extras › Suche over all objects, a regular expression over all property values.
 */
class SearchTest {

	/**
	 * Static because the BeforeAll method sets them and every test reads them.
	 */
	private static Person person;
	private static Container tab;

	@BeforeAll
	static void searchTab() {
		MainFrame mf = TestStart.mainFrame();
		person = person("SURNAME", "Zqxsucher", "SOURCE", "zqxsucher; Zqxsucher");
		PersistenceMakros.getInstance().saveBean(person, false, BeanPart.ALL);
		// Waiting for the person in the persons table makes sure the search over all objects
		// includes it.
		TestUi.waitFor(() -> mf.getPersistentPersonsPanel().getTable().getModel().getRowIndex(person) != null);
		// the chooser's first option: all objects
		TestUi.runAnswering(Search::showSearchTab, TestUi.firstOption(null));
		tab = (Container) mf.getMainTabbedPane().getSelectedComponent();
	}

	private static String search(String expression, boolean caseSensitive) {
		onEdt(() -> {
			find(tab, JCheckBox.class, c -> true).setSelected(caseSensitive);
			find(tab, VJTextField.class, c -> true).setText(expression);
			find(tab, JButton.class, b -> "Suchen".equals(b.getText())).doClick();
		});
		// the info label sits in the tab itself, the input panel's label one level below
		return Arrays.stream(tab.getComponents()).filter(c -> c instanceof JLabel).map(c -> ((JLabel) c).getText())
				.findFirst().get();
	}

	@Test
	void j35SearchListsTheHitsAndOpensTheObject() {
		// Case-insensitive, with the dot matching the s, both SURNAME and SOURCE match. A value
		// counts once however often it matches, which gives 2 in one person.
		assertEquals("Es wurden 2 Vorkommnisse von 'ZQX.uCHER' in 1 Objekt(en) gefunden:", search("ZQX.uCHER", false));
		SearchResultTable table = find(tab, SearchResultTable.class, t -> true);
		assertEquals(2, table.getRowCount());
		onEdt(() -> {
			table.setRowSelectionInterval(0, 0);
			table.openSelected();
		});
		OpenBeansPanel open = (OpenBeansPanel) TestStart.mainFrame().getMainTabbedPane().getSelectedComponent();
		assertEquals(person.getID(), ((BeanPanel<?>) open.getTabbedPane().getSelectedComponent()).getBean(0).getID());
	}

	@Test
	void searchPatternRules() {
		// every match of a value is marked, the value counts once
		search("zqxsucher", false);
		SearchResultTable table = find(tab, SearchResultTable.class, t -> true);
		// Column 2 shows the value as HTML with each match in bold.
		assertTrue(IntStream.range(0, table.getRowCount()).mapToObj(r -> table.getValueAt(r, 2))
				.anyMatch("<html><b>zqxsucher</b>; <b>Zqxsucher</b></html>"::equals));
		// With case on, only SOURCE begins with lowercase zqx, so the count is 1.
		assertEquals("Es wurden 1 Vorkommnisse von '^zqx' in 1 Objekt(en) gefunden:", search("^zqx", true));
		// The lookahead needs XY after the name, which no value has; no result table is shown
		// then.
		assertEquals("Keine Funde", search("zqxsucher(?=XY)", false));
		assertNull(find(tab, SearchResultTable.class, t -> true));
		// The unclosed group is not a valid regular expression.
		assertEquals("Falsche Syntax des Suchbegriffs", search("zqx(", false));
		assertEquals("Kein Suchbegriff", search("", false));
	}

	@Test
	void patternAcrossTheAddressSeparatorIsFound() {
		MainFrame mf = TestStart.mainFrame();
		Person withAddress = person("SURNAME", "Zqxanschrift", "POST_ADDRESS", ";Zqxweg;1;;;12345;Wien;");
		PersistenceMakros.getInstance().saveBean(withAddress, false, BeanPart.ALL);
		TestUi.waitFor(() -> mf.getPersistentPersonsPanel().getTable().getModel().getRowIndex(withAddress) != null);
		// a new search over all objects, this person included
		TestUi.runAnswering(Search::showSearchTab, TestUi.firstOption(null));
		tab = (Container) mf.getMainTabbedPane().getSelectedComponent();
		// The stored address has semicolons between its parts, yet the pattern with a space and a
		// comma finds one hit.
		assertEquals("Es wurden 1 Vorkommnisse von 'Zqxweg 1, 12345' in 1 Objekt(en) gefunden:",
				search("Zqxweg 1, 12345", false));
	}
}
