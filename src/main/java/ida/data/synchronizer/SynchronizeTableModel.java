/*
 * Shows a list of Difference objects as a Swing table, one row per difference, with five fixed
 * columns and an optional sixth column holding each difference's take-over flag. The translated
 * column headers are built once in the constructor. Edits to the flag column are written straight
 * back into the Difference in the shared list.
 */
package ida.data.synchronizer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import tf.base.Trans;

public class SynchronizeTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private static final Trans DATA_CATEGORY = new Trans("DATA_CATEGORY", "Kategorie");

	private static final Trans IMPORT_COL = new Trans("IMPORT_COL", "Importobjekt");

	private static final Trans NAME = new Trans("NAME", "Name");

	private static final Trans QUESTION_OVERTAKE = new Trans("QUESTION_OVERTAKE", "Übernehmen?");

	private static final Trans OBJECT_SOURCE = new Trans("OBJECT_SOURCE", "Wert (Quelle/Import)");

	private static final Trans OBJECT_TARGET = new Trans("OBJECT_TARGET", "Wert (Ziel/DB)");

	/**
	 * Column indexes used by getValueAt and setValueAt; they match the order in which the
	 * constructor adds the headers, so changing one without the other shifts every column.
	 */
	public static final int IMPORT_COLUMN = 0;

	public static final int DATA_CATEGORY_COLUMN = 1;

	public static final int NAME_COLUMN = 2;

	public static final int OBJECT_SOURCE_COLUMN = 3;

	public static final int OBJECT_TARGET_COLUMN = 4;

	public static final int OVERTAKE_COLUMN = 5;

	protected int getOvertakeColumnNumber() {
		return OVERTAKE_COLUMN;
	}

	private final List<Difference> diffs;

	private final String[] columnNames;

	/**
	 * The list is kept by reference, so rows follow later changes to it; the header array has six
	 * entries when overtakeCol is true and five otherwise, which also fixes getColumnCount.
	 */
	public SynchronizeTableModel(List<Difference> diffs, boolean overtakeCol) {
		this.diffs = diffs;
		List<String> colNames = new ArrayList<String>(overtakeCol ? 6 : 5);
		colNames.add(IMPORT_COL.getTranslation());
		colNames.add(DATA_CATEGORY.getTranslation());
		colNames.add(NAME.getTranslation());
		colNames.add(OBJECT_SOURCE.getTranslation());
		colNames.add(OBJECT_TARGET.getTranslation());
		if (overtakeCol)
			colNames.add(QUESTION_OVERTAKE.getTranslation());
		columnNames = colNames.toArray(new String[0]);
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	public int getRowCount() {
		return diffs.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row index past the end of the list yields an empty cell instead of an exception.
		if (diffs.size() <= row)
			return null;
		Difference diff = diffs.get(row);
		if (col == IMPORT_COLUMN)
			return diff.getImportName();
		if (col == DATA_CATEGORY_COLUMN)
			return diff.getCategoryName();
		if (col == NAME_COLUMN)
			return diff.getName();
		// Property differences show their source and target values; any other difference falls
		// back to its external and internal state.
		if (col == OBJECT_SOURCE_COLUMN) {
			if (diff instanceof PropertyDifference)
				return ((PropertyDifference) diff).getSourceObject();
			return diff.getExternalState();
		}
		if (col == OBJECT_TARGET_COLUMN) {
			if (diff instanceof PropertyDifference)
				return ((PropertyDifference) diff).getTargetObject();
			return diff.getInternalState();
		}
		if (col == OVERTAKE_COLUMN)
			return diff.isOvertakeThis();
		return null;
	}

	public Difference getRow(int rowIdx) {
		return diffs.get(rowIdx);
	}

	/**
	 * Only the take-over flag column is reported as editable.
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		return column == OVERTAKE_COLUMN;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		if (col != OVERTAKE_COLUMN)
			return;
		Difference diff = diffs.get(row);
		// A non-Boolean value is ignored, so the flag keeps its previous state.
		if (value instanceof Boolean)
			diff.setOvertakeThis((Boolean) value);
	}

}
