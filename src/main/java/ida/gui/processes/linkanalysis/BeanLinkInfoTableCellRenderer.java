/*
 * Table cell renderer that lets the generic renderer style the cell first, then fetches the row
 * object from the table model and colours broken links red.
 */
package ida.gui.processes.linkanalysis;

import ida.base.gui.tools.RowTableModel;
import ida.data.links.BeanLink;
import ida.gui.tools.PropertyObjectsTableCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

/**
 * Renders the rows of a (sortable) link table in the striped IDA table style. Rows whose link
 * points to an ID that resolves to no bean are shown in red.
 */
public class BeanLinkInfoTableCellRenderer extends PropertyObjectsTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private final RowTableModel<?> model;

	public BeanLinkInfoTableCellRenderer(RowTableModel<?> model) {
		this.model = model;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The view row is converted to a model row, so the right object is found even when the
		// table is sorted or filtered.
		Object rowObject = model.getRow(table.convertRowIndexToModel(row));
		// Selected rows keep the selection colours.
		if (!isSelected && rowObject instanceof BeanLinkInfo) {
			BeanLink<?> bl = ((BeanLinkInfo) rowObject).getBl();
			// A link without a DBID points nowhere and stays normal; only a set ID that resolves
			// to no bean counts as broken.
			if (bl != null && bl.getDBID() != null && bl.getLinkedBean() == null) {
				setForeground(Color.red);
			}
		}
		return this;
	}
}
