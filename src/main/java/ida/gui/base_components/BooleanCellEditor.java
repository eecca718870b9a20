/*
 * Table cell editor that edits values through a JCheckBox centered horizontally in the cell.
 */
package ida.gui.base_components;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

public class BooleanCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = 1L;


	public BooleanCellEditor() { 
		super(new JCheckBox());
		JCheckBox checkBox = (JCheckBox) getComponent();
		checkBox.setHorizontalAlignment(SwingConstants.CENTER); 
	}
}
