/*
 * Shows a list of bean rows as a table whose columns come from a fixed list of property columns.
 * updateColumns narrows the visible columns with a predicate, rebuilds the inherited name, class
 * and editability arrays, and then signals a structure change. Cell reads and writes go to the
 * column at that index in the current filtered list, not in the static one. Rows are found by
 * equals, and removeObjects turns the objects it finds into ascending row indices before removing
 * them.
 */
package ida.gui.base_components.property_table;

import ida.base.gui.tools.RowTableModel;
import ida.data.IDABean;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class PropertyObjectTableModel<PO extends IDABean> extends RowTableModel<PO> {

	private static final Logger log = Logger.getLogger(PropertyObjectTableModel.class);

	private static final long serialVersionUID = -8955875243933327207L;

	private final List<PropertyColumn<?, PO>> staticColumns;
	private List<PropertyColumn<?, PO>> columns;

	public PropertyObjectTableModel(List<PropertyColumn<?, PO>> staticColumns) {
		// The superclass first receives the names of every static column; the later updateColumns
		// call with an always-true filter rebuilds the same names and also fills in the column
		// classes.
		super(Arrays.asList(toColumnNames(staticColumns)));
		this.staticColumns = staticColumns;
		setModelEditable(false);
		updateColumns(pc -> true);
	}

	private static String[] toColumnNames(List<? extends PropertyColumn<?, ?>> cols) {
		String[] colNames = new String[cols.size()];
		for (int i = 0; i < cols.size(); i++) {
			colNames[i] = cols.get(i).getName();
		}
		return colNames;
	}

	/**
	 * The filter is applied to staticColumns rather than to the current columns, so each call
	 * starts again from the full list; a filter that rejects everything leaves zero columns.
	 */
	public void updateColumns(Predicate<PropertyColumn<?, PO>> propertyColumnFilter) {
		int oldCols = (columns != null)
						? columns.size()
						: 0;
		columns = staticColumns.stream().filter(propertyColumnFilter).collect(Collectors.toList());
		columnNames = columns.stream().map(PropertyColumn::getName).collect(Collectors.toList());
		columnClasses = columns.stream().map(PropertyColumn::getColClass).toArray(Class[]::new);
		// A new array is created for the new column count, with every entry null.
		isColumnEditable = new Boolean[columns.size()];
		log.debug("updated columns. Before: " + oldCols + "; after:" + columns.size());

		fireTableStructureChanged();
	}

	@Override
	public Object getValueAt(int row, int column) {
		// Column -1 returns the whole row object instead of a property value.
		if (column == -1) {
			return getRow(row);
		}
		PO o = getRow(row);
		// An index past the filtered list, such as 3 when only 3 columns remain, is logged and
		// yields null instead of throwing.
		if (columns.size() <= column) {
			log.error("illegal column idx " + column + ": column model size is " + columns.size());
			return null;
		}
		return columns.get(column).getValue(o);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		PO propertyObject = getRow(row);
		columns.get(column).setValue(propertyObject, value);
	}

	/**
	 * Returns the first index whose element equals o, or null when there is none.
	 */
	public Integer getRowIndex(PO o) {
		if (modelData.contains(o)) {
			for (int i = 0; i < modelData.size(); i++) {
				if (modelData.get(i).equals(o)) {
					return i;
				}
			}
		}
		return null;
	}

	public boolean removeObjects(PO[] objects) {
		// The TreeSet drops duplicate indices and sorts them ascending; for example, objects at
		// rows 4 and 1 become [1, 4].
		Set<Integer> rowsToRemove = new TreeSet<>();
		for (PO o : objects) {
			if (o != null && getRowIndex(o) != null) {
				rowsToRemove.add(getRowIndex(o));
			}
		}
		int endCount = getRowCount() - rowsToRemove.size();

		removeRows(copyToIntArray(rowsToRemove));
		// True when the row count fell by exactly the number of distinct rows found; null or
		// absent objects are skipped and do not count.
		return endCount == getRowCount();
	}

	public static int[] copyToIntArray(Set<Integer> set) {
		int[] arr = new int[set.size()];
		Iterator<Integer> iterator = set.iterator();
		int pos = 0;
		while (iterator.hasNext()) {
			arr[pos] = iterator.next();
			pos++;
		}
		return arr;
	}

	/**
	 * Returns the first column with that name, or -1 when no column matches.
	 */
	public int getColumnIdx(String colName) {
		for (int i = 0; i < getColumnCount(); i++) {
			if (getColumnName(i).equals(colName)) {
				return i;
			}
		}
		return -1;
	}

	public List<PropertyColumn<?, PO>> getColumns() {
		return columns;
	}

}
