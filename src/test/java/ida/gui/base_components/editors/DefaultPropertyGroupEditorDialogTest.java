/*
 * The dialog for the measurement settings is driven on the event thread, and these tests check
 * what happens on OK. A field with an invalid value is marked Invalid and keeps OK from closing.
 * Valid changes are written to the group file of the settings on OK. A change to a key that needs
 * a restart brings a question. The first test restores the old values and file in finally, because
 * the settings instance is shared by every later test.
 */
package ida.gui.base_components.editors;

import static ida.TestUi.find;
import static ida.TestUi.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestStart;
import ida.TestUi;
import ida.config.measurement.MCKeys;
import ida.config.measurement.MeasurementConfig;
import ida.config.measurement.MeasurementHardware;
import ida.gui.basement.MainFrameControl;
import ida.gui.tools.valedit.ValidationState;
import ida.gui.tools.valedit.editors.VJTextField;

import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/**
 * J48: a settings dialog (Einstellungen › Wölbungsmessung) marks a bad value, saves the changed
 * values into its properties file and asks for the restart its key recommends.
 */
class DefaultPropertyGroupEditorDialogTest {

	@Test
	void settingsAreSavedToTheirFileWithTheRestartQuestion() throws Exception {
		TestStart.mainFrame();
		MeasurementConfig config = MeasurementConfig.getInstance();
		Float radius = config.getPropertyValue(MCKeys.BALL_RADIUS);
		MeasurementHardware hardware = config.getPropertyValue(MCKeys.MEASUREMENT_HARDWARE);
		// Whatever hardware is set now, the other one is chosen, so the value is sure to change
		// and trigger the restart question.
		MeasurementHardware other = hardware == MeasurementHardware.VIRTUAL ? MeasurementHardware.IK220 : MeasurementHardware.VIRTUAL;
		// A one-element array lets the event-thread lambda hand the opened dialog back to the test
		// thread.
		DefaultPropertyGroupEditorDialog[] dialog = new DefaultPropertyGroupEditorDialog[1];
		onEdt(() -> dialog[0] = MainFrameControl.openConfigDialog(config, true, false));
		PropertyGroupsEditorPanel<?> panel = dialog[0].beanEditorPanel;
		VJTextField radiusField = (VJTextField) panel.getEditorOfKey(MCKeys.BALL_RADIUS);
		try {
			onEdt(() -> radiusField.setText("x"));
			assertEquals(ValidationState.Invalid, radiusField.getValidationState());

			onEdt(() -> {
				radiusField.setText("4.5");
				panel.getEditorOfKey(MCKeys.MEASUREMENT_HARDWARE).setVal(other);
			});
			List<Object> questions = new ArrayList<>();
			// Clicking OK opens the restart question, which blocks. runAnswering captures its
			// message and answers no, so nothing restarts and the test can go on checking the
			// file.
			TestUi.runAnswering(() -> find(dialog[0], JButton.class, b -> "OK".equals(b.getText())).doClick(), d -> {
				JOptionPane p = find(d, JOptionPane.class, c -> true);
				questions.add(p.getMessage());
				p.setValue(JOptionPane.NO_OPTION);
			});
			assertTrue(String.valueOf(questions).contains("Messhardware"), String.valueOf(questions));
			assertFalse(dialog[0].isShowing());
			Properties file = new Properties();
			try (Reader r = Files.newBufferedReader(config.getGroupFile().toPath())) {
				file.load(r);
			}
			assertEquals("4.5", file.getProperty("BALL_RADIUS"));
			assertEquals(other.name(), file.getProperty("MEASUREMENT_HARDWARE"));
		} finally {
			// The old radius and hardware are set back and saved, so the properties file again
			// holds what it held before the test.
			config.setPropertyValue(MCKeys.BALL_RADIUS, radius);
			config.setPropertyValue(MCKeys.MEASUREMENT_HARDWARE, hardware);
			config.saveToFile();
			onEdt(dialog[0]::dispose);
		}
	}

	@Test
	void okWithABadValueKeepsTheDialogOpen() {
		TestStart.mainFrame();
		DefaultPropertyGroupEditorDialog[] dialog = new DefaultPropertyGroupEditorDialog[1];
		// The dialog is not changed here apart from the bad text, so nothing is written to the
		// file and no restore is needed.
		onEdt(() -> dialog[0] = MainFrameControl.openConfigDialog(MeasurementConfig.getInstance(), true, false));
		PropertyGroupsEditorPanel<?> panel = dialog[0].beanEditorPanel;
		try {
			onEdt(() -> {
				((VJTextField) panel.getEditorOfKey(MCKeys.BALL_RADIUS)).setText("x");
				find(dialog[0], JButton.class, b -> "OK".equals(b.getText())).doClick();
			});
			assertTrue(dialog[0].isShowing());
			// OK with an invalid field neither closes the dialog nor records a successful end.
			assertFalse(dialog[0].endedOk());
		} finally {
			onEdt(dialog[0]::dispose);
		}
	}
}
