/*
 * Turns a month word into its number 1-12, matching the start of full month names in German,
 * English and then the default locale.
 */
package ida.base.data.properties;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Month names in date texts.
 */
public class IDADateHelper {

	/**
	 * @param word a month name or its abbreviation (at least three letters), in German, English or
	 *             the default language
	 * @return The month number 1-12, or null if the word is no month.
	 */
	public static Integer getNrFromMonthText(String word) {
		String w = word == null ? "" : word.trim().toLowerCase(Locale.ROOT);
		// The three-letter minimum keeps short words such as "ma" from matching several months.
		if (w.length() < 3) {
			return null;
		}
		for (Locale loc : new Locale[] { Locale.GERMAN, Locale.ENGLISH, Locale.getDefault() }) {
			String[] months = DateFormatSymbols.getInstance(loc).getMonths();
			for (int i = 0; i < 12; i++) {
				// The first prefix match wins, with German checked first. "jun" gives 6 from
				// "Juni"; "mar" misses "märz" and gives 3 from English "march".
				if (months[i].toLowerCase(loc).startsWith(w)) {
					return i + 1;
				}
			}
		}
		return null;
	}

}
