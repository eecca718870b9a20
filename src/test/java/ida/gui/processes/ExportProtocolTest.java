/*
 * Runs the protocol export for instruments with stored measurement values and checks the CSV lines
 * it writes. withValues stores an instrument with pairs of entry ID and value. export adds two
 * entries to the panel's protocol selection, sets how missing values are filled, applies the
 * selection and answers the "Exportieren als..." file chooser with the target file, then returns
 * its lines. The second test checks that a selection of a text entry, with the text-field filter
 * switched on, survives being applied to the panel.
 */
package ida.gui.processes;

import static ida.TestUi.find;
import static ida.TestUi.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestStart;
import ida.TestUi;
import ida.data.BeanPart;
import ida.data.instrument.Instrument;
import ida.data.instrument.MeasuredValue;
import ida.gui.base_components.protocol.ExtendedChooseProtocolPanel;
import ida.gui.base_components.protocol.ProtocolSelection;
import ida.io.persistence.PersistenceMakros;
import ida.math.stats.MissingMatrixValuesApproximatorEnum;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportProtocolTest {

	private static Instrument withValues(String name, String... idValues) {
		Instrument i = TestUi.savedInstrument(name);
		i.initMeasurement();
		for (int k = 0; k < idValues.length; k += 2) {
			MeasuredValue mv = new MeasuredValue();
			mv.setId(idValues[k]);
			mv.setValue(idValues[k + 1]);
			i.getMeasuredValues().put(mv.getId(), mv);
		}
		// Only the measurement values part is saved, as that is what the export reads.
		PersistenceMakros.getInstance().saveBean(i, false, BeanPart.MEASUREMENT_VALUES);
		return i;
	}

	private static List<String> export(ExtendedChooseProtocolPanel panel, File csv, MissingMatrixValuesApproximatorEnum missing)
			throws Exception {
		onEdt(() -> {
			ProtocolSelection ps = panel.getProtocolSelection();
			// The two entries are added to whatever the selection already holds.
			ps.getSelectedElements().addAll(List.of("L_KORPUS", "B_OBEN"));
			ps.setMissingMatrixValuesApproximator(missing);
			// The changed selection takes effect only once it is set back on the panel.
			panel.setProtocolSelection(ps);
		});
		// The file chooser is answered by choosing the file and approving, which writes the CSV
		// before the lines are read.
		TestUi.runAnswering(() -> find(panel, JButton.class, b -> "Exportieren als...".equals(b.getText())).doClick(), d -> {
			JFileChooser fc = find(d, JFileChooser.class, c -> true);
			fc.setSelectedFile(csv);
			fc.approveSelection();
		});
		return Files.readAllLines(csv.toPath());
	}

	@Test
	void j44ProtocolExportWritesTheValueMatrixAsCsv(@TempDir Path dir) throws Exception {
		TestStart.mainFrame();
		Instrument a = withValues("Exportgeige A", "L_KORPUS", "356.5", "B_OBEN", "168");
		Instrument b = withValues("Exportgeige B", "L_KORPUS", "352");
		// as Messdaten › Protokollexport starts it for the selected instruments
		onEdt(() -> new ProcessStarter<>(ProcessStarter.ProcessContainerType.FRAME, new ExportProtocol(),
				new Instrument[] { a, b }).startProcess());
		ProcessBeansFrame<?> frame = (ProcessBeansFrame<?>) Arrays.stream(Window.getWindows())
				.filter(w -> w.isShowing() && w instanceof ProcessBeansFrame
						&& ((ProcessBeansFrame<?>) w).getContentPane() instanceof ExtendedChooseProtocolPanel)
				.findFirst().get();
		ExtendedChooseProtocolPanel panel = (ExtendedChooseProtocolPanel) frame.getContentPane();

		List<String> lines = export(panel, dir.resolve("vpExport.csv").toFile(), null);
		// Each header cell shows the entry ID with its label in brackets.
		assertTrue(lines.get(0).matches("Instrument;L_KORPUS \\(.*Korpuslänge\\);B_OBEN \\(.*Oberbügelbreite\\);"), lines.get(0));
		// decimal comma, a missing value as NaN, every cell closed by ';'
		assertEquals(List.of(a.getDisplayName() + ";356,5;168,0;", b.getDisplayName() + ";352,0;NaN;"), lines.subList(1, 3));

		// a missing value replaced by the column mean
		lines = export(panel, dir.resolve("mean.csv").toFile(), MissingMatrixValuesApproximatorEnum.MEAN);
		// The mean of the B_OBEN column is taken over A's 168 alone, so B's missing cell becomes
		// 168,0.
		assertEquals(b.getDisplayName() + ";352,0;168,0;", lines.get(2));
		// The frame is disposed so later searches over all windows do not find it.
		onEdt(frame::dispose);
	}

	@Test
	void storedSelectionWithOtherFilterRebuildsTheTree() {
		TestStart.mainFrame();
		// BEMERKUNG holds text, not a number.
		Instrument i = withValues("Exportgeige Text", "L_KORPUS", "355", "BEMERKUNG", "Lackriss");
		onEdt(() -> new ProcessStarter<>(ProcessStarter.ProcessContainerType.FRAME, new ExportProtocol(),
				new Instrument[] { i }).startProcess());
		ProcessBeansFrame<?> frame = (ProcessBeansFrame<?>) Arrays.stream(Window.getWindows())
				.filter(w -> w.isShowing() && w instanceof ProcessBeansFrame
						&& ((ProcessBeansFrame<?>) w).getContentPane() instanceof ExtendedChooseProtocolPanel)
				.findFirst().get();
		ExtendedChooseProtocolPanel panel = (ExtendedChooseProtocolPanel) frame.getContentPane();
		Set<String> chosen = new HashSet<>();
		onEdt(() -> {
			ProtocolSelection ps = panel.getProtocolSelection();
			// The text-field filter must be on for BEMERKUNG to be offered; the test reads the
			// selection back after the panel rebuilds its tree.
			ps.setFilter_showTextfields(true);
			ps.getSelectedElements().clear();
			ps.getSelectedElements().add("BEMERKUNG");
			panel.setProtocolSelection(ps);
			chosen.addAll(panel.getProtocolSelection().getSelectedElements());
		});
		assertTrue(chosen.contains("BEMERKUNG"), chosen.toString());
		onEdt(frame::dispose);
	}
}
