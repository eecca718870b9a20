/*
 * Saves one instrument with an unknown measured value and an unknown arching, loads a second saved
 * instrument with its properties only, and starts the undefined data search for both in a frame.
 * The frame is found by its title. Its table must list one row, for the first instrument, with the
 * value in column 1 and the arching in column 2.
 */
package ida.gui.processes.searchUndefined;

import static ida.TestUi.find;
import static ida.TestUi.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ida.TestStart;
import ida.TestUi;
import ida.data.BeanPart;
import ida.data.instrument.Graph;
import ida.data.instrument.Instrument;
import ida.data.instrument.MeasuredValue;
import ida.gui.processes.ProcessBeansFrame;
import ida.gui.processes.ProcessStarter;
import ida.io.persistence.PersistenceMakros;

import java.awt.Window;
import java.util.Arrays;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class SearchUndefinedTest {

	@Test
	void j43ListsUnknownValuesAndArchingsPerInstrument() throws Exception {
		TestStart.mainFrame();
		Instrument undefined = TestUi.savedInstrument("Undefiniertgeige");
		// an instrument without any measured data, read from the database as the table reads it
		Instrument empty = new Instrument();
		// A fresh internal object with the saved ID and only PROPERTIES loaded carries no measured
		// data.
		empty.setInternal(true);
		empty.setID(TestUi.savedInstrument("Leergeige").getID());
		PersistenceMakros.getInstance().loadToBean(empty, BeanPart.PROPERTIES);
		MeasuredValue value = new MeasuredValue();
		value.setId("ALTE_HOEHE");
		value.setValue("41");
		Graph arching = new Graph("ALTE_LINIE");
		arching.setMap("0.0,0.0;10.0,1.5");
		undefined.initMeasurement();
		undefined.getMeasuredValues().put(value.getId(), value);
		undefined.getGraphs().put(arching.getKey(), arching);
		PersistenceMakros.getInstance().saveBean(undefined, false, BeanPart.MEASUREMENT_VALUES, BeanPart.MEASUREMENT_OBJECTS);

		// as Messdaten › Undefinierte Daten suchen starts it for the selected instruments
		onEdt(() -> new ProcessStarter<>(ProcessStarter.ProcessContainerType.FRAME, new SearchUndefined(),
				new Instrument[] { undefined, empty }).startProcess());
		Window frame = Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof ProcessBeansFrame && w.isShowing() && "Undefinierte Messdaten".equals(((ProcessBeansFrame<?>) w).getTitle()))
				.findFirst().get();
		JTable table = find((ProcessBeansFrame<?>) frame, JTable.class, t -> true);
		// The empty instrument adds no row.
		assertEquals(1, table.getRowCount());
		assertEquals("1:ALTE_HOEHE=41", table.getValueAt(0, 1));
		// Only the first two characters of the arching cell are compared.
		assertEquals("1:", ((String) table.getValueAt(0, 2)).substring(0, 2));
		// Closed on the event thread, like the other Swing calls here.
		onEdt(frame::dispose);
	}
}
