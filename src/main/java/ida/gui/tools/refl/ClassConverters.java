/*
 * Maps target types to converter classes and holds those converters. Each converter turns a raw
 * value into an instance of the requested type through convert(obj, targetClass, originStr); the
 * raw value is usually a string, sometimes an array, date or calendar. The static converterClasses
 * map is public and mutable, so ConverterRegister can add or replace entries after the defaults
 * below are loaded. ArrayConverter hands each element to its TypeConverter field, and
 * CombinedIDAPropertyConverter reads its combined and ps fields, so those fields must be set
 * before convert runs. getValOfStr parses "name:value" pieces with the shared separators and
 * initializers sets, and ColorConverter uses it as well.
 */
package ida.gui.tools.refl;

import ida.base.config.IdaPathOrUrl;
import ida.base.config.PathVariableResolver;
import ida.base.gui.basement.UMH;
import ida.core.IDADateFormats;
import ida.data.links.BeanLink;
import ida.data.properties.CombinedIDAProperty;
import ida.data.properties.IDADate;
import ida.data.properties.PropertySeparator;
import ida.data.properties.SynchroStamp;
import ida.data.properties.Year;
import ida.properties.PropertyKey;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import tf.base.LanguageResources;
import tf.base.Trans;

/**
 * Registry of the default type converters together with their
 * implementations.
 */
public class ClassConverters {

    private static final Logger log = Logger.getLogger(ClassConverters.class);
    /**
     * Keyed by the target type; Calendar and GregorianCalendar share CalendarConverter. A later
     * put for the same key, as ConverterRegister does for BeanLink, replaces the value.
     */
    public final static Map<Class<?>, Class<? extends ClassConverter<?>>> converterClasses;

    static {
        converterClasses = new HashMap<>();
        converterClasses.put(Number.class, NumberConverter.class);
        converterClasses.put(String.class, StringConverter.class);
        converterClasses.put(CombinedIDAProperty.class, CombinedIDAPropertyConverter.class);
        converterClasses.put(File.class, FileConverter.class);
        converterClasses.put(Color.class, ColorConverter.class);
        converterClasses.put(Locale.class, LocaleConverter.class);
        converterClasses.put(IDADate.class, IDADateConverter.class);
        converterClasses.put(Date.class, DateConverter.class);
        converterClasses.put(Font.class, FontConverter.class);
        converterClasses.put(SynchroStamp.class, SynchroStampConverter.class);
        converterClasses.put(URL.class, URLConverter.class);
        converterClasses.put(Boolean.class, BooleanConverter.class);
        converterClasses.put(GregorianCalendar.class, CalendarConverter.class);
        converterClasses.put(Calendar.class, CalendarConverter.class);
        converterClasses.put(Year.class, YearConverter.class);
        converterClasses.put(Object[].class, ArrayConverter.class);
        converterClasses.put(Enum.class, EnumConverter.class);
        converterClasses.put(BeanLink.class, BeanLinkConverter.class);
        converterClasses.put(IdaPathOrUrl.class, IdaPathOrUrlConverter.class);
    }
    /**
     * getValOfStr reads these: an initializer must follow the value name directly and a separator
     * ends the value, so "red:12;green=3" is readable.
     */
    public final static Set<Character> separators, initializers;

    static {
        separators = new HashSet<>();
        initializers = new HashSet<>();
        separators.add(',');
        separators.add(';');
        initializers.add('=');
        initializers.add(':');
    }

    /**
     * The %s placeholder receives the date string in DateConverter when IDADateFormats offers no
     * formats.
     */
    private static final Trans ERROR_NO_DATE_FORMATS = new Trans("ERROR_NO_DATE_FORMATS", "Aus unbekannten Gr\u00fcnden sind keine Formate zum Einlesen der Datumszeichenkette '%s' pr\u00e4sent.");

    /**
     * Handles two kinds of input: an existing array, copied into a new array of the target
     * component type, or a delimited string whose pieces are converted one at a time.
     */
    protected static class ArrayConverter implements ClassConverter<Object[]> {

        /**
         * Must be non-null before a string is converted, since each piece goes through convert2;
         * the array-copy path does not touch it.
         */
        protected TypeConverter converter;
        /**
         * Candidate separators per array type, tried in order, and the first one the input
         * contains wins. For Float[] the input "1;2,5" contains ";" and splits into "1" and "2,5",
         * so a comma is used only when no semicolon appears.
         */
        private static final Map<Class<?>, String[]> arrayConverterSeperators;

