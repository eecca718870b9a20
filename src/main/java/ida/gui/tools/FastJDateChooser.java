/*
 * Thin JDateChooser subclass exposing the four-argument constructor, so the caller supplies
 * calendar, initial date, format pattern and date editor.
 */
package ida.gui.tools;

import com.toedter.calendar.IDateEditor;
import com.toedter.calendar.JCalendar;
import com.toedter.calendar.JDateChooser;

import java.util.Date;

/**
 * Date chooser used by the forms (VJDateChooser). It takes its date editor from the caller.
 */
public class FastJDateChooser extends JDateChooser {

	private static final long serialVersionUID = 1L;

	public FastJDateChooser(JCalendar jcal, Date date, String dateFormatString, IDateEditor dateEditor) {
		super(jcal, date, dateFormatString, dateEditor);
	}
}
