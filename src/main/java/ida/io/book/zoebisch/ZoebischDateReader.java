/*
 * Parses a birth or death fragment of a person entry into a DateLocation that holds an IDADate and
 * an optional place. readDateLocation splits the line into the text before the date, the date and
 * the text after it. It notes "probably" words and the "(errechnet)" marker, then scans the
 * location-side text word by word with ZoebischLocationReader.getLocationFromBegin. Leftover words
 * become the date's start or end text. readBirth and readDeath store the result on the Person
 * under BIRTH or DEATH and log it to ZoebischPersonReader.LOGLINES. readDeath resolves "ebenda"
 * only if BIRTH was stored before it.
 */
package ida.io.book.zoebisch;

import ida.base.IDAStringOperations;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.data.properties.DateLocation;
import ida.data.properties.IDADate;

import java.util.StringTokenizer;

public class ZoebischDateReader {

	/**
	 * Marker that is moved out of the location text into the date text and takes priority over any
	 * "probably" word.
	 */
	private static final String CALCULATED = "(errechnet)";

	/**
	 * Instance shortcut that reads the place from the text after the date.
	 */
	public DateLocation readBirth(Person person, String line) {
		return readBirth(person, line, true);
	}

	/**
	 * @param useEnd
	 *            if true, the text after the date holds the location, otherwise the text before it
	 */
	public static DateLocation readBirth(Person person, String line, boolean useEnd) {
		// Null when nothing usable was found, or when the text is marked unknown and has no place;
		// the person is then left unchanged.
		DateLocation dl = readDateLocation(line, useEnd);
		if (dl == null) {
			return null;
		}
		ZoebischPersonReader.LOGLINES.add("BIRTH:" + dl.getStr(DateLocation.LOCATION_IDX) + ";" + dl.getStr(DateLocation.DATE_IDX) + "   <-   " + line);
		person.setPropertyValue(ExpectedPersonKeys.BIRTH, dl);
		return dl;
	}

	public static DateLocation readDeath(Person person, String line) {
		DateLocation dl = readDateLocation(line, true);
		if (dl == null) {
			return dl;
		}

		// Location "ebenda"
		String location = dl.getStr(DateLocation.LOCATION_IDX);
		// "ebenda" is replaced by the birth place, so the birth must be read first; without a
		// stored birth the literal word stays.
		if (location != null && location.equals("ebenda")) {
			DateLocation birth = (DateLocation) person.getPropertyValue(ExpectedPersonKeys.BIRTH);
			if (birth != null) {
				dl.setValue(birth.getStr(DateLocation.LOCATION_IDX), DateLocation.LOCATION_IDX);
			}
		}

		// Date endText ending with "begraben am"
		IDADate date = (IDADate) dl.getValue(DateLocation.DATE_IDX);
		if (date != null && date.getEndText() != null) {
			String et = date.getEndText();
			// 11 is the length of "begraben am", so "(errechnet) begraben am" becomes
			// "(errechnet)".
			if (et.endsWith("begraben am")) {
				date.setEndText(et.substring(0, et.length() - 11).trim());
			}
		}

		ZoebischPersonReader.LOGLINES.add("DEATH:" + dl.getStr(DateLocation.LOCATION_IDX) + ";" + dl.getStr(DateLocation.DATE_IDX) + "   <-   " + line);
		person.setPropertyValue(ExpectedPersonKeys.DEATH, dl);
		return dl;
	}

	/**
	 * String.replace removes every occurrence of each word, also inside longer words, before the
	 * result is trimmed.
	 */
	public static String removeUnwantedDateWords(String str) {
		for (String u : ZConst.unwantedDateWords) {
			str = str.replace(u, "");
		}
		return str.trim();
	}

	/**
	 * An exact match returns the whole cleaned text; otherwise the first entry that prefixes the
	 * lowercased text wins, cut from the original so its casing is kept, e.g. an entry "verm"
	 * against "Vermutl." yields "Verm".
	 */
	private static String getUnknownMark(String s) {
		s = IDAStringOperations.removeDigitsAndCharsAtBegin(s, new char[] { ',', ' ', '-', '.', ';' });

		String sl = s.toLowerCase();
		// -, (Name),
		if (ZConst.unknownDateStrings.contains(sl)) {
			return s;
		}
		for (String unknownDateString : ZConst.unknownDateStrings) {
			// verm , vermutl , vermutlich , Vermutl . , Vermutl.
			// vermutl., verm.
			// verm., vermut.
			// vermutt.
			if (sl.startsWith(unknownDateString)) {
				return s.substring(0, unknownDateString.length());
			}
		}
		return null;
	}

