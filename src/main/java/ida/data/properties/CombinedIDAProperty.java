/*
 * A property made of several typed parts. Each Class or PropertyKey in the view parts gets one
 * slot in values. Values are parsed from a delimited string via PropertySeparator; a nested
 * combined part takes as many fields as its own part count. toString writes them back in the same
 * layout. setValue converts input to each part's class or enum ID and stores it through
 * setToArray, which subclasses override. Sorting follows a compare order that puts date-like parts
 * first.
 */
package ida.data.properties;

import ida.base.data.properties.IDAProperty;
import ida.base.gui.ColorHelper;
import ida.base.gui.basement.UMH;
import ida.gui.tools.refl.IDValueConverter;
import ida.gui.tools.refl.TypeConverter;
import ida.properties.PropertyKey;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class CombinedIDAProperty<T> implements IDAProperty, Serializable, Comparable<CombinedIDAProperty> {
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(CombinedIDAProperty.class);
	
	private static final Trans EMPTY_DATA = new Trans("EMPTY_DATA", "Keine Angaben");
	private static final Trans CONVERT_ERROR = new Trans("CONVERT_ERROR", "Fehler beim Konvertieren des Werts '%s' zur Klasse '%s'. Eigenschaft wird übersprungen. ");

	/**
	 * Holds the Class and PropertyKey entries of viewParts in their original order; index i here
	 * matches values[i] and classParts[i].
	 */
	final Object[] definitionParts;

	/**
	 * Lazily built by getValueClasses. Being transient, it is rebuilt on first use after
	 * deserialization.
	 */
	private transient Class<?>[] classParts;

	/**
	 * Kept as given, including entries that are neither Class nor PropertyKey; those get no value
	 * slot.
	 */
	final Object[] viewParts;
	
	protected final Object[] values;

	/**
	 * Cache for getAmountOfParts; 0 means not yet computed. A computed sum is at least 1, because
	 * definitionParts is never empty.
	 */
	private int totalAmount = 0;
	
	public CombinedIDAProperty(Object[] viewParts, String[] propertyStr) {
		// The string constructor runs with null first, so all fields exist before the array is
		// parsed.
		this(viewParts, (String) null);
		if(propertyStr != null) {
			setAllFromArr(propertyStr);
		}
	}
	
	public Object[] getValues() {
		return values;
	}
	
	public Object[] getViewParts() {
		return viewParts;
	}
	
	public Object[] getValueDefinitions() {
		return definitionParts;
	}
	
	public CombinedIDAProperty(Object[] viewParts, String propertyStr) {
		if(viewParts == null) {
			throw new IllegalArgumentException("viewParts must be set to initialize CombinedIDAProperty, but is null");
		}
		
		this.viewParts = viewParts;
		this.definitionParts = getDefinitionParts(viewParts);
		this.values = new Object[definitionParts.length];
		
		if(propertyStr != null) {
			setAllFromStr(propertyStr);
		}
	}

	/**
	 * Throws if no entry is a Class or PropertyKey, since such a property would have no values.
	 */
	public static Object[] getDefinitionParts(Object[] viewParts) {
		List<Object> cpList = new ArrayList<>(viewParts.length);
		
		for (Object o : viewParts) {
			if (o instanceof Class<?>)
				cpList.add(o);
			else if(o instanceof PropertyKey<?>)
				cpList.add(o);
		}
		
		if(cpList.isEmpty())
			throw new IllegalArgumentException("property definition without user defined parts makes no sense");
		
		return cpList.toArray(new Object[0]);
	}

	/**
	 * Gibt den Index im Feld <code>definitionParts</code> des Objektes mit der
	 * erzeugten Klasse <code>cl</code> zurück Achtung: Ein direkter Zugriff auf
	 * diesen Wert im values-Feld wird trotzdem nicht verwendbar sein, da die
	 * definitionParts bei CombinedIDAProperties nicht optimal sind
	 *
	 */
	public int getValueIdx(Class<?> cl) {
		// Returns the first part whose class is cl or a subtype of it. The -1 result is treated as
		// a no-op by setValue and setToArray.
		for (int i = 0; i < definitionParts.length; i++) {
			Object dp = definitionParts[i];
			if (dp instanceof Class<?>) {
				Class<?> dpCl = (Class<?>) dp;
				if (cl.isAssignableFrom(dpCl))
					return i;
			}
		}
		return -1;
	}
	
	public CombinedIDAProperty(Object[] parts) {
		this(parts, (String) null);
	}

	public int getAmountOfParts() {
		// Sums the field count of every part. Example: eight String parts give 8. A
		// CalendarInterval part adds 2, counted by creating an instance.
		if(totalAmount == 0) {
			for (Object dp : definitionParts) {
				totalAmount += getAmountOfObject(dp);
			}
		}
		return totalAmount;
	}
	
	/**
	 * Created on the first setAllFromStr call with that call's origin. Later origins are ignored
	 * unless setPropertySeparator replaces it.
	 */
	private transient PropertySeparator ps;

	/**
	 * Setzt - basierend auf <code>pStr</code> - alle Werte der einzelnen
	 * Unterklassen und speichert sie ab.
	 * 
	 * @param pStr
	 */
	public void setAllFromStr(String pStr) {
		setAllFromStr(pStr, null);
	}
	
	public void setAllFromStr(String pStr, String origin) {
		String[] s;
		try {
			if(ps == null) {
				ps = new PropertySeparator(origin);
			}
			// Splits into exactly the total field count. An IllegalArgumentException is logged and
			// leaves all values unchanged.
			s = ps.getPropertyParts(pStr, getAmountOfParts());
		}catch (IllegalArgumentException e) {
			log.warn("", e);
			return;
		}
		setAllFromArr(s);
	}

	/**
	 * Setzt - basierend auf <code>strParts</code> - Werte der einzelnen
	 * Unterklassen und speichert sie ab.
	 * 
	 * @param strParts
	 */
	public void setAllFromArr(String[] strParts) {
		// Consumes fields in part order. Example: parts [String, CalendarInterval] and fields [x,
		// d1, d2] give part 0 the string x and part 1 the array [d1, d2].
		int pos = 0;
		for (int p = 0; p < definitionParts.length; p++) {
			Object partDef = definitionParts[p];
			Class<?> partClass = null;
			if (partDef instanceof Class<?>)
				partClass = (Class<?>) partDef;
			else if (partDef instanceof PropertyKey<?>)
				partClass = ((PropertyKey<?>) partDef).getPropertyClass();

			int partLength = getAmountOfObject(partDef);

			// A short array stops here silently; parts already set keep their new values and later
			// parts stay untouched.
			if (strParts.length < pos + partLength) {
				return;
			}
			String[] partParts = getArrayParts(strParts, pos, partLength);

			// A single field for a non-array class passes a plain string; otherwise the whole
			// slice goes to setValue for conversion. All-blank slices become null.
			if(partParts.length == 1 && !partClass.isArray()) {
				setValue(isNull(partParts) ? null : partParts[0], p);
			}else {
				setValue(isNull(partParts) ? null : partParts, p);
			}
			pos += partLength;
		}
	}

	/**
	 * Überprüft ob <code>parts</code> leer ist, das heißt nur null oder leere
	 * Strings enthält
	 * 
	 * @param parts
	 * @return true wenn leer; false sonst
	 */
	private boolean isNull(String[] parts) {
		if(parts == null)
			return true;
		
		for (String part : parts) {
			if (!(part == null || part.isEmpty()))
				return false;
		}
		return true;
	}

	private Object createPart(Class<?> cl) {
		try {
			// Any failure is logged and gives null, which getAmountOfObject counts as one field.
			return cl.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			log.error("cannot create instanceof of CombinedIDAProperty part with class " + cl.getName(), e);
			return null;
		}
	}

	private int getAmountOfClass(Class<?> cl) {
		if (CombinedIDAProperty.class.isAssignableFrom(cl)) {
			return getAmountOfObject(createPart(cl));
		}
		return 1;
	}
	
	private int getAmountOfPropertyKey(PropertyKey<?> pk) {
		Class<?> pcl = pk.getPropertyClass();
		if (CombinedIDAProperty.class.isAssignableFrom(pcl)) {
			// Ja, dies wird nicht optimal funktionieren, wenn die 
			// CombinedIDAProperty noch mehr PropertyKeys enthält
			// Sizes a nested property from the key's combined parts, without building the real
			// property class.
			CombinedIDAProperty cp = new CombinedIDAProperty(pk.getCombinedParts());
			return cp.getAmountOfParts();
		}
		return 1;
	}

	private int getAmountOfObject(Object o) {
		if(o == null) {
			return 1;
		}else if (o instanceof Class<?>) {
			return getAmountOfClass((Class<?>) o);
			
		} else if (o instanceof PropertyKey<?>) {
			return getAmountOfPropertyKey((PropertyKey<?>) o);
		}else if (o instanceof CombinedIDAProperty) {
			return ((CombinedIDAProperty)o).getAmountOfParts();
		}
		return 1;
	}

	/**
	 * The caller must keep start + size within orig; a size of 0 gives an empty array.
	 */
	protected String[] getArrayParts(String[] orig, int start, int size) {
		String[] ret = new String[size];

		if (size >= 0)
			System.arraycopy(orig, start + 0, ret, 0, size);

		return ret;
	}

	/**
	 * @param s
	 * @return decodierte s, die in Form <code>PropertySeparator.encodeProperty(s)</code> vorliegt
	 *
	 */
	protected String decode(String s) {
		return PropertySeparator.decodeProperty(s);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// An empty string hashes to 0 like null, which fits equals treating the two alike for
		// String parts.
		for (Object val : values) {
			result = prime * result + (val == null ? 0 : val.hashCode());
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		return equals(obj, null);
	}
	
	/**
	 * The extra functions can only turn a match into a mismatch. Both they and the values' own
	 * equals must agree for each matching class.
	 */
	public <T> boolean equals(Object obj, Map<Class<T>, BiFunction<T, T, Boolean>> equalsFunctions) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CombinedIDAProperty other = (CombinedIDAProperty) obj;

		Object[] ov = other.values;
		if (ov.length != values.length)
			return false;
		
		// Called so classParts is filled before the loop indexes it.
		getValueClasses();
		
		for (int i = 0; i < ov.length; i++) {
			Object otherObj = ov[i];
			Object ownObj = values[i];
			Class<?> cl = classParts[i];
			
			boolean isString = cl == String.class;
			
			// For String parts, null and empty count as equal; for other types only null counts as
			// absent.
			if (otherObj == null || isString && ((String)otherObj).isEmpty()) {
				if (!(ownObj == null || isString && ((String)ownObj).isEmpty()))
					return false;
			} else {
				if (ownObj == null)
					return false;
				if (ownObj.getClass() != otherObj.getClass())
					return false;
				if(equalsFunctions != null) {
					for (Class<?> equalFunctionClass : equalsFunctions.keySet()) {
						if(equalFunctionClass.isAssignableFrom(ownObj.getClass())) {
							boolean equals = equalsFunctions.get(equalFunctionClass).apply((T) ownObj, (T) otherObj);
							if(!equals)
								return false;
						}
					}
				}
				if (!ownObj.equals(otherObj))
					return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		String[] arr = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			Object o = values[i];
			if (o == null) { // null-Wert?
				// A null nested part still writes its field count, as n-1 semicolons, so parsing
				// stays aligned. Example: a null CalendarInterval writes ";", which gives two
				// empty fields.
				arr[i] = createPlaceHolder(getAmountOfObject(definitionParts[i]));
			} else {
				String s = toString(o, definitionParts[i]);
				// Escaping keeps separators inside a single value from splitting it. Nested
				// combined parts are left unescaped so their inner fields split apart on reading.
				if (encode(i)) {
					s = PropertySeparator.encodeProperty(s);
				}
				arr[i] = s;
			}
		}
		return PropertySeparator.toString(arr, false);
	}

	private String createPlaceHolder(int amountOfObject) {
		// One field, or a count below it, needs no separator, so the placeholder is empty.
		if(amountOfObject < 2)
			return "";
		
		char[] pc = new char[amountOfObject - 1];
		Arrays.fill(pc, ';');
		return new String(pc);
	}

	protected boolean encode(int idx) {
		Class<?> partClass = getValueClasses()[idx];
		return !CombinedIDAProperty.class.isAssignableFrom(partClass); // einzelne CombinedIDAProperties (also zB nicht die gesamte Adresse) sollten nicht encodiert werden
	}

	public Class<?>[] getValueClasses() {
		// Built once. PropertyKey parts resolve to their property class; definitionParts holds no
		// other types.
		if(classParts == null && definitionParts != null) {
			classParts = new Class<?>[definitionParts.length];
			for (int i = 0; i < definitionParts.length; i++) {
				Object partDef = definitionParts[i];
				Class<?> partClass = null;
				if (partDef instanceof Class<?>)
					partClass = (Class<?>) partDef;
				else if (partDef instanceof PropertyKey<?>)
					partClass = ((PropertyKey<?>) partDef).getPropertyClass();
				
				classParts[i] = partClass;
			}
		}
		
		return classParts;
	}

	protected String toString(Object o, Object def) {
		// PropertyKey parts are written as their enum ID, strings as they are, and everything else
		// through TypeConverter.
		if(def != null && def instanceof PropertyKey<?>) {
			PropertyKey<?> pk = (PropertyKey<?>) def;
			return (String) IDValueConverter.tryConvertToEnumID(o, pk);
		}
		
		if (o instanceof String) {
			return (String) o;
		}
		
		return TypeConverter.convertToString(o);
	}

	public String getStr(int nr) {
		Object o = getValue(nr);
		if (o == null) {
			return null;
		}
		
		// Uses the value's own toString, not the serialized form that toString(Object, Object)
		// produces.
		return o.toString();
	}

	public Object getValue(int idx) {
		return values[idx];
	}

	/**
	 * Setzt den Wert an der Stelle <code>idx</code> einheitlich auf <code>value</code>.
	 * true bedeutet, dass der Wert erfolgreich gesetzt wurde, false sonst.
	 * 
	 */
	public boolean setValue(Object value, int idx) {
		// The -1 from getValueIdx reports failure without changing anything.
		if(idx == -1) {
			return false;
		}
		
		// Null always clears the slot and counts as success.
		if (value == null) {
			values[idx] = null;
			return true;
		}
		
		Object partDef = definitionParts[idx];
		Class<?> targetClass = null;
		if (partDef instanceof Class<?>)
			targetClass = (Class<?>) partDef;
		else if (partDef instanceof PropertyKey<?>)
			targetClass = ((PropertyKey<?>) partDef).getPropertyClass();
		
		// A value that is not already of the target class is converted. For enumeration keys, it
		// is read as an ID and mapped to the enum value.
		if (!targetClass.isInstance(value)) {
			try {
				if (partDef instanceof Class<?>) {
					value = TypeConverter.convert(value, targetClass);
				}else if (partDef instanceof PropertyKey<?>){
					PropertyKey<?> pk = (PropertyKey<?>) partDef;
					if(pk.isEnumeration()) {
						String id = TypeConverter.convertToString(value);
						value = IDValueConverter.tryConvertFromEnumID(id, pk);
					}else {
						value = TypeConverter.convert(value, targetClass);
					}
				}
			} catch (Exception e) {
				// A failed conversion is logged and shown to the user. It returns false and keeps
				// the old value.
				log.error(CONVERT_ERROR.getTranslationLog(value.toString(), targetClass.getName()), e);
				UMH.error(CONVERT_ERROR.getTranslation(value.toString(), targetClass.getName()), e);
				return false;
			}
		}else {
			// PropertyKey parts are normalized even when the type already matches, so enum values
			// always pass through the ID mapping.
			if (partDef instanceof PropertyKey<?>){
				PropertyKey<?> pk = (PropertyKey<?>) partDef;
				if(pk.isEnumeration()) {
					String id = TypeConverter.convertToString(value);
					value = IDValueConverter.tryConvertFromEnumID(id, pk);
				} else {
					value = TypeConverter.convert(value, targetClass);
				}
			}
		}
		// Strings are decoded here, undoing the encodeProperty applied in toString. An empty
		// string is stored as null.
		if(targetClass == String.class) {
			String str = value.toString();
			value = str.isEmpty() ? null : decode(str);
		}
		
		
		// Stored last, so subclass overrides such as Address's nation handling see the converted
		// value.
		setToArray(value, idx);
		return true;
	}

	public void setToArray(Object value, int idx) {
		if(idx == -1)
			return;
		
		values[idx] = value;
	}

	protected void addComp(StringBuilder sb, String comp) {
		addComp(sb, comp, ", ");
	}
	
	/**
	 * Blank pieces are skipped; the delimiter goes only between two pieces that are kept.
	 */
	protected void addComp(StringBuilder sb, String comp, String delimiter) {
		if (comp == null || comp.trim().isEmpty())
			return;
		
		if (sb.length() > 0)
			sb.append(delimiter);
		
		sb.append(comp);
	}

	protected boolean isNull(String val) {
		return (val == null || val.trim().isEmpty());
	}

	@Override
	public boolean isEmpty() {
		return TypeConverter.isEmptyOrNull(values);
	}

	// get index order zu Compare
	private int[] compareOrder = null;

	/**
	 * Date-like parts (Year, IDADate, CalendarInterval) come first, in index order, then the rest.
	 * The identity order is kept when there are no date parts or no non-date part comes before the
	 * first date. Example: [String, IDADate, String] gives [1, 0, 2], but [IDADate, String,
	 * IDADate] stays [0, 1, 2].
	 */
	protected int[] getCompareOrder() {
		if(compareOrder == null) {
			List<Integer> dateIndexes = new ArrayList<Integer>();
			boolean natural = true;
			// getValueClasses fills classParts before the loop reads it directly.
			for (int i = 0; i < getValueClasses().length; i++) {
				Class<?> cl = classParts[i];
				if (Year.class.isAssignableFrom(cl) || IDADate.class.isAssignableFrom(cl) || CalendarInterval.class.isAssignableFrom(cl)) {
					dateIndexes.add(i);
				}else if(dateIndexes.isEmpty()) {
					natural = false;
				}
			}
			
			if(dateIndexes.isEmpty() || natural) {
				compareOrder = new int[values.length];
				for (int i = 0; i < values.length; i++) {
					compareOrder[i] = i;
				}
			}else {
				compareOrder = new int[values.length];
				
				int dis = dateIndexes.size();
				for (int i = 0; i < dis; i++) { // Date arrays an erster Stelle
					compareOrder[i] = dateIndexes.get(i);
				}

				// andere Werte
				int currentSetIdx = dis;
				for (int i = 0; i < values.length; i++) {
					if(!dateIndexes.contains(i)) {
						compareOrder[currentSetIdx] = i;
						currentSetIdx++;
					}
				}
			}
		}
		return compareOrder;
	}
	
	/**
	 * The array must hold one index per value, since getValues reads order[i] for every slot.
	 */
	public void setCompareOrder(int[] compareOrder) {
		this.compareOrder = compareOrder;
	}
	
	protected int compare(Comparable c1, Comparable c2) {
		// Null sorts before any non-null value.
		if (c1 == null) {
			if (c2 == null) {
				return 0;
			} else {
				return -1;
			}
		} else if (c2 == null) {
			return 1;
		}
		
		return c1.compareTo(c2);
	}
	
	protected Object[] getValues(int[] order) {
		Object[] c = new Object[values.length];
		for (int i = 0; i < values.length; i++) {
			int t = order[i];
			
			Object o = values[t];
			
			Object def = definitionParts[t];
			if(def instanceof PropertyKey<?>) {
				PropertyKey<?> pk = (PropertyKey<?>) def;
				// Keys marked sort-ID-based compare by enum ID instead of by the value itself.
				if(pk.isSortIDBased()) {
					o = IDValueConverter.tryConvertToEnumID(o, pk);
				}
			}

			c[i] = o;
		}

		return c;
	}

	public Object[] getValuesInOrder() {
		return getValues(getCompareOrder());
	}
	

	@Override
	public int compareTo(CombinedIDAProperty other) {
		if (other == null) {
			return 1;
		}
		
		Object[] co = getValuesInOrder();
		Object[] otherCO = other.getValuesInOrder();

		// The first position that differs decides. A Comparable value sorts after null or a
		// non-comparable one, and two such values count as equal. The other property must have at
		// least as many values.
		for (int i = 0; i < co.length; i++) {
			
			Object o1 = co[i];
			Object o2 = otherCO[i]; 

			boolean o1Comparable = o1 != null && o1 instanceof Comparable;
			boolean o2Comparable = o2 != null && o2 instanceof Comparable;
			
			if(o1Comparable) {
				if(o2Comparable) {
					int c = compare((Comparable<?>)co[i], (Comparable<?>)otherCO[i]);
					if(c != 0) {
						return c;
					}
				}else {
					return 1;
				}
			}else {
				if(o2Comparable) {
					return -1;
				}
			}
		}

		return 0;
	}

	public String getDisplayString() {
		return getDisplayString(true);
	}

	@Override
	public String getDisplayString(boolean multiLine) {
		return getDisplayString(multiLine, false);
	}
	
	public String getDisplayString(boolean multiLine, boolean html) {
		StringBuilder sb = new StringBuilder();
		
		// The default separator is ", ". A CalendarInterval in the first slot is bolded in
		// multi-line mode, and in single-line mode it makes the next separator ": ".
		String[] seperators = new String[values.length];
		Arrays.fill(seperators, ", ");
		
		for (int i = 0; i < values.length; i++) {
			Object v = values[i];
			
			if (v == null)
				continue;
			
			String elementDisplayString = null;
			boolean link = false;
			if(v instanceof IDAProperty) {
				IDAProperty idaProp = (IDAProperty) v;
				elementDisplayString = idaProp.getDisplayString(multiLine);
				
				if(v instanceof CalendarInterval && i == 0) {
					if(multiLine){
						elementDisplayString = "<b>" + elementDisplayString + "</b>";
					} else {
						if(seperators.length > i+1)
							seperators[i+1] = ": ";
					}
				}else if(multiLine) {
					// Multi-line mode marks non-empty values whose class name contains "Link", and
					// File values, as links styled with the HTML link color.
					if(v.getClass().getSimpleName().contains("Link")) {
						link = !idaProp.isEmpty();
					}
				}
			}
			
			if(multiLine && v instanceof File) {
				elementDisplayString = ((File)v).getAbsolutePath();
				link = true;
			}
			
			if(link) {
				elementDisplayString = "<u><font color='"+ColorHelper.getHTMLLinkColor()+"'>-> " + elementDisplayString + "</font></u>";
			}
			if(elementDisplayString == null) {
				elementDisplayString = TypeConverter.convertToString(v);
			}
			
			addComp(sb, elementDisplayString, seperators[i]);
		}
		
		String s = sb.toString();
		// An all-blank result shows the subclass's no-data text.
		if(s.trim().isEmpty()) {
			return getNoDataTrans().getTranslation();
		}
		
		return s;
	}

	protected Trans getNoDataTrans() {
		return EMPTY_DATA;
	}

	@Override
	public CombinedIDAProperty clone() {
		// Builds a base instance from the same view parts and copies each value deeply. Neither
		// compareOrder nor the separator is carried over.
		CombinedIDAProperty c = new CombinedIDAProperty(viewParts);
		Object[] thisVals = getValues();
		for (int i = 0; i < thisVals.length; i++) {
			c.setToArray(copy(thisVals[i]), i);
		}
		return c;
	}
	
	/**
	 * Nested combined properties are cloned. Cloneable values are cloned through a public clone
	 * found by reflection; if that fails, the same instance is returned. Other values are shared.
	 */
	private static Object copy(Object val) {
		if(val == null)
			return null;
		
		if(val instanceof CombinedIDAProperty)
			return ((CombinedIDAProperty)val).clone();
		
		if(val instanceof Cloneable) {
			Method cloneMethod;
			try {
				cloneMethod = val.getClass().getMethod("clone");
				return cloneMethod.invoke(val);
			} catch (ReflectiveOperationException e) {
				log.error("cannot copy " + val.toString(), e);
			}		
		}
		return val;
	}

	public void setPropertySeparator(PropertySeparator ps) {
		this.ps = ps;
	}
}
