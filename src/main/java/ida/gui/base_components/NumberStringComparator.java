package ida.gui.base_components;

import java.util.Comparator;

/**
 * Comparator, der versucht, wenn irgendmoeglich
 * einen Double-Wert zu parsen und diesen zu
 * vergleichen. Wenn es nicht hinhaut, wird der String-Vergleich
 * gemacht.
 */

public class NumberStringComparator implements Comparator<Object> {
    
    public int compare(Object o1, Object o2) {
	// Nulls sort first.
	if (o1 == null) {
	    if (o2 == null)
		return 0;
	    return -1;
	}
	if (o2 == null)
	    return 1;

	Double n1 = getDouble(o1);
	Double n2 = getDouble(o2);

	// Values with a numeric reading sort before those without. Two non-numeric values are compared
	// by their string form.
	if (n1 == null) {
	    if (n2 == null)
		return String.valueOf(o1).compareTo(String.valueOf(o2));
	    return -1;
	}
	if (n2 == null)
	    return 1;

	return n1.compareTo(n2);
    }
    
    private Double getDouble(Object o) {
	if( o instanceof Double || o.getClass() == double.class) {
	    return (Double) o;
	}
	else if (o instanceof Number) {
	    return ((Number) o).doubleValue();
	}
	else if (o.getClass().isArray()) {
	    return (double) ((Object[]) o).length;
	}
	return tryParseDouble( String.valueOf(o));
    }

    /*
     * Hilfreich, um auf Strings wie "10 GB" zu reagieren.
     */

    public Double tryParseDouble(String str) {
	// Tries ever shorter prefixes and returns the longest one that parses. For example, "10 GB"
	// gives 10.0 and "GB" gives null.
	int i = str.length();
	while (i > 0) {
	    try {
		return Double.parseDouble(str.substring(0, i));
	    }
	    catch (NumberFormatException | StringIndexOutOfBoundsException e) {			
		i--;
	    }
	}
	return null;
    }
}