	/*
	 * ?, vermutl?, unbekannt, nicht bekannt, npbek, verm , vermutl , vermutlich
	 * , Vermutl . , Vermutl ., -, (Name), verm., verm, vor, vor etwa, vor ca.,
	 * vor 1818, vor 1840(Standes ), vor 1831,erst 1876 verh., vor, vor 1828(?).
	 * vor 1810/16. vor 1859. vor 1840(Standes-. ), 30 Jahre vor,
	 */
	protected static String isMarkedUnknown(String preText, String dateStr, String endText) {
		String unknownMark = null;
		// The end text is checked only when there is neither a pre-text nor a date; once a date
		// exists, only a non-empty pre-text can mark it unknown.
		if (preText == null && dateStr == null && endText != null) {
			String text = endText;
			text = IDAStringOperations.removeDigitsAndCharsAtBegin(text, new char[] { ',', ' ', '-', '.', ';' });
			text = IDAStringOperations.removeDigitsAndCharsAtEnd(text, new char[] { ',', ' ', '-', '.', ';' });
			unknownMark = getUnknownMark(text);
		} else if (preText != null && !preText.isEmpty()) {
			unknownMark = getUnknownMark(preText);
		}
		return unknownMark;
	}

	/**
	 * Liest ein Kommaseparierter Teil des Textes ab dem Geburtskeyword ein. 1.
	 * Datum 2. Ort
	 */
	public static DateLocation readDateLocation(String origLine, boolean useEnd) {
		String line = origLine.trim();

		line = ZoebischFunctions.cutOffEnd(line);
		// The line must not be empty: cutOffEnd reads its last character and this line reads its
		// first.
		char first = line.charAt(0);
		if (first == '†' || first == '*') {
			line = line.substring(1).trim();
		}

		IDADate date = new IDADate();

		// Field 1: Datum, Vorgänger
		// Field 2: Datum
		// Field 3: Datum, Nachfolger
		String[] splitted = IDAStringOperations.splitDateText(line, 3);
		String preText = splitted[0];
		String dateStr = splitted[1];
		String endText = splitted[2];

		String unknownMark = isMarkedUnknown(preText, dateStr, endText);

		String probably = null;
		// The probably word is looked for before the unwanted date words are stripped from the
		// pre-text.
		if (preText != null) {
			for (String ps : ZConst.probablySynonyms) {
				if (preText.contains(ps)) {
					probably = ps;
					break;
				}
			}
			preText = removeUnwantedDateWords(preText);
			if (preText.isEmpty()) {
				preText = null;
			} else {
				// With useEnd false the pre-text is searched for the place, so it is not kept as
				// start text here.
				if (useEnd) {
					date.setStartText(preText);
				}
			}
		}

		if (dateStr != null && !dateStr.isEmpty()) {
			date.setDateText(dateStr);
		}

		String probablyWordSet = null;
		String location = null;

		boolean returnLine = false;

		String locationSearchText = useEnd ? endText : preText;

		if (locationSearchText != null && !locationSearchText.isEmpty()) {

			// Probably without date
			StringBuilder dateText = new StringBuilder();
			// Only one marker is kept: the calculated marker wins, and a probably word is added
			// here only when useEnd is true.
			if (locationSearchText.contains(CALCULATED)) {
				dateText.append(CALCULATED);
				locationSearchText = locationSearchText.replace(CALCULATED, "").trim();
				probablyWordSet = CALCULATED;
			} else if (useEnd && probably != null) {
				probablyWordSet = "(" + probably + ")";
				dateText.append(probablyWordSet);
			}

			// Unklare Angaben werden ignoriert:
			int lb = locationSearchText.length();
			locationSearchText = locationSearchText.replace("im Spital", "");
			if (lb != locationSearchText.length()) {
				returnLine = true;
			}

			locationSearchText = ZoebischLocationReader.removeUnwantedLocationWords(locationSearchText);

			locationSearchText = IDAStringOperations.removeDigitsAndCharsAtBegin(locationSearchText,
					new char[] { ' ', ',', '.', '-' });
			if (!locationSearchText.isEmpty()) {

				String lastWord = null;
				String rest = locationSearchText;
				// Tries a place at the start of each remaining word in turn, e.g. "geb. Berlin" is
				// tried as "geb. Berlin" and then "Berlin"; a word right after "nicht" is never
				// tried as a place start.
				while (!rest.isEmpty()) {
					// search for a Location
					if (lastWord == null || !lastWord.equals("nicht")) {
						location = ZoebischLocationReader.getLocationFromBegin(rest);
						if (location != null)
							break;
					}

					// search in the next word
					int nextSpace = rest.indexOf(' ');
					if (nextSpace == -1) {
						break;
					}
					lastWord = rest.substring(0, nextSpace);
					rest = rest.substring(nextSpace).trim();
				}

				if (location != null) {
					// replace drops every occurrence of the found place, not only the first.
					locationSearchText = locationSearchText.replace(location, "").trim();
				}

				if (!locationSearchText.isEmpty()) {
					if (!useEnd) {
						locationSearchText = IDAStringOperations.removeDigitsAndCharsAtBegin(locationSearchText,
								new char[] { ' ', ',', '.', '-' });
					}
					// Whatever remains besides the place becomes extra date text after the marker.
					appendDateText(dateText, locationSearchText);
				}

			}

			if (dateText.length() > 0) {
				String dt = dateText.toString();
				if (useEnd) {
					date.setEndText(dt);
				} else {
					date.setStartText(dt);
				}
			}

		} // if date contains text

		// TODO: Check weh this makes only sense if useEnd == false
		if (!useEnd && endText != null && !endText.isEmpty() && endText.startsWith(CALCULATED)) {
			probablyWordSet = CALCULATED;
			date.setEndText(CALCULATED);
		}

		// If no marker was stored yet (useEnd false, or no location text), the probably word in
		// parentheses replaces the end text.
		if (probablyWordSet == null && probably != null) {
			probablyWordSet = "("+probably+")";
			date.setEndText(probablyWordSet);
		}

		// An unknown mark discards the result unless a place was found, even if a date was parsed.
		if (unknownMark != null) {
			if (location == null) {
				return null;
			}
		}

		DateLocation dl = new DateLocation();

		if (!date.isEmpty()) {

			// Start text may hold at most 2 words and end text at most 3. A rejected end text
			// falls back to the marker, or to null if there is none.
			if (!isAllowedDateText(date.getStartText(), 2)) {
				returnLine = true;
				date.setStartText(null);
			}
			if (!isAllowedDateText(date.getEndText(), 3)) {
				returnLine = true;
				date.setEndText(probablyWordSet);
			}
			if (returnLine) {
				dl.ignoredInfos = origLine;
			}

			dl.setValue(date, DateLocation.DATE_IDX);
		}

		if (date.isEmpty() && location == null) {
			return null;
		}

		if (location != null && !location.isEmpty()) {
			dl.setValue(location, DateLocation.LOCATION_IDX);
		}

		return dl;
	}

