package ida.gui.tools;

import java.awt.Component;

import javax.swing.JTable;

import tf.base.Trans;

/**
 * Ein FileLengthTableCellRenderer wird wie der FileTableCellRenderer benutzt um Daten in Tabellen darzustellen. Der FileLengthTableCellRenderer 
 * dient der Darstellung der Dateigrösse in einer Tabelle
 */
public class FileLengthTableCellRenderer extends PropertyObjectsTableCellRenderer{
	private static final long serialVersionUID = 1L;
	public static final Trans	KB		= new Trans("KB", "KB");
	public static final Trans	BYTE	= new Trans("BYTE", "Byte");
	public final String BYTE_STR= BYTE.getTranslation();
	public final String KB_STR	= KB.getTranslation();


	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
 int row, int column) {
		// erster Fall - es handelt sich um einen Long (Länge kann nicht negativ sein)
		if( value != null && value instanceof Long ) {
			long fl = (Long) value;
			// Integer division rounds down: 1023 bytes show as "1023 Byte", while 1536 bytes show
			// as "1 KB".
			int kb = (int) (fl/1024);
			if( kb > 0 ) {
				value = kb + " " + KB_STR;
			} else {
				value = fl + " " + BYTE_STR;
			}
		} else {
			// zweiter Fall - kein Long, es wird ein Strich angezeigt
			value = "-";
		}
		// Anything that is not a Long, including null, is shown as "-". The method returns this
		// renderer.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		return this;
	}
	
}
