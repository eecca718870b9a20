/*
 * Supplies the date formats used for display and parsing, built from fixed patterns,
 * IDASimpleDateFormat and the configured language locale. getDateFormats collects the candidates
 * in a fixed priority order and drops repeated patterns. formatDate chooses date-only or date-time
 * output for the user.
 */
package ida.core;

import ida.base.IDASimpleDateFormat;
import ida.config.general.VRCKeys;
import ida.config.general.VariousConfig;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class IDADateFormats {
	
	/**
	 * Order matters to callers that try each format in turn: the fixed day.month.year patterns
	 * come first and the English MEDIUM date-time format last. The initial capacity of 4 is only a
	 * hint; the list grows to hold all entries.
	 */
	public static List<DateFormat> getDateFormats() {
		List<DateFormat> dateFormatList = new ArrayList<>(4);
		addDateFormat(dateFormatList, new SimpleDateFormat("dd.MM.yyyy HH:mm:ss:SSSS"));
		addDateFormat(dateFormatList, new SimpleDateFormat("dd.MM.yyyy HH:mm"));
		addDateFormat(dateFormatList, new SimpleDateFormat("dd.MM.yyyy"));
		addDateFormat(dateFormatList, IDASimpleDateFormat.getDBDateFormat());
		addDateFormat(dateFormatList, IDADateFormats.getUserDateTimeFormat());
		addDateFormat(dateFormatList, IDASimpleDateFormat.getDateFormat(Locale.GERMAN));
		addDateFormat(dateFormatList, IDADateFormats.getUserDateFormat());
		addDateFormat(dateFormatList, IDADateFormats.getInternalDateFormat());
		addDateFormat(dateFormatList, IDADateFormats.getInternalDateFormatShort());
		addDateFormat(dateFormatList, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.ENGLISH));
		return dateFormatList;
	}
	
	/**
	 * A SimpleDateFormat is skipped when an earlier SimpleDateFormat in the list has the same
	 * pattern, so the first one added wins; any other DateFormat is always appended.
	 */
	private static void addDateFormat(List<DateFormat> dateFormatList, DateFormat toAdd) {
		if(toAdd instanceof SimpleDateFormat ) {
			// Das mit dem SimpleDateFormat ist nötig,  da DateFormat sonst abstrakt ist.
			String patternToAdd =  ((SimpleDateFormat) toAdd).toPattern();
			for(DateFormat df : dateFormatList) {
				if(df instanceof SimpleDateFormat) {
					String oldPattern = ((SimpleDateFormat) df).toPattern();
					if(patternToAdd.equals(oldPattern)) {
						return;
					}
				}
			}
		}
		dateFormatList.add(toAdd);
	}
	
	public static DateFormat getInternalDateFormatShort() {
		return IDASimpleDateFormat.getInternalDateFormatShort();
	}

	public static DateFormat getInternalDateFormat() {
		return IDASimpleDateFormat.getInternalDateFormat();
	}

	/**
	 * @return the date format to be used by the user
	 */
	public static DateFormat getUserDateFormat() {
		return IDASimpleDateFormat.getDateFormat(VariousConfig.get(VRCKeys.LANGUAGE));
	}

	public static DateFormat getUserDateTimeFormat(){
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, VariousConfig.get(VRCKeys.LANGUAGE));
	}

	public static String formatDate(Calendar c){
		return formatDate(c.getTime());
	}

	/**
	 * None of hour, minute or second is negative, so the sum is zero only at exactly 00:00:00, and
	 * then only the date is printed. For example, 00:00:00.500 prints the date alone, while
	 * 00:00:01 prints date and time. The deprecated getters use the default time zone.
	 */
	public static String formatDate(Date val) {
		if (val.getHours() + val.getMinutes() + val.getSeconds() <= 0) {
			return getUserDateFormat().format(val);
		} else {
			return getUserDateTimeFormat().format(val);
		}
	}
}
