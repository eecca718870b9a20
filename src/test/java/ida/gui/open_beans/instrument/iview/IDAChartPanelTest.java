/*
 * Builds a chart panel for a three-point curve on an unsaved new instrument, and checks its CSV
 * export and that it opens proportional only when the application state flag says so.
 */
package ida.gui.open_beans.instrument.iview;

import static ida.TestUi.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestStart;
import ida.TestUi;
import ida.data.BeanFactory;
import ida.data.instrument.Graph;
import ida.io.appstate.ApplicationState;
import ida.iview.LineDrawInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;

/** J32: the chart window of an arching curve and its CSV export; it opens as proportional as last left. */
class IDAChartPanelTest {

	/**
	 * The panel is built on the event dispatch thread from the points 0,0, 10,2.5 and 20,3; each
	 * call makes a new panel, so each reads the stored flag anew.
	 */
	private static IDAChartPanel chart() {
		TestStart.mainFrame();
		Graph g = new Graph("DAL");
		g.setMap("0,0;10,2.5;20,3");
		IDAChartPanel[] p = new IDAChartPanel[1];
		onEdt(() -> p[0] = new IDAChartPanel("Geige: Decke", new LineDrawInfo(g, "Decke", "0", BeanFactory.newInstrument(false))));
		return p[0];
	}

	@Test
	void j32ExportWritesThePointsOfTheLineAsCsv() throws Exception {
		IDAChartPanel panel = chart();
		File csv = TestStart.start().resolve("tmp/chart.csv").toFile();
		// The export button leads to a file chooser, which is given the target file and approved.
		TestUi.runAnswering(() -> TestUi.find(panel, JButton.class, b -> "exportieren".equals(b.getText())).doClick(), d -> {
			JFileChooser fc = TestUi.find(d, JFileChooser.class, f -> true);
			fc.setSelectedFile(csv);
			fc.approveSelection();
		});
		// One line per point in order, as x;y with both values as doubles.
		assertEquals(List.of("0.0;0.0", "10.0;2.5", "20.0;3.0"), Files.readAllLines(csv.toPath()));
	}

	@Test
	void theChartOpensProportionalOnlyWhenTheStoredFlagSaysSo() {
		TestStart.mainFrame();
		// The flag is stored before chart() is called, so the panel reads it when it is created.
		ApplicationState.getInstance().getFlagMap().put(IDAChartPanel.APPLICATION_STATE_PROPORTIONAL_KEY, false);
		assertFalse(chart().getPlot().isProportional());
		ApplicationState.getInstance().getFlagMap().put(IDAChartPanel.APPLICATION_STATE_PROPORTIONAL_KEY, true);
		assertTrue(chart().getPlot().isProportional());
	}
}
