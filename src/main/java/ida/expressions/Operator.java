/*
 * Comparison operators for filter expressions, each with a display text and extra spellings that
 * get resolves back to a constant. compare orders nulls below every other value and compares
 * Doubles, same-class Comparables or the string forms of mixed values, then turns the compareTo
 * sign into a yes or no through compare(int). CONTAINS, and EQUALS on CombinedIDAProperty, use
 * regular expressions from getMatcher, where * acts as a wildcard. Compiled matchers are cached
 * per constant, and an invalid pattern is logged, shown to the user and makes the comparison
 * false.
 */
package ida.expressions;

import ida.base.data.properties.IDAProperty;
import ida.base.gui.basement.UMH;
import ida.data.properties.CombinedIDAProperty;
import ida.gui.tools.PropertyObjectsTableCellRenderer;
import ida.gui.tools.refl.TypeConverter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Vergleichsoperatoren
 */
public enum Operator {
    /**
     * The constructor also adds the constant name to the spellings, so "LESS", "<", "L" and "LT"
     * all resolve to LESS.
     */
    LESS(() -> { return "<"; }, "L", "LT"),
    LESS_EQUALS(() -> { return "<="; }, "LE", "LET"),
    EQUALS(() -> { return "="; }, "==", "E" ),
    NOT_EQUALS(() -> { return "!="; }, "NE"),
    GREATER_EQUALS(() -> { return ">="; }, "GE", "GET"),
    GREATER(() -> { return ">"; }, "G", "GT"),
	/**
	 * CONTAINS has no extra spellings, and its display text is read from a translation at each
	 * call.
	 */
	CONTAINS( OperatorTranslationResources.CONTAINS::getTranslation);

	
    private static final Logger log = Logger.getLogger(Operator.class);
    
    /**
     * The exact pass must run first: "=" is also a substring of "<=", so with only the substring
     * pass get("=") would return LESS_EQUALS instead of EQUALS.
     */
    public static Operator get(String rep) {
        for (Operator operator : values()) {
            if (operator.getDisplayStr().equals(rep)) return operator;
            if ( operator.representations.contains(rep)) return operator;
        }
        // kein exakter Treffer: Teiltreffer in der Darstellung suchen
        for (Operator operator : values()) {
            if (operator.getDisplayStr().contains(rep)) return operator;
        }
        
        
        return null;
    }
    
    private final Set<String> representations;
    /**
     * Created on first use and keyed by pattern text, with a "c" prefix for case-sensitive use; as
     * a field of an enum constant it is shared by every caller of that constant.
     */
    private Map<String, Matcher> regexMatcher;
    private final Supplier<String> displayStr;
    
    
    private Operator(Supplier<String> displayStr, String... otherRepresentations)
    {
    	this.displayStr = displayStr;
        this.representations = new HashSet<>();
        if (otherRepresentations != null) representations.addAll(Arrays.asList(otherRepresentations));
        representations.add(name());
    }
    
    public String getDisplayStr() { 
    	return displayStr.get();
    }

    /**
     * Tells whether the operator holds when the first value is larger; compare uses it when only
     * the second value is null. NOT_EQUALS answers true here and in less(), while CONTAINS falls
     * through to false.
     */
    public boolean greater() {
	switch (this) {
	    
	    case GREATER_EQUALS:
		return true;
	    case GREATER:
		return true;
	    case NOT_EQUALS:
		return true;
	    case EQUALS:		
		return false;
	    case LESS_EQUALS:
		return false;
	    case LESS:
		return false;
	}
	return false; // fuer jede Eventualitaet...	
    }
    
    /**
     * Tells whether the operator holds when the first value is smaller; compare uses it when only
     * the first value is null.
     */
    public boolean less() {
	switch (this) {
	    
	    case GREATER_EQUALS:
		return false;
	    case GREATER:
		return false;
	    case NOT_EQUALS:
		return true;
	    case EQUALS:		
		return false;
	    case LESS_EQUALS:
		return true;
	    case LESS:
		return true;
	}
	return false; // fuer jede Eventualitaet...		
    }

