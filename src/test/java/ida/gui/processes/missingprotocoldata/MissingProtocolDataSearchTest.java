/*
 * Stores a measured value under ALTE_ZARGE on a saved instrument, selects that instrument in the
 * persistent instruments table and runs the missing protocol data search on the selection. The
 * result tab must report one value in one object, and opening the table row must bring up the
 * instrument. A second opening must expand the protocol task that was collapsed in between.
 */
package ida.gui.processes.missingprotocoldata;

import static ida.TestUi.find;
import static ida.TestUi.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.l2fprod.common.swing.JTaskPaneGroup;

import ida.TestStart;
import ida.TestUi;
import ida.data.BeanPart;
import ida.data.instrument.Instrument;
import ida.data.instrument.MeasuredValue;
import ida.gui.basement.MainFrame;
import ida.gui.open_beans.BeanPanel;
import ida.gui.open_beans.OpenBeansPanel;
import ida.gui.persistent_objects.instruments.PersistentInstrumentsTablePanel;
import ida.io.persistence.PersistenceMakros;

import java.awt.Container;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

class MissingProtocolDataSearchTest {

	@Test
	void j38ListsValuesWithoutProtocolEntryAndOpensTheInstrument() {
		MainFrame mf = TestStart.mainFrame();
		Instrument violin = TestUi.savedInstrument("Altprotokollgeige");
		MeasuredValue old = new MeasuredValue();
		old.setId("ALTE_ZARGE");
		old.setValue("31.5");
		violin.initMeasurement();
		violin.getMeasuredValues().put(old.getId(), old);
		// Only the measured values part is written.
		PersistenceMakros.getInstance().saveBean(violin, false, BeanPart.MEASUREMENT_VALUES);
		PersistentInstrumentsTablePanel panel = mf.getPersistentInstrumentsPanel();
		// The row must exist before the selection is set, since the search is answered with the
		// option for the selected objects.
		TestUi.waitFor(() -> panel.getTable().getModel().getRowIndex(violin) != null);
		onEdt(() -> panel.setSelectedObjects(new Object[] { violin }));

		TestUi.runAnswering(MissingProtocolDataSearch::startAnalysis, d -> {
			JOptionPane o = find(d, JOptionPane.class, c -> true);
			// Setting the pane's value answers the dialog with the first option whose text starts
			// with Selektierte.
			o.setValue(Arrays.stream(o.getOptions()).filter(s -> s.toString().startsWith("Selektierte")).findFirst().get());
		});
		Container tab = (Container) mf.getMainTabbedPane().getSelectedComponent();
		assertEquals("Es wurden 1 unbekannte Protokolldaten in 1 Objekt(en) gefunden:", find(tab, JLabel.class, l -> true).getText());
		BeanMissingDataInfoTable table = find(tab, BeanMissingDataInfoTable.class, t -> true);
		// Column 1 holds the ID of the value the protocol does not know.
		assertEquals("ALTE_ZARGE", table.getValueAt(0, 1));
		onEdt(() -> {
			table.setRowSelectionInterval(0, 0);
			table.openSelected();
		});
		OpenBeansPanel open = (OpenBeansPanel) mf.getMainTabbedPane().getSelectedComponent();
		BeanPanel<?> opened = (BeanPanel<?>) open.getTabbedPane().getSelectedComponent();
		assertEquals(violin.getID(), opened.getBean(0).getID());
		// opening it again expands its collapsed protocol task
		JTaskPaneGroup protocol = find(opened, JTaskPaneGroup.class, g -> g.getTitle().startsWith("Vermessungsprotokoll"));
		onEdt(() -> protocol.setExpanded(false));
		onEdt(table::openSelected);
		// The group was found after the first opening, so this holds only when the second opening
		// shows that same panel again.
		assertTrue(protocol.isExpanded());
	}
}
