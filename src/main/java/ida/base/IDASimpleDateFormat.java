package ida.base;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The date formats of the program. New instances each time, as SimpleDateFormat is not thread
 * safe.
 */
public class IDASimpleDateFormat {

	/**
	 * @return The format dates are stored in.
	 */
	public static DateFormat getDBDateFormat() {
		return new SimpleDateFormat("dd.MM.yyyy");
	}

	/**
	 * @return The user's date format for the language (the default language for null).
	 */
	public static DateFormat getDateFormat(Locale locale) {
		return DateFormat.getDateInstance(DateFormat.MEDIUM, locale == null ? Locale.getDefault() : locale);
	}

	/**
	 * @return The format of date values in configs and properties (with time).
	 */
	public static DateFormat getInternalDateFormat() {
		return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss:SSSS");
	}

	public static DateFormat getInternalDateFormatShort() {
		return new SimpleDateFormat("dd.MM.yyyy HH:mm");
	}

}
