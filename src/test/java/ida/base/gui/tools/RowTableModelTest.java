/*
 * Checks the row handling that PropertyObjectTableModel inherits: events on insert, removing
 * objects in any order and with repeats, removing an index range, and column class and
 * editability. A single String column is enough, because only rows are examined.
 */
package ida.base.gui.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestStart;
import ida.data.instrument.Instrument;
import ida.gui.base_components.property_table.PropertyColumn;
import ida.gui.base_components.property_table.PropertyObjectTableModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;

import org.junit.jupiter.api.Test;

/**
 * Row operations of the table models, through the model of the bean tables.
 */
class RowTableModelTest {

	@Test
	void rowsAreAddedAndRemovedByModelIndex() throws Exception {
		TestStart.start();
		List<PropertyColumn<?, Instrument>> cols = List.of(new PropertyColumn<String, Instrument>("Name", String.class));
		PropertyObjectTableModel<Instrument> model = new PropertyObjectTableModel<>(cols);
		List<TableModelEvent> events = new ArrayList<>();
		model.addTableModelListener(events::add);
		Instrument[] rows = new Instrument[5];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new Instrument();
			rows[i].setID("RT" + i);
			model.addRow(rows[i]);
		}
		// Each addRow fires an INSERT for the new last row, so the fifth event is for index 4.
		assertEquals(TableModelEvent.INSERT, events.get(4).getType());
		assertEquals(4, events.get(4).getFirstRow());

		// unordered and repeated objects remove each row once
		assertTrue(model.removeObjects(new Instrument[] { rows[3], rows[0], rows[3] }));
		// After rows 3 and 0 are gone, the remaining rows keep their order: 1, 2, 4.
		assertEquals(List.of(rows[1], rows[2], rows[4]), List.of(model.getRow(0), model.getRow(1), model.getRow(2)));
		// The range includes both ends: indexes 1 and 2 remove rows[2] and rows[4], and leave only
		// rows[1].
		model.removeRowRange(1, 2);
		assertEquals(1, model.getRowCount());
		assertEquals(rows[1], model.getRow(0));
		assertEquals(TableModelEvent.DELETE, events.get(events.size() - 1).getType());

		assertEquals(String.class, model.getColumnClass(0));
		// Cells of this model are not editable.
		assertFalse(model.isCellEditable(0, 0));
	}
}
