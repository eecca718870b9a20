/*
 * Exercises ArchingsController without the instrument window. violinWithArchings stores a violin
 * with the same curve as both its DAL and its BAL graph. press() sends the controller an
 * ActionEvent from a button named by a graph's ID, which is how a command reaches the curve it is
 * for. The tests delete and export a curve, check that a shown panel is laid out again for another
 * instrument, and apply the curve correction sequence.
 */
package ida.gui.open_beans.instrument;

import static ida.TestUi.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestStart;
import ida.TestUi;
import ida.data.BeanPart;
import ida.data.instrument.ExpectedInstrumentKeys;
import ida.data.instrument.Graph;
import ida.data.instrument.Instrument;
import ida.io.persistence.PersistenceMakros;
import ida.measurementObjects.CurveCorrectionSequence;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

/** J31: the arching curves of an instrument: delete, export, and the curve correction sequence. */
class ArchingsControllerTest {

	/**
	 * Eleven x,y points at steps of 20 from 0 to 200, so an export writes eleven lines.
	 */
	static final String CURVE = "0,0;20,5;40,8.5;60,10.2;80,10.9;100,11;120,10.8;140,10.1;160,8.4;180,5.1;200,0.2";

	static Instrument violinWithArchings(String name) {
		Instrument i = TestUi.savedInstrument(name);
		i.setPropertyValue(ExpectedInstrumentKeys.TYPE, "1");
		for (String id : new String[] { "DAL", "BAL" }) {
			Graph g = new Graph(id);
			g.setMap(CURVE);
			i.getGraphs().put(id, g);
		}
		// Only the properties and measurement objects are saved.
		assertTrue(PersistenceMakros.getInstance().saveBean(i, false, BeanPart.PROPERTIES, BeanPart.MEASUREMENT_OBJECTS));
		return i;
	}

	private static void press(ArchingsController c, String graphId, String command) {
		JButton b = new JButton();
		b.setName(graphId);
		c.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, command));
	}

	@Test
	void j31DeleteAndExportOfAnArchingCurve() throws Exception {
		Instrument i = violinWithArchings("Wölbungen");
		ArchingsController c = new ArchingsController();
		// The panel is built on the event thread and given its view before the bean is set.
		onEdt(() -> {
			ArchingsPanel panel = new ArchingsPanel(c);
			c.setView(panel);
			panel.setBean(i);
		});
		TestUi.runAnswering(() -> press(c, "BAL", ArchingsPanel.DELETE.getKey()), TestUi.firstOption(null));
		String sql = "SELECT MODATA FROM MEASUREMENT_OBJECTS WHERE BEAN_ID=? AND ID=?";
		assertNull(TestUi.dbValue(sql, "I-" + i.getID(), "BAL"));
		// The stored curve is written back with decimals: 20,5 is stored as "20.0,5.0".
		assertTrue(TestUi.dbValue(sql, "I-" + i.getID(), "DAL").startsWith("0.0,0.0;20.0,5.0"));

		File xyz = TestStart.start().resolve("tmp/dal.xyz").toFile();
		TestUi.runAnswering(() -> press(c, "DAL", ArchingsPanel.EXPORT.getKey()), d -> {
			JFileChooser fc = TestUi.find(d, JFileChooser.class, f -> true);
			fc.setSelectedFile(xyz);
			fc.approveSelection();
		});
		List<String> lines = Files.readAllLines(xyz.toPath());
		assertEquals(11, lines.size());
		// Each line holds x, y and a z of 0.0; the second point 20,5 gives "20.0 5.0 0.0".
		assertEquals("20.0 5.0 0.0", lines.get(1));
	}

	@Test
	void theShownPanelIsLaidOutAgainForTheNextInstrument() {
		Instrument first = violinWithArchings("Erste Wölbungen");
		Instrument next = TestUi.savedInstrument("Ohne Wölbungen");
		ArchingsController c = new ArchingsController();
		ArchingsPanel[] panel = new ArchingsPanel[1];
		JFrame[] frame = new JFrame[1];
		onEdt(() -> {
			panel[0] = new ArchingsPanel(c);
			c.setView(panel[0]);
			// Expanded before the bean is set, so the panel is shown with its content.
			panel[0].isExpanded(true);
			panel[0].setBean(first);
			frame[0] = new JFrame();
			frame[0].add(panel[0]);
			frame[0].pack();
			frame[0].setVisible(true);
		});
		TestUi.waitFor(() -> panel[0].isShowing() && panel[0].isValid());
		onEdt(() -> panel[0].setBean(next));
		// An empty task on the event thread, so layout work queued by setBean runs before validity
		// is read.
		onEdt(() -> {
		});
		// Validity is read before the frame is disposed, since disposing would change it.
		boolean laidOut = panel[0].isValid();
		onEdt(frame[0]::dispose);
		assertTrue(laidOut);
	}

	@Test
	void correctionSequenceRunsInOrderOnACopyAndRotatesOnlyWithEdgeThicknesses() {
		Instrument i = violinWithArchings("Korrektur");
		Graph orig = i.getMeasurementObject("DAL");

		// Working on a copy keeps orig unchanged for the full correction below.
		Graph smoothed = orig.copy();
		// ONLY_SMOOTH smooths the curve but does not fix the gradient error.
		ArchingsController.correctGraph(i, smoothed, CurveCorrectionSequence.ONLY_SMOOTH);
		assertTrue(smoothed.isSmoothed());
		assertFalse(smoothed.isGradientErrorFixed());

		// The full sequence both smooths and fixes the gradient; orig stays unsmoothed afterwards.
		Graph all = ArchingsController.correctGraph(i, orig);
		assertTrue(all.isSmoothed() && all.isGradientErrorFixed());
		assertFalse(all.isShifted()); // no edge thicknesses in the protocol
		assertFalse(orig.isSmoothed());

	}
}
