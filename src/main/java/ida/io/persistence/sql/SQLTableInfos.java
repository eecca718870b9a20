/*
 * Collects the names of the database's user tables as a sorted, upper-case set. The query is a
 * default catalog query unless the given properties provide a "getUserTables" entry. A null result
 * from getExistingUserTables signals that the tables could not be read.
 */
package ida.io.persistence.sql;

import java.sql.PreparedStatement;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class SQLTableInfos {
	private static final Logger log = Logger.getLogger(SQLTableInfos.class);

	private String getUserTables;

	private DBOperations operations;

	public SQLTableInfos(Properties props, DBOperations operations) {
		// The default lists each distinct relation name from the field catalog whose system flag
		// is 0 and that has no view context, so system tables and views are left out.
		getUserTables = "SELECT DISTINCT RDB$RELATION_NAME "//
				+ "FROM RDB$RELATION_FIELDS "//
				+ "WHERE RDB$SYSTEM_FLAG=0 "//
				+ "AND RDB$VIEW_CONTEXT IS NULL;";
		if (props == null) {
			log.warn("no configuration for properties table sql queries found. Using default query syntax");
			this.operations = operations;
			return;
		}
		// With properties but no operations object the field stays null, and every later
		// getExistingUserTables call returns null.
		if (operations == null) {
			log.error("no database operations object table sql queries found.");
			return;
		}
		this.operations = operations;
		String getUserTables = props.getProperty("getUserTables");
		if (getUserTables == null) {
			return;
		}
		this.getUserTables = getUserTables;
	}

	public Set<String> getExistingUserTables() {
		if (operations == null) {
			return null;
		}
		PreparedStatement ps = operations.prepareStatement(getUserTables, true);
		if (ps == null) {
			return null;
		}
		final String m[][] = DBOperations.executeToMatrix(ps, getUserTables);
		if (m == null) {
			return null;
		}
		return toUpperCaseSet(m);
	}

	/**
	 * Names are upper-cased so they can be matched against upper-cased required names; duplicates
	 * collapse in the TreeSet.
	 */
	private Set<String> toUpperCaseSet(String[][] m) {
		Set<String> set = new TreeSet<>();
		for (String sm[] : m) {
			for (String s : sm) {
				set.add(s.toUpperCase());
			}
		}
		return set;
	}
}
