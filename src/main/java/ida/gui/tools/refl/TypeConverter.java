/*
 * Converts values between strings, wrappers and typed objects, and renders them as storage strings
 * or display text. Each static entry point makes a fresh instance and calls one of its convert2
 * methods. The class-based convert2 first handles the simple cases itself: null, empty strings,
 * values that are already instances, primitives, numbers and single-element arrays. It then picks
 * a ClassConverter class from ClassConverters.converterClasses, instantiates it and injects this
 * instance's state into it. The PropertyKey overload sets conversionPropertyKey and parentObj, and
 * that state steers the injection and the later display of arrays.
 */
package ida.gui.tools.refl;

import ida.base.data.properties.IDAProperty;
import ida.base.gui.basement.UMH;
import ida.core.IDADateFormats;
import ida.data.IDAPropertyBean;
import ida.data.properties.PropertySeparator;
import ida.gui.tools.valedit.editors.VJArrayHelper;
import ida.properties.PropertyKey;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import org.apache.log4j.Logger;

import tf.base.LanguageResources;
import tf.base.Trans;

/**
 * Instances hold per-call state in conversionPropertyKey and parentObj. The static helpers never
 * share an instance, so one caller's key cannot affect another's conversion.
 */
public class TypeConverter {

    private static final Logger log = Logger.getLogger(TypeConverter.class);

    /**
     * Message template whose single %s receives the target class name; it goes both to the log and
     * to a UMH warning.
     */
    private static final Trans NO_CONVERTER_FOUND = new Trans(
            "NO_CONVERTER_FOUND",
            "F\u00fcr die Klasse %s wurde kein Typ-Konverter gefunden");

    private static final Trans CANNOT_CREATE_CONVERTER = new Trans(
            "CANNOT_CREATE_CONVERTER",
            "Konverter %s konnte nicht erzeugt werden");

    /**
     * Translated words that convertToDisplayString2 substitutes for Boolean values.
     */
    public static final Trans YES = UMH.YES;
    public static final Trans NO = UMH.NO;

    
    /**
     * Precondition: s must be non-null, because isEmpty is called on it directly. An empty string
     * gives null; anything else is parsed by ClassConverters.DateConverter and then passed to the
     * Date overload.
     */
    public static GregorianCalendar toCalendar(String s) {
        if(s.isEmpty()) return null;
        Date d = new ClassConverters.DateConverter().convert(s, Date.class, null);
        return toCalendar(d);
    }
    
    public static GregorianCalendar toCalendar(Date d) {
        if(d == null) return null;
        // The calendar takes the default locale, so locale-dependent fields such as the first day
        // of the week follow the running JVM.
        GregorianCalendar gc = new GregorianCalendar(Locale.getDefault());
        gc.setTime(d);
        return gc;
    }
    
    public static <T> T convert(Object value, Class<T> cl) {
        return new TypeConverter().<T>convert2(value, cl);
    }

    /**
     * With this overload, convertToID defaults to true, so enum-ID conversion is attempted.
     */
    public static <C> C convert(Object value, PropertyKey<C> pk) {
        return new TypeConverter().convert2(value, pk, null, true);
    }

    public static <C> C convert(Object value, PropertyKey<C> pk, Object parentObj) {
        return new TypeConverter().convert2(value, pk, parentObj, true);
    }

    public static <C> C convert(Object value, PropertyKey<C> pk, boolean convertToID) {
        return new TypeConverter().convert2(value, pk, null, convertToID);
    }

    /**
     * Converts the Object value to the standard String representation.<br/>
     * Use this when you are sure that the value will be converted to the same
     * type.
     */
    public static String convertToString(Object value) {
        // Null stays null here, whereas convertToDisplayString2 turns null into "".
        if (value == null) {
            return null;
        }
        
        if (value instanceof String) {
            return (String) value;
        } else if (value instanceof Color) {
            return ColorConverter.getStringFromColor((Color) value);
        } else if (value instanceof Locale) {
            return LanguageResources.getShortcutFromLocale((Locale) value);
        } else if (value instanceof Date) {
            return IDADateFormats.getInternalDateFormat().format((Date) value);
        } else if (value instanceof GregorianCalendar) {
            GregorianCalendar gc = (GregorianCalendar) value;
            return IDADateFormats.getInternalDateFormat().format(new Date(gc.getTimeInMillis()));
        } else if (value instanceof Font) {
            return FontConverter.getStringFromFont((Font) value);
        } else if (value instanceof Enum) {
            return ((Enum) value).name();
        } else if (value.getClass().isArray()) {
            // Any array is cast to Object[], so a primitive array fails here with a
            // ClassCastException; reference arrays are joined by toString(Object[]).
            Object arr[] = (Object[]) value;
            return toString(arr);
        }
        // Lookup uses the exact runtime class, so a converter registered for a supertype is not
        // found. Types handled by the branches above never reach this map.
        Function<Object, String> converter = (Function<Object, String>) strConverterMap.get(value.getClass());
        if (converter != null) {
            return converter.apply(value);
        }
        return value.toString();
    }