    /**
     * Tells whether the operator holds for equal values; compare uses it when both values are
     * null, and CONTAINS counts as satisfied then.
     */
    public boolean equals() {
	switch (this) {
	    
	    case GREATER_EQUALS:
		return true;
	    case GREATER:
		return false;
	    case NOT_EQUALS:
		return false;
	    case EQUALS:		
		return true;
	    case LESS_EQUALS:
		return true;
	    case LESS:
		return false;
	    case CONTAINS:
		return true;
	}
	return false; // fuer jede Eventualitaet...		
    }    

    
    /**
     * Only the sign of the compareTo result matters: -3 satisfies LESS, LESS_EQUALS and
     * NOT_EQUALS. CONTAINS is treated like EQUALS here.
     */
    public boolean compare(int compareVal) {
	switch (this) {
	    
	    case GREATER_EQUALS:
		return compareVal>=0;
	    case GREATER:
		return compareVal>0;
	    case NOT_EQUALS:
		return compareVal!=0;
	    case EQUALS:		
		return compareVal==0;		
	    case LESS_EQUALS:
		return compareVal<=0;
	    case LESS:
		return compareVal<0;
	    case CONTAINS:
		return compareVal==0;
	}
	return false; // fuer jede Eventualitaet...
    }
    
	
    public boolean compare(Object c1Value, Object c2Value) {
		return compare(c1Value, c2Value, true);
	}

	public boolean compare(Object c1Value, Object c2Value, boolean caseSensitive) {
	
		// Null against "x" is answered by less(), so LESS yields true and GREATER false.
		if(c1Value == null) {
			if(c2Value == null) 
				return equals();
			else 
				return less();
		}
		
		
		if(c2Value==null)
	    	return greater();
				    
	    // A Double first value is compared numerically only with another Double; against any other
	    // non-null type it counts as larger.
	    if (c1Value instanceof Double) {
	    	Double c1Double = (Double) c1Value;
	    	if (c2Value instanceof Double) {
	    		Double c2Double = (Double) c2Value;
	    		return compare(c1Double.compareTo(c2Double));
	    	} else return greater();
	    }			

	    Comparable comp1, comp2;
   	    
	    // Array gegen Zahl: die Laenge des Arrays vergleichen
	    if (c1Value.getClass().isArray() && c2Value.getClass() == Integer.class) {
	    	c1Value = ((Object[]) c1Value).length;
	    }
	    
	    		 		 	    	
	    // Mixed classes such as Integer and Long fail this test and are compared through their
	    // converted string forms.
	    if (c1Value.getClass() == c2Value.getClass() && c1Value instanceof Comparable) {
		comp1 = (Comparable) c1Value;
		comp2 = (Comparable) c2Value;
	    } 
	    else {
		comp1 = TypeConverter.convertToString(c1Value);
		comp2 = TypeConverter.convertToString(c2Value);
	    }

	    // The second value is a pattern searched anywhere in the first value's text, so "Bach"
	    // CONTAINS "ac" is true.
	    if (this == CONTAINS) {
		Matcher matcher = getMatcher(toString(comp1), toString(comp2), caseSensitive);
		return matcher != null && matcher.find();
	    } else if (comp1 instanceof CombinedIDAProperty && this == EQUALS) {
	    	CombinedIDAProperty cip1 = (CombinedIDAProperty) comp1;
	    	CombinedIDAProperty cip2 = (CombinedIDAProperty) comp2;
	    	
	    	return fieldsEqualOrNull(cip1, cip2, caseSensitive);
	    }
	    else {
			return compare(comp1.compareTo(comp2));
	    }
	}
    