        static {
            arrayConverterSeperators = new HashMap<>();
            String[] complexArrays = {"#"};
            arrayConverterSeperators.put(CombinedIDAProperty[].class, complexArrays);
            arrayConverterSeperators.put(String[].class, new String[]{"#"});
            arrayConverterSeperators.put(Float[].class, new String[]{";", ","});
            arrayConverterSeperators.put(PropertyKey[].class, new String[]{";", ","});
        }

        @Override
        public Object[] convert(Object obj, Class<Object[]> targetClass, String originStr) {
            if (obj.getClass().isArray()) {
                Object[] orig = (Object[]) obj;
                Object[] arr = createArrayOfType(targetClass.getComponentType(), orig.length);
                if (arr == null) {
                    return orig;
                }
                // System.arraycopy throws ArrayStoreException if an element is not an instance of
                // the target component type.
                System.arraycopy(orig, 0, arr, 0, orig.length);
                return arr;
            }
            String str = obj.toString();
            String sep = null;
            // Lookup is by the exact array class, so any other array type falls back to "#".
            String[] possibleSeperators = arrayConverterSeperators.get(targetClass);
            if (possibleSeperators == null) {
                possibleSeperators = new String[]{"#"};
            }
            for (String psep : possibleSeperators) {
                if (str.contains(psep)) {
                    sep = psep;
                    break;
                }
            }
            String[] strings;
            if (sep != null) {
                // split treats the separator as a regular expression, which is harmless for "#",
                // ";" and ",". It drops trailing empty pieces, so "a#b#" gives two elements, while
                // "#a" gives an empty first piece.
                strings = str.split(sep);
            } else {
                // Without any separator the whole string is a single element, except that an empty
                // string yields a zero-length array.
                if (!str.isEmpty()) {
                    strings = new String[]{str};
                } else {
                    strings = new String[0];
                }
            }

            Class<?> type = targetClass.getComponentType();
            Object[] retArray = createArrayOfType(type, strings.length);
            for (int i = 0; i < strings.length; i++) {
                retArray[i] = converter.convert2(strings[i], type);
            }
            return retArray;
        }

        /**
         * Array.newInstance builds an array whose runtime component type is the given class, so
         * the unchecked cast matches. Values stored into it must be instances of that type or the
         * store throws ArrayStoreException.
         */
        private static <T> T[] createArrayOfType(Class<T> type, int size) {
            return (T[]) Array.newInstance(type, size);
        }
    }

    protected static class CombinedIDAPropertyConverter implements ClassConverter<CombinedIDAProperty> {

        /**
         * Parts handed to the CombinedIDAProperty constructor; required only when the target is
         * exactly CombinedIDAProperty.
         */
        protected Object[] combined;
        protected PropertySeparator ps;

        /**
         * A plain CombinedIDAProperty target is built from the combined parts, while a subclass
         * target needs a declared no-argument constructor. Any failure in that step is logged and
         * turns into a null result rather than an exception, including the
         * IllegalArgumentException for missing parts, which the catch below also handles.
         */
        @Override
        public CombinedIDAProperty convert(Object obj, Class<CombinedIDAProperty> targetClass, String originStr) {
            CombinedIDAProperty p;
            try {
                if (targetClass == CombinedIDAProperty.class) {
                    if (combined == null) {
                        throw new IllegalArgumentException("cannot convert to CombinedIDAProperty type without information about combined parts");
                    }
                    p = new CombinedIDAProperty(combined);
                } else {
                    Constructor<CombinedIDAProperty> c;
                    c = targetClass.getDeclaredConstructor();
                    p = c.newInstance();
                }
            } catch (Exception e) {
                log.error("cannot create combined ida property for conversion of " + obj.toString(), e);
                return null;
            }
            // Optional; when set it is put in place before setAllFromArr or setAllFromStr fills
            // the values.
            if (ps != null) {
                p.setPropertySeparator(ps);
            }
            // For array input, each element's string form is decoded by
            // PropertySeparator.decodeProperty and null elements stay null. Any other input is
            // passed as its string together with originStr.
            if (obj.getClass().isArray()) {
                Object[] oarr = (Object[]) obj;
                String[] arr = new String[oarr.length];
                for (int i = 0; i < oarr.length; i++) {
                    Object o = oarr[i];
                    arr[i] = (o == null ? null : PropertySeparator.decodeProperty(o.toString()));
                }
                p.setAllFromArr(arr);
            } else {
                p.setAllFromStr(obj.toString(), originStr);
            }
            return p;
        }
    }

    protected static class NumberConverter implements ClassConverter<Number> {

        /**
         * Any input, even one that already is a Number, goes through toString before conversion.
         */
        @Override
        public Number convert(Object obj, Class<Number> targetClass, String originStr) {
            return TypeConverter.convertToNumber(obj.toString(), targetClass);
        }
    }

    protected static class FileConverter implements ClassConverter<File> {

