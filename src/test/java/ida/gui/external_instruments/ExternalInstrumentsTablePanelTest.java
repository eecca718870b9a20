/*
 * Tests the external instruments list by filling its table with instruments that BeanImport reads
 * from files written by TestUi, then pressing the list's buttons. listAndSelectAll creates one
 * panel per test object on the event thread and overrides finishProgress to release a semaphore,
 * so tests can wait for background jobs such as opening and saving to end. Each call adds the
 * given rows to the same panel and selects every row again.
 */
package ida.gui.external_instruments;

import static ida.TestUi.dbValue;
import static ida.TestUi.onEdt;
import static ida.TestUi.writeSda;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestStart;
import ida.TestUi;
import ida.data.instrument.Instrument;
import ida.gui.open_beans.BeanPanel;
import ida.gui.open_beans.OpenBeansPanel;
import ida.gui.tools.importexport.BeanExport;
import ida.gui.tools.importexport.BeanImport;
import ida.gui.tools.importexport.ExportFormat;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * The jobs of the external instruments list (J3, J23-J25) on rows read from SDA files as the list's
 * loader reads them.
 */
class ExternalInstrumentsTablePanelTest {

	/**
	 * Gains one permit each time a background job of the panel finishes; tryAcquire waits for it.
	 */
	private final Semaphore finished = new Semaphore(0);
	private ExternalInstrumentsTablePanel panel;

	private void listAndSelectAll(Path... files) {
		TestStart.mainFrame();
		if (panel == null) {
			// Built once per test object; later calls reuse the panel, so rows added before stay
			// in its table.
			onEdt(() -> panel = new ExternalInstrumentsTablePanel(false) {
				@Override
				public void finishProgress() {
					super.finishProgress();
					finished.release();
				}
			});
		}
		for (Path f : files) {
			panel.getTable().getModel().addRow((Instrument) BeanImport.importFile(f.toFile())[0]);
		}
		onEdt(() -> panel.getTable().selectAll());
	}

	private Path sda(String name) {
		// The name gives both the file name and the second argument of the written file.
		return writeSda(TestStart.start().resolve("external/" + name + ".dat"), name, "20 1");
	}

	@Test
	void j3AFileNameWithoutDigitsListsWithoutSDANumber() {
		listAndSelectAll(sda("3005"), sda("geigeA"));
		JTable t = panel.getTable();
		// The SDA number comes from the file name: "3005" lists as 3005 and "geigeA", without
		// digits, lists with none.
		int col = t.getColumnModel().getColumnIndex(panel.getCOL_NAME_SDA_ID_STR());
		assertEquals(Arrays.asList(3005, null), Arrays.asList(t.getValueAt(0, col), t.getValueAt(1, col)));
	}

	/** An instrument file without an ID and without digits in its name, as an XML export writes it. */
	private Path xml(String name) {
		// No ID is set, so the file is written without one.
		Instrument i = new Instrument();
		Properties p = new Properties();
		p.setProperty("NAME", name);
		i.setProperties(p);
		Path f = TestStart.start().resolve("external/" + name + ".xml");
		BeanExport.saveBean(ExportFormat.XML, i, f.toString());
		return f;
	}

	@Test
	void j3OpeningFilesWithAndWithoutSDANumberOpensEachInItsOwnTab() throws InterruptedException {
		// Only creates the panel; the rows come from openFiles below.
		listAndSelectAll();
		File[] files = { sda("3006").toFile(), xml("violine").toFile(), xml("bratsche").toFile() };
		onEdt(() -> panel.openFiles(files));
		// openFiles reads in the background; the permit shows it has finished.
		assertTrue(finished.tryAcquire(20, TimeUnit.SECONDS));
		onEdt(() -> panel.getTable().selectAll());
		onEdt(() -> panel.getButton("OPEN_BEANS").doClick());
		JTabbedPane tabs = ((OpenBeansPanel) TestStart.mainFrame().getMainTabbedPane().getSelectedComponent()).getTabbedPane();
		for (int r = 0; r < 3; r++) {
			Instrument row = panel.getTable().getModel().getRow(r);
			// Each row must be the very bean shown in one of the tabs, compared by identity.
			assertTrue(IntStream.range(0, tabs.getTabCount()).anyMatch(k -> ((BeanPanel<?>) tabs.getComponentAt(k)).getBean(0) == row), row.getDisplayName());
		}
	}

	@Test
	void j3AnArchingPointWithAMarkIsReadWhenAccepted() {
		// A data line with a mark after its numbers makes the import ask how to treat the mark.
		File f = writeSda(TestStart.start().resolve("external/3007.dat"), "Markiert", "20 4 ungenau").toFile();
		Instrument[] read = new Instrument[1];
		// "Unbekannte Markierung": the preselected answer reads the line in
		TestUi.runAnswering(() -> read[0] = (Instrument) BeanImport.importFile(f)[0], d -> {
			JOptionPane p = TestUi.find(d, JOptionPane.class, c -> true);
			p.setInputValue(p.getInitialSelectionValue());
			// Input dialogs get the preselected input and OK; option dialogs get their preselected
			// option.
			p.setValue(p.getWantsInput() ? Integer.valueOf(JOptionPane.OK_OPTION) : p.getInitialValue());
		});
		// Three entries in the DAL graph show that the marked line was read in along with the
		// others.
		assertEquals(3, read[0].getGraphs().get("DAL").getMap().size());
	}

	@Test
	void j23RemoveDropsRowsButKeepsFiles() {
		Path f = sda("3001");
		listAndSelectAll(f);
		onEdt(() -> panel.getButton("REMOVEALL").doClick());
		assertEquals(0, panel.getTable().getModel().getRowCount());
		// Removing only drops the rows; the file stays on disk.
		assertTrue(Files.exists(f));
	}

	@Test
	void j24SaveStoresNewInstrumentsAndPassesOverSavedOnes() throws InterruptedException {
		Path a = sda("3002");
		Path b = sda("3003");
		listAndSelectAll(a);
		onEdt(() -> panel.getButton("SAVEALL").doClick());
		assertTrue(finished.tryAcquire(20, TimeUnit.SECONDS));
		// The second call adds the new file to the same panel and selects both rows, so saving
		// meets the already stored instrument again.
		listAndSelectAll(b);
		onEdt(() -> panel.getButton("SAVEALL").doClick());
		assertTrue(finished.tryAcquire(20, TimeUnit.SECONDS));
		String q = "select count(*) from PROPERTIES where PNAME = 'EXTERNAL_FILE' and PVALUE = ?";
		// One row per file shows that the second save stored the new instrument without storing
		// the first one again.
		assertEquals("1", dbValue(q, a.toString()));
		assertEquals("1", dbValue(q, b.toString()));
	}

	@Test
	void j25DeleteRemovesFilesAndTheirRows() {
		Path f = sda("3004");
		listAndSelectAll(f);
		// The delete question is answered with its first option.
		TestUi.runAnswering(() -> panel.getButton("DELETEALL").doClick(), TestUi.firstOption(null));
		assertFalse(Files.exists(f));
		assertEquals(0, panel.getTable().getModel().getRowCount());
	}
}
