/*
 * Decides which person records to open along with a person that has identical records for the same
 * real person, and in what order. askWhichToOpen reads the AUTO_OPEN_IDENTICALS view setting, asks
 * the user when it is set to always ask, and on yes hands the person and its identicals to
 * sortIdentic. That method builds a prefix ranking from the IDENTICALS_PREFIX_SORTING setting and
 * sorts with PrefixComparator, which orders by rank, then by source property, then by ID.
 */
package ida.gui.open_beans;

import ida.config.user.UserData;
import ida.config.view.VCKeys;
import ida.config.view.ViewConfig;
import ida.config.view.YesNoAsk;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.data.person.PersonDefinition;
import ida.properties.PropertyKey;

import java.awt.Component;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;

import tf.base.Trans;

public class PersonOpenSupport {
	private static final Trans OPEN_IDENTICALS_QUESTION = new Trans(
			"OPEN_IDENTICALS_QUESTION",
			"Sollen die %d Personendatensätze (%s), welche die gleiche reale Person abbilden, auch geöffnet werden?");
	private static final Trans OPEN_IDENTICAL_QUESTION = new Trans(
			"OPEN_IDENTICAL_QUESTION",
			"Soll der Personendatensatz '%s', welcher die gleiche reale Person abbildet, auch geöffnet werden?");
	private static final Trans OPEN_IDENTICALS_TITLE = new Trans(
			"OPEN_IDENTICALS_TITLE", "Identische Personen öffnen?");
	private static final Trans OPEN_IDENTICAL_TITLE = new Trans(
			"OPEN_IDENTICAL_TITLE", "Identische Person öffnen?");