    private static final Map<Class<?>, Function<?, String>> strConverterMap = new HashMap<>();

    /**
     * Registering again for the same class replaces the earlier function.
     */
    public static <T> void registerConverters(Class<T> cl, Function<T, String> converter) {
        strConverterMap.put(cl, converter);
    }

    public static String convertToDisplayString(Object val) {
        return new TypeConverter().convertToDisplayString2(val, "\n");
    }

    public static String convertToDisplayString(Object val, String sep) {
        return new TypeConverter().convertToDisplayString2(val, sep);
    }

    /**
     * Each element's separator is chosen from that element and appended after it, so the mark
     * between two elements depends on the first of them. Example: {2.5, 3} gives "2,5;3". A null
     * element becomes "" and takes the '#' branch, being encoded like any other string.
     */
    private static String toString(Object[] arr) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arr.length; i++) {
            Object o = arr[i];
            if (o == null) {
                o = "";
            }
            String conv = convertToString(o);
            String sep = null;
            if (o instanceof Number) {
                sep = ";";
                conv = conv.replace('.', ',');
            } else if (o instanceof PropertyKey) {
                sep = ",";
            } else {
                sep = "#";
                conv = PropertySeparator.encodeArrayProperty(conv);
            }
            sb.append(conv);

            if (i < arr.length - 1) {
                sb.append(sep);
            }
        }
        return sb.toString();
    }

    public static Number convertToNumber(String value, Class<?> cl) throws IllegalArgumentException {
        // value must be non-null. The cleanup runs only when the last character is not a digit: it
        // then keeps the leading run of digits, dots and commas. For example, "12 kg" becomes "12"
        // and "kg" gives null, while "a12" is left unchanged and fails to parse.
        value = value.trim();
        if (value.isEmpty()) {
            return null;
        }
        if (!Character.isDigit(value.charAt(value.length() - 1))) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (Character.isDigit(c) || c == '.' || c == ',') {
                    sb.append(c);
                } else {
                    break;
                }
            }
            value = sb.toString();
            if (value.isEmpty()) {
                return null;
            }
        }
        try {
            // Only Float and Double accept a comma as the decimal mark. "1,5" for Integer throws,
            // and Number subclasses not listed here reach the final throw.
            if (cl == Integer.class) {
                return Integer.parseInt(value);
            } else if (cl == Float.class || cl == Double.class) {
                value = value.replace(",", ".");
                if (cl == Double.class) {
                    return Double.parseDouble(value);
                } else {
                    return Float.parseFloat(value);
                }
            } else if (cl == Short.class) {
                return Short.parseShort(value);
            } else if (cl == Long.class) {
                return Long.parseLong(value);
            } else if (cl == Byte.class) {
                return Byte.parseByte(value);
            }
        } catch (NumberFormatException e) {
            // The NumberFormatException is kept as the cause, so its detail survives in the
            // IllegalArgumentException.
            throw new IllegalArgumentException("Cannot convert " + value + " to type " + cl.getSimpleName(), e);
        }
        throw new IllegalArgumentException("Cannot convert " + value + " to type " + cl.getSimpleName());
    }

    /**
     * @param value A String or a non-primitive Object value.
     * @param cl A primitive type class.
     * @return A wrapper object for the primitive value, or the Object value.
     * @throws IllegalArgumentException
     */
    public static Object convertToWrapper(Object value, Class<?> cl) throws IllegalArgumentException {
        // Only string input is parsed per primitive type; a string for char matches no branch and
        // ends in the final throw.
        if (value instanceof String) {
            String strVal = ((String) value).trim();
            if (strVal.isEmpty()) {
                return null;
            }
            // An int is parsed through a double and then truncated, so "3,7" gives 3. A comma is
            // accepted as the decimal mark for float, double and int.
            if (cl == float.class || cl == double.class || cl == int.class) {
                strVal = strVal.replace(",", ".");
                if (cl == double.class) {
                    return Double.parseDouble(strVal);
                } else {
                    float f = Float.parseFloat(strVal);
                    if (cl == float.class) {
                        return f;
                    } else {
                        return (int) Double.parseDouble(strVal);
                    }
                }
            } else if (cl == short.class) {
                return Short.parseShort(strVal);
            } else if (cl == long.class) {
                return Long.parseLong(strVal);
            } else if (cl == byte.class) {
                return Byte.parseByte(strVal);
            } else if (cl == boolean.class) {
                return Boolean.parseBoolean(strVal);
            }
        }
        // Numbers are narrowed with the Number accessors, so out-of-range values wrap rather than
        // fail. For example, 300 converted to byte gives 44.
        if (value instanceof Number) {
            Number n = (Number) value;
            if (cl == int.class || cl == Integer.class) {
                return n.intValue();
            } else if (cl == float.class || cl == Float.class) {
                return n.floatValue();
            } else if (cl == double.class || cl == Double.class) {
                return n.doubleValue();
            } else if (cl == short.class || cl == Short.class) {
                return n.shortValue();
            } else if (cl == long.class || cl == Long.class) {
                return n.longValue();
            } else if (cl == byte.class || cl == Byte.class) {
                return n.byteValue();
            }
        }
        if (cl == boolean.class && value instanceof Boolean) {
            return value;
        }
        if (cl == char.class && value instanceof Character) {
            return value;
        }
        // Every combination not handled above ends here, and the exception carries an empty
        // message.
        throw new IllegalArgumentException("");
    }

    /**
     * Order matters. An empty string yields null before any converter runs, so converters never
     * see "". The isInstance check returns the very same object, and primitives are handled before
     * the Number check so that they get wrappers.
     */
    public <T> T convert2(Object value, Class<T> targetClass) throws IllegalArgumentException {
        if (value == null) {
            return null;
        }
        if (value instanceof String && value.toString().isEmpty()) {
            return null;
        }

        if (targetClass.isInstance(value)) {
            return (T) value;
        }
        if (targetClass.isPrimitive()) {
            return (T) convertToWrapper(value, targetClass);
        }

        if (value instanceof String && Number.class.isAssignableFrom(targetClass)) {
            return (T) convertToNumber(value.toString(), targetClass);
        }
        // A one-element array is unwrapped and converted again through the static convert. That
        // call uses a new instance, so conversionPropertyKey and parentObj are not carried into
        // it. Arrays of any other length go on to the converter lookup.
        if (!targetClass.isArray() && value.getClass().isArray()) {
            Object arr[] = (Object[]) value;
            if (arr.length == 1) {
                value = arr[0];
                return convert(value, targetClass);
            }
        }

        // An exact key match is tried first. Failing that, the first key in iteration order that
        // is a supertype of targetClass wins.
        Class<? extends ClassConverter<?>> ccClass = ClassConverters.converterClasses.get(targetClass);
        if (ccClass == null) {
            for (Class<?> c : ClassConverters.converterClasses.keySet()) {
                if (c.isAssignableFrom(targetClass)) {
                    ccClass = ClassConverters.converterClasses.get(c);
                    if (ccClass != null) {
                        break;
                    }
                }
            }
        }

        // A missing converter is reported in the log and to the user, and the method returns null
        // instead of throwing.
        if (ccClass == null) {
            log.warn(NO_CONVERTER_FOUND.getTranslationLog(targetClass.getName()));
            UMH.warn(NO_CONVERTER_FOUND.getTranslation(targetClass.getName()));
            return null;
        }
        ClassConverter<T> cc = null;
        try {
            // Each converter class needs a no-argument constructor. A new converter per call keeps
            // the injected fields below from leaking between conversions.
            cc = (ClassConverter<T>) ccClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            log.warn(CANNOT_CREATE_CONVERTER.getTranslationLog(targetClass.getName()), e);
            UMH.warn(CANNOT_CREATE_CONVERTER.getTranslation(targetClass.getName()), e);
            return null;
        }
        // This injection happens only on the PropertyKey path. A combined converter receives the
        // key's parts and a PropertySeparator, while a PropertyKeyConverter receives the key
        // itself.
        if (conversionPropertyKey != null) {
            if (cc instanceof ClassConverters.CombinedIDAPropertyConverter) {
                if (conversionPropertyKey.isCombined()) {
                    ClassConverters.CombinedIDAPropertyConverter cipc = (ClassConverters.CombinedIDAPropertyConverter) cc;
                    cipc.combined = conversionPropertyKey.getCombinedParts();
                    if (containsNoDefParts(cipc.combined)) {
                        new Object();

                    }
                    // The bean is null unless the parent object is an IDAPropertyBean.
                    IDAPropertyBean bean = (parentObj != null && parentObj instanceof IDAPropertyBean) ? (IDAPropertyBean) parentObj : null;
                    cipc.ps = new PropertySeparator(bean, conversionPropertyKey);
                }
            } else if (cc instanceof PropertyKeyConverter) {
                ((PropertyKeyConverter) cc).conversionKey = conversionPropertyKey;
            }
        }
        // The array converter gets this instance, so element conversions see the same key and
        // parent.
        if (cc instanceof ClassConverters.ArrayConverter) {
            ((ClassConverters.ArrayConverter) cc).converter = this;
        }
        if (cc instanceof ClassConverters.CombinedIDAPropertyConverter) {
            if (parentObj != null) {
                // origin description: parent object and property name
                StringBuilder originStr = new StringBuilder(parentObj.toString().trim());
                if (conversionPropertyKey != null) {
                    // For example, a parent printing as "Order 7 " with property "amount" gives
                    // "Order 7, amount", and an empty parent string gives just "amount".
                    if (originStr.length() > 0) {
                        originStr.append(", ");
                    }
                    originStr.append(conversionPropertyKey.getPropertyName());
                }
                return cc.convert(value, targetClass, originStr.toString());
            }
        }
        return cc.convert(value, targetClass, null);
    }

    /**
     * Returns true when no element is a Class or a PropertyKey, which includes an empty array; the
     * list is used only for its emptiness.
     */
    private boolean containsNoDefParts(Object[] combined) {
        List<Object> cpList = new ArrayList<Object>(combined.length);
        for (Object o : combined) {
            if (o instanceof Class) {
                cpList.add(o);
            } else if (o instanceof PropertyKey) {
                cpList.add(o);
            }
        }
        return cpList.isEmpty();
    }

    /**
     * Written by the PropertyKey overload and read by convert2(Object, Class) and
     * convertToDisplayString2. The value stays on the instance after the call returns.
     */
    private PropertyKey<?> conversionPropertyKey;
    private Object parentObj;

    private static final Trans ERROR_CONVERTING_TO_PK = new Trans("ERROR_CONVERTING_TO_PK",
            "Fehler bei der Konvertierung des Wertes %s zu %s");

    /**
     * Synchronized because it writes the instance fields and then relies on them inside convert2.
     * pk must be non-null. Unlike the Class overload, any exception is reported and turned into
     * null.
     */
    private synchronized <C> C convert2(Object value, PropertyKey<C> pk, Object parentObj, boolean convertToID) {
        conversionPropertyKey = pk;
        this.parentObj = parentObj;
        C typedVal = null;
        try {
            typedVal = convert2(value, pk.getPropertyClass());
        } catch (Exception e) {
            log.error(ERROR_CONVERTING_TO_PK.getTranslationLog(String.valueOf(value), pk.getName().getTranslation()), e);
            UMH.error(ERROR_CONVERTING_TO_PK.getTranslation(String.valueOf(value), pk.getName().getTranslation()), e);
            return null;
        }
        if (typedVal == null) {
            return null;
        }
        // Enum-ID conversion is applied only on request and only to non-null results.
        if (convertToID) {
            typedVal = IDValueConverter.tryConvertToEnumID(typedVal, pk);
        }
        return typedVal;
    }

    public String convertToDisplayString2(Object val) {
        return convertToDisplayString2(val, "\n");
    }

    public String convertToDisplayString2(Object val, String sep) {
        // Multi-line mode is on whenever sep contains a newline, for example with "\n" or ",\n".
        boolean multiLine = sep.contains("\n");

        if (val == null) {
            return "";
        }
        if (val instanceof String) {
            return (String) val;
        }
        if (val instanceof Date) {
            return IDADateFormats.formatDate((Date) val);
        }
        // The Boolean is replaced by its translated word and falls through to convertToString at
        // the end, which returns the string unchanged.
        if (val instanceof Boolean) {
            if ((Boolean) val) {
                val = YES.getTranslation();
            } else {
                val = NO.getTranslation();
            }
        }
        if (val instanceof IDAProperty) {
            IDAProperty ip = (IDAProperty) val;
            if (ip.isEmpty()) {
                return "";
            }
            return ip.getDisplayString(multiLine);
        }
        // Elements are ordered by VJArrayHelper using conversionPropertyKey, which is null when
        // called through the static helpers. sep follows every element, including the last, so
        // {"a","b"} with ", " gives "a, b, ". In multi-line mode, an element that contains a
        // newline but does not end with one gets an extra newline.
        if (val.getClass().isArray()) {
            Object[] arr = VJArrayHelper.getSortedCopy(val, conversionPropertyKey);
            StringBuilder sb = new StringBuilder();
            for (Object o : arr) {
                String conv = convertToDisplayString2(o, sep);
                sb.append(conv);
                sb.append(sep);
                if (multiLine) {
                    if (conv.contains("\n") && !conv.endsWith("\n")) {
                        sb.append("\n");
                    }
                }
            }
            return sb.toString();
        }
        // Property keys are shown by their translated name rather than through convertToString.
        if (val instanceof PropertyKey) {
            return ((PropertyKey) val).getName().getTranslation();
        }
        return convertToString(val);
    }

    public static Object tryClone(Object value) {
        if (value == null) {
            return null;
        }
        // Values of these kinds are returned as the same reference and are not copied.
        if (value.getClass().isPrimitive()
                || value instanceof Number
                || value instanceof Character
                || value instanceof String
                || value instanceof Boolean
                || value instanceof File
                || value instanceof Locale
                || value instanceof PropertyKey
                || value instanceof Font
                || value.getClass().isEnum()
                || value instanceof Color) {
            return value;
        }
        // The copy is always a plain Object[], so for example a String[] comes back as Object[].
        // Elements are cloned one by one through recursion.
        if (value.getClass().isArray()) {
            Object[] arr = (Object[]) value;
            Object[] cloneArr = new Object[arr.length];
            for (int i = 0; i < arr.length; i++) {
                cloneArr[i] = tryClone(arr[i]);
            }
            return cloneArr;
        }
        // clone is looked up as a public method by reflection. Every reflective failure, or a null
        // result, falls through to the warning and the original value.
        if (value instanceof Cloneable) {
            try {
                Method clone = value.getClass().getMethod("clone");
                Object cloned = null;
                try {
                    cloned = clone.invoke(value);
                    if (cloned != null) {
                        return cloned;
                    }
                } catch (IllegalArgumentException | InvocationTargetException | IllegalAccessException e) {
                }
            } catch (SecurityException | NoSuchMethodException e) {
            }
        }
        log.warn("putting not cloned value into editor component");
        return value;
    }

    /**
     * Arrays count as empty when they have no elements or every element is empty, checked
     * recursively.
     */
    public static boolean isEmptyOrNull(Object val) {
        if (val == null) {
            return true;
        }
        if (val instanceof IDAProperty) {
            return ((IDAProperty) val).isEmpty();
        }
        if (val.getClass().isArray()) {
            Object[] arr = (Object[]) val;
            if (arr.length == 0) {
                return true;
            }
            for (Object p : arr) {
                if (!isEmptyOrNull(p)) {
                    return false;
                }
            }
            return true;
        }
        // A collection with a non-empty element returns false. Otherwise it still goes to the
        // toString check, so a standard list printing "[]" or "[null]" counts as not empty.
        if (val instanceof Collection) {
            Collection<?> c = (Collection<?>) val;
            for (Object p : c) {
                if (!isEmptyOrNull(p)) {
                    return false;
                }
            }
        }
        return val.toString().trim().isEmpty();
    }

    /**
     * Returns the same text as convertToString, with no markup added.
     */
    public static String convertToHTML(Object v) {
        return convertToString(v);
    }
}
