/*
 * Compares any table values by the text transformVal gives them, using the collator of the default
 * locale.
 */
package ida.gui.base_components;

import ida.gui.tools.PropertyObjectsTableCellRenderer;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders table values by their display text, ignoring case; umlauts sort with their base letter.
 * Nulls sort first, as in NumberStringComparator.
 */
public class IDAStringComparator implements Comparator<Object> {

	private final Collator collator = Collator.getInstance();

	public IDAStringComparator() {
		// SECONDARY strength ignores case but still tells accents apart, so "abc" equals "ABC".
		collator.setStrength(Collator.SECONDARY);
	}

	@Override
	public int compare(Object o1, Object o2) {
		String s1 = PropertyObjectsTableCellRenderer.transformVal(o1, null);
		String s2 = PropertyObjectsTableCellRenderer.transformVal(o2, null);
		// Null text sorts first: null against "a" gives -1, and two nulls give 0.
		if (s1 == null) {
			return s2 == null ? 0 : -1;
		}
		if (s2 == null) {
			return 1;
		}
		return collator.compare(s1, s2);
	}
}
