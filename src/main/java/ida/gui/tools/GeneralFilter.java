/*
 * RowFilter base: include(Entry) walks the chosen column indexes and hands each value to the
 * subclass's include(Entry, int); the first column that accepts ends the search.
 */
package ida.gui.tools;

import javax.swing.RowFilter;

/**
 * Public counterpart of the JDK's private RowFilter.GeneralFilter: a row is included if the
 * subclass accepts the value of any of the given columns, or of any column when none are given.
 */
public abstract class GeneralFilter extends RowFilter<Object, Object> {

	private final int[] columns;

	protected GeneralFilter(int[] columns) {
		for (int column : columns) {
			// Negative indexes are refused here; indexes at or beyond a row's value count are
			// skipped row by row.
			if (column < 0) {
				throw new IllegalArgumentException("Index must be >= 0");
			}
		}
		this.columns = columns;
	}

	@Override
	public boolean include(Entry<? extends Object, ? extends Object> entry) {
		int count = entry.getValueCount();
		if (columns.length > 0) {
			// Columns are tried from last to first; this changes only the order of calls, not the
			// result.
			for (int i = columns.length - 1; i >= 0; i--) {
				int index = columns[i];
				if (index < count && include(entry, index)) {
					return true;
				}
			}
		} else {
			while (--count >= 0) {
				if (include(entry, count)) {
					return true;
				}
			}
		}
		return false;
	}

	protected abstract boolean include(Entry<?, ?> value, int index);
}
