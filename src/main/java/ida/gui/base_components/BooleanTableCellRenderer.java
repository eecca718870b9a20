/*
 * Renders boolean table cells with one shared checkbox. Each call sets the colours, state and
 * border for that cell and returns the same component.
 */
package ida.gui.base_components;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Boolean as a centred checkbox in the table's colours; the renderer to the
 * BooleanCellEditor.
 */
public class BooleanTableCellRenderer extends JCheckBox implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	private static final Border NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);

	public BooleanTableCellRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
		// A JCheckBox does not paint its border by default, and the focus border set per cell
		// would not show without this.
		setBorderPainted(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		// Anything but Boolean.TRUE, null included, is shown unchecked.
		setSelected(Boolean.TRUE.equals(value));
		// Unfocused cells get an empty one-pixel border instead of the look and feel's focus
		// border.
		setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : NO_FOCUS_BORDER);
		return this;
	}
}