	/**
	 * Returns the persons to open in one panel, or null to open nothing; without identicals it
	 * returns only p and shows no dialog.
	 */
	public static Person[] askWhichToOpen(Component parent, Person p) {
		final Person[] identic = p.getIdenticPersons();
		if (identic == null) {
			return new Person[] { p };
		}
		YesNoAsk openIdents = ViewConfig.get(VCKeys.AUTO_OPEN_IDENTICALS);
		if (openIdents == YesNoAsk.ALWAYS_ASK) {
			String message;
			String title;
			if (identic.length == 1) {
				message = OPEN_IDENTICAL_QUESTION.getTranslation(identic[0]
						.getDisplayName());
				title = OPEN_IDENTICAL_TITLE.getTranslation();
			} else {
				final StringBuilder identicIds = new StringBuilder();
				for (int i = 0; i < identic.length; i++) {
					identicIds.append(identic[i].getID());
					if (i < identic.length - 1) {
						identicIds.append(",");
					}
				}
				message = OPEN_IDENTICALS_QUESTION.getTranslation(
						identic.length, identicIds.toString());
				title = OPEN_IDENTICALS_TITLE.getTranslation();
			}
			int choice = JOptionPane.showConfirmDialog(parent, message, title,
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			// Closing the dialog yields none of the three options, leaves ALWAYS_ASK in place and
			// so falls through to null, like cancel.
			if (choice == JOptionPane.CANCEL_OPTION) {
				return null;
			}
			// JOptionPane's OK_OPTION has the same value as YES_OPTION, so this branch handles the
			// Yes button.
			if (choice == JOptionPane.OK_OPTION) {
				openIdents = YesNoAsk.YES;
			}
			if (choice == JOptionPane.NO_OPTION) {
				openIdents = YesNoAsk.NO;
			}
		}
		if (openIdents == YesNoAsk.NO) {
			return new Person[] { p };
		} else if (openIdents == YesNoAsk.YES) {
			return sortIdentic(p, identic);
		}
		return null;
	}

	/**
	 * Puts p and its identicals in one array and sorts it; with no prefix setting the map stays
	 * null and only source and ID decide the order.
	 */
	private static Person[] sortIdentic(Person p, Person[] identic) {
		final String sortStr = ViewConfig
				.get(VCKeys.IDENTICALS_PREFIX_SORTING);
		Map<String, Integer> sortMap = null;
		if (sortStr != null && !sortStr.trim().isEmpty()) {
			String[] prefixSort;
			// If the comma split yields a single entry, the semicolon split is tried instead.
			prefixSort = trim(sortStr.split(","));
			// fall back to ';' as separator
			if (prefixSort.length == 1) {
				prefixSort = trim(sortStr.split(";"));
			}
			final String pPrefix = p.getIDPrefix();
			final String userPrefix = UserData.getUserPrefix();
			final boolean sortContainsPerson = contains(prefixSort, pPrefix);
			final boolean sortContainsUP = userPrefix != null
					&& contains(prefixSort, userPrefix);
			// add prepends, so missing prefixes go in front: with setting "A,B", person prefix C
			// and user prefix D the list becomes D,C,A,B, giving ranks D=0, C=1, A=2, B=3.
			if (!sortContainsPerson && pPrefix != null) {
				prefixSort = add(String.class, pPrefix, prefixSort);
			}
			if (!sortContainsUP && userPrefix != null) {
				prefixSort = add(String.class, userPrefix, prefixSort);
			}
			sortMap = new TreeMap<String, Integer>();
			for (int i = 0; i < prefixSort.length; i++) {
				sortMap.put(prefixSort[i], i);
			}
		}
		final Comparator<Person> c = new PrefixComparator(sortMap);
		// p is placed first before sorting; Arrays.sort on objects is stable, so equal elements
		// keep this order.
		final Person[] all = add(Person.class, p, identic);
		Arrays.sort(all, c);
		return all;
	}

	private static String[] trim(String[] sa) {
		for (int i = 0; i < sa.length; i++) {
			sa[i] = sa[i].trim();
		}
		return sa;
	}

	/**
	 * Compares with equals on the array elements, so a null s simply yields false.
	 */
	private static boolean contains(Object[] arr, Object s) {
		for (Object element : arr) {
			if (element.equals(s)) {
				return true;
			}
		}
		return false;
	}

	private static class PrefixComparator implements Comparator<Person> {
		final PropertyKey<String> sourcePK;
		private final Map<String, Integer> sortMap;

		public PrefixComparator(Map<String, Integer> sortMap) {
			this.sortMap = sortMap;
			sourcePK = (PropertyKey<String>) PersonDefinition.getInstance()
					.getPropertyKey(ExpectedPersonKeys.SOURCE.toString());
		}

		@Override
		public int compare(Person o1, Person o2) {
			if (sortMap != null) {
				final String p1 = o1.getIDPrefix();
				final String p2 = o2.getIDPrefix();
				// Ranks are used only when both prefixes are non-empty; a ranked prefix sorts
				// before an unranked one, and lower ranks sort earlier.
				if (p1 != null && p2 != null && !p1.isEmpty() && !p2.isEmpty()) {
					final Integer oi1 = sortMap.get(p1);
					final Integer oi2 = sortMap.get(p2);
					if (oi1 != null) {
						if (oi2 == null) {
							return -1;
						}
						if (oi1 != oi2) {
							return oi1 - oi2;
						}
					} else if (oi2 != null) {
						return 1;
					}
				}
			}
			// Next, a person with a source value comes first, and two source values sort in
			// descending string order.
			if (sourcePK != null) {
				final String s1 = o1
						.getPropertyValue(sourcePK, true);
				final String s2 = o2.getPropertyValue(sourcePK, true);
				if (s1 != null) {
					if (s2 == null) {
						return -1;
					}
					int i = s2.compareTo(s1);
					if (i != 0) {
						return i;
					}
				} else if (s2 != null) {
					return 1;
				}
			}
			// The final tie-break is the ID in descending order.
			return o2.getID().compareTo(o1.getID());
		}
	}

	/**
	 * Builds a new array of runtime type cl, one longer than arr, with p at index 0 followed by
	 * all of arr.
	 */
	private static <T> T[] add(Class<T> cl, T p, T[] arr) {
		final T[] result = (T[]) Array.newInstance(cl, arr.length + 1);
		result[0] = p;
		System.arraycopy(arr, 0, result, 1, arr.length);
		return result;
	}
}