    /**
     * A null or empty field in other matches anything, a null field in main against a non-null one
     * fails, and otherwise other's text must match all of main's text as a pattern: ("Anna",
     * "Berlin") against ("A*", null) gives true. other must hold at least as many values as main.
     */
    public boolean fieldsEqualOrNull(CombinedIDAProperty main, CombinedIDAProperty other, boolean caseSensitive) {
    	
    	
    	if (other == null) return false;
    
    	
    	Object[] mainValues = main.getValuesInOrder();
    	Object[] otherValues = other.getValuesInOrder();
    	
    	for (int i = 0; i < mainValues.length; i++) {
    		Object o1 = mainValues[i];
    		Object o2 = otherValues[i];
    		
    		if( o2 != null) {
	    		if( o1 != null) {
	    			
	    			String o1s = o1.toString();
	    			String o2s = o2.toString();
	    			
	    			if( !o2s.equals("")) {
	    				Matcher matcher = getMatcher( o1s, o2s, caseSensitive);
	    				// matches() needs the whole text to match, unlike find() in the CONTAINS
	    				// branch of compare.
	    				if(matcher == null || !matcher.matches()) {
	    					return false;
	    				}
	    			}
	    			
	    		} else return false;
    		}
    	}
    	
    	
    	return true;
    }

    /**
     * Liefert einen Matcher fuer das Muster c2, angewendet auf den Text c1,
     * oder null, wenn das Muster ungueltig ist.
     */
    private Matcher getMatcher(String c1, String c2, boolean caseSensitive) {
    	
    	// Matching works on the text returned by transformVal, not on the raw value.
    	String str = PropertyObjectsTableCellRenderer.transformVal(c1, null);
    	if( !caseSensitive) str = str.toLowerCase();
    	
    	// Platzhalter * in regulaeren Ausdruck umwandeln
    	c2 = c2.replace("*", ".*").replace("..*", ".*");
    	
    	// After the rewrite "a*b" is "a.*b", and an existing ".*" survives because the
    	// intermediate "..*" is folded back.
    	Matcher matcher = null;
    	String searchString = (caseSensitive ? "c" : "")+c2;
    	// On the first call the map is only created, so there is nothing to look up.
    	if ( regexMatcher == null) regexMatcher = new HashMap<>();
    	else matcher = regexMatcher.get(searchString);
    	
    	if ( matcher == null) {
			try {
				Pattern p;
				if( caseSensitive) {
					p = Pattern.compile(c2);
				}else {
					// Case-insensitive mode both lowercases the pattern and sets CASE_INSENSITIVE,
					// while the text was lowercased above.
					p = Pattern.compile( c2.toLowerCase(), Pattern.CASE_INSENSITIVE);
				}
				matcher = p.matcher("");
				regexMatcher.put( searchString, matcher);
	    	} catch (PatternSyntaxException e) {
	    		log.warn( WRONG_FILTER_EXPRESSION_SYNTAX.getTranslationLog(c2));
	    		UMH.warn( WRONG_FILTER_EXPRESSION_SYNTAX.getTranslation(c2));
	    	}
        } 
        // Rebinds the cached matcher to the new text and clears its earlier search state.
        if ( matcher != null) matcher.reset(str);
    	
    	return matcher;
	}

	/**
	 * Text form used for matching: null becomes "", and IDAProperty values use their display
	 * string.
	 */
	public static String toString( Object obj) {
		if( obj == null) return "";
		else if( obj instanceof String) {
			return (String) obj;
		}
		else if( obj instanceof IDAProperty) {
			return ((IDAProperty)obj).getDisplayString(false);
		}
		
		
		return String.valueOf( obj);
	}
	/**
	 * The faulty pattern fills the %s placeholder in both the log entry and the user warning.
	 */
	private static final Trans WRONG_FILTER_EXPRESSION_SYNTAX 
    			= new Trans( "WRONG_FILTER_EXPRESSION_SYNTAX", "Syntax des Filterausdrucks '%s' ist falsch");


	/**
	 * Returns the display text, so get(op.toString()) yields op again.
	 */
	@Override
	public String toString() {
		return displayStr.get();
	}
	
	/**
	 * Returns the set itself, so changes made through it change what get accepts.
	 */
	public Set<String> getRepresentations() {
		return representations;
	}
	
	

}
