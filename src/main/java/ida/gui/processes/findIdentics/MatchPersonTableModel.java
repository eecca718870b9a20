/*
 * Table model with three fixed columns over a list of Match objects: the two persons' display
 * names and an editable tick that maps to Match.toMarkIdentic. It reads the caller's list
 * directly, so rows reflect any change the caller makes to it, such as FindIdentics removing saved
 * pairs.
 */
package ida.gui.processes.findIdentics;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import tf.base.Trans;

public class MatchPersonTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	
	public static final Trans P1_COL = new Trans("P1_COL", "Person 1");
	public static final Trans P2_COL = new Trans("P2_COL", "Person 2");
	public static final Trans ADD_IDENTIC_LINK_COL = new  Trans("ADD_IDENTIC_LINK_COL", "Identität einstellen?");
	
	/**
	 * Index of the tick column; the table, its buttons and this model all use it to find the
	 * editable column.
	 */
	protected static int getOvertakeColumnNumber() {
		return 2;
	}
	
	private final List<Match> matches;
	private final String[] columnNames;

	
	public MatchPersonTableModel(List<Match> matches) {
		super();
		this.matches = matches;
		List<String> colNames = new ArrayList<>(3);
		colNames.add(P1_COL.getTranslation());
		colNames.add(P2_COL.getTranslation());
		colNames.add(ADD_IDENTIC_LINK_COL.getTranslation());
		columnNames = colNames.toArray(new String[0]);
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public int getRowCount() {
		return matches.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}
	
	@Override
	public Object getValueAt(int row, int col) {
		// Returns null for a row past the end, which can happen when the list has shrunk before
		// the table refreshed.
		if (matches.size()<=row) return null;
		Match match = matches.get(row);
		if (col==0) return match.getP1().getDisplayName();
		if (col==1) return match.getP2().getDisplayName();
		if (col==getOvertakeColumnNumber()) return match.isToMarkIdentic();
		return null;
	}

	/**
	 * Returns the match at the given model row index.
	 */
	public Match getRow(int rowIdx) {
		return matches.get(rowIdx);
	}
	
	@Override
	public boolean isCellEditable(int row, int column) {
		return column==getOvertakeColumnNumber();
	}
	
	@Override
	public void setValueAt(Object value, int row, int col) {
			// Only the tick column is written, non-Boolean values are ignored, and no change event
			// is fired, so callers repaint themselves.
			if (col!=getOvertakeColumnNumber()) return;
			Match match = matches.get(row);
			if (value instanceof Boolean) {
				match.setToMarkIdentic((Boolean)value);
			}
	}
}
