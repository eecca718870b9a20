/*
 * Puts a three-row model behind a JTable with a row sorter, applies PropertyRegexFilter filters
 * and collects the model indices of the rows left visible.
 */
package ida.gui.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ida.gui.base_components.filter.PropertyRegexFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

import org.junit.jupiter.api.Test;

/**
 * Row filtering of the bean tables: a row passes when one of the filter's columns (or any column)
 * matches, through the table text filter.
 */
class GeneralFilterTest {

	@Test
	void rowPassesWhenOneOfItsColumnsMatches() {
		DefaultTableModel model = new DefaultTableModel(new Object[][] { { "ZB1", "Geige" }, { "ZB2", "Bratsche" }, { "AB3", null } },
				new Object[] { "ID", "Name" });
		// Only column 1 is checked: Geige contains ge, Bratsche does not, and the null name of row
		// 2 matches nothing.
		assertEquals(List.of(0), visibleRows(model, PropertyRegexFilter.propertyRegexFilter("ge", false, 1)));
		// Without columns every column is checked; only AB3 starts with AB, and the null beside it
		// does not stop the row.
		assertEquals(List.of(2), visibleRows(model, PropertyRegexFilter.propertyRegexFilter("^AB", true)));
		// Column 7 lies beyond the model yet does not throw; column 0 keeps ZB1 and ZB2.
		assertEquals(List.of(0, 1), visibleRows(model, PropertyRegexFilter.propertyRegexFilter("Z", true, 7, 0)));
		assertThrows(IllegalArgumentException.class, () -> new PropertyRegexFilter(Pattern.compile("x"), new int[] { -1 }));
	}

	private static List<Integer> visibleRows(DefaultTableModel model, RowFilter<Object, Object> filter) {
		JTable table = new JTable(model);
		TableRowSorter<DefaultTableModel> sorter = new TableRowSorter<>(model);
		table.setRowSorter(sorter);
		sorter.setRowFilter(filter);
		List<Integer> rows = new ArrayList<>();
		for (int i = 0; i < table.getRowCount(); i++) {
			// View rows are turned into model rows, so the result names the rows of the model that
			// passed.
			rows.add(table.convertRowIndexToModel(i));
		}
		return rows;
	}
}