	/**
	 * Rejects text with more than maxTokens words, unclosed text, or "dort auch begraben". Text
	 * must also be shorter than 8 * maxTokens characters, e.g. under 16 for start text and under
	 * 24 for end text.
	 */
	private static boolean isAllowedDateText(String dt, int maxTokens) {
		if (dt == null) {
			return true;
		}
		dt = dt.trim();
		if (dt.isEmpty()) {
			return true;
		}

		String aw = IDAStringOperations.toAlphabeticWord(dt);
		if (aw != null && !aw.isEmpty()) {
			StringTokenizer st = new StringTokenizer(aw);
			if (st.countTokens() > maxTokens) {
				return false;
			}
		}

		if (!IDAStringOperations.isClosedText(dt)) {
			return false;
		}

		if (dt.contains("dort auch begraben")) {
			return false;
		}

		// sehr langer Text
		if (dt.length() < 8 * maxTokens) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Text without letters is dropped, and the exact phrase "als gestorben gemeldet" is never
	 * appended. A space separates parts unless the new part begins with a comma.
	 */
	private static void appendDateText(StringBuilder sb, String str) {
		str = IDAStringOperations.removeCharsAtEnd(str, new char[] { ',', ' ', '.', ';' });
		if (str.isEmpty()) {
			// no date, second part
			return;
		}

		str = IDAStringOperations.removeCharsAtBegin(str, new char[] { ' ', '.', '–' });
		if (str.isEmpty()) {
			return;
		}

		if (!IDAStringOperations.containsAlphabeticChars(str)) {
			return;
		}

		if (sb.length() > 0 && str.charAt(0) != ',') {
			sb.append(" ");
		}
		if (!str.equals("als gestorben gemeldet")) {
			sb.append(str);
		}

	}

}
