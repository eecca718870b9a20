/*
 * Holds, as given, the required tables found missing and the tables present in the database; the
 * present set may be null.
 */
package ida.io.persistence.sql;

import java.util.Set;

public class TableOverview {
	private final Set<String> missing;
	private final Set<String> present;

	public TableOverview(Set<String> missing, Set<String> present) {
		this.missing = missing;
		this.present = present;
	}

	public Set<String> getMissing() {
		return missing;
	}

	public Set<String> getPresent() {
		return present;
	}
}
