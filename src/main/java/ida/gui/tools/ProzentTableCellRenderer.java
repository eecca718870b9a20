/*
 * Shows Byte, Short and Integer values as "n%", so 42 becomes "42%" with the tooltip "42%
 * (Prozent)" in the default translation. Other numbers keep their value, and null or non-numbers
 * show "-".
 */
package ida.gui.tools;

import java.awt.Component;

import javax.swing.JTable;

import tf.base.Trans;

public class ProzentTableCellRenderer extends PropertyObjectsTableCellRenderer{

	private static final long serialVersionUID = 1L;
	private static final Trans PROCENT = new Trans("PROCENT", "Prozent");
	private final String PROCENT_STR = PROCENT.getTranslation();

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if(value!=null && value instanceof Number) {
			Number n = (Number) value;
			// -1 marks "not converted", so an actual -1 is passed on unchanged.
			int percent = -1;
			if (n instanceof Byte || n.getClass()==byte.class) {
				percent = (byte) n;
			} else if (n instanceof Short || n.getClass()==short.class) {
				percent = (short) n;
			} else if (n instanceof Integer || n.getClass()==int.class) {
				percent = (int) n;
			}
			if (percent != -1) {
				value = percent + "%";
			}
		} else {
			value = "-";
		}
		super.update(table, value, value.toString()+ " (" + PROCENT_STR + ")", isSelected, hasFocus, row, column);

		return this;
	}

}
