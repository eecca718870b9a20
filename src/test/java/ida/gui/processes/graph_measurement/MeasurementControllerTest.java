/*
 * Drives the arching-curve measurement through the real GUI and checks its effects. The measureDAL
 * helper sets virtual hardware, opens the process tab for a saved instrument and clicks the DAL
 * row, returning the selected panel. One test measures with the simulated card and reads the saved
 * points from the database; the other checks the chart's default intervals when nothing is shown.
 */
package ida.gui.processes.graph_measurement;

import static ida.TestUi.dbValue;
import static ida.TestUi.find;
import static ida.TestUi.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hp.IK220;
import hp.IK220WrapperFake;

import ida.TestStart;
import ida.TestUi;
import ida.base.Env;
import ida.config.measurement.MCKeys;
import ida.config.measurement.MeasurementConfig;
import ida.config.measurement.MeasurementHardware;
import ida.data.instrument.Instrument;
import ida.gui.basement.MainFrame;
import ida.gui.processes.ProcessStarter;
import ida.io.ik220.IK220Makros;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

class MeasurementControllerTest {

	/** Messdaten › Kurvenmessung, then "Messen" in the row of the arching line DAL. */
	private static MeasurementPanel measureDAL(Instrument violin) throws Exception {
		MainFrame mf = TestStart.mainFrame();
		// Set before the process starts, so the controller gets the fake card that the first test
		// asserts.
		MeasurementConfig.getInstance().setPropertyValue(MCKeys.MEASUREMENT_HARDWARE, MeasurementHardware.VIRTUAL);
		GraphMeasurementProcess process = new GraphMeasurementProcess();
		onEdt(() -> new ProcessStarter<>(ProcessStarter.ProcessContainerType.TAB, process, new Instrument[] { violin })
				.startProcess());
		onEdt(() -> find(process.getMain(), JButton.class, b -> "DAL".equals(b.getName())).doClick());
		// The clicked row's panel is expected to be the selected tab.
		return (MeasurementPanel) mf.getMainTabbedPane().getSelectedComponent();
	}

	@Test
	void j45ArchingMeasuredWithTheSimulatedCardIsSaved() throws Exception {
		Instrument violin = TestUi.savedInstrument("Wölbungsgeige");
		MeasurementPanel view = measureDAL(violin);
		// The controller is taken from the start button's listeners because the test needs its
		// inner state and its GraphReader.
		MeasurementController controller = (MeasurementController) Arrays
				.stream(view.getStartMeasurementButton().getActionListeners()).filter(l -> l instanceof MeasurementController)
				.findFirst().get();
		IK220 card = MeasurementController.getIK220();
		assertTrue(card instanceof IK220WrapperFake, String.valueOf(card));

		// "Messung starten": the code's own check lets it start on Windows only
		onEdt(view.getStartMeasurementButton()::doClick);
		// The stop button becomes enabled only when the start went through.
		assertEquals(Env.isWindows(), view.getStopMeasurementButton().isEnabled());
		if (!Env.isWindows()) {
			// what the start does after that check: the card's axes, then the reader thread
			Iterator<Integer> axes = new IK220Makros().initAxes(card).get(0).keySet().iterator();
			// The first two axis keys become x and y, as the start itself would set them.
			MeasurementController.xAx = axes.next();
			MeasurementController.yAx = axes.next();
			MeasurementController.GraphReader reader = controller.new GraphReader();
			Thread thread = new Thread(reader);
			thread.start();
			// the 36 points of config/virtualMeasurement_.csv
			TestUi.waitFor(() -> controller.newValues == 36);
			// Stopping the reader before join lets the thread end, so the save below sees all
			// points.
			reader.stop();
			thread.join();
		}
		onEdt(() -> controller.actionPerformed(new ActionEvent(view, ActionEvent.ACTION_PERFORMED,
				MeasurementPanel.SAVE_MEASUREMENT.getKey())));
		// Rows are keyed by "I-" plus the instrument's ID.
		String saved = dbValue("select MODATA from MEASUREMENT_OBJECTS where BEAN_ID = ? and ID = 'DAL'", "I-" + violin.getID());
		// Points are stored as "x,y" pairs joined by semicolons, here 10 apart in x and 1.34 apart
		// in y.
		assertTrue(saved.startsWith("0.0,0.0;10.0,1.34;20.0,2.68;"), saved);
		assertEquals(36, saved.split(";").length);
	}

	@Test
	void withoutAnyPointShownTheChartTakesTheDefaultIntervals() throws Exception {
		MeasurementPanel view = measureDAL(TestUi.savedInstrument("Ohne Punkte"));
		// "Ergebnis" off: only the measurements are shown, and none is taken yet
		onEdt(view.getShowResultCheckBox()::doClick);
		// as stopping a measurement does
		onEdt(view.getSquarePlot()::calculateIntervals);
		// With no point shown, the domain falls back to 0–50 and the highest y to 20.
		assertEquals(50, view.getSquarePlot().getDomainAxis().getUpperBound());
		assertEquals(20, view.getSquarePlot().getChartIntervals().getyHighest());
	}
}
