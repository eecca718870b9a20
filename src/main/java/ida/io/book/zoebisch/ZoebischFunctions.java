/*
 * Static checks for short text pieces. A word counts as a location, profession or company category
 * when its lowercased form ends with one of the matching suffix lists in ZConst and it starts with
 * a capital. Location checks tolerate a trailing "?" or "(?)" and accept "ebenda". getWords and
 * isName decide whether a phrase consists of acceptable name words. cutOffEnd uses the location
 * suffixes to decide whether a final dot belongs to the word.
 */
package ida.io.book.zoebisch;

import ida.base.IDAStringOperations;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ZoebischFunctions {


	/**
	 * s must be non-empty. One trailing comma is always removed; a trailing dot is removed only if
	 * the whole string does not end in a location suffix.
	 */
	public static String cutOffEnd(String s) {
		char last = s.charAt(s.length()-1);
		if (last == ',') {
			return s.substring(0,s.length()-1);
		}
		if (last == '.') {
			// keep the dot if it belongs to a location word
			if (getLocationWordEnd(s) == null) {
				return s.substring(0,s.length()-1);
			}
		}
		return s;
	}

	/**
	 * Returns the first suffix in collection order that matches. Null for null or blank input, or
	 * when the first letter is lowercase; a single trailing "?" is ignored.
	 */
	public static String getWordEnd(String s, Collection<String> possibleWordEnds) {
		if (s == null) {
			return null;
		}
		s = s.trim();
		if (s.isEmpty()) {
			return null;
		}
		char last = s.charAt(s.length()-1);
		if (last == '?') {
			s = s.substring(0, s.length()-1);
		}
		if (s.isEmpty()) {
			return null;
		}
		char first = s.charAt(0);
		if (Character.isLowerCase(first)) {
			return null;
		}

		String lc = s.toLowerCase();
		for (String part : possibleWordEnds) {
			if (lc.endsWith(part)) {
				return part;
			}
		}
		return null;
	}

	/**
	 * Every replacement is applied to the whole string, in the map's key order.
	 */
	public static String getLocation(String str) {
		if (isLocation(str)) {
			for (String search : ZConst.locationWordReplacements.keySet()) {
				str = str.replace(search, ZConst.locationWordReplacements.get(search));
			}
			return str;
		}
		return null;
	}

	public static String getCompanyWordEnd(String s) {
		return getWordEnd(s, ZConst.companyWordEnds);
	}

	public static String getProfessionWordEnd(String s) {
		return getWordEnd(s, ZConst.prefessionsWordEnds);
	}

	public static String getLocationWordEnd(String s) {
		return getWordEnd(s, ZConst.locationWordEnds);
	}

	public static boolean isProfession(String s) {
		return getProfessionWordEnd(s) != null;
	}

	public static boolean isCompanyCategory(String s) {
		return getCompanyWordEnd(s) != null;
	}

	/**
	 * "(?)" is tested first, so "Ort(?)" loses all three characters; only one marker is stripped.
	 */
	public static boolean isLocation(String s) {
		if (s == null || s.isEmpty()) {
			return false;
		}
		// Ort, Staat, Fragezeichen
		if (s.endsWith("(?)")) {
			s = s.substring(0, s.length() - 3);
		} else if (s.charAt(s.length() - 1) == '?') {
			s = s.substring(0, s.length() - 1);
		}
		if (s.equals("ebenda")) {
			return true;
		}
		return getLocationWordEnd(s) != null;
	}

	public static boolean isAltName(String s) {
		return getAltName(s) != null;
	}

	/**
	 * An exact identifier is returned as is; otherwise the first identifier contained anywhere in
	 * s is returned.
	 */
	public static String getAltName(String s) {
		if (ZConst.altNameIdentifiers.contains(s)) {
			return s;
		}
		for (String altNameIdentifier : ZConst.altNameIdentifiers) {
			if (s.contains(altNameIdentifier)) {
				return altNameIdentifier;
			}
		}
		return null;
	}

	public static boolean isName(String possibleName) {
		String[] words = getWords(possibleName);
		if (words == null) {
			return false;
		}

		// Words listed as allowed are never checked against the no-name parts; any other word that
		// equals or contains a no-name part rejects the whole phrase.
		for (String word : words) {
			if (!ZConst.allowedNameWords.contains(word)) {
				if (ZConst.noNameWordParts.contains(word)) {
					return false;
				}
				for (String noNameWord : ZConst.noNameWordParts) {
					if (word.contains(noNameWord)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public static boolean isWords(String possibleWords) {
		return getWords(possibleWords) != null;
	}

	/**
	 * @param possibleWords
	 * @return the words, or null if the text is not made of acceptable words
	 */
	public static String[] getWords(String possibleWords) {
		// Two spaces in a row give an empty word and thus null. Words not starting with an
		// uppercase letter must be allowed name words and are exempt from the second pass.
		String[] words = IDAStringOperations.removeInsideSurroundings(possibleWords).split(" ");
		Set<Integer> ok = new HashSet<Integer>();
		for (int i = 0, cnt = words.length; i < cnt; i++) {
			String word = words[i];
			if (word.isEmpty()) {
				return null;
			}
			char first = word.charAt(0);
			if (!Character.isUpperCase(first)) {
				if (!ZConst.allowedNameWords.contains(word)) {
					return null;
				} else {
					ok.add(i);
				}
			}
		}

		for (int i = 0, cnt = words.length; i < cnt; i++) {
			if (!ok.contains(i)) {
				String word = words[i];
				// Characters after the first must be letters or allowed word characters.
				for (int cIdx = 1, wlen = word.length(); cIdx < wlen; cIdx++) {
					char c = word.charAt(cIdx);
					if (!Character.isLetter(c) && !ZConst.allowedWordChars.contains(c)) {
						return null;
					}
				}
			}
		}
		return words;
	}

	public static boolean isCompanyHeader(String head) {
		return head.contains("&");
	}

	public static boolean containsLocation(String s) {
		if (s == null || s.isEmpty()) {
			return false;
		}
		// True as soon as any single token passes isLocation.
		for (String word : IDAStringOperations.getTokens(s)) {
			if (isLocation(word)) {
				return true;
			}
		}
		return false;
	}

}
