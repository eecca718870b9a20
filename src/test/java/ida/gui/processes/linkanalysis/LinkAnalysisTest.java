/*
 * Saves a maker and an instrument whose BUILDER link points at the maker's ID but carries a
 * different name, then runs the link analysis over all objects. It checks that the stored link
 * text now matches the maker and that a link table with rows opened in the main tab.
 */
package ida.gui.processes.linkanalysis;

import static ida.TestUi.dbValue;
import static ida.TestUi.find;
import static ida.data.person.PersonIdentityTest.person;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestStart;
import ida.TestUi;
import ida.data.BeanPart;
import ida.data.instrument.Instrument;
import ida.data.person.Person;
import ida.gui.basement.MainFrame;
import ida.io.persistence.PersistenceMakros;

import java.awt.Container;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class LinkAnalysisTest {

	@Test
	void j36LinkAnalysisListsLinksAndCorrectsTheirTexts() {
		MainFrame mf = TestStart.mainFrame();
		Person maker = person("SURNAME", "Linkbauer", "PRENAME", "Lea");
		PersistenceMakros.getInstance().saveBean(maker, false, BeanPart.ALL);
		Instrument violin = TestUi.savedInstrument("Linkgeige");
		Properties i = new Properties();
		// a link whose text is the maker's old name
		i.setProperty("BUILDER", "DBID(P-" + maker.getID() + "):Linkbauer, Lena");
		violin.setProperties(i);
		// Only the properties changed, so only that part is saved.
		PersistenceMakros.getInstance().saveBean(violin, false, BeanPart.PROPERTIES);
		// The analysis over all objects must include the violin, so the test waits until the
		// instruments table lists it.
		TestUi.waitFor(() -> mf.getPersistentInstrumentsPanel().getTable().getModel().getRowIndex(violin) != null);

		// the chooser's first option: all objects
		TestUi.runAnswering(LinkAnalysis::startAnalysis, TestUi.firstOption(null));

		// The ID part stays, while the text after the colon turns from the old prename to the
		// maker's current one.
		assertEquals("DBID(P-" + maker.getID() + "):Linkbauer, Lea",
				dbValue("select PVALUE from PROPERTIES where BEAN_ID = ? and PNAME = 'BUILDER'", "I-" + violin.getID()));
		BeanLinkInfoTable table = find((Container) mf.getMainTabbedPane().getSelectedComponent(), BeanLinkInfoTable.class,
				t -> true);
		assertTrue(table.getRowCount() > 0);
	}
}
