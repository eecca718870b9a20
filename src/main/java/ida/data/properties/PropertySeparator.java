package ida.data.properties;

import ida.data.IDAPropertyBean;
import ida.properties.PropertyKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Splits and joins property strings whose parts are separated by ";" and whose array items are
 * separated by "#". Inside a part these characters are stored escaped as "\SK" and "\RT".
 */
public class PropertySeparator {
	
	private static final Logger log = Logger.getLogger(PropertySeparator.class);
	
	public static final String propertySplitter = ";";
	private static final String propertySplitterReplaced = "\\SK";
	public static final String arraySplitter = "#";
	private static final String arraySplitterReplaced = "\\RT";
	
	public IDAPropertyBean bean;
	public PropertyKey<?> key;
	public String originName;
	
	public PropertySeparator(IDAPropertyBean bean, PropertyKey<?> key) {
		this.bean = bean;
		this.key = key;
	}
	
	/**
	 * with this you can use the error log function also with one name instead of an bean and key
	 * @param originName the name to put into the error log
	 */
	public PropertySeparator(String originName) {
		this.originName = originName;
	}
	
	public PropertySeparator() {
	}
	
	/**
	 * return the part values of an (complex) IDAProperty
	 * If the first split does not fit, it replaces the "\SK" with ";" and splits again
	 * @param propertyString the string to split
	 * @param expectedSize the size of the number of parts it should contain (not the actual)
	 * @return a split values array
	 */
	public String[] getPropertyParts(String propertyString, int expectedSize) {
		return getPropertyParts(propertyString, expectedSize, propertySplitter);
	}
	
	/**
	 * return the part values of an (complex) IDAProperty
	 * If the first split does not fit, it replaces the "\SK" with ";" and splits again
	 * @param propertyString the string to split
	 * @param expectedSize the size of the number of parts it should contain (not the actual)
	 * @param propertySplitter the delimiter between the parts
	 * @return a split values array
	 */
	public String[] getPropertyParts(String propertyString, int expectedSize, String propertySplitter) {
		
		//if empty string -> just return an array of the expected size filled with null
		if(propertyString.isEmpty()) {
			// With no text, every expected slot is null, e.g. expectedSize 3 gives {null, null,
			// null}.
			return new String[expectedSize == -1 ? 0 : expectedSize];
		}
		
		//if not empty -> so try to split it
		String[] s = split(propertyString, propertySplitter, expectedSize == -1 ? 1 : expectedSize);
		
		//if the split fits or no size was expected -> return it as it is
		if(expectedSize == -1 || s.length == expectedSize) {
			return s;
		}
		//if 0 size was expected - this cant work fine
		if(expectedSize == 0) {
			throw new IllegalArgumentException("no property can contain 0 parts");
		}
		
		//decode property and try to split again
		String propertyStringDec = decodeProperty(propertyString);
		s = split(propertyStringDec, propertySplitter, expectedSize);
		
		//the decoded string fits
		if(s.length == expectedSize) {
			return s;
		}
		
		//here begins the look for corrections of at the decoded property string missing parts
		//this is for special identified properties to return the wanted value
		if(key != null) {
			String pn = key.getPropertyName();
			// These known one-part values are completed without a warning: LANGUAGE gets "1" as
			// its second part, ARCHIVE an empty one.
			if(pn.equals("LANGUAGE") && expectedSize == 2 && s.length == 1) {
				return new String[]{s[0], "1"};
			}
			if(pn.equals("ARCHIVE") && expectedSize == 2 && s.length == 1) {
				return new String[]{s[0], ""};
			}
		}
		
		//if not prevented before, its time to initialize error log strings. If nothing is set, put unknown.
		String objectStr;
		// originName takes precedence over bean and key when naming the source in the warning.
		if(originName != null) {
			objectStr = originName;
		} else if(bean != null) {
			objectStr = bean.getDisplayName();
			if(key != null) {
				if(objectStr == null) objectStr = "";
				String add = key.getPropertyName();
				if(add == null) add = "";
				objectStr += ", propertyKey:"+add;
			}
		} else {
			objectStr = "unknown";
		}
		log.warn(String.format(
				"The property string '%s' in %s should contain %d parts devided by %s, but has %d",
				propertyString, objectStr, expectedSize, propertySplitter, s.length));
		
		//wasn't able to fix it yet
		
		String[] s2 = new String[expectedSize];
		//too few parts -> fill the rest with empty strings
		if(s.length < expectedSize) {
			System.arraycopy(s, 0, s2, 0, s.length);
			Arrays.fill(s2, s.length, expectedSize, "");
			return s2;
		}
		//to much parts
		if(s.length > expectedSize) {
			// The limit keeps surplus separators in the last part: "a;b;c" with expectedSize 2
			// gives {"a", "b;c"}. Here the splitter is read as a regular expression.
			return propertyStringDec.split(propertySplitter, expectedSize);
		}
		return null;
		
	}
	