        /**
         * An absolute path is returned unchanged. A relative one first has its variables resolved
         * by PathVariableResolver, and a null resolution yields a null File.
         */
        @Override
        public File convert(Object obj, Class<File> targetClass, String originStr) {
            String fileStr = obj.toString();
            File f = new File(fileStr);
            if (f.isAbsolute()) {
                return f;
            }
            String resolved = PathVariableResolver.getInstance().resolveVariables(obj.toString(), false);
            return resolved != null ? new File(resolved) : null;
        }
    }

    protected static class StringConverter implements ClassConverter<String> {

        @Override
        public String convert(Object obj, Class<String> targetClass, String originStr) {
            return TypeConverter.convertToString(obj);
        }
    }

    protected static class LocaleConverter implements ClassConverter<Locale> {

        @Override
        public Locale convert(Object obj, Class<Locale> targetClass, String originStr) {
            return LanguageResources.getLocaleFromShortcut(obj.toString());
        }
    }

    protected static class CalendarConverter implements ClassConverter<GregorianCalendar> {

        /**
         * Only Date and String inputs are handled; any other input, for example a Long, yields
         * null. The same converter serves Calendar targets through the registry.
         */
        @Override
        public GregorianCalendar convert(Object obj, Class<GregorianCalendar> targetClass, String originStr) {
            if (obj instanceof Date) {
                return TypeConverter.toCalendar((Date) obj);
            } else if (obj instanceof String) {
                return TypeConverter.toCalendar((String) obj);
            }
            return null;
        }
    }

    protected static class YearConverter implements ClassConverter<Year> {

        /**
         * A blank string gives an empty Year. The blank test trims, but parseInt receives the
         * untrimmed string, so " 1999" lands in the warning branch and also returns the empty
         * Year; a parse failure never throws.
         */
        @Override
        public Year convert(Object obj, Class<Year> targetClass, String originStr) {
            String s = obj.toString();
            Year y = new Year();
            if (s.trim().isEmpty()) {
                return y;
            }
            try {
                y.setYear(Integer.parseInt(s));
            } catch (Exception e) {
                log.warn("Illegal string for year: " + s);
            }
            return y;
        }
    }

    /**
     * Reads the value following "valName" plus an initializer character up to
     * the next separator character.
     */
    public static String getValOfStr(String str, String valName) {
        // indexOf takes the first occurrence of valName anywhere in str, begin skips the name and
        // the one initializer character, and the value runs to the next separator or the end. With
        // str "red:12,green:3" and valName "green": idx is 7, begin is 13, charAt(12) is ':', the
        // scan stops at 14 and "3" is returned.
        int idx = str.indexOf(valName);
        if (idx == -1) {
            return null;
        }
        int begin = idx + valName.length() + 1;
        // At least one character must follow the initializer, so "red:" gives null while "red:,"
        // gives an empty string.
        if (str.length() >= begin + 1) {
            if (initializers.contains(str.charAt(begin - 1))) {
                int end = begin;
                while (end < str.length() && !separators.contains(str.charAt(end))) {
                    end++;
                }
                return str.substring(begin, end);
            }
        }
        return null;
    }

    protected static class SynchroStampConverter implements ClassConverter<SynchroStamp> {

        /**
         * String.valueOf turns a null input into the text "null" instead of throwing.
         */
        @Override
        public SynchroStamp convert(Object obj, Class<SynchroStamp> targetClass, String originStr) {
            return new SynchroStamp(String.valueOf(obj));
        }
    }

    protected static class URLConverter implements ClassConverter<URL> {

        /**
         * A malformed URL is logged and yields null rather than an exception.
         */
        @Override
        public URL convert(Object obj, Class<URL> targetClass, String originStr) {
            String urlStr = obj.toString();
            URL url;
            try {
                url = new URL(urlStr);
            } catch (MalformedURLException e) {
                log.error("wrong URL:" + urlStr, e);
                return null;
            }
            return url;
        }
    }

    protected static class EnumConverter implements ClassConverter<Enum<?>> {

        /**
         * Calls the target's public static valueOf(String) reflectively, so the text must match a
         * constant name exactly. An unknown name or any reflection failure becomes an
         * IllegalArgumentException carrying the original exception as its cause.
         */
        @Override
        public Enum<?> convert(Object obj, Class<Enum<?>> targetClass, String originStr) {
            String str = obj.toString();
            Method m;
            try {
                m = targetClass.getMethod("valueOf", String.class);
                return (Enum<?>) m.invoke(null, str);
            } catch (Exception e) {
                throw new IllegalArgumentException("cannot get enum instance '" + str + "' for enum type " + targetClass.getName(), e);
            }
        }
    }

