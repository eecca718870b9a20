package ida.gui.tools;

import ida.core.IDADateFormats;

import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;

import org.apache.log4j.Logger;

/**
 * Dieser CellRenderer kann verwendet werden um Objekte vom Typ java.util.Date im angestrebten Userformat darzustellen, wahlweise mit oder ohne Uhrzeit.
 */
public class DateTableCellRenderer extends PropertyObjectsTableCellRenderer {
	private static final Logger log = Logger.getLogger(DateTableCellRenderer.class);
	
	private static final long serialVersionUID = 1L;
	/**
	 * Fixed per renderer: either every date shows the time or none does.
	 */
	private final boolean withTime;

	/**
	 * Erzeugt einen neuen Renderer der darüber entscheidet ob die uhrzeit verwendet werden soll oder nicht 
	 */
	public DateTableCellRenderer(boolean withTime) {
		this.withTime = withTime;
	}
	
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
 int row, int column) {
		// prüfen ob das Objekt ein Date ist (auch Unterklassen wie java.sql.Date)
		if( value != null && value instanceof Date ) {
			// Datum formatieren in String
			Date d = (Date) value;
			try {
				String vals;
				if (withTime ) {
					vals = IDADateFormats.getUserDateTimeFormat().format(d);
					// A midnight time is cut off by removing the last 6 characters, " 00:00", so
					// only the date remains.
					if( vals.endsWith(" 00:00") ) {
						vals = vals.substring(0, vals.length()-6); // entfernt die Uhrzeit 
					}
				} else {
					vals = IDADateFormats.getUserDateFormat().format(d);
				}
				value = vals;
			}
			catch (Exception e) {
				// On a formatting failure the error is logged and the Date object itself is
				// rendered.
				log.error("Unknown error when trying to format date '" + d +"'", e);
			}
		}
		// Values that are not Dates, including null, reach the parent unchanged.
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}

}
