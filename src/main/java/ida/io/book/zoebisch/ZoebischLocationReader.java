/*
 * Extracts place names from comma-separated person text and stores them on a Person. Each comma
 * part goes to readLocationPart, which strips unwanted words, takes a place from the start with
 * getLocationFromBegin and recurses on what follows. Failing that, it tests each token with
 * ZoebischFunctions.getLocation and appends bracketed tokens to the last place. readLocations
 * stores the first place as postal address and the others as city-only residences, and returns the
 * unrecognised text joined by commas.
 */
package ida.io.book.zoebisch;

import ida.base.IDAStringOperations;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.data.properties.Address;
import ida.data.properties.CombinedIDAProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ZoebischLocationReader {

	/**
	 * Returns the line unchanged when no place was found; otherwise the remainder, which is null
	 * when every part was consumed.
	 */
	public static String readLocations(Person person, String line) {
		List<String> list = new ArrayList<String>(1);
		String rest = readLocationsList(line, list);
		if (list.isEmpty()) {
			return line;
		}

		ZoebischPersonReader.LOGLINES.add("LOCATIONS:" + Arrays.toString(list.toArray()) + "   <-   " + line);
		person.setPropertyValue(ExpectedPersonKeys.POST_ADDRESS, createAddress(list.get(0)));

		if (list.size() == 1) {
			return rest;
		}

		CombinedIDAProperty[] residences = new CombinedIDAProperty[list.size() - 1];
		for (int i = 0; i < residences.length; i++) {
			residences[i] = createResidence(list.get(i + 1));
		}
		person.setPropertyValue(ExpectedPersonKeys.RESIDENCES, residences);

		return rest;
	}

	/**
	 * Creates a residence whose address only holds the city.
	 */
	private static CombinedIDAProperty createResidence(String city) {
		CombinedIDAProperty residence = new CombinedIDAProperty(ExpectedPersonKeys.RESIDENCES.getCombinedParts());
		Address a = new Address();
		a.setValue(city, Address.CITY_INDEX);
		// The address goes into slot 1 of the combined residence parts.
		residence.setToArray(a, 1);
		return residence;
	}

	private static Address createAddress(String city) {
		Address a = new Address();
		a.setValue(city, Address.CITY_INDEX);
		return a;
	}

	public static String readLocationsList(String origLine, List<String> list) {
		String line = origLine.trim();
		// An empty line throws here; a trailing comma or dot is kept only if the line ends in a
		// location suffix.
		char last = line.charAt(line.length() - 1);

		if (last == ',' || last == '.') {
			// keep the dot if it belongs to a location word
			if (ZoebischFunctions.getLocationWordEnd(line) == null) {
				line = line.substring(0, line.length() - 1);
			}
		}

		// If "Berlin" is recognised, "Berlin, Kaufmann" adds "Berlin" to the list and returns
		// "Kaufmann"; fully consumed parts are left out of the joined result.
		String[] parts = line.split(",");
		List<String> rests = new ArrayList<String>();
		for (String part : parts) {
			String rest = readLocationPart(part, list);
			if (rest != null) {
				rests.add(rest);
			}
		}

		if (rests.isEmpty()) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rests.size(); i++) {
			sb.append(rests.get(i).trim());
			if (i < rests.size() - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * @param origPart
	 * @return the (remaining string) or null, if only the location remains
	 */
	private static String readLocationPart(String origPart, List<String> list) {
		String part = origPart.trim();

		// remove unwanted
		part = IDAStringOperations.removeDigitsAndCharsAtBegin(part, new char[] { ',', '.', ' ' });
		part = removeUnwantedLocationWords(part);
		part = IDAStringOperations.removeDigitsAndCharsAtBegin(part, new char[] { ',', '.', ' ' });

		String location = getLocationFromBegin(part);

		boolean unknownWords = false;

		if (location != null) {
			list.add(location);
			// replace removes every occurrence of the place before the rest is read recursively.
			part = part.replace(location, "").trim();

			if (!part.isEmpty()) {
				String rest = readLocationPart(part, list);
				if (rest == null) {
					rest = "";
				}
				// If the recursion changed nothing, the words are unknown and the whole original
				// part is returned. Otherwise the part becomes the recursive remainder.
				if (!rest.equals(part)) {
					part = part.replace(part, rest);
				} else {
					unknownWords = true;
				}
			}
		} else {
			// Unwrapped tokens either become places or mark the part as unknown. Wrapped tokens
			// are joined with a space to the last place in the list, which can be one found in an
			// earlier part.
			String[] tokens = IDAStringOperations.getTokens(part);
			for (String token : tokens) {
				String cleanToken = IDAStringOperations.removeOutsideSurroundings(token);
				if (cleanToken.equals(token)) {
					location = ZoebischFunctions.getLocation(token);
					if (location != null) {
						list.add(location);
						part = part.replace(token, "");
					} else {
						unknownWords = true;
					}
				} else if (!list.isEmpty()) {
					// an letzten Ort anhängen
					String lastElement = list.get(list.size() - 1).trim();
					if (!lastElement.isEmpty()) {
						// letztes Element verlängern, wird mit Space
						// gejoined
						list.set(list.size() - 1, lastElement + " " + token);
						part = part.replace(token, "");
					}
				}
			}
		}

		// Places already added to the list stay there even when the original part is returned.
		if (unknownWords) {
			return origPart;
		}

		return part.trim().isEmpty() ? null : part;
	}

	/**
	 * Special locations are matched by prefix first. Otherwise the first word is tried, then
	 * without trailing digits or cut at a comma after position 1, then without trailing dots or
	 * semicolons. A location prefix word is accepted even when none of these is a place.
	 */
	public static String getLocationFromBegin(String str) {
		for (String sl : ZConst.specialLocations) {
			if (str.startsWith(sl)) {
				return sl;
			}
		}

		String firstWord = IDAStringOperations.getFirstWord(str);
		firstWord = IDAStringOperations.removeCharsAtEnd(firstWord, new char[] { ',', ';' });
		if (!ZoebischFunctions.isLocation(firstWord)) {
			// second try with removeDigitsAtend:
			String reduced = IDAStringOperations.removeDigitsAtEnd(firstWord);
			int comma = firstWord.indexOf(',');
			if (comma > 1) {
				// higher number, because of prefixes
				reduced = firstWord.substring(0, comma);
			}
			boolean changed = !reduced.equals(firstWord);
			firstWord = reduced;
			if (!changed || !ZoebischFunctions.isLocation(reduced)) {
				reduced = IDAStringOperations.removeCharsAtEnd(firstWord, new char[] { '.', ',', ';' });
				changed = !firstWord.equals(reduced);
				firstWord = reduced;
				if (!changed || !ZoebischFunctions.isLocation(reduced)) {
					if (!ZConst.locationPrefixWords.contains(reduced)) {
						return null;
					}
				}
			}
		}

		// Continues only if a space directly follows the possibly shortened first word; otherwise
		// the first word alone is returned.
		if (str.length() > firstWord.length() && str.charAt(firstWord.length()) == ' ') {
			// Space after firstWord
			String rest = str.substring(firstWord.length()).trim();
			if (rest.isEmpty()) {
				return firstWord;
			}

			String secondWord = IDAStringOperations.getFirstWord(rest);
			// After a connector, words shorter than 3 characters are appended as they are and
			// longer ones only as the place that getLocationFromBegin finds. The loop ends when
			// that returns null or the rest runs out.
			if (secondWord.equals("bei") || secondWord.startsWith("i.") || secondWord.startsWith("a.") || secondWord.equals("-") || secondWord.equals("\u2013")) {
				// i.: im France, Wilhofen Ob.Pf.

				rest = IDAStringOperations.removeDigitsAndCharsAtEnd(rest, new char[] { ' ', ',', ';', '-' });
				if (rest.isEmpty()) {
					return firstWord;
				}
				StringBuilder ret = new StringBuilder(firstWord);
				String partToAdd = secondWord;
				while (partToAdd != null && !partToAdd.isEmpty()) {
					ret.append(" ");
					ret.append(IDAStringOperations.removeDigitsAndCharsAtEnd(partToAdd, new char[] { ' ', ',', ';', '-' }));

					rest = rest.substring(partToAdd.length()).trim();
					if (rest.isEmpty()) {
						break;
					}
					partToAdd = IDAStringOperations.getFirstWord(rest);
					if (partToAdd.length() < 3) {
						continue;
					}
					partToAdd = getLocationFromBegin(rest);
				}
				return ret.toString();
			} else {
				// A following parenthesised place is kept, e.g. "Ort (Land)" when "Land" passes
				// isLocation.
				if (secondWord.charAt(0) == '(' && secondWord.charAt(secondWord.length() - 1) == ')'
						&& ZoebischFunctions.isLocation(secondWord.substring(1, secondWord.length() - 1))) {
					return firstWord + " " + secondWord;
				} else {
					// A prefix word gets the next place appended; if there is none, the prefix and
					// a trailing space are returned.
					if (ZConst.locationPrefixWords.contains(firstWord)) {
						StringBuilder ret = new StringBuilder(firstWord);
						ret.append(" ");
						String name = getLocationFromBegin(rest);
						if (name != null) {
							ret.append(name);
						}
						return ret.toString();
					} else {
						return firstWord;
					}
				}
			}
		} else {
			return firstWord;
		}
	}

	/**
	 * Date words are removed first and inner " in " is collapsed to a space. Leading "in " or "im
	 * " is dropped, as are the first three letters of any text starting with "und".
	 */
	public static String removeUnwantedLocationWords(String str) {
		str = ZoebischDateReader.removeUnwantedDateWords(str);
		if (str.contains(" in ")) {
			str = str.replace(" in ", " ");
		}

		if (str.startsWith("in ") || str.startsWith("im ")) {
			str = str.substring(3);
		}
		if (str.startsWith("und")) {
			str = str.substring(3).trim();
		}
		return str;
	}

}
