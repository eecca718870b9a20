/*
 * Maps rows to the objects in modelData and columns to the names in columnNames, firing the
 * AbstractTableModel events after each change so attached tables update. Column classes and
 * editability are kept in arrays that may be shorter than the column list; such columns fall back
 * to Object and to the model flag.
 */
package ida.base.gui.tools;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model with one object of type T per row. Subclasses may replace the protected fields;
 * all methods read them live.
 *
 * @param <T> row type
 */
public abstract class RowTableModel<T> extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	protected List<T> modelData;
	protected List<String> columnNames;
	/** Column classes; a null entry means Object. */
	protected Class<?>[] columnClasses;
	/** Editable flag per column; a null entry follows the model flag. */
	protected Boolean[] isColumnEditable;
	private boolean modelEditable = true;

	/**
	 * Keeps the given list as the rows.
	 */
	protected RowTableModel(List<T> modelData, List<String> columnNames) {
		this.modelData = modelData;
		this.columnNames = columnNames;
		// Sized to the column count at construction; setColumnClass beyond that size throws
		// ArrayIndexOutOfBoundsException.
		columnClasses = new Class<?>[columnNames.size()];
		isColumnEditable = new Boolean[columnNames.size()];
	}

	/**
	 * Starts without rows.
	 */
	protected RowTableModel(List<String> columnNames) {
		this(new ArrayList<T>(), columnNames);
	}

	@Override
	public int getRowCount() {
		return modelData.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.size();
	}

	@Override
	public String getColumnName(int column) {
		return columnNames.get(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		Class<?> c = column < columnClasses.length ? columnClasses[column] : null;
		return c != null ? c : Object.class;
	}

	public void setColumnClass(int column, Class<?> columnClass) {
		columnClasses[column] = columnClass;
	}

	public void setModelEditable(boolean modelEditable) {
		this.modelEditable = modelEditable;
	}

	/**
	 * A cell is editable if the model is and its column is not set to false.
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		Boolean e = column < isColumnEditable.length ? isColumnEditable[column] : null;
		// Example: model editable and entry null or TRUE gives true; entry FALSE, or the model not
		// editable, gives false.
		return modelEditable && !Boolean.FALSE.equals(e);
	}

	@Override
	public abstract Object getValueAt(int row, int column);

	@Override
	public void setValueAt(Object value, int row, int column) {
		// Rows are objects; subclasses decide how a cell value goes into them.
	}

	public T getRow(int row) {
		return modelData.get(row);
	}

	public void addRow(T rowData) {
		modelData.add(rowData);
		// The new row is always the last one, so one insert event at size - 1 covers it.
		int row = modelData.size() - 1;
		fireTableRowsInserted(row, row);
	}

	/**
	 * @param rows ascending model indices without duplicates
	 */
	public void removeRows(int[] rows) {
		// Removal runs from the last index backwards so the earlier indices stay valid. For {1,
		// 3}, row 3 goes first, then row 1; going forwards, removing row 1 would move row 3 to
		// index 2. One event is fired per row.
		for (int i = rows.length - 1; i >= 0; i--) {
			modelData.remove(rows[i]);
			fireTableRowsDeleted(rows[i], rows[i]);
		}
	}

	/**
	 * Removes the rows first to last, both included.
	 */
	public void removeRowRange(int first, int last) {
		if (last < first) {
			return;
		}
		// subList takes an exclusive end, hence last + 1; first 2 and last 4 remove three rows
		// with one event.
		modelData.subList(first, last + 1).clear();
		fireTableRowsDeleted(first, last);
	}
}
