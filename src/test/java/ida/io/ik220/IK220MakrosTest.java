/*
 * Drives IK220Makros against IK220WrapperFake fed from a three-point CSV. initAxes must find card
 * 0 with axes 0 and 1, and each readData of axis 0 then axis 1 must give one point in turn. It
 * then checks that a reset zeroes the x reading, that switchCardLedState toggles ON then OFF, and
 * that an unknown axis or an empty card gives null.
 */
package ida.io.ik220;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import hp.IK220WrapperFake;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The measurement steps of MeasurementController on the simulated card replaying a CSV.
 */
class IK220MakrosTest {

	@Test
	void simulatedCardReplaysTheCsvPoints(@TempDir File dir) throws Exception {
		File csv = new File(dir, "virtualMeasurement_.csv");
		Files.write(csv.toPath(), List.of("x;y", "0.0;0.0", "10.0;1.5", "20.0;2.25"));
		IK220WrapperFake card = new IK220WrapperFake(csv);
		IK220Makros makros = new IK220Makros();

		Map<Integer, Map<Integer, Long>> axes = makros.initAxes(card);
		assertEquals(List.of(0), List.copyOf(axes.keySet()));
		assertEquals(List.of(0, 1), List.copyOf(axes.get(0).keySet()));
		// Four reads over three points: the fourth pair repeats the last point because the
		// simulated card stays on it.
		double[][] expected = { { 0, 0 }, { 10, 1.5 }, { 20, 2.25 }, { 20, 2.25 } };
		for (double[] point : expected) {
			assertEquals(point[0], makros.readData(0, 0, card), 1e-6);
			assertEquals(point[1], makros.readData(0, 1, card), 1e-6);
		}
		// the reset button sets the axis to 0 at the current point
		card.IK220Reset(0);
		assertEquals(0, makros.readData(0, 0, card), 1e-6);
		assertEquals(LedMode.ON, makros.switchCardLedState(0, card));
		assertEquals(LedMode.OFF, makros.switchCardLedState(0, card));
		assertNull(makros.readData(0, 5, card));
		assertNull(makros.initAxes(new IK220WrapperFake(new float[0][])));
	}
}
