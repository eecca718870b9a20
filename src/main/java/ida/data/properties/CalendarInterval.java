/*
 * Holds a period as two IDADate parts, begin and end, and renders it as a translated from/to
 * phrase. Dates are serialized with their own toString. The setters clear the time of day before
 * storing. Reading converts an IDADate, GregorianCalendar or Date held in a slot into an IDADate.
 */
package ida.data.properties;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import tf.base.Trans;

public class CalendarInterval extends CombinedIDAProperty {

	private static final long serialVersionUID = 1L;
	
	private static final Trans UNKNOWN_CALENDAR_INTERVAL = new Trans("UNKNOWN_CALENDAR_INTERVAL", "Unbekannter Zeitraum");
	private static final Trans DISPLAY_DATE_INTERVAL = new Trans("DISPLAY_DATE_INTERVAL", "Ab %s bis %s");
	private static final Trans DISPLAY_DATE_INTERVAL_TO = new Trans("DISPLAY_DATE_INTERVAL_TO", "Bis %s");
	private static final Trans DISPLAY_DATE_INTERVAL_FROM = new Trans("DISPLAY_DATE_INTERVAL_FROM", "Ab %s");

	/**
	 * Positions of the two date parts in the values array.
	 */
	public static final int BEGIN_IDX = 0, END_IDX = 1;

	public static Class<?>[] getParts() {
		Class<?>[] c = new Class<?>[2];
		Arrays.fill(c, IDADate.class);
		return c;
	}

	public CalendarInterval() {
		super(getParts());
	}

	public CalendarInterval(String dStr) {
		super(getParts(), dStr);
	}
	
	@Override
	protected String toString(Object o, Object def) {
		if(o == null)
			return null;
		
		if(o instanceof IDADate) { // Bei IDADate wird einfach nur die toString()-Methode verwendet
			return o.toString();
		}
		
		return super.toString(o, def);
	}

	protected boolean encode() {
		return false;
	}

	@Override
	public String getDisplayString(boolean multiLine) {
		IDADate begin = getBegin();
		IDADate end = getEnd();

		// There are four cases. With both dates it is "Ab begin bis end". With only a begin it is
		// "Ab begin", and with only an end it is "Bis end". If neither is set, it shows the
		// unknown-period text. A date that is non-null but reports isEmpty counts as missing.
		if (!(begin == null || begin.isEmpty())) {
			if (!(end == null || end.isEmpty())) {
				return DISPLAY_DATE_INTERVAL.getTranslation(begin.getDisplayString(multiLine), end.getDisplayString(multiLine));
			}
			return DISPLAY_DATE_INTERVAL_FROM.getTranslation(begin.getDisplayString(multiLine));
		} else {
			if (!(end == null || end.isEmpty())) {
				return DISPLAY_DATE_INTERVAL_TO.getTranslation(end.getDisplayString(multiLine));
			}
			return UNKNOWN_CALENDAR_INTERVAL.getTranslation();
		}
	}

	@SuppressWarnings("deprecation")
	protected IDADate getIDADate(int idx) {
		// setToArray stores values without conversion, so a slot may hold other date types. Any
		// type other than those three gives null.
		Object val = super.getValue(idx);
		if (val == null)
			return null;
		
		if (val instanceof IDADate)
			return (IDADate) val;
		if(val instanceof GregorianCalendar)
			return new IDADate((GregorianCalendar) val);
		if(val instanceof Date) {
			GregorianCalendar c = new GregorianCalendar();
			c.setTime((Date) val);
			return new IDADate(c);
		}

		return null;
	}

	public IDADate getBegin() {
		return getIDADate(BEGIN_IDX);
	}

	public void setBegin(IDADate begin) {
		// A null date, or one without an inner Date, is stored as given without clearing.
		eraseDayTime(begin);
		setValue(begin, BEGIN_IDX);
	}

	@SuppressWarnings("deprecation")
	private void eraseDayTime(IDADate c) {
		if(c == null || c.getDate() == null)
			return;
		IDADate.eraseDayTime(c.getDate());
	}
	
	@Override
	public void setAllFromArr(String[] strParts) {
		super.setAllFromArr(strParts);
	}

	public IDADate getEnd() {
		return getIDADate(END_IDX);
	}

	public void setEnd(IDADate end) {
		eraseDayTime(end);
		
		setValue(end, END_IDX);
	}

	@Override
	public CalendarInterval clone() {
		// The copy is rebuilt from the serialized string rather than by copying each value.
		CalendarInterval c = new CalendarInterval();
		c.setAllFromStr(toString());
		return c;
	}
 
}
