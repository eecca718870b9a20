/*
 * Compares two objects by their string form so that ID columns sort naturally: IDSeparator splits
 * off the prefix and the number, and each stage returns as soon as it decides. Null counts as
 * empty, so two blank IDs compare as equal.
 */
package ida.gui.base_components;

import ida.io.persistence.sql.tables.IDSeparator;

import java.util.Comparator;

/**
 * Orders IDs like AbstractIDABean does: by prefix, then by number, so "ZB12" comes before "ZB100".
 * Empty IDs sort last. IDs whose number cannot be read fall back to a plain string compare.
 */
public class IDStringNrComparable implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {
		String id1 = o1 == null ? null : String.valueOf(o1);
		String id2 = o2 == null ? null : String.valueOf(o2);
		if (id1 == null || id1.isEmpty()) {
			return id2 == null || id2.isEmpty() ? 0 : 1;
		}
		if (id2 == null || id2.isEmpty()) {
			return -1;
		}
		int prefComp = IDSeparator.getPrefix(id1).compareTo(IDSeparator.getPrefix(id2));
		if (prefComp != 0) {
			return prefComp;
		}
		try {
			Integer nr1 = IDSeparator.getIDNR(id1);
			Integer nr2 = IDSeparator.getIDNR(id2);
			// Equal numbers, or a missing number, fall through to the string compare, so distinct
			// IDs that share a number still get a fixed order.
			if (nr1 != null && nr2 != null && !nr1.equals(nr2)) {
				return nr1.compareTo(nr2);
			}
		} catch (NumberFormatException e) {
			// e.g. numbers too long for an int: the string compare decides
		}
		return id1.compareTo(id2);
	}
}