    protected static class BooleanConverter implements ClassConverter<Boolean> {

        /**
         * Only a case-insensitive "true" gives true; "yes", "1" or " true" with a leading space
         * all give false.
         */
        @Override
        public Boolean convert(Object obj, Class<Boolean> targetClass, String originStr) {
            return obj.toString().equalsIgnoreCase("true");
        }
    }

    protected static class IDADateConverter implements ClassConverter<IDADate> {

        public IDADateConverter() {
        }

        /**
         * Checks run from most to least specific: an IDADate is returned as is, GregorianCalendar
         * is tested before Date, and anything else goes through the IDADate string constructor. A
         * null input gives null.
         */
        @Override
        public IDADate convert(Object obj, Class<IDADate> targetClass, String originStr) {
            if (obj == null) {
                return null;
            }
            if (obj instanceof IDADate) {
                return (IDADate) obj;
            } else if (obj instanceof GregorianCalendar) {
                return new IDADate((GregorianCalendar) obj);
            } else if (obj instanceof Date) {
                GregorianCalendar c = new GregorianCalendar();
                c.setTime((Date) obj);
                return new IDADate(c);
            } else {
                return new IDADate(obj.toString());
            }
        }
    }

    protected static class DateConverter implements ClassConverter<Date> {

        public DateConverter() {
        }

        /**
         * Only a truly empty string gives null up front; whitespace-only input is trimmed and then
         * tried against the formats. Formats from IDADateFormats are tried in list order, the
         * first one that passes tryMatch and parses wins, and a parse exception just moves on to
         * the next format.
         */
        @Override
        public Date convert(Object obj, Class<Date> targetClass, String originStr) {
            String dateStr = obj.toString();
            if (dateStr.isEmpty()) {
                return null;
            }
            dateStr = dateStr.trim();
            List<DateFormat> dfList = IDADateFormats.getDateFormats();
            // With no format nothing could match, so the user is warned through UMH and null is
            // returned instead of the exception at the end.
            if (dfList.isEmpty()) {
                Exception e = new IllegalStateException("no date formats present for date conversion");
                log.warn("na date formats", e);
                UMH.warn(ERROR_NO_DATE_FORMATS.getTranslation(dateStr), e);
                return null;
            }
            for (DateFormat df : dfList) {
                try {
                    String matchDateStr = tryMatch(df, dateStr);
                    if (matchDateStr == null) {
                        continue;
                    }
                    Date d = df.parse(dateStr);
                    if (d == null) {
                        continue;
                    }
                    return d;
                } catch (Exception e) {
                    // format not applicable, try the next one
                }
            }
            // The error lists the current moment rendered in every format, giving concrete
            // examples of accepted input.
            Date now = new Date();
            String[] possibleFormats = new String[dfList.size()];
            for (int i = 0; i < dfList.size(); i++) {
                possibleFormats[i] = dfList.get(i).format(now);
            }
            throw new IllegalArgumentException("Cannot parse data string '" + dateStr + "'. Allowed formats: " + Arrays.toString(possibleFormats));
        }

        /**
         * Checks whether the date string fits the pattern of a
         * {@link SimpleDateFormat}; returns null if it does not.
         */
        public String tryMatch(DateFormat df, String dateStr) {
            // DateFormat types other than SimpleDateFormat are not pre-checked and always go on to
            // parse.
            if (!(df instanceof SimpleDateFormat)) {
                return dateStr;
            }
            SimpleDateFormat sdf = (SimpleDateFormat) df;
            String pat = sdf.toPattern();
            // The string must have exactly the pattern's length. Positions holding a pattern
            // letter accept any character, while every other position rejects digits. With pattern
            // "HH:mm", "07:30" passes, "7:30" fails on length and "07130" fails because index 2 is
            // a digit.
            if (pat.length() != dateStr.length()) {
                return null;
            }
            char[] chars = new char[pat.length()];
            for (int i = 0; i < pat.length(); i++) {
                char c = pat.charAt(i);
                char c2 = dateStr.charAt(i);
                if (Character.isLetter(c)) {
                    chars[i] = c2;
                } else {
                    if (Character.isDigit(c2)) {
                        return null;
                    }
                    chars[i] = c;
                }
            }
            // The result copies the input at letter positions and the pattern's own characters
            // elsewhere; convert only tests it against null.
            return new String(chars);
        }
    }

    protected static class IdaPathOrUrlConverter implements ClassConverter<IdaPathOrUrl> {

        @Override
        public IdaPathOrUrl convert(Object obj, Class<IdaPathOrUrl> targetClass, String originStr) {
            // A null input reaches the constructor as the text "null".
            return new IdaPathOrUrl(String.valueOf(obj));
        }
    }
}
