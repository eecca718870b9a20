/*
 * Extends the generic property renderer: after super has set the text and tooltip, the prefix of
 * an ID string is looked up in PrefixInfo and its name appended to the tooltip.
 */
package ida.gui.tools;

import ida.data.PrefixInfo;
import ida.io.persistence.sql.tables.IDSeparator;
import ida.properties.PropertyKey;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Renderer of the bean-ID column: like the generic renderer, with the long name of the ID's
 * prefix added to the tooltip when the prefix is registered.
 */
public class IDTableCellRenderer extends PropertyObjectsTableCellRenderer {

	private static final long serialVersionUID = 1L;

	public IDTableCellRenderer(PropertyKey<?> key) {
		super(key);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Without a tooltip from super nothing is added, so a cell never gets a tip made only of
		// the prefix name; the tip "ZB12" becomes "ZB12 (name)".
		if (value instanceof String && getToolTipText() != null) {
			PrefixInfo info = PrefixInfo.getInfo(IDSeparator.getPrefix((String) value));
			if (info != null) {
				setToolTipText(getToolTipText() + " (" + info.getName() + ")");
			}
		}
		return this;
	}
}