	/**
	 * Keeps empty parts at both ends, unlike String.split: "a;;b" gives {"a", "", "b"} and "a;"
	 * gives {"a", ""}. An empty string gives no parts, and expected only sizes the list.
	 */
	private static String[] split(String s, String delim, int expected) {
		List<String> parts = new ArrayList<>(expected);
		int nextDelim;
		// Each part starts one character after its delimiter, so the delimiter is taken as one
		// character long.
		for(int i = 0; i < s.length(); i = nextDelim, i++){
			nextDelim = s.indexOf(delim, i);
			if(nextDelim == -1) {
				parts.add(s.substring(i));
				break;
			} else {
				parts.add(s.substring(i, nextDelim));
			}
		}
		
		if(s.endsWith(delim)) {
			parts.add("");
		}
		String[] res = new String[parts.size()];
		for(int i = 0; i < res.length; i++) {
			res[i] = parts.get(i);
		}
		return res;
	}

	/**
	 * Takes a String array and concatenate them where necessary. There are possible: 
	 * <tt>properties</tt> with more than one strings or just single strings.
	 * The strings are separated by <tt>;</tt>
	 * @param components the separate strings
	 * @param encode in case of true the mandatory "\SK" replacement should be done
	 * @return the concatenated <tt>properties</tt> with more than one strings or just single strings
	 */
	public static String toString(String[] components, boolean encode) {
		// A null component leaves an empty part, so the part count is kept: {"a", null, "c"} gives
		// "a;;c". Without encode, a component containing ";" adds parts on the next split.
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < components.length; i++) {
			String component = components[i];
			if(component != null) {
				sb.append(encode ? encodeProperty(component) : component);
			}
			if(i < components.length-1) {
				sb.append(propertySplitter);
			}
		}
		return sb.toString();
	
	}
	
	/**
	 * replace ";" with "\SK" and "#" with "\RT"
	 */
	public static String encodeProperty(String s) {
		// Escapes separators inside one part, e.g. "x;y#z" becomes "x\SKy\RTz".
		return s.replace(propertySplitter, propertySplitterReplaced).replace(arraySplitter, arraySplitterReplaced);
	}
	
	/**
	 * replace "\SK" with ";" and "\RT" with "#"
	 */
	public static String decodeProperty(String s) {
		return s.
				replace(propertySplitterReplaced, propertySplitter).
				replace(arraySplitterReplaced, arraySplitter);
	}
	
	public static String[] getArrayParts(Object o) {
		String[] values;
		// Array elements are decoded one by one, and null elements stay null. Any other object is
		// decoded first and then split at "#", so an escaped "\RT" splits as well.
		if(o.getClass().isArray()) {
			Object[] oa = (Object[]) o;
			values = new String[oa.length];
			
			for(int i = 0; i < oa.length; i++) {
				Object obj = oa[i];
				if(obj != null) {
					values[i] = decodeProperty(obj.toString());
				}
			}
		} else {
			values = split(decodeProperty(o.toString()),arraySplitter, 1);
		}
		return values;
	}
	
	/**
	 * replace "#" with "\RT"
	 */
	public static String encodeArrayProperty(String s) {
		return s.replace(arraySplitter, arraySplitterReplaced);
	}
	
	
	/**
	 * Splits at separator only outside begin/end pairs, tracking them as a nesting depth. When
	 * begin and end are the same character, it toggles in and out. The special characters stay in
	 * the parts: "a,'b,c',d" split at ',' outside quotes gives {"a", "'b,c'", "d"}.
	 */
	public static String[] separateOutsideSpecialParts(String text, char separator, 
			char specialBegin, char specialEnd) {
		List<String> parts = new ArrayList<>();
		int in = 0;
		boolean same = (specialBegin == specialEnd);
		int lastSplit = 0;
		for(int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if(c == specialBegin) {
				if(same) {
					if(in > 0) {
						in--;
					} else {
						in++;
					}
				} else {
					in++;
				}
			} else if(!same && c == specialEnd) {
				in--;
			} else if(in == 0) {
				if(c == separator) {
					parts.add(text.substring(lastSplit, i));
					lastSplit = i+1;
				}
			}
		}
		parts.add(text.substring(lastSplit));
		return parts.toArray(new String[0]);
	}
	
	public static String[] separateOutsideQuotes(String str, char separator) {
		return separateOutsideSpecialParts(str, separator, '\'', '\'');
	}
	

}
