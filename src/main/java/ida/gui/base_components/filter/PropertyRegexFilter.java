package ida.gui.base_components.filter;

import ida.gui.tools.GeneralFilter;
import ida.gui.tools.PropertyObjectsTableCellRenderer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.RowFilter;

/**
 * A {@code RowFilter} implementation that filters based on Java regular
 * expressions. This first converts the incoming objects into Strings using
 * {@code PropertyObjectsTableCellRenderer.transformVal}. In the case of
 * {@code null} an empty String is used.
 *
 * @see java.util.regex
 */
public class PropertyRegexFilter extends GeneralFilter implements IDATableFilter{

	private final Matcher matcher;

	/**
	 * Creates a {@code RegexFilter} that performs pattern matching on the
	 * values of the specified entry indices.
	 *
	 * @param regex a Regular Expression to apply to the selected entry values
	 * @param columns the column indices of the entry values to compare
	 */
	public PropertyRegexFilter(Pattern regex, int[] columns) {
		super(columns);
		if (regex == null) {
			throw new IllegalArgumentException("Pattern must be non-null");
		}
		// A single Matcher is reset for every value, so one instance must not be used by
		// concurrent include calls.
		matcher = regex.matcher("");
	}

	/**
	 * Returns true if the regular expression finds a match anywhere in the
	 * specified value. Before matching, the value is converted to a String
	 * using {@code PropertyObjectsTableCellRenderer.transformVal}. If the
	 * value is null, an empty String is used.
	 */
	@Override
	protected boolean include(Entry<?, ?> value, int index) {
		Object val = value.getValue(index);
		String str;
		if (val == null) {
			str = "";
		} else {
			str = PropertyObjectsTableCellRenderer.transformVal(val, null);
		}
		matcher.reset(str);
		// find() counts a hit anywhere in the string, so "ab" matches "xaby". The whole value does
		// not have to match.
		return matcher.find();
	}

	// Factory method creating a case sensitive or case insensitive filter.
	public static RowFilter<Object, Object> propertyRegexFilter(String regex, boolean caseSensitive, int... indices) {
		Pattern p;
		if (caseSensitive) {
			p = Pattern.compile(regex);
		} else {
			p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		}
		return new PropertyRegexFilter(p, indices);
	}
}
